/*
 * Starts, on first use, one embedded Jetty server with JSP support that every test in the JVM
 * shares. It serves a temporary copy of the test web application and adds servlet mappings on
 * demand. The static fields hold the context, its port and the copy's directory, set once by
 * iniciar. get, cuerpo and texto are small HTTP client helpers used against it.
 */
package com.cytenix.shared.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.servlet.Servlet;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Jetty embebido con JSP sobre una copia de src/test/webapp, compartido por las pruebas.
 */
public class Contenedor {

	private static WebAppContext contexto;
	private static int puerto;
	private static File webapp;
	/**
	 * Paths already mapped. A later servir for the same path adds nothing, and the class it passes
	 * is ignored.
	 */
	private static final Set<String> RUTAS = new HashSet<String>();

	/** Sirve el servlet en la ruta (si aun no estaba) y devuelve la URL base del contenedor. */
	public static synchronized String servir(Class<? extends Servlet> servlet, String ruta) throws Exception {
		// Starting here, under the class lock, means only the first caller starts the server.
		if (contexto == null)
			iniciar();
		if (RUTAS.add(ruta))
			contexto.addServlet(servlet, ruta);
		return "http://127.0.0.1:" + puerto;
	}

	/** La copia de la aplicacion web que sirve el contenedor. */
	public static File webapp() {
		return webapp;
	}

	private static void iniciar() throws Exception {
		Path origen = Paths.get("src/test/webapp");
		// Serving a copy lets tests write templates and pages into it without touching the source
		// tree.
		webapp = Files.createTempDirectory("webapp").toFile();
		try (Stream<Path> archivos = Files.walk(origen)) {
			// Files.walk yields each directory before its contents, so target directories exist
			// before their files are copied.
			for (Path p : (Iterable<Path>) archivos::iterator) {
				Path destino = webapp.toPath().resolve(origen.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(destino);
				else
					Files.copy(p, destino, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// A process-wide cookie store lets HttpURLConnection keep session cookies between
		// requests.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 on loopback lets Jetty choose a free port, which is read back once the server has
		// started.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		contexto = new WebAppContext();
		contexto.setContextPath("/");
		contexto.setResourceBase(webapp.getPath());
		contexto.setInitParameter("configuracion", "/WEB-INF/prueba.properties");
		contexto.setInitParameter("sinArchivo", "/WEB-INF/no-existe.properties");
		// These attributes, together with the initializer starter, give Jasper a scratch
		// directory, an instance manager and its initializer, which JSP compilation needs in an
		// embedded context.
		contexto.setAttribute("javax.servlet.context.tempdir", Files.createTempDirectory("jsp").toFile());
		contexto.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		contexto.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		contexto.addBean(new ServletContainerInitializersStarter(contexto), true);
		// An empty child loader with parent priority makes the webapp load classes, including the
		// test servlets, from the test classpath.
		contexto.setClassLoader(new URLClassLoader(new URL[0], Contenedor.class.getClassLoader()));
		contexto.setParentLoaderPriority(true);
		server.setHandler(contexto);
		server.start();
		puerto = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** GET con cabeceras "Nombre: valor"; devuelve la conexion ya respondida. */
	public static HttpURLConnection get(String url, String... cabeceras) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (String cabecera : cabeceras)
			c.setRequestProperty(cabecera.split(": ")[0], cabecera.split(": ", 2)[1]);
		// Reading the status forces the request to be sent before the connection is returned.
		c.getResponseCode();
		return c;
	}

	public static String cuerpo(HttpURLConnection c) throws Exception {
		// For codes from 400 up the body is only on the error stream, because getInputStream
		// throws for them.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		// ISO-8859-1 keeps one char per byte, whatever encoding the page declares.
		return bytes.toString("ISO-8859-1");
	}

	public static String texto(String url, String... cabeceras) throws Exception {
		return cuerpo(get(url, cabeceras));
	}
}
