/*
 * Describes a phone's video support: validity, DRM, a screen size from the Tamano table, and the
 * 3GPP content type to serve, plus download-descriptor fields for the descriptor variant. An
 * invalid phone is forced to DRM and the smallest size, SQCIF.
 */
package com.cytenix.shared.telefono.medios;

public class Video {
	
	public static enum ContentType {
		GP("video/3gpp"),
		GP_DD("application/vnd.oma.dd+xml");
		
		private String mimeType;
		
		private ContentType(String mimeType){
			this.mimeType = mimeType;
		}
		
		public String getFormato(){
			return mimeType;
		}
		
	}

	
	public static enum Tamano {
		SQCIF("128x96"),
		QCIF("176x144"),
		CIF("352x288"),
		VGA("640x480"),
		CIF4("704x576");
		
		private String dimension;
		
		private Tamano(String dimension){
			this.dimension = dimension;
		}
		
		/**
		 * Exact match on the "WxH" string, e.g. "352x288" gives CIF. Anything unmatched falls back
		 * to SQCIF, and null throws NullPointerException.
		 */
		public static Tamano getPorDimension(String dimension){
			for(Tamano t:Tamano.values())
				if(dimension.equals(t.getDimension()))
					return t;
			return Tamano.SQCIF;
		}
		
		public String getDimension(){
			return dimension;
		}
	}
	
	
	private boolean valido;
	private boolean drm;
	private Tamano tamano;
	private ContentType contentType;
	private String tipoDescriptor;
	private String contentTypeDD;
	
	public Video(boolean valido, boolean drm, String dimensiones,
			String formato) {
		this.valido = valido;
		this.drm = drm;
		this.tamano = Tamano.getPorDimension(dimensiones);
		if(!valido){
			this.drm = true;
			this.tamano = Tamano.SQCIF;
		}
		// Only the exact code "3gp-dd" sets the descriptor fields, keeping video/3gpp in
		// contentTypeDD. Otherwise those fields stay null and the type is GP.
		if(formato.equals("3gp-dd")){
			this.tipoDescriptor = "oma-dd";
			this.contentTypeDD = Video.ContentType.GP.getFormato();
			this.contentType = Video.ContentType.GP_DD;
		}else{
			this.contentType = Video.ContentType.GP;
		}
	}

	public boolean esValido() {
		return valido;
	}

	public boolean soportaDrm() {
		return drm;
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
	
	public static Video getPorDefecto(){
		return new Video(false, false, Tamano.SQCIF.getDimension(), "");
	}
	
}
