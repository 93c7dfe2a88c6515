/*
 * Stand-in for the remote content-type service (not to be had here) that
 * telefono/InfoTelefonoManager and wap/manager/TelefonoManager ask for a handset's capabilities.
 * It answers /generico/api_tipo_contenido.php?useragent=..&profile=.. and
 * /generico/api_tipo_contenido3.php?mar=..&mod=.. with the handset of a data file of handsets
 * (see telefonos.xml beside this file), or with id="0" valido="0" when none matches.
 *
 * java -cp target/classes tipocontenido.ServicioTipoContenido <port> <data file>
 */
package tipocontenido;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServicioTipoContenido implements HttpHandler {

	private static final String[] MEDIOS = { "poli", "real", "imagen", "video", "tema", "java", "fulltrack" };

	private final NodeList telefonos;
	private final DocumentBuilder builder;

	public ServicioTipoContenido(File datos) throws Exception {
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		telefonos = builder.parse(datos).getElementsByTagName("telefono");
	}

	/** Serves the data file on the loopback address and the given port. */
	public static HttpServer iniciar(int puerto, File datos) throws Exception {
		ServicioTipoContenido servicio = new ServicioTipoContenido(datos);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		server.createContext("/generico/", servicio);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		iniciar(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Servicio de tipos de contenido en el puerto " + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String par : (query == null ? "" : query).split("&"))
			if (par.contains("="))
				q.put(par.substring(0, par.indexOf('=')), URLDecoder.decode(par.substring(par.indexOf('=') + 1), "UTF-8"));

		Element telefono;
		if (exchange.getRequestURI().getPath().endsWith("api_tipo_contenido3.php"))
			telefono = buscar("marca", q.get("mar"), "modelo", q.get("mod"));
		else
			telefono = buscarPorUserAgent(q.get("useragent"), q.get("profile"));

		byte[] cuerpo;
		try {
			Document respuesta = builder.newDocument();
			respuesta.appendChild(telefono != null ? respuesta.importNode(telefono, true) : desconocido(respuesta, q.get("useragent")));
			respuesta.getDocumentElement().removeAttribute("profile");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(respuesta), new StreamResult(bytes));
			cuerpo = bytes.toByteArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, cuerpo.length);
		OutputStream out = exchange.getResponseBody();
		out.write(cuerpo);
		out.close();
	}

	private static String texto(Element telefono, String hijo) {
		return telefono.getElementsByTagName(hijo).item(0).getTextContent();
	}

	/** The handset whose user agent begins the requested one (the longest), else the one of the profile. */
	private Element buscarPorUserAgent(String userAgent, String profile) {
		Element mejor = null;
		for (int i = 0; i < telefonos.getLength(); i++) {
			Element t = (Element) telefonos.item(i);
			String ua = texto(t, "user_agent");
			if (userAgent != null && userAgent.startsWith(ua) && (mejor == null || ua.length() > texto(mejor, "user_agent").length()))
				mejor = t;
		}
		return mejor != null ? mejor : buscar("@profile", profile, null, null);
	}

	private Element buscar(String campo, String valor, String campo2, String valor2) {
		for (int i = 0; i < telefonos.getLength(); i++) {
			Element t = (Element) telefonos.item(i);
			String v = campo.startsWith("@") ? t.getAttribute(campo.substring(1)) : texto(t, campo);
			if (v.equalsIgnoreCase(String.valueOf(valor)) && (campo2 == null || texto(t, campo2).equalsIgnoreCase(String.valueOf(valor2))))
				return t;
		}
		return null;
	}

	private static Element desconocido(Document doc, String userAgent) {
		Element raiz = doc.createElement("telefono");
		raiz.setAttribute("id", "0");
		raiz.setAttribute("valido", "0");
		for (String hijo : new String[] { "user_agent", "marca", "modelo", "wap", "tecnologia" })
			raiz.appendChild(doc.createElement(hijo));
		raiz.getFirstChild().setTextContent(userAgent == null ? "" : userAgent);
		for (String medio : MEDIOS) {
			Element e = doc.createElement(medio);
			e.setAttribute("valido", "0");
			raiz.appendChild(e);
		}
		return raiz;
	}
}
