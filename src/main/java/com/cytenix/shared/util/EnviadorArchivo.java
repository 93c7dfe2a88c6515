/*
 * Streams a file to an HTTP client at a throttled rate, setting disposition, content type and
 * length headers, and can wrap the bytes in a single-part DRM message with a boundary header and
 * footer. enviar builds the headers from a filtered file name, writes the optional header text,
 * then copies the file in buffers of bytesPorSegundo bytes, pausing one second before writing each
 * buffer, and ends with the footer.
 */
package com.cytenix.shared.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public class EnviadorArchivo {
	public static final String CONTENT_TYPE_3GP = "video/3gpp";
	public static final String CONTENT_TYPE_JPEG = "image/jpeg";
	public static final String CONTENT_TYPE_GIF = "image/gif";
	public static final String CONTENT_TYPE_PNG = "image/png";
	public static final String CONTENT_TYPE_TEXT = "text/plain";
	public static final String CONTENT_TYPE_SMIL = "application/smil";
	public static final String CONTENT_TYPE_WAV = "audio/wav";
	public static final String DISPOSITION_INLINE = "inline";
	public static final String DISPOSITION_ATTACHMENT = "attachment";
	
	/**
	 * Buffer size in bytes; since each buffer waits one second before being written, this caps
	 * throughput near this many bytes per second, 128 * 1024 = 131072 by default.
	 */
	private int bytesPorSegundo;
	
	public EnviadorArchivo() {
		this(128 * 1024);
	}
	
	public EnviadorArchivo(int bytesPorSegundo) {
		this.bytesPorSegundo = bytesPorSegundo;
	}
	
	/**
	 * 
	 * @param response La respuesta http al cliente.
	 * @param file El archivo a enviar.
	 * @param fileContentType constante que corresponde al tipo de archivo.
	 * @param disposition inline o attachment.
	 * @param useDRM true si se usa el formato DRM.
	 * @throws IOException 
	 */
	public void enviar(HttpServletResponse response, File file,
			String fileContentType, String disposition, boolean useDRM) throws IOException {
		InputStream is;
		BufferedInputStream bis = null;
		String cabecera = "";
		String footer = "";
		String contentType;
		String contentDisposition;
		
		try {
			String boundary = "boundary-1";
			String filename = file.getName();
			String newFilename = filtrarFilename(filename);
			
			if (useDRM) {
				// In DRM mode the download name gets a .dm suffix, so foto.jpg is sent as
				// foto.jpg.dm, and the real content type moves into the part header.
				contentDisposition = disposition + "; filename=" + newFilename + ".dm";
				contentType = "application/vnd.oma.drm.message" ;
				
				String cabecera1 = "--" + boundary + "\r\n";
				String cabecera2 = "Content-type: " + fileContentType + "\r\n";
				String cabecera3 = "Content-Transfer-Encoding: binary\r\n";
				String cabecera4 = "\r\n";
				
				// The part header is the boundary line, the content type, the transfer encoding
				// and a blank line separating it from the file bytes.
				cabecera = cabecera1 + cabecera2 + cabecera3 + cabecera4;
				footer = "\r\n--" + boundary + "--\r\n" ;
				
			} else {
				contentDisposition = disposition + "; filename=" + newFilename + "";
				contentType = fileContentType;
				
				cabecera = "";
				footer = "";
			}
			
			is = new FileInputStream(file);
			// Wrapped at once, so the finally below closes the file even when writing the header
			// fails.
			bis = new BufferedInputStream(is);
			int overheadLength = cabecera.length() + footer.length();
			
			response.setHeader("Content-disposition", contentDisposition);
			response.setHeader("Content-type", contentType + "; boundary=" + boundary +"");
			
			// Content-Length counts the file plus the header and footer characters; for a
			// 1000-byte file sent as image/jpeg with DRM that is 1000 + 77 + 18 = 1095, and
			// without DRM both are empty so it equals file.length().
			long packageSize = file.length() + overheadLength;
			response.setHeader("Content-Length", "" + packageSize);
			
			response.getOutputStream().print(cabecera);
			response.getOutputStream().flush();
			
			byte[] buff = new byte[bytesPorSegundo];
			int bytesRead;
			
			// Each pass reads up to one buffer; read returns -1 only at end of file, and a short
			// read writes just bytesRead bytes.
			while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
				
				// retardo la transferencia
				try {
					// This one-second pause per buffer is what throttles the transfer; an
					// interrupt only ends the current pause early.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				
				response.getOutputStream().write(buff, 0, bytesRead);
			}
			
			if (footer.length() > 0)
				response.getOutputStream().print(footer);
			response.getOutputStream().flush();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Drops every character outside 0-9, A-Z, a-z, '.', '-' and '_'; for example "mi foto(1).jpg"
	 * becomes "mifoto1.jpg", and a name with none of these characters yields an empty string.
	 */
	private String filtrarFilename(String filename) {
		String newFilename = "";
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			
			if (c >= '0' && c <= '9') {
				newFilename += c;
			} else if (c >= 'A' && c <= 'Z') {
				newFilename += c;
			} else if (c >= 'a' && c <= 'z') {
				newFilename += c;
			} else if (c == '.' || c == '-' || c == '_') {
				newFilename += c;
			}
		}
		
		return newFilename;
	}
}
