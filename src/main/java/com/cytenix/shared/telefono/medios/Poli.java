/*
 * Describes a phone's MIDI-family audio support: validity, DRM, the content type to serve, and
 * download-descriptor fields. The constructor starts from null and empty defaults, forces DRM on
 * for an invalid phone, then classifies the format code.
 */
package com.cytenix.shared.telefono.medios;

public class Poli {
	
	public static enum ContentType {
		MIDISP("audio/midi"),
		MA1_MMF("application/vnd.smaf"),
		MIDI("audio/midi"),
		MIDI_DD("application/vnd.oma.dd+xml");
		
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
	
	public Poli(boolean valido, boolean drm, String formato){
		this.valido = valido;
		this.drm = drm;
		this.contentType = null;
		this.tipoDescriptor = "";
		this.contentTypeDD = "";
		if(!valido){
			this.drm = true;
		}
		// The first two tests are substring matches, so e.g. "midisp-drm" still yields MIDISP,
		// while "midi-dd" must match exactly. Anything else becomes MIDI, including the empty
		// default.
		if(formato.contains("midisp")){
			contentType = ContentType.MIDISP;
		} else if(formato.contains("ma1.mmf")){
			contentType = ContentType.MA1_MMF;
		}else if(formato.equals("midi-dd")){
			this.tipoDescriptor = "oma-dd";
			// The served type becomes the descriptor MIME type, and the wrapped audio/midi type is
			// kept in contentTypeDD.
			this.contentTypeDD = Poli.ContentType.MIDI.getFormato();
			this.contentType = Poli.ContentType.MIDI_DD;
		}
		else{
			contentType = ContentType.MIDI;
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
	
	public static Poli getPorDefecto(){
		return new Poli(false, false, "");
	}

}
