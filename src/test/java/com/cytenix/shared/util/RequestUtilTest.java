/*
 * Deploys the Parametros servlet in the embedded Contenedor and checks RequestUtil's parameter
 * readers through the text of HTTP responses. doGet collects, in a fixed order, the readers with
 * defaults for n, d and s, the multi-valued v, and the required readers. requerido turns each
 * required reader's exception into its message, and doGet prints the whole list. The three
 * requests send good values, bad or blank values, and no parameters at all.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;

import com.cytenix.shared.servlet.Contenedor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class RequestUtilTest {

	public static class Parametros extends HttpServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * Returns the exception message in place of the value, so one failing required read
		 * doesn't stop the rest from being reported.
		 */
		static Object requerido(Callable<Object> getter) {
			try {
				return getter.call();
			} catch (Exception e) {
				return e.getMessage();
			}
		}

		@Override
		protected void doGet(final HttpServletRequest req, HttpServletResponse response) throws IOException {
			List<Object> r = new ArrayList<Object>();
			r.add(RequestUtil.getParameter(req, "n", -1));
			r.add(RequestUtil.getParameter(req, "d", -1.0));
			r.add(RequestUtil.getParameter(req, "s", "def"));
			// The false variant differs only for a blank value: it gives "" where the
			// three-argument form falls back to "def".
			r.add(RequestUtil.getParameter(req, "s", "def", false));
			// An absent v prints "[]", so the reader returns an empty array rather than null.
			r.add(Arrays.toString(RequestUtil.getParameterValues(req, "v")));
			r.add(requerido(() -> RequestUtil.getStringParameter(req, "s")));
			r.add(requerido(() -> RequestUtil.getIntParameter(req, "n")));
			r.add(requerido(() -> RequestUtil.getFloatParameter(req, "d")));
			r.add(requerido(() -> RequestUtil.getDoubleParameter(req, "d")));
			response.getWriter().print(r);
		}
	}

	@Test
	public void valoresPorDefectoYRequeridos() throws Exception {
		String url = Contenedor.servir(Parametros.class, "/parametros") + "/parametros?";
		// The %20 around 42 and hola shows that values are trimmed before parsing, and "v=a&v="
		// keeps the empty second value.
		assertEquals("[42, 1.5, hola, hola, [a, ], hola, 42, 1.5, 1.5]", Contenedor.texto(url + "n=%2042%20&d=1.5&s=%20hola%20&v=a&v="));
		// s is a single space. It trims to blank, so the default form gives "def" and the false
		// form gives "". The required readers quote the offending value after trimming.
		assertEquals("[-1, -1.0, def, , [], Parametro requerido [s] tiene valor [], Parametro requerido [n] tiene valor [x], "
				+ "Parametro requerido [d] tiene valor [], Parametro requerido [d] tiene valor []]", Contenedor.texto(url + "n=x&d=&s=%20"));
		// With no parameters, every default is used and each required reader reports [null].
		assertEquals("[-1, -1.0, def, def, [], Parametro requerido [s] tiene valor [null], Parametro requerido [n] tiene valor [null], "
				+ "Parametro requerido [d] tiene valor [null], Parametro requerido [d] tiene valor [null]]", Contenedor.texto(url));
	}
}
