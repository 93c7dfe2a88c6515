/*
 * Tests phone lookup by user agent, by brand and model, and by request headers, against a local
 * content-type HTTP service fed from an XML file. The service is started on port 80 before any
 * test, and the manager is initialised once with its URL. The manager is a shared singleton, so
 * its cache carries over between tests. One test stops the service to show that cached answers
 * still come back while uncached ones become null, then restarts it. Another counts open file
 * descriptors to check that lookups release their connections.
 */
package com.cytenix.shared.telefono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.servlet.Contenedor;
import com.cytenix.shared.telefono.medios.FullTrack;
import com.cytenix.shared.telefono.medios.Imagen;
import com.cytenix.shared.telefono.medios.Poli;
import com.cytenix.shared.telefono.medios.Real;
import com.cytenix.shared.telefono.medios.Tema;
import com.cytenix.shared.telefono.medios.Video;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tipocontenido.ServicioTipoContenido;

public class InfoTelefonoManagerTest {

	/**
	 * Shared by setup, teardown and the cache test, which stops it and replaces it; whatever it
	 * holds at the end is stopped in detener.
	 */
	static HttpServer servicio;

	/** El servicio de tipos de contenido (su stand-in) en el puerto 80 de esta maquina. */
	public static HttpServer iniciarServicio() throws Exception {
		// Port 80 matches the URL given to init, which names the host with no port.
		return ServicioTipoContenido.iniciar(80, new File("stubs/tipocontenido/telefonos.xml"));
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		servicio = iniciarServicio();
		// Runs once, after the service is up, so every getInstance call in the tests returns a
		// manager already pointed at it.
		InfoTelefonoManager.init("prueba", "http://localhost/generico/api_tipo_contenido.php?xml=2&useragent=", 2000, 3600, 100);
	}

	@AfterClass
	public static void detener() {
		servicio.stop(0);
	}

