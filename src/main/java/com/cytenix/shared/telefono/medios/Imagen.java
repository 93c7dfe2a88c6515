/*
 * Describes a phone's image support: validity, DRM and animation flags, a screen size from the
 * Tamano table, and the content type to serve. The constructor resolves the size string and picks
 * the type from a format code. An invalid phone is always forced to DRM and size S, whatever was
 * passed in.
 */
package com.cytenix.shared.telefono.medios;

public class Imagen {
	
	public static enum ContentType {
		JPEG("image/jpeg"),
		GIF("image/gif"),
		NOK_WALL_DD("application/vnd.oma.dd+xml");
		
		private String mimeType;
		
		private ContentType(String mimeType){
			this.mimeType = mimeType;
		}
		
		public String getFormato(){
			return mimeType;
		}
		
	}

	
	public static enum Tamano {
		T2("96x65"),
		T("101x80"),
		S("128x128"),
		M("128x160"),
		G("176x208"),
		G2("176x144"),
		H("240x320");
		
		private String dimension;
		
		private Tamano(String dimension){
			this.dimension = dimension;
		}
		
		public String getDimension(){
			return dimension;
		}
		
		/**
		 * Linear exact match on the "WxH" string, e.g. "176x208" gives G. An unlisted size returns
		 * S, and a null one throws NullPointerException.
		 */
		public static Tamano getPorDimension(String dimension){
			for(Tamano t:Tamano.values())
				if(dimension.equals(t.getDimension()))
					return t;
			return Tamano.S;
		}
	}
	
	
	private boolean valido;
	private boolean drm;
	private boolean animacion;
	private Tamano tamano;
	private ContentType contentType;
	private String tipoDescriptor;
	private String contentTypeDD;
	
	public Imagen(boolean valido, boolean animacion, boolean drm, String dimensiones, String formato){
		this.valido = valido;
		this.drm = drm;
		this.animacion = animacion;
		this.tamano = Tamano.getPorDimension(dimensiones);
		if(!valido){
			this.drm = true;
			this.tamano = Tamano.S;
		}
		// Only this exact code fills the descriptor fields. Every other format leaves them null
		// and serves JPEG, so GIF is never chosen here.
		if ("nok-wallpaper-dd".equals(formato)){
			this.tipoDescriptor = "oma-dd";
			this.contentTypeDD= "image/vnd.nok-wallpaper";
			this.contentType = Imagen.ContentType.NOK_WALL_DD;
		}else{
			this.contentType = Imagen.ContentType.JPEG;
		}
	}
	
	// -------------------------------------------------
	// GETTERS y SETTERS
	// -------------------------------------------------
	
	public boolean esValido(){
		return valido;
	}
	
	public boolean soportaDrm(){
		return drm;
	}
	
	public boolean soportaAnimacion(){
		return animacion;
	}

	public Tamano getTamano() {
		return tamano;
	}
	
	public ContentType getContentType() {
		return contentType;
	}
	
	public String getTipoDescriptor() {
		return tipoDescriptor;
	}
	
	public String getContentTypeDD() {
		return contentTypeDD;
	}
	
	public static Imagen getPorDefecto(){
		return new Imagen(false, false, false, Tamano.S.getDimension(), "");
	}
}
