/*
 * Tests WapUtil's operator lookup by IP and its request helpers for phone number, user agent and
 * WAP profile. The helpers are run both through a servlet in Contenedor and through a FakeServlet
 * bound to a free port, and WML escaping is tested as well. Each servlet prints the helper results
 * joined by "|", so a single string checks all of them at once. The operator comes from
 * X-Forwarded-For. The number is taken from one of several headers or cookies, and how it is
 * reduced depends on the operator.
 */
package com.cytenix.shared.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Operador;
import com.cytenix.shared.Salida;
import com.cytenix.shared.http.FakeRequest;
import com.cytenix.shared.http.FakeResponse;
import com.cytenix.shared.http.FakeServlet;
import com.cytenix.shared.http.FakeServletRunnable;
import com.cytenix.shared.http.FakeServletTest;
import com.cytenix.shared.servlet.Contenedor;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class WapUtilTest {

	@Test
	public void operadorPorIp() {
		assertEquals(Operador.ENTEL, WapUtil.getOperador("164.77.210.106"));
		assertEquals(Operador.TIGO_COLOMBIA, WapUtil.getOperador("186.97.70.1"));
		// A list whose first address is unknown still resolves through the later one.
		assertEquals(Operador.MOVISTAR_ARGENTINA, WapUtil.getOperador("1.2.3.4, 200.49.193.196"));
		// An address in no known range gives null.
		assertNull(WapUtil.getOperador("198.51.100.7"));
		String salida = Salida.capturar(() -> WapUtil.main(new String[0]));
		assertTrue(salida, salida.contains("operador = CLARO_ECUADOR"));
	}

	public static class Wap extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse response) throws IOException {
			// op is optional, and Operador.valueOf throws for a name that isn't defined.
			Operador op = req.getParameter("op") == null ? null : Operador.valueOf(req.getParameter("op"));
			response.getWriter().print(WapUtil.getOperador(req) + "|" + WapUtil.getTelefono(req) + "|" + WapUtil.getTelefono(req, op) + "|"
					+ WapUtil.getUserAgent(req) + "|" + WapUtil.getUserAgentFull(req) + "|" + WapUtil.getWapProfile(req) + "|"
					+ WapUtil.getWapProfileUserAgent(req));
		}
	}

	public static class WapFake extends FakeServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void doGet(FakeRequest req, FakeResponse response) {
			// The fake variant has no two-argument getTelefono, so its output has one field fewer.
			response.print(WapUtil.getOperador(req) + "|" + WapUtil.getTelefono(req) + "|" + WapUtil.getUserAgent(req) + "|"
					+ WapUtil.getUserAgentFull(req) + "|" + WapUtil.getWapProfile(req) + "|" + WapUtil.getWapProfileUserAgent(req));
		}
	}

	static final String UA = "User-Agent: Nokia6600/1.0 (4.09.1)";

	@Test
	public void ayudantesDePeticionesWap() throws Exception {
		String url = Contenedor.servir(Wap.class, "/wap") + "/wap";
		// The number comes back as 300123 both ways. The agent is cut at "/", and the profile's
		// short name is its file name without ".xml".
		assertEquals("TIGO_COLOMBIA|300123|300123|Nokia6600|Nokia6600/1.0 (4.09.1)|http://perfiles.example/N6600r100.xml|N6600r100",
				Contenedor.texto(url + "?op=TIGO_COLOMBIA", "X-Forwarded-For: 190.102.206.48", "x-up-calling-line-id: msisdn x3x0x0x1x2x3", UA,
						"X-Wap-Profile: http://perfiles.example/N6600r100.xml"));
		// Without op, the two-argument form returns the raw header "507 61234567", while the
		// operator-aware form gives 61234567. An agent with no "/" gives null, and the Profile
		// header is used in place of X-Wap-Profile.
		assertEquals("CABLEANDWIRELESS_PANAMA|61234567|507 61234567|null|sinbarra|http://perfiles.example/E.xml|E",
				Contenedor.texto(url, "X-Forwarded-For: 201.224.33.244", "x-msisdn: 507 61234567", "User-Agent: sinbarra", "Profile: http://perfiles.example/E.xml"));
		// The "MSISDN-" prefix is stripped from the number only when the operator is known.
		assertEquals("DIGICEL_PANAMA|50761112222|MSISDN-50761112222|null|sinbarra|null|null",
				Contenedor.texto(url, "X-Forwarded-For: 64.116.185.10", "msisdn: MSISDN-50761112222", "User-Agent: sinbarra"));
		// With no forwarded address the operator is null, and the trailing space is dropped. Only
		// the first fields are compared.
		assertEquals("null|56912345678|56912345678|", Contenedor.texto(url, "x-wap-msisdn: 56912345678 ").substring(0, 29));
		// The operator taken from the IP is null, so the raw value comes back. Passing
		// TIGO_COLOMBIA explicitly gives 300123.
		assertEquals("null|msisdn x3x0x0x1x2x3|300123|",
				Contenedor.texto(url + "?op=TIGO_COLOMBIA", "X-Nokia-msisdn: msisdn x3x0x0x1x2x3").substring(0, 32));
		// The number can also come from the User-Identity-Forward-msisdn cookie.
		assertEquals("null|5691|5691|", Contenedor.texto(url + "?op=ENTEL", "Cookie: User-Identity-Forward-msisdn=x5x6x9x1").substring(0, 15));

		// A free port is picked so the fake server doesn't clash with one already running.
		int puerto = FakeServletTest.puertoLibre();
		FakeServletRunnable fsr = new WapFake().registerFakeServlet(puerto);
		try {
			String fake = "http://127.0.0.1:" + puerto + "/";
			assertEquals("TIGO_COLOMBIA|300123|Nokia6600|Nokia6600/1.0 (4.09.1)|http://perfiles.example/N6600r100.xml|N6600r100",
					Contenedor.texto(fake, "X-Forwarded-For: 190.102.206.48", "x-up-calling-line-id: msisdn x3x0x0x1x2x3", UA,
							"X-Wap-Profile: http://perfiles.example/N6600r100.xml"));
			// The header name is matched regardless of case ("MSISDN").
			assertEquals("DIGICEL_PANAMA|50761112222|null|sinbarra|null|null",
					Contenedor.texto(fake, "X-Forwarded-For: 64.116.185.10", "MSISDN: MSISDN-50761112222", "User-Agent: sinbarra"));
			// Here the number comes from a plain msisdn cookie found among other cookies.
			assertEquals("CABLEANDWIRELESS_PANAMA|569|null|sinbarra|http://perfiles.example/E.xml|E",
					Contenedor.texto(fake, "X-Forwarded-For: 201.224.33.244", "Cookie: otra=1; msisdn=x5x6x9;", "User-Agent: sinbarra", "Profile: http://perfiles.example/E.xml"));
			assertEquals("ENTEL|56912|", Contenedor.texto(fake, "X-Forwarded-For: 164.77.210.106",
					"Cookie: sesion=abc; User-Identity-Forward-msisdn=x5x6x9x1x2").substring(0, 12));
			// With no known header or cookie, both the operator and the number are null.
			assertEquals("null|null|", Contenedor.texto(fake, "Cookie: otra=1").substring(0, 10));
		} finally {
			// The fake server is stopped in finally, so its port is released even when an
			// assertion fails.
			fsr.stop();
		}
	}

	@Test
	public void escapeWML() {
		// Markup characters and $, { and } all become entity or numeric references.
		assertEquals("a&lt;b&gt;&amp;&quot;&#39;&#36;&#123;x&#125;", WMLEscape.safeString("a<b>&\"'${x}"));
		// Tab, newline and backtick are dropped.
		assertEquals("linea", WMLEscape.safeString("li\tne\na`"));
		// Non-ASCII characters become decimal references, 241 for ñ and 8364 for the euro sign.
		assertEquals("ni&#241;o &#8364;", WapUtil.safeString("ni\u00f1o \u20ac"));
		assertEquals("&#241;x", WMLEscape.safeString("\u00c3\u00b1\u00c2x"));
		assertEquals("a&#195;", WMLEscape.safeString("a\u00c3"));
		assertNull(WMLEscape.safeString(null));
	}
}
