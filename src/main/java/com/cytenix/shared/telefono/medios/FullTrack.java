/*
 * Describes a phone's FullTrack audio support as a validity flag, a DRM flag and one audio content
 * type. The type is chosen once in the constructor from a format code and does not change
 * afterwards.
 */
package com.cytenix.shared.telefono.medios;

public class FullTrack {

	public static enum ContentType {
		AMR("audio/amr"),
		MP3("audio/mpeg"),
		ACC("audio/mp4"),
		ACCPLUS("audio/mp4");
		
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
	
	public FullTrack(boolean valido, boolean drm, String formato){
		this.valido = valido;
		this.drm =  drm;
		// Matching is exact and case-sensitive. "aac", "aacplus" and "amr" map directly, and
		// anything else becomes MP3, including the empty code from getPorDefecto. A null formato
		// throws NullPointerException.
		if (formato.equals("aac"))
			contentType = ContentType.ACC;
		else if (formato.equals("aacplus"))
			contentType = ContentType.ACCPLUS;
		else if (formato.equals("amr"))
			contentType = ContentType.AMR;
		else
			contentType = ContentType.MP3;
	}
	
	// -------------------------------------------------
	// GETTERS y SETTERS
	// -------------------------------------------------
	public ContentType getContentType() {
		return contentType;
	}
	
	public boolean esValido(){
		return valido;
	}
	
	public boolean soportaDrm(){
		return drm;
	}
	
	public static FullTrack getPorDefecto(){
		return new FullTrack(false, false, "");
	}
}
