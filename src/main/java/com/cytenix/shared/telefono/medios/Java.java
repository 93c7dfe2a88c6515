/*
 * Holds a phone's Java application support as plain values set once by the constructor: a validity
 * flag, version, user agent, format and the idJavaEntel string.
 */
package com.cytenix.shared.telefono.medios;

public class Java {
	
	public static enum ContentType {
		JAR("application/java-archive"),
		JAD("text/vnd.sun.j2me.app-descriptor");
		
		private String mimeType;
		
		private ContentType(String mimeType){
			this.mimeType = mimeType;
		}
		
		public String getFormato(){
			return mimeType;
		}
		
	}

	private String userAgent;
	private String version;
	private String idJavaEntel;
	private String formato;
	private boolean valido;
	
	public Java(boolean valido, String version, String userAgent, String formato, String idJavaEntel){
		this.valido = valido;
		this.version = version;
		this.userAgent = userAgent;
		this.formato = formato;
		this.idJavaEntel = idJavaEntel;
	}
	
	// -------------------------------------------------
	// GETTERS y SETTERS
	// -------------------------------------------------
	public String getUserAgent() {
		return userAgent;
	}
	public String getVersion() {
		return version;
	}
	
	public String getFormato(){
		return formato;
	}
	
	public boolean esValido(){
		return valido;
	}

	public String getIdJavaEntel() {
		return idJavaEntel;
	}	
	
	/**
	 * The default is marked invalid and has every string empty rather than null, so its getters
	 * never return null.
	 */
	public static Java getPorDefecto(){
		return new Java(false, "", "", "", "");
	}
}
