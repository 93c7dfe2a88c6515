/*
 * Starts the Eco FakeServlet on a free local port and drives it with HttpURLConnection and with
 * raw HTTP/1.0 written to a socket. The checks cover GET with a query and a header, a POST body, a
 * HEAD status, both kinds of redirect, and stop. A second test starts the same servlet through
 * fakeServlet and polls until the port answers.
 */
package com.cytenix.shared.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import com.cytenix.shared.servlet.Contenedor;

import org.junit.Test;

public class FakeServletTest {

	/**
	 * Echoes parts of the request back, so each assertion sees what FakeRequest parsed. An ir
	 * parameter turns any GET into a redirect.
	 */
	public static class Eco extends FakeServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void doGet(FakeRequest request, FakeResponse response) {
			if (request.getParameter("ir") != null) {
				response.sendRedirect(request.getParameter("ir"));
				return;
			}
			response.setContentType("text/plain");
			response.addHeader("X-Uri", request.getURI());
			response.print("hola " + request.getParameter("nombre") + " " + request.getHeader("X-Cliente"));
		}

		@Override
		public void doPost(FakeRequest request, FakeResponse response) {
			response.print("recibido " + request.getContenido());
		}

		@Override
		public void doHead(FakeRequest request, FakeResponse response) {
			response.setStatus(204);
		}
	}

	/** Un puerto libre de esta maquina. */
	public static int puertoLibre() throws Exception {
		// Port 0 lets the system choose. The socket is closed at once so the servlet can bind that
		// port itself.
		ServerSocket s = new ServerSocket(0);
		int puerto = s.getLocalPort();
		s.close();
		return puerto;
	}

	static String leer(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int x;
		while ((x = in.read()) != -1)
			bytes.write(x);
		// ISO-8859-1 maps each byte to one char, so the response text matches the bytes received.
		return bytes.toString("ISO-8859-1");
	}

	static String pedir(int puerto, String peticion) throws Exception {
		Socket socket = new Socket("127.0.0.1", puerto);
		OutputStream out = socket.getOutputStream();
		// The request is written exactly as given, with its CRLFs and body, so the test controls
		// everything the server parses.
		out.write(peticion.getBytes("ISO-8859-1"));
		out.flush();
		// Reads until the server closes the connection, which HTTP/1.0 does after each response.
		String respuesta = leer(socket.getInputStream());
		socket.close();
		return respuesta;
	}

	@Test
	public void registerFakeServletAtiendeGetPostHeadYRedireccion() throws Exception {
		int puerto = puertoLibre();
		FakeServletRunnable fsr = new Eco().registerFakeServlet(puerto);
		try {
			// The servlet sees the query decoded as ana maria, while getURI keeps the raw encoded
			// path and query.
			HttpURLConnection get = Contenedor.get("http://127.0.0.1:" + puerto + "/eco?nombre=ana%20maria", "X-Cliente: junit");
			assertEquals(200, get.getResponseCode());
			assertEquals("text/plain", get.getContentType());
			assertEquals("/eco?nombre=ana%20maria", get.getHeaderField("X-Uri"));
			assertEquals("hola ana maria junit", Contenedor.cuerpo(get));

			// A Content-Length of 9 matches the nine bytes of uno=dos&3, the body that doPost
			// echoes back.
			String post = pedir(puerto, "POST /p HTTP/1.0\r\nContent-Length: 9\r\n\r\nuno=dos&3");
			assertTrue(post, post.startsWith("HTTP/1.0 200 OK\r\n"));
			assertTrue(post, post.endsWith("\r\n\r\nrecibido uno=dos&3"));

			assertTrue(pedir(puerto, "HEAD / HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 204 No Content"));

			HttpURLConnection redir = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + "/?ir=destino.example/x").openConnection();
			// Redirects are not followed, so the 302 status and its Location header can be read.
			redir.setInstanceFollowRedirects(false);
			assertEquals(302, redir.getResponseCode());
			assertEquals("http://destino.example/x", redir.getHeaderField("Location"));
			redir = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + "/?ir=https%3A%2F%2Fpago.example%2Fcobro").openConnection();
			redir.setInstanceFollowRedirects(false);
			assertEquals("https://pago.example/cobro", redir.getHeaderField("Location"));
		} finally {
			fsr.stop();
		}
		// Keeps trying to connect for up to five seconds until one attempt is refused, since
		// shutdown may finish after stop returns.
		long limite = System.currentTimeMillis() + 5000;
		boolean cerrado = false;
		while (!cerrado && System.currentTimeMillis() < limite) {
			try {
				new Socket("127.0.0.1", puerto).close();
				Thread.sleep(200);
			} catch (ConnectException e) {
				cerrado = true;
			}
		}
		assertTrue("stop() cierra el servidor", cerrado);
	}

	@Test
	public void fakeServletCorreEnElContenedor() throws Exception {
		int puerto = puertoLibre();
		Eco eco = new Eco();
		// The server may not be listening yet when fakeServlet returns, so the request below is
		// retried on refusal, up to fifty times at 100 ms apart.
		eco.fakeServlet(null, puerto, eco);
		String respuesta = null;
		for (int i = 0; i < 50 && respuesta == null; i++) {
			try {
				respuesta = pedir(puerto, "GET /c?nombre=luis HTTP/1.0\r\n\r\n");
			} catch (ConnectException e) {
				Thread.sleep(100);
			}
		}
		// No X-Cliente header is sent, so the echo prints null in its place.
		assertTrue(respuesta, respuesta.endsWith("hola luis null"));
	}
}
