/*
 * Reads a minimal HTTP request from a socket, one character at a time. The first line gives the
 * method, the URI and its query parameters. Later lines up to the first blank line are stored as
 * headers. When Content-Length is above zero, that many characters of body are then read into
 * contenido. The getters expose the parsed parts, and headers are looked up ignoring case.
 */
package com.cytenix.shared.http;

import com.cytenix.shared.util.URLManager;

import java.io.InputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.HashMap;
import java.util.Set;

public class FakeRequest implements Serializable {

	private static final long	serialVersionUID	= -1457022969641770034L;

	public enum Method {
		GET, POST, HEAD
	}

	URLManager										url					= null;
	String											uri					= null;
	Method											method				= Method.GET;
	String											contenido			= "";
	HashMap<String, String>							headers;
	String											remoteAddr			= null;

	public FakeRequest() {
		headers = new HashMap<String, String>();
	}

	public void process(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		remoteAddr = socket.getInetAddress().getHostAddress();
		// Counts consecutive CR and LF characters; four in a row, as in \r\n\r\n, end the headers.
		int countSeparadores = 0;
		int countLineas = 0;

		// -1 until a Content-Length header is seen; only the first such header is used.
		int x, contentLenth = -1;
		boolean enContenido = false;
		StringBuffer linea = new StringBuffer(20);
		while ((x = in.read()) != -1) {

			// linea was cleared at the last line end, so it collects exactly the body, and reading
			// stops once its length reaches Content-Length: with 5, after 5 characters.
			if (enContenido) {
				char c = (char) x;
				linea.append(c);
				if (linea.length() != contentLenth)
					continue;
				else
					break;
			} else if (x != '\r' && x != '\n') {
				char c = (char) x;
				linea.append(c);
				countSeparadores = 0;
				continue;
			} else {
				countSeparadores++;
				if (countSeparadores == 1) {
					String s = linea.toString();

					if (countLineas == 0)
						parseURI(s);
					else if (s.indexOf(":") > 0) {
						String[] splitted = s.split(":", 2);
						String key = splitted[0].trim();
						String value = splitted[1].trim();

						headers.put(key.toLowerCase(), value);

						if (contentLenth == -1 && key.equalsIgnoreCase("content-length"))
							contentLenth = Integer.valueOf(value);
					}
					countLineas++;
					linea.delete(0, linea.length());
				} else if (countSeparadores == 4) {
					if (contentLenth > 0)
						enContenido = true;
					else
						break;
				}
				continue;
			}
		}

		// Also keeps a partial body if the stream ends early.
		if (enContenido)
			contenido += linea.toString();
	}

	/**
	 * Splits the request line on spaces: GET /a?x=1 HTTP/1.0 gives method GET, uri /a?x=1 and
	 * parameters from x=1; a method other than GET, POST or HEAD leaves the default GET.
	 */
	private void parseURI(String s) throws Exception {
		uri = s.split(" ")[1];
		String metodo = s.split(" ")[0].trim().toUpperCase();

		if (metodo.equals("GET"))
			method = Method.GET;
		else if (metodo.equals("POST"))
			method = Method.POST;
		else if (metodo.equals("HEAD"))
			method = Method.HEAD;

		// Without a question mark, the parameters are built from the string = instead.
		if (uri.indexOf("?") >= 0)
			url = new URLManager(uri.substring(uri.indexOf("?") + 1).trim());
		else
			url = new URLManager("=");

	}

	public String getURI() {
		return uri;
	}

	public String getContenido() {
		return contenido;
	}

	public String getParameter(String s) {
		return url.getParameter(s);
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	/**
	 * Keys were stored lower-cased, so any spelling of the name finds them.
	 */
	public String getHeader(String headerName) {
		return headers.get(headerName.toLowerCase());
	}

	public Set<String> getHeaderNames() {
		return headers.keySet();
	}

	public Method getMethod() {
		return method;
	}

}
