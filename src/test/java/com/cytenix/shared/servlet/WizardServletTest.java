/*
 * Drives a small wizard servlet over HTTP to check that wizard attributes are kept per wizard id.
 * The nested servlet maps each accion value to one WizardServlet call and prints the result, or
 * "error " plus the exception message. The test starts two wizards and checks several things: they
 * stay separate, ending one clears only its own data, and a call without idWizard fails.
 */
package com.cytenix.shared.servlet;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class WizardServletTest {

	public static class Asistente extends WizardServlet<String, Object> {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String accion = request.getParameter("accion");
			String respuesta;
			try {
				// Any accion other than the three named here, "fin" included, ends the wizard. If
				// the accion parameter is missing, equals is called on null and throws, and the
				// catch below reports that as an error reply.
				if (accion.equals("inicio")) {
					respuesta = startWizard(request);
				} else if (accion.equals("poner")) {
					setWizardAttribute(request, "nombre", request.getParameter("valor"));
					setWizardAttribute(request, "edad", 30);
					respuesta = "ok";
				} else if (accion.equals("leer")) {
					// The reply joins four values with spaces: the name, the age read as an int
					// with -1 as the fallback, and whether "nombre" and "otro" are present. "otro"
					// is never set, so its presence is false.
					respuesta = getWizardAttribute(request, "nombre") + " " + getIntWizardAttribute(request, "edad", -1) + " "
							+ containsWizardAttribute(request, "nombre") + " " + containsWizardAttribute(request, "otro");
				} else {
					endWizard(request);
					respuesta = "fin " + containsWizardAttribute(request, "nombre");
				}
			} catch (RuntimeException e) {
				respuesta = "error " + e.getMessage();
			}
			response.getWriter().print(respuesta);
		}
	}

	@Test
	public void estadoDelAsistenteEnLaSesion() throws Exception {
		String url = Contenedor.servir(Asistente.class, "/asistente") + "/asistente?accion=";
		String id = Contenedor.texto(url + "inicio");
		// A second wizard gets its own id, so values set under one id must not show through the
		// other.
		String otro = Contenedor.texto(url + "inicio");
		assertEquals("ok", Contenedor.texto(url + "poner&valor=ana&idWizard=" + id));
		assertEquals("ok", Contenedor.texto(url + "poner&valor=eva&idWizard=" + otro));
		assertEquals("ana 30 true false", Contenedor.texto(url + "leer&idWizard=" + id));
		// Request parameters named like an attribute take precedence over the stored values, so
		// nombre and edad from the query replace the stored name and 30 in the reply.
		assertEquals("luis 31 true false", Contenedor.texto(url + "leer&nombre=luis&edad=31&idWizard=" + id));
		assertEquals("fin false", Contenedor.texto(url + "fin&idWizard=" + id));
		// Ending the first wizard leaves the second untouched: it still reports its own name and
		// the age set for it.
		assertEquals("eva 30 true false", Contenedor.texto(url + "leer&idWizard=" + otro));
		// Without idWizard the attribute call throws, and the servlet turns the exception message
		// into the reply.
		assertEquals("error Uniqueidentifier es null", Contenedor.texto(url + "poner&valor=x"));
		assertEquals("fin false", Contenedor.texto(url + "fin&idWizard=" + otro));
	}
}
