/*
 * Describes a phone's theme support: validity, a stored format string, and a content type. The
 * type is found by matching a MIME type against each enum value's MIME string.
 */
package com.cytenix.shared.telefono.medios;

public class Tema {
	
	public static enum ContentType {
		NOK_S40("application/vnd.nok-s40theme"),
		SYMBIAN("application/vnd.symbian.install"),
		ERI("application/vnd.eri.thm"),
		SIEMENS("application/vnd.siemens-mp.theme"),
		MTF("application/mtf");
		
		private String mimeType;
		
		private ContentType(String mimeType){
			this.mimeType = mimeType;
		}
		
		public String getFormato(){
			return mimeType;
		}
	}

	
	private boolean valido;
	private ContentType contentType;
	private String formato;
	
	public Tema(boolean valido, String mimeType, String formato){
		this.valido = valido;
		this.formato = formato;
		// NOK_S40 is the fallback when nothing matches, e.g. for the empty default. The loop stops
		// at the first exact, case-sensitive match, and a null mimeType matches nothing.
		this.contentType = ContentType.NOK_S40;
		for(ContentType contentType:ContentType.values()){
			if(contentType.getFormato().equals(mimeType)){
				this.contentType = contentType;
				return;
			}
		}
	}
	
	// -------------------------------------------------
	// GETTERS y SETTERS
	// -------------------------------------------------
	
	public boolean esValido(){
		return valido;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public String getFormato() {
		return formato;
	}
	
	public static Tema getPorDefecto(){
		return new Tema(false, "", "");
	}
}
