package com.cytenix.shared.wap.manager;

import com.cytenix.shared.cache.CacheItemProvider;
import com.cytenix.shared.cache.CacheManager;
import com.cytenix.shared.wap.Telefono;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Gestiona las operaciones relacionadas con la entidad Telefono.
 */
@Deprecated
public class TelefonoManager {

	/*----------------------------------------------------------------------------
	 * Constants
	 *----------------------------------------------------------------------------*/

	/**
	 * URL de la API de tipos de contenido
	 */
	private static final String url = "http://cgi.content-provider.example/generico/api_tipo_contenido.php?xml=2&useragent=";

	/*----------------------------------------------------------------------------
	 * Constants
	 *----------------------------------------------------------------------------*/

	/**
	 * Timeout
	 */
	private static int timeout = 2000;

	/**
	 * Tiempo de refresco de la cache
	 */
	private static int cacheRefresh = 4 * 60 * 60;// 4hs

	/**
	 * Cliente
	 */
	private static String cliente = "";

	
	/*----------------------------------------------------------------------------
	 * Constructors
	 *----------------------------------------------------------------------------*/

	/**
	 * Constructor de la clase.
	 * 
	 * @param telefono
	 *            el telefono (no se usa)
	 */
	@Deprecated
	public TelefonoManager(Telefono telefono) {
	}

	/*----------------------------------------------------------------------------
	 * Public Methods
	 *----------------------------------------------------------------------------*/

	/**
	 * Inicializa la cache. Debe ser llamada una sola vez por aplicacion web.
	 */
	@Deprecated
	public static void init(String c) {
		cliente = c;
		// One cache per cliente holds up to 100 entries with LRU eviction and a refresh of 4 * 60
		// * 60 = 14400, which is four hours in seconds.
		CacheManager.initCacheManager(cliente + "_XcSIt_IT", 100,
				CacheManager.LRU, false, cacheRefresh);
	}

	/**
	 * Retorna el Telefono cuyo useragent es el especificado.
	 * 
	 * @param userAgent
	 *            el user agent de busqueda
	 * @return el telefono, o null si no existe
	 */
	@Deprecated
	public static Telefono getPorUserAgent(final String userAgent) {
		// A null or blank user agent returns null without touching the cache or the API.
		if (userAgent == null || userAgent.trim().equals("")) {
			return null;
		}

		CacheItemProvider<Telefono> provider = new CacheItemProvider<Telefono>() {
			@Override
			public Telefono calculate() {
				return getPorUserAgentSinCache(userAgent);
			}
		};

		// The cache name must match the one built in init, so init has to run first with the same
		// cliente. Results are keyed by the raw, unencoded user agent.
		Telefono telefono = CacheManager.get(cliente + "_XcSIt_IT")
				.fetch(userAgent, provider);

		// no dejar en cache los resultados nulos
		if (telefono == null) {
			// A null result is evicted right after the fetch, so an unknown or failed lookup is
			// retried against the API on the next call instead of being served from cache.
			CacheManager.get(cliente + "_XcSIt_IT").remove(userAgent);
		}

		return telefono;
	}

	/*----------------------------------------------------------------------------
	 * Private Fetch Methods
	 *----------------------------------------------------------------------------*/

