/*
 * Resolves InfoTelefono profiles by querying a remote HTTP service that answers in XML, and caches
 * the results under the user agent. A static init call must come first: it stores the client name
 * (with a fixed suffix), the service URL and the timeout in static fields and creates the named
 * cache that the lookups use. Lookups by user agent or by servlet request go through that cache
 * with a provider that runs the remote query. Lookup by brand and model queries the service
 * directly on every call. Both private query methods build a URL, fetch and parse the XML, and map
 * the root element and its optional media children onto an InfoTelefono, or return null on any
 * request or parse failure.
 */
package com.cytenix.shared.telefono;

import com.cytenix.shared.cache.CacheItemProvider;
import com.cytenix.shared.cache.CacheManager;
import com.cytenix.shared.telefono.medios.FullTrack;
import com.cytenix.shared.telefono.medios.Imagen;
import com.cytenix.shared.telefono.medios.Java;
import com.cytenix.shared.telefono.medios.Poli;
import com.cytenix.shared.telefono.medios.Real;
import com.cytenix.shared.telefono.medios.Tema;
import com.cytenix.shared.telefono.medios.Video;
import com.cytenix.shared.wap.WapUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InfoTelefonoManager {

	/**
	 * Static configuration shared by every caller of the single instance; it stays null or zero
	 * until init runs.
	 */
	private static String cliente;
	private static String url;
	private static int timeout;
	private final static InfoTelefonoManager INSTANCIA = new InfoTelefonoManager();

	public final static InfoTelefonoManager getInstance() {
		return INSTANCIA;
	}

	/**
	 * Uses fixed defaults: a 5000 ms timeout, a cache refresh value of 3600 and a cache size of
	 * 100.
	 */
	public static void init(String cliente) {
		String url = "http://cgi.contenidos.example/generico/api_tipo_contenido.php?xml=2&useragent=";
		int timeout = 5000;
		int cacheRefresh = 3600;
		int tamano = 100;
		init(cliente, url, timeout, cacheRefresh, tamano);
	}

	public static void init(String client, String url, int timeout, int cacheRefresh,
			int cacheTamano) {
		// The suffixed name is both the cache name and the origen value sent to the service, so
		// every lookup reaches the cache through this same field.
		InfoTelefonoManager.cliente = client + "_XcSItV2_IT";
		InfoTelefonoManager.timeout = timeout;
		InfoTelefonoManager.url = url;
		// Creates the LRU cache that getPorUserAgent, getPorRequest and flushAll look up by name,
		// so init must run before any of them.
		CacheManager.initCacheManager(InfoTelefonoManager.cliente, cacheTamano,
				CacheManager.LRU, false, cacheRefresh);
	}

	/**
	 * A null or blank user agent becomes "no_ua", so all such callers share one cache key. The
	 * provider queries the service with a fixed profile marker, because no request headers are
	 * available here.
	 */
	public InfoTelefono getPorUserAgent(final String userAgent) {
		// Evitamos UA con null o vacío
		final String ua = (userAgent == null || userAgent.trim().equals("") ? "no_ua" : userAgent);
		CacheItemProvider<InfoTelefono> provider = new CacheItemProvider<InfoTelefono>() {
			public InfoTelefono calculate() {
				return getInfoTelefono(ua, "no_profile_buscado");
			}
		};
		InfoTelefono info = CacheManager.get(InfoTelefonoManager.cliente).fetch(ua, provider);
		// getInfoTelefono returns null on any network or parse failure. Removing the key
		// afterwards drops whatever the cache holds for that user agent after the failed lookup.
		if (info == null) {
			CacheManager.get(InfoTelefonoManager.cliente).remove(ua);
		}
		return info;
	}

	/**
	 * Not cached, so each call performs a remote query. A blank or null brand or model is replaced
	 * by a marker before the query.
	 */
	public InfoTelefono getPorMarcaModelo(final String marca, final String modelo) {
		// Evitamos Marca o Modelo con null o vacío
		final String mar = (marca == null || marca.trim().equals("") ? "no_marca" : marca);
		final String mod = (modelo == null || modelo.trim().equals("") ? "no_modelo" : modelo);
		return getInfoTelefono(mar, mod, "no_profile_buscado");
	}

	/**
	 * The cache key is the user agent alone, so the WAP profile header only affects the query that
	 * fills the entry. A later request with the same user agent but a different profile gets the
	 * cached result.
	 */
	public InfoTelefono getPorRequest(HttpServletRequest request) {
		final String userAgent = WapUtil.getUserAgentFull(request);
		final String profile = WapUtil.getWapProfile(request);
		// Evitamos UA con null o vacío
		final String ua = (userAgent == null || userAgent.trim().equals("") ? "no_ua" : userAgent);
		// Evitamos Profile con null o vacío
		final String wapProfile = (profile == null || profile.trim().equals("") ? "no_profile"
				: profile);
		CacheItemProvider<InfoTelefono> provider = new CacheItemProvider<InfoTelefono>() {
			public InfoTelefono calculate() {
				return getInfoTelefono(ua, wapProfile);
			}
		};
		InfoTelefono info = CacheManager.get(InfoTelefonoManager.cliente).fetch(ua, provider);
		if (info == null) {
			CacheManager.get(InfoTelefonoManager.cliente).remove(ua);
		}
		return info;
	}

	public void flushAll() {
		CacheManager.get(InfoTelefonoManager.cliente).flushAll();
	}

	@SuppressWarnings("unchecked")
	private InfoTelefono getInfoTelefono(String userAgent, String profle) {
		String urlConsulta = InfoTelefonoManager.url;
		try {
			urlConsulta += URLEncoder.encode(userAgent, "UTF-8");
			urlConsulta += "&origen=" + URLEncoder.encode(InfoTelefonoManager.cliente, "UTF-8");
			urlConsulta += "&profile=" + URLEncoder.encode(profle, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			urlConsulta += userAgent;
			urlConsulta += "&origen=ALGO_NO_FUNCIONA";
			urlConsulta += "&profile=ALGO_NO_FUNCIONA";
		}
		// A new client is created per call, and the true flag makes the connection manager close
		// the connection on release. The one timeout value, in milliseconds, bounds both waiting
		// for a connection and each socket read.
		HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
		client.getParams().setConnectionManagerTimeout(InfoTelefonoManager.timeout);
		GetMethod method = new GetMethod(urlConsulta);
		method.getParams().setSoTimeout(InfoTelefonoManager.timeout);
		Document info;
		try {
			client.executeMethod(method);
			InputStream input = method.getResponseBodyAsStream();
			BufferedInputStream inputStream = new BufferedInputStream(input);
			SAXBuilder builder = new SAXBuilder();
			// Sin entidades ni DTD externas en la respuesta remota
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The body is parsed fully here, before finally releases the connection the stream
			// reads from.
			info = builder.build(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			method.releaseConnection();
		}
		Element telefonoXml = info.getRootElement();
		String id = telefonoXml.getAttributeValue("id");
		// Validity is true only for the exact text "1", so a missing attribute or "0" gives false.
		// A missing child gives null text, which the enum parsers map to W1_0 and CDMA.
		boolean esValido = "1".equals(telefonoXml.getAttributeValue("valido"));
		String userAgentXml = telefonoXml.getChildText("user_agent");
		String marca = telefonoXml.getChildText("marca");
		String modelo = telefonoXml.getChildText("modelo");
		String wapXml = telefonoXml.getChildText("wap");
		String tecnologiaXml = telefonoXml.getChildText("tecnologia");
		InfoTelefono.Wap wap = InfoTelefono.Wap.getByTexto(wapXml);
		InfoTelefono.Tecnologia tecnologia = InfoTelefono.Tecnologia.getByName(tecnologiaXml);
		// Stores the user agent, brand and model from the reply, not the values sent in the query.
		InfoTelefono telefono = new InfoTelefono(id, esValido, userAgentXml, marca, modelo, wap,
				tecnologia);

		// Poli
		Element poli = telefonoXml.getChild("poli");
		// Each media block replaces the default only when present with valido "1". Otherwise the
		// constructor's default for that type stays.
		if (poli != null && "1".equals(poli.getAttributeValue("valido"))) {
			telefono.setPoli(new Poli(true, "1".equals(poli.getAttributeValue("drm")), poli
					.getText()));
		}
		// Real
		Element real = telefonoXml.getChild("real");
		if (real != null && "1".equals(real.getAttributeValue("valido"))) {
			telefono.setReal(new Real(true, "1".equals(real.getAttributeValue("drm")), real
					.getText()));
		}
		// Imagen
		Element img = telefonoXml.getChild("imagen");
		if (img != null && "1".equals(img.getAttributeValue("valido"))) {
			boolean ani = "1".equals(img.getAttributeValue("animacion"));
			boolean drm = "1".equals(img.getAttributeValue("drm"));
			String dim = img.getAttributeValue("size");
			telefono.setImagen(new Imagen(true, ani, drm, dim, img.getText()));
		}
		// Video
		Element video = telefonoXml.getChild("video");
		if (video != null && "1".equals(video.getAttributeValue("valido"))) {
			boolean drm = "1".equals(video.getAttributeValue("drm"));
			String dim = video.getAttributeValue("size");
			telefono.setVideo(new Video(true, drm, dim, video.getText()));
		}
		// Tema
		Element tema = telefonoXml.getChild("tema");
		if (tema != null && "1".equals(tema.getAttributeValue("valido"))) {
			String mimeType = tema.getAttributeValue("mime_type");
			telefono.setTema(new Tema(true, mimeType, tema.getText()));
		}
		// Java
		Element java = telefonoXml.getChild("java");
		if (java != null && "1".equals(java.getAttributeValue("valido"))) {
			String version = java.getAttributeValue("version");
			String idJavaEntel = java.getAttributeValue("id_java_entelpcs");
			// Java also receives the root user_agent text, together with the version and
			// id_java_entelpcs attributes.
			telefono.setJava(new Java(true, version, userAgentXml, java.getText(), idJavaEntel));
		}
		// FullTrack
		Element fulltrack = telefonoXml.getChild("fulltrack");
		if (fulltrack != null && "1".equals(fulltrack.getAttributeValue("valido"))) {
			boolean drm = "1".equals(fulltrack.getAttributeValue("drm"));
			telefono.setFulltrack(new FullTrack(true, drm, fulltrack.getText()));
		}
		return telefono;
	}

	@SuppressWarnings("unchecked")
	private InfoTelefono getInfoTelefono(String marca, String modelo, String profle) {
		String urlConsulta = "http://cgi.contenidos.example/generico/api_tipo_contenido3.php?xml=2&mar=";
		try {
			urlConsulta += URLEncoder.encode(marca, "UTF-8") + "&mod="
					+ URLEncoder.encode(modelo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			urlConsulta += marca + "&mod=" + modelo;
		}
		// Printed before the profile parameter is appended, so the logged URL does not include it.
		System.out.println("url consulta: " + urlConsulta);
		try {
			urlConsulta += "&profile=" + URLEncoder.encode(profle, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			urlConsulta += "&profile=ALGO_NO_FUNCIONA";
		}
		HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
		// The timeout still comes from init, so this path also depends on init having run.
		client.getParams().setConnectionManagerTimeout(InfoTelefonoManager.timeout);
		GetMethod method = new GetMethod(urlConsulta);
		method.getParams().setSoTimeout(InfoTelefonoManager.timeout);
		Document info;
		try {
			client.executeMethod(method);
			InputStream input = method.getResponseBodyAsStream();
			BufferedInputStream inputStream = new BufferedInputStream(input);
			SAXBuilder builder = new SAXBuilder();
			// Sin entidades ni DTD externas en la respuesta remota
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			info = builder.build(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			method.releaseConnection();
		}
		// From here on the mapping matches the user agent variant line for line, so any change to
		// the XML format must be made in both.
		Element telefonoXml = info.getRootElement();
		String id = telefonoXml.getAttributeValue("id");
		boolean esValido = "1".equals(telefonoXml.getAttributeValue("valido"));
		String userAgentXml = telefonoXml.getChildText("user_agent");
		String marca1 = telefonoXml.getChildText("marca");
		String modelo1 = telefonoXml.getChildText("modelo");
		String wapXml = telefonoXml.getChildText("wap");
		String tecnologiaXml = telefonoXml.getChildText("tecnologia");
		InfoTelefono.Wap wap = InfoTelefono.Wap.getByTexto(wapXml);
		InfoTelefono.Tecnologia tecnologia = InfoTelefono.Tecnologia.getByName(tecnologiaXml);
		InfoTelefono telefono = new InfoTelefono(id, esValido, userAgentXml, marca1, modelo1, wap,
				tecnologia);

		// Poli
		Element poli = telefonoXml.getChild("poli");
		if (poli != null && "1".equals(poli.getAttributeValue("valido"))) {
			telefono.setPoli(new Poli(true, "1".equals(poli.getAttributeValue("drm")), poli
					.getText()));
		}
		// Real
		Element real = telefonoXml.getChild("real");
		if (real != null && "1".equals(real.getAttributeValue("valido"))) {
			telefono.setReal(new Real(true, "1".equals(real.getAttributeValue("drm")), real
					.getText()));
		}
		// Imagen
		Element img = telefonoXml.getChild("imagen");
		if (img != null && "1".equals(img.getAttributeValue("valido"))) {
			boolean ani = "1".equals(img.getAttributeValue("animacion"));
			boolean drm = "1".equals(img.getAttributeValue("drm"));
			String dim = img.getAttributeValue("size");
			telefono.setImagen(new Imagen(true, ani, drm, dim, img.getText()));
		}
		// Video
		Element video = telefonoXml.getChild("video");
		if (video != null && "1".equals(video.getAttributeValue("valido"))) {
			boolean drm = "1".equals(video.getAttributeValue("drm"));
			String dim = video.getAttributeValue("size");
			telefono.setVideo(new Video(true, drm, dim, video.getText()));
		}
		// Tema
		Element tema = telefonoXml.getChild("tema");
		if (tema != null && "1".equals(tema.getAttributeValue("valido"))) {
			String mimeType = tema.getAttributeValue("mime_type");
			telefono.setTema(new Tema(true, mimeType, tema.getText()));
		}
		// Java
		Element java = telefonoXml.getChild("java");
		if (java != null && "1".equals(java.getAttributeValue("valido"))) {
			String version = java.getAttributeValue("version");
			String idJavaEntel = java.getAttributeValue("id_java_entelpcs");
			telefono.setJava(new Java(true, version, userAgentXml, java.getText(), idJavaEntel));
		}
		// FullTrack
		Element fulltrack = telefonoXml.getChild("fulltrack");
		if (fulltrack != null && "1".equals(fulltrack.getAttributeValue("valido"))) {
			boolean drm = "1".equals(fulltrack.getAttributeValue("drm"));
			telefono.setFulltrack(new FullTrack(true, drm, fulltrack.getText()));
		}
		return telefono;
	}

	/**
	 * Builds a placeholder profile without a remote call: id "0", not valid, "N/A" text fields,
	 * WAP 1.0 and GSM, with every media type at its default. The lookups never return it, since
	 * they give null on failure.
	 */
	public static InfoTelefono getPorDefecto() {
		return new InfoTelefono("0", false, "N/A", "N/A", "N/A", InfoTelefono.Wap.W1_0,
				InfoTelefono.Tecnologia.GSM);
	}
}