	/**
	 * Resolves the phone from the whole request, which lets the test check which headers the
	 * manager reads; it prints the id, brand and model separated by spaces.
	 */
	public static class Telefono extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			InfoTelefono t = InfoTelefonoManager.getInstance().getPorRequest(request);
			response.getWriter().print(t.getId() + " " + t.getMarca() + " " + t.getModelo());
		}
	}

	@Test
	public void porUserAgentConCache() throws Exception {
		// The first lookup of this agent reaches the service and fills the cache; the assertions
		// then check the media sections decoded for it.
		InfoTelefono t = InfoTelefonoManager.getInstance().getPorUserAgent("Nokia6600/1.0 (4.09.1) SymbianOS/7.0s");
		assertEquals("101", t.getId());
		assertTrue(t.esValido());
		// The stored user agent is a short form without the version suffix, not the string passed
		// in.
		assertEquals("Nokia6600 Nokia 6600", t.getUserAgent() + " " + t.getMarca() + " " + t.getModelo());
		assertTrue(t.soportaXHTML());
		assertEquals(InfoTelefono.Tecnologia.GSM, t.getTecnologia());
		assertEquals(Poli.ContentType.MIDI_DD, t.getPoli().getContentType());
		assertEquals("audio/midi", t.getPoli().getContentTypeDD());
		assertTrue(t.getPoli().soportaDrm());
		assertEquals(Real.ContentType.MP3, t.getReal().getContentType());
		assertEquals(Imagen.ContentType.NOK_WALL_DD, t.getImagen().getContentType());
		assertEquals(Imagen.Tamano.G, t.getImagen().getTamano());
		assertFalse(t.getImagen().soportaAnimacion());
		assertEquals(Video.ContentType.GP_DD, t.getVideo().getContentType());
		assertEquals(Video.Tamano.QCIF, t.getVideo().getTamano());
		assertFalse(t.getVideo().soportaDrm());
		assertEquals(Tema.ContentType.SYMBIAN, t.getTema().getContentType());
		assertEquals("MIDP2.0 77 jad Nokia6600", t.getJava().getVersion() + " " + t.getJava().getIdJavaEntel() + " "
				+ t.getJava().getFormato() + " " + t.getJava().getUserAgent());
		assertEquals(FullTrack.ContentType.ACCPLUS, t.getFulltrack().getContentType());

		// With the service stopped, the agent looked up above must still resolve from the cache,
		// while one never looked up before returns null rather than a default object.
		servicio.stop(0);
		try {
			assertEquals("101", InfoTelefonoManager.getInstance().getPorUserAgent("Nokia6600/1.0 (4.09.1) SymbianOS/7.0s").getId());
			assertNull(InfoTelefonoManager.getInstance().getPorUserAgent("SonyEricssonK750i/R1A"));
		} finally {
			// Restarted in finally, so later tests and the AfterClass stop find a live service
			// even if an assertion fails.
			servicio = iniciarServicio();
		}
		// Once the service is back, the agent that returned null resolves normally, so the failed
		// lookup was not cached.
		InfoTelefono k750 = InfoTelefonoManager.getInstance().getPorUserAgent("SonyEricssonK750i/R1A");
		assertEquals("102", k750.getId());
		assertEquals(InfoTelefono.Wap.W1_2, k750.getWap());
		assertEquals(Poli.ContentType.MIDISP, k750.getPoli().getContentType());
		assertTrue(k750.getImagen().soportaAnimacion());
		// A phone without video still gets a video section, one that reports itself invalid rather
		// than being null.
		assertFalse(k750.getVideo().esValido());
		assertEquals(FullTrack.ContentType.MP3, k750.getFulltrack().getContentType());
	}

	@Test
	public void desconocidoYSinUserAgent() {
		// An agent the service doesn't know yields an object with id "0" and default values,
		// unlike the service-down case, which gives null.
		InfoTelefono t = InfoTelefonoManager.getInstance().getPorUserAgent("Desconocido/1.0");
		assertEquals("0", t.getId());
		assertFalse(t.esValido());
		assertFalse(t.getPoli().esValido());
		assertEquals(InfoTelefono.Wap.W1_0, t.getWap());
		assertEquals(InfoTelefono.Tecnologia.CDMA, t.getTecnologia());
		// A blank agent and a null agent both end up as "no_ua".
		assertEquals("no_ua", InfoTelefonoManager.getInstance().getPorUserAgent(" ").getUserAgent());
		assertEquals("no_ua", InfoTelefonoManager.getInstance().getPorUserAgent(null).getUserAgent());

		InfoTelefono basico = InfoTelefonoManager.getInstance().getPorUserAgent("Basico/1.0");
		assertEquals("104", basico.getId());
		assertFalse(basico.getPoli().esValido());
		assertEquals("104", InfoTelefonoManager.getInstance().getPorMarcaModelo("Basico", "B1").getId());
		// The "mp3-dd" code maps to a content type whose format is the OMA download-descriptor
		// MIME type.
		assertEquals("application/vnd.oma.dd+xml", new Real(true, false, "mp3-dd").getContentType().getFormato());
	}

	@Test
	public void cadaConsultaCierraSuConexion() {
		// Counts entries in /proc/self/fd, so this test needs a Linux-style proc file system. Each
		// "Consulta"+i agent is new and misses the cache, so growth under 5 after 40 calls means
		// each query closes its connection.
		int antes = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			InfoTelefonoManager.getInstance().getPorUserAgent("Consulta" + i + "/1.0");
			InfoTelefonoManager.getInstance().getPorMarcaModelo("Motorola", "V3");
		}
		int despues = new File("/proc/self/fd").list().length;
		assertTrue(antes + " -> " + despues, despues < antes + 5);
	}

	@Test
	public void porMarcaModeloYPorRequest() throws Exception {
		InfoTelefono t = InfoTelefonoManager.getInstance().getPorMarcaModelo("Motorola", "V3");
		assertEquals("103 MOT-V3", t.getId() + " " + t.getUserAgent());
		// A null brand gives the id "0" object instead of throwing.
		assertEquals("0", InfoTelefonoManager.getInstance().getPorMarcaModelo(null, "V3").getId());

		String url = Contenedor.servir(Telefono.class, "/telefono") + "/telefono";
		// An agent with a different version suffix still maps to the same phone as the cached one.
		assertEquals("101 Nokia 6600", Contenedor.texto(url, "User-Agent: Nokia6600/2.0"));
		// An unknown User-Agent is resolved through the X-Wap-Profile header; the next request
		// shows that a plain Profile header is read too.
		assertEquals("102 SonyEricsson K750i", Contenedor.texto(url, "User-Agent: Navegador/1.0", "X-Wap-Profile: http://perfiles.example/K750i.xml"));
		assertEquals("103 Motorola V3", Contenedor.texto(url, "User-Agent: Otro/2.0", "Profile: http://perfiles.example/MotoV3.xml"));
	}
}