	/**
	 * Retorna el Telefono cuyo useragent es el especificado, sin tener en cuenta
	 * cache.
	 * 
	 * @param userAgent
	 *            el user agent de busqueda
	 * @return el telefono, o null si no existe
	 */
	@Deprecated
	private static Telefono getPorUserAgentSinCache(String userAgent) {
		// invocar api
		Document info;

		// si el useragent es invalido usar uno generico
		if (userAgent == null) {
			userAgent = "no_ua";
		}

		// encoding el user agent para url
		String userAgentEncoded = "";
		try {
			userAgentEncoded = URLEncoder.encode(userAgent, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			userAgentEncoded = userAgent;
		}

		try {
			info = getInfoTelefono(userAgentEncoded, cliente);
		} catch (Exception e) {
			// Any failure here, whether connection, timeout or XML parse, becomes a null result,
			// which getPorUserAgent then drops from the cache.
			e.printStackTrace();
			return null;
		}

		Element telefonoXml = info.getRootElement();

		String id = telefonoXml.getAttributeValue("id");
		boolean esValido = "1".equals(telefonoXml.getAttributeValue("valido"));
		String marca = telefonoXml.getChildText("marca");
		String modelo = telefonoXml.getChildText("modelo");
		String wap = telefonoXml.getChildText("wap");
		Telefono.TipoTruetone tipoTruetone = null;
		Telefono.TipoFullTrack tipoFullTrack = null;

		// An id of "0" or a "valido" other than "1" means the API has no usable phone, so no
		// Telefono is built.
		if (id.equals("0") || !esValido) {
			return null;
		}
		List<Telefono.Medio> medios = new ArrayList<Telefono.Medio>(3);
		List<Telefono.Medio> mediosDRM = new ArrayList<Telefono.Medio>(3);
		Telefono.TamanoFondo tamanoFondo = null;
		Telefono.TamanoVideo tamanoVideo = null;
		Telefono.Wap wapTelefono = Telefono.Wap.getPorString(wap);

		// medios - polifonicos
		Element poli = telefonoXml.getChild("poli");
		// Flags count as true only when they are exactly "1". A missing attribute counts as false.
		if (poli != null && "1".equals(poli.getAttributeValue("valido"))) {
			medios.add(Telefono.Medio.POLIFONICO);
			if ("1".equals(poli.getAttributeValue("drm"))) {
				mediosDRM.add(Telefono.Medio.POLIFONICO);
			}
		}

		// truetones
		Element real = telefonoXml.getChild("real");
		if (real != null && "1".equals(real.getAttributeValue("valido"))) {
			medios.add(Telefono.Medio.TRUETONE);
			if ("1".equals(real.getAttributeValue("drm"))) {
				mediosDRM.add(Telefono.Medio.TRUETONE);
			}

			if (real.getText() != null) {
				String sTipoReal = (real.getText().trim());
				if (!sTipoReal.equals("")) {
					// The "-drm" suffix is stripped before matching, so "amr-drm" maps to AMR.
					// Text that matches no known value leaves tipoTruetone null.
					sTipoReal = sTipoReal.replace("-drm", "");
					if (sTipoReal.equals("amr")) {
						tipoTruetone = Telefono.TipoTruetone.AMR;
					} else if (sTipoReal.equals("mp3-dd")) {
						tipoTruetone = Telefono.TipoTruetone.MP3_DD;
					} else if (sTipoReal.equals("mp3")) {
						tipoTruetone = Telefono.TipoTruetone.MP3;
					} else if (sTipoReal.equals("awb")) {
						tipoTruetone = Telefono.TipoTruetone.AWB;
					} else if (sTipoReal.equals("awb.lr")) {
						tipoTruetone = Telefono.TipoTruetone.AWBLR;
					} else if (sTipoReal.equals("amr-dd")) {
						tipoTruetone = Telefono.TipoTruetone.AMR_DD;
					}
				}
			}
		}

		// imagenes
		Element img = telefonoXml.getChild("imagen");
		if (img != null && "1".equals(img.getAttributeValue("valido"))) {
			medios.add(Telefono.Medio.IMAGEN);
			// animaciones
			if ("1".equals(img.getAttributeValue("animacion"))) {
				medios.add(Telefono.Medio.ANIMACION);
			}
			// Image DRM also marks ANIMACION as DRM, even when the animation flag is not "1".
			if ("1".equals(img.getAttributeValue("drm"))) {
				mediosDRM.add(Telefono.Medio.IMAGEN);
				mediosDRM.add(Telefono.Medio.ANIMACION);
			}

			// tamanio fondo
			String dim = img.getAttributeValue("size");
			tamanoFondo = Telefono.TamanoFondo.getPorDimensiones(dim);
		}

		// video
		Element video = telefonoXml.getChild("video");
		if (video != null && "1".equals(video.getAttributeValue("valido"))) {
			medios.add(Telefono.Medio.VIDEO);
			if ("1".equals(video.getAttributeValue("drm"))) {
				mediosDRM.add(Telefono.Medio.VIDEO);
			}

			// tamanio video
			String dim = video.getAttributeValue("size");
			tamanoVideo = Telefono.TamanoVideo.getPorDimensiones(dim);
		}

		// fulltrack
		Element fulltrack = telefonoXml.getChild("fulltrack");
		if (fulltrack != null && "1".equals(fulltrack.getAttributeValue("valido"))) {
			medios.add(Telefono.Medio.FULLTRACK);
			if ("1".equals(fulltrack.getAttributeValue("drm"))) {
				mediosDRM.add(Telefono.Medio.FULLTRACK);
			}

			if (fulltrack.getText() != null) {
				String sTipoFullTrack = (fulltrack.getText().trim());
				if (!sTipoFullTrack.equals("")) {
					// Unrecognised or empty text leaves tipoFullTrack null.
					if (sTipoFullTrack.equals("aac")) {
						tipoFullTrack = Telefono.TipoFullTrack.ACC;
					} else if (sTipoFullTrack.equals("aacplus")) {
						tipoFullTrack = Telefono.TipoFullTrack.ACCPLUS;
					} else if (sTipoFullTrack.equals("amr")) {
						tipoFullTrack = Telefono.TipoFullTrack.AMR;
					} else if (sTipoFullTrack.equals("mp3")) {
						tipoFullTrack = Telefono.TipoFullTrack.MP3;
					}
				}
			}
		}

		// The Telefono keeps the original user agent, not the URL-encoded one.
		Telefono telefono = new Telefono(userAgent, marca, modelo, medios,
				mediosDRM, tamanoFondo, tamanoVideo, wapTelefono, tipoTruetone,
				tipoFullTrack);

		return telefono;
	}

	/*----------------------------------------------------------------------------
	 * Helper Methods
	 *----------------------------------------------------------------------------*/

	/**
	 * Obtiene la informacion de un telefono usando la API de tipos de contenido.
	 * 
	 * @param userAgent
	 *            el user agent a buscar
	 * @param cliente
	 *            el origen de la consulta
	 * @return un Document con la info
	 * @throws Exception
	 *           si hay un error en la llamada a la API
	 */
	@Deprecated
	private static Document getInfoTelefono(String userAgent, String cliente)
			throws Exception {
		// The user agent arrives already URL-encoded, so only origen is encoded here.
		String urlAgent = url + userAgent;

		String origen = cliente;

		try {
			urlAgent += "&origen=" + URLEncoder.encode(origen, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			urlAgent += "&origen=" + "NO_SE_PUDO_ENCODEAR";
		}

		HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));

		// The same 2000 ms limit applies both to getting a connection and to each socket read.
		// This bounds how long a cache miss can block the caller.
		client.getParams().setConnectionManagerTimeout(timeout);

		GetMethod method = new GetMethod(urlAgent);
		method.getParams().setSoTimeout(timeout);

		try {
			client.executeMethod(method);

			InputStream input = method.getResponseBodyAsStream();
			BufferedInputStream inputStream = new BufferedInputStream(input);
			SAXBuilder builder = new SAXBuilder();
			// no resolver entidades externas de la respuesta remota
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The response stream is parsed directly, and the whole body becomes the Document whose
			// root carries the phone attributes.
			Document info = builder.build(inputStream);
			return info;
		} finally {
			method.releaseConnection();
		}
	}



}
