/*
 * Buffers an HTTP response's status, content type, headers and body strings, then writes them to a
 * socket in one pass with process. The status line uses HTTP/1.0 and the standard reason phrase
 * for the code. Body strings are written one after another with no separator.
 */
package com.cytenix.shared.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpStatus;

public class FakeResponse implements Serializable {

	private static final long	serialVersionUID	= -1234153835793519667L;
	int											status				= 200;
	String										contentType			= "text/html";
	ArrayList<String>							lineas				= new ArrayList<String>();
	ArrayList<String>							headers				= new ArrayList<String>();

	public void setStatus(int httpStatus) {
		status = httpStatus;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void print(String s) {
		lineas.add(s);
	}

	public void addHeader(String key, String value) {
		headers.add(key + ": " + value);
	}

	public void process(Socket socket) throws IOException {
		// Auto-flush is off, so nothing reaches the socket until the flush at the end.
		PrintWriter p = new PrintWriter(socket.getOutputStream(), false);
		p.print("HTTP/1.0 " + status + " " + HttpStatus.getStatusText(status) + "\r\n");
		p.print("Server: Movache\r\n");
		p.print("Content-type: " + contentType + "\r\n");
		for (String header : headers)
			p.print(header + "\r\n");

		// The empty line separates headers from body.
		p.print("\r\n");

		for (String linea : lineas) // print out the html page
			p.print(linea);

		p.flush();

	}

	public void sendRedirect(String url) {
		setStatus(302);

		String realURL = url.toLowerCase().matches("https?://.*") ? url : "http://" + url;

		addHeader("Location", realURL);
	}

}
