/*
 * Runs three servlets in the embedded Contenedor to test, over real HTTP, file sending, multipart
 * upload, and the request and configuration helpers. Descarga sends a file with EnviadorArchivo
 * and reports through the static queue FIN whether the send finished, because the client cannot
 * see an exception thrown after the body was sent. Subida parses the body with RequestFileUpload
 * and answers with the stored name, path or map, followed by the etiqueta values, or else with an
 * error text. Texto loads configuration from the servlet context and echoes the parameters and
 * headers. The helper subir builds multipart bodies by hand with the boundary XyZ.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.servlet.Contenedor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.junit.Test;

public class ServletsUtilTest {

	public static class Descarga extends HttpServlet {
		private static final long serialVersionUID = 1L;
		/** Como termino cada envio en el servlet: "completo" o la excepcion. */
		static final BlockingQueue<String> FIN = new LinkedBlockingQueue<String>();

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try {
				// The buffer is 1024 bytes, and the DRM wrapping is switched on whenever a drm
				// parameter is present, whatever its value.
				new EnviadorArchivo(1024).enviar(response, new File(request.getParameter("archivo")), EnviadorArchivo.CONTENT_TYPE_TEXT,
						EnviadorArchivo.DISPOSITION_ATTACHMENT, request.getParameter("drm") != null);
				FIN.add("completo");
			} catch (IOException e) {
				// The exception is recorded before it is rethrown, so the test can see a failed
				// send even though the container handles the exception.
				FIN.add(e.toString());
				throw e;
			}
		}
	}

	public static class Subida extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String respuesta;
			try {
				String dir = request.getParameter("dir");
				// With a nueva parameter, the two-argument constructor is used with true.
				RequestFileUpload subida = request.getParameter("nueva") != null ? new RequestFileUpload(request, true)
						: new RequestFileUpload(request);
				// modo is read from the multipart parts, not from the query string. A body whose
				// parts can't be read therefore ends in "sin partes".
				String modo = subida.getParameter("modo");
				if (modo == null)
					throw new RuntimeException("sin partes");
				// A missing or non-numeric limite makes parseLong throw NumberFormatException, and
				// its message becomes the response.
				long limite = Long.parseLong(subida.getParameter("limite"));
				if (modo.equals("uno"))
					respuesta = subida.processFileUploadWithName(limite, dir);
				else if (modo.equals("ruta"))
					respuesta = subida.processFileUpload(limite, dir);
				else
					respuesta = String.valueOf(subida.processMultipleFileUpload(limite, dir));
				// The etiqueta values are appended after the result, e.g. "[a, b]" or "[]" when
				// none were sent.
				respuesta += " " + Arrays.toString(subida.getParameterValues("etiqueta"));
			} catch (FileUploadException e) {
				// A part over the size limit in "uno" mode arrives here as FileUploadException.
				respuesta = "demasiado grande";
			} catch (RuntimeException e) {
				// This also catches "Uso indebido de RequestFileUpload" from a POST that is not
				// multipart.
				respuesta = e.getMessage();
			}
			response.getWriter().print(respuesta);
		}
	}

	public static class Texto extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			String respuesta;
			try {
				// The tag parameter chooses the configuration entry. An entry with no file gives
				// the error message that the last test asserts.
				Util.cargarConfiguracion("web", getServletContext(), request.getParameter("tag"));
				respuesta = Configuracion.idenGet("web", "nombre");
			} catch (RuntimeException e) {
				respuesta = e.getMessage();
			}
			response.getWriter().print(respuesta + "\n" + Util.parameters2String(request) + "\n" + Util.headers2String(request));
		}
	}

	@Test
	public void descargaPlanaYConDRM() throws Exception {
		String url = Contenedor.servir(Descarga.class, "/descarga") + "/descarga?archivo=";
		// The name contains a space and parentheses so that the test can check how the download
		// name is cleaned.
		File f = new File(Files.createTempDirectory("descarga").toFile(), "mi archivo (1).txt");
		Files.write(f.toPath(), "hola mundo".getBytes());
		url += java.net.URLEncoder.encode(f.getPath(), "UTF-8");
		HttpURLConnection c = Contenedor.get(url);
		// The space and the parentheses are removed from the offered name, leaving
		// "miarchivo1.txt".
		assertEquals("attachment; filename=miarchivo1.txt", c.getHeaderField("Content-disposition"));
		// Even a plain send carries "; boundary=boundary-1" in its content type.
		assertEquals("text/plain; boundary=boundary-1", c.getContentType());
		// 10 is the byte length of "hola mundo".
		assertEquals(10, c.getContentLength());
		assertEquals("hola mundo", Contenedor.cuerpo(c));
		// Waits up to 10 seconds for the servlet to record how the send ended.
		assertEquals("completo", Descarga.FIN.poll(10, TimeUnit.SECONDS));

		c = Contenedor.get(url + "&drm=1");
		// In DRM mode ".dm" is added to the offered file name.
		assertEquals("attachment; filename=miarchivo1.txt.dm", c.getHeaderField("Content-disposition"));
		assertTrue(c.getContentType(), c.getContentType().startsWith("application/vnd.oma.drm.message"));
		String cuerpo = Contenedor.cuerpo(c);
		// The file goes out as a single binary MIME part between --boundary-1 lines.
		assertEquals("--boundary-1\r\nContent-type: text/plain\r\nContent-Transfer-Encoding: binary\r\n\r\nhola mundo\r\n--boundary-1--\r\n", cuerpo);
		// The declared length covers the whole wrapped body, not just the 10 file bytes.
		assertEquals(cuerpo.length(), c.getContentLength());
	}

	/**
	 * partes alternates field names and values. A name written "campo:archivo" adds a filename and
	 * an octet-stream type, which turns that part into a file.
	 */
	static String subir(String url, String... partes) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		for (int i = 0; i < partes.length; i += 2) {
			String[] nombre = partes[i].split(":");
			String cabecera = "--XyZ\r\nContent-Disposition: form-data; name=\"" + nombre[0] + "\""
					+ (nombre.length > 1 ? "; filename=\"" + nombre[1] + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n";
			// ISO-8859-1 keeps one byte per character, so each value is sent exactly as written.
			cuerpo.write((cabecera + partes[i + 1] + "\r\n").getBytes("ISO-8859-1"));
		}
		// The closing boundary ends the body. Leaving it off is tested separately below.
		cuerpo.write("--XyZ--\r\n".getBytes("ISO-8859-1"));
		OutputStream out = c.getOutputStream();
		cuerpo.writeTo(out);
		out.close();
		return Contenedor.cuerpo(c);
	}

	@Test
	public void subidaDeArchivos() throws Exception {
		File dir = Files.createTempDirectory("subidas").toFile();
		String url = Contenedor.servir(Subida.class, "/subida") + "/subida?dir=" + dir.getPath();

		String guardado = subir(url, "modo", "uno", "limite", "100", "etiqueta", "a", "etiqueta", "b", "foto:foto.jpg", "JPEGDATA");
		// The stored name has the same shape as Util.generateUniqueIdentifier plus the original
		// extension, followed by the etiqueta values in the order they were sent.
		assertTrue(guardado, guardado.matches("\\d+K\\dK\\d+(E-\\d+)?\\.jpg \\[a, b\\]"));
		// The stored name is the first word of the response, and the file holds the uploaded
		// bytes.
		assertEquals("JPEGDATA", new String(Files.readAllBytes(new File(dir, guardado.split(" ")[0]).toPath())));

		String ruta = subir(url + "&nueva=1", "modo", "ruta", "limite", "100", "doc:nota.txt", "texto");
		// In "ruta" mode the full path under dir is returned.
		assertTrue(ruta, ruta.startsWith(dir.getPath() + File.separator) && ruta.endsWith(".txt []"));
		// A file named without an extension ("sin") is not stored and gives null.
		assertEquals("null []", subir(url + "&nueva=1", "modo", "ruta", "limite", "100", "doc:sin", "texto"));

		// The limit is 5 bytes: a.png has 4, b.gif has 6, and c has no extension.
		String varios = subir(url, "modo", "varios", "limite", "5", "a:a.png", "1234", "b:b.gif", "123456", "c:sin", "12");
		// Only a is stored. b and c map to null, and the map's entries may come in any order.
		assertTrue(varios, varios.matches("\\{(a=\\d+K\\dK\\d+(E-\\d+)?\\.png|b=null|c=null)(, (a=\\S+\\.png|b=null|c=null)){2}\\} \\[\\]"));

		// The 4 bytes exceed the limit of 3, so "uno" mode fails as a whole.
		assertEquals("demasiado grande", subir(url, "modo", "uno", "limite", "3", "f:f.jpg", "1234"));

		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		// The form body has no multipart content type.
		post.getOutputStream().write("modo=uno".getBytes());
		assertEquals("Uso indebido de RequestFileUpload", Contenedor.cuerpo(post));

		post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// The body stops before the closing boundary, so no modo part is found.
		post.getOutputStream().write("--XyZ\r\nContent-Disposition: form-data; name=\"modo\"\r\n\r\nuno".getBytes());
		assertEquals("sin partes", Contenedor.cuerpo(post));
	}

	@Test
	public void textoDeLaPeticionYConfiguracionDelContexto() throws Exception {
		String url = Contenedor.servir(Texto.class, "/texto") + "/texto?tag=configuracion&a=1&a=2";
		// The extra string is sent as a request header and comes back in the echoed headers.
		String[] lineas = Contenedor.texto(url, "X-Prueba: valor").split("\n");
		// The first line is the "nombre" value from the "web" configuration that the tag loaded.
		assertEquals("configurado desde el contexto", lineas[0]);
		// Each parameter is written as name=value followed by "&", and a repeated name appears
		// once for each value.
		assertTrue(lineas[1], lineas[1].contains("a=1&") && lineas[1].contains("tag=configuracion&"));
		// Each header comes back on its own line as name=value.
		assertTrue(Arrays.asList(lineas).contains("X-Prueba=valor"));

		// Only the first line matters here: the configuration error message that replaced the
		// value.
		assertEquals("Path a la configuracion no existe! (revise el web.xml)",
				Contenedor.texto(url.replace("tag=configuracion", "tag=sinArchivo")).split("\n")[0]);
	}
}
