/*
 * Describes a phone's AMR, AMR-WB and MP3 audio support: validity, DRM, the content type to serve,
 * and download-descriptor fields. The type is chosen in two passes. The first uses the format code
 * with "-drm" removed; the second overrides it when the raw code names a descriptor variant.
 */
package com.cytenix.shared.telefono.medios;

public class Real {
	
	public static enum ContentType {
		AMR("audio/amr"),
		AMR_DD("application/vnd.oma.dd+xml"),
		AWB("audio/amr-wb"),
		AWBLR("audio/amr-wb"),
		MP3("audio/mpeg"),
		MP3_DD("application/vnd.oma.dd+xml");
		
		private String mimeType;
		
		private ContentType(String mimeType){
			this.mimeType = mimeType;
		}
		
		public String getFormato(){
			return mimeType;
		}
		
	}
	
	private boolean valido;
	private boolean drm;
	private ContentType contentType;
	private String tipoDescriptor;
	private String contentTypeDD;

	public Real(boolean valido, boolean drm, String formato){
		this.valido = valido;
		this.drm = drm;
		this.contentType = null;
		this.tipoDescriptor = "";
		this.contentTypeDD = "";
		// Stripping lets e.g. "awb-drm" select AWB, while the checks below still test the raw
		// formato.
		String subtipo = formato.replace("-drm", "");
		if(!valido){
			this.drm = true;
			// An invalid phone gets AMR from the first pass, but a descriptor code can still
			// override it below.
			subtipo = "amr";
		}
		
		if(subtipo.equals("mp3")){
			contentType = ContentType.MP3;
		} else if(subtipo.equals("awb")){
			contentType = ContentType.AWB;
		} else if(subtipo.equals("awb.lr")){
			contentType = ContentType.AWBLR;
		} else if(subtipo.equals("amr")){
			contentType = ContentType.AMR;
		} else{
			contentType = ContentType.MP3;
		} 
		
		// "amr-dd" fell through to the final else above and got MP3, so this override is what
		// turns it into AMR_DD, with audio/amr kept in contentTypeDD.
		if (formato.equals("amr-dd") ) {
			this.tipoDescriptor = "oma-dd";
			this.contentTypeDD = Real.ContentType.AMR.getFormato();
			this.contentType = Real.ContentType.AMR_DD;
		} 
		
		if (formato.equals("mp3-dd") ) {
			this.tipoDescriptor = "oma-dd";
			this.contentTypeDD = Real.ContentType.MP3.getFormato();
			this.contentType = Real.ContentType.MP3_DD;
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
	
	public ContentType getContentType() {
			return contentType;
	}
	
	public String getTipoDescriptor() {
		return tipoDescriptor;
	}
	
	public String getContentTypeDD() {
		return contentTypeDD;
	}
	
	public static Real getPorDefecto(){
		return new Real(false, false, "");
	}
}
