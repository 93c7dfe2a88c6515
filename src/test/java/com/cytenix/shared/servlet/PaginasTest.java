/*
 * Serves two template servlets through the shared Contenedor and checks what they render. Pagina
 * produces HTML and Menu produces WML from the template named after the requested page, filling in
 * the title and repeating a block for each item. When externa is set, both use an external
 * template instead. The last test rewrites a template on disk and moves its modification time
 * forward to show that changed templates are read again.
 */
package com.cytenix.shared.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class PaginasTest {

	/**
	 * Values shared by both servlets: the titulo parameter and a fixed three-item list, so every
	 * page shows three repeated entries.
	 */
	static Map<String, Object> variables(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("titulo", request.getParameter("titulo"));
		map.put("items", Arrays.asList("uno", "dos", "tres"));
		return map;
	}

	public static class Pagina extends BaseServlet<String, Object> {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			log("pagina " + request.getServletPath());
			if (request.getParameter("externa") != null)
				showExternalTemplate("/plantillas/externa.thtml", request, response, variables(request));
			else
				showTemplate(request, response, variables(request));
		}
	}

	public static class Menu extends WapServlet<String, Object> {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			if (request.getParameter("externa") != null)
				showExternalTemplate("/plantillas/externa.thtml", request, response, variables(request), "text/plain");
			else
				showTemplate(request, response, variables(request));
		}
	}

	@Test
	public void paginaHtmlDesdeServletJspYPlantilla() throws Exception {
		// The extension mapping sends every .jhtml path, including recarga.jhtml in the last test,
		// to Pagina.
		String base = Contenedor.servir(Pagina.class, "*.jhtml");
		HttpURLConnection c = Contenedor.get(base + "/pagina.jhtml?titulo=Hola");
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
		// The item block is expanded once per list entry, in list order.
		assertEquals("<html><h1>Hola</h1><ul><li>uno</li><li>dos</li><li>tres</li></ul>solo lectura</html>",
				Contenedor.cuerpo(c).trim());

		assertEquals("externa Otra: uno;dos;tres;", Contenedor.texto(base + "/pagina.jhtml?titulo=Otra&externa=1").trim());
	}

	@Test
	public void paginaWml() throws Exception {
		String base = Contenedor.servir(Menu.class, "*.wml");
		HttpURLConnection c = Contenedor.get(base + "/menu.wml?titulo=Menu");
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/vnd.wap.wml"));
		assertEquals("<wml><card title=\"Menu\"><p>uno</p><p>dos</p><p>tres</p></card></wml>", Contenedor.cuerpo(c).trim());

		c = Contenedor.get(base + "/menu.wml?titulo=X&externa=1");
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
		assertEquals("externa X: uno;dos;tres;", Contenedor.cuerpo(c).trim());
	}

	@Test
	public void unaPlantillaCambiadaSeLeeDeNuevo() throws Exception {
		// A second servir for the same path adds nothing, so the first mapping stays in place.
		String base = Contenedor.servir(Pagina.class, "*.jhtml");
		File plantilla = new File(Contenedor.webapp(), "recarga.thtml");
		escribir(plantilla, "v1 {TITULO}" + BLOQUE);
		// Gives recarga its own JSP by copying pagina.jsp. The copy would fail if the file already
		// existed, which cannot happen because the webapp copy is made fresh for each run.
		Files.copy(new File(Contenedor.webapp(), "pagina.jsp").toPath(), new File(Contenedor.webapp(), "recarga.jsp").toPath());
		assertEquals("v1 a", Contenedor.texto(base + "/recarga.jhtml?titulo=a").trim());
		escribir(plantilla, "v2 {TITULO}" + BLOQUE);
		// The timestamp is pushed into the future so the rewrite counts as newer, even if it falls
		// within the file system's time resolution of the first write.
		plantilla.setLastModified(System.currentTimeMillis() + 2000);
		assertEquals("v2 b", Contenedor.texto(base + "/recarga.jhtml?titulo=b").trim());
		// The file is unchanged, so this request must still see v2, the version now held.
		assertEquals("v2 c", Contenedor.texto(base + "/recarga.jhtml?titulo=c").trim());
		escribir(plantilla, "v3 {TITULO}" + BLOQUE);
		// Moved further ahead than the last change, so this version is newer again.
		plantilla.setLastModified(System.currentTimeMillis() + 4000);
		assertEquals("v3 d", Contenedor.texto(base + "/recarga.jhtml?titulo=d").trim());
	}

	/**
	 * An empty item block appended to each test template, so the three items expand to nothing and
	 * only the version and title remain.
	 */
	static final String BLOQUE = "<!-- BEGIN DYNAMIC : item --><!-- END DYNAMIC : item -->";

	static void escribir(File f, String texto) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(texto);
		w.close();
	}
}
