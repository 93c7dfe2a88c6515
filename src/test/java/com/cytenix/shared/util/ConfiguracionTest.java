/*
 * Tests loading properties files into named sets and reading typed values, both by set name and
 * through the default set. Contents are written to temporary files by archivo, which MailTest also
 * uses. A failed reload must throw and leave the named set empty.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ConfiguracionTest {

	/**
	 * Returns a temporary file that is deleted when the JVM exits. The writer is closed before
	 * returning so that the content is on disk when the file is loaded.
	 */
	static File archivo(String contenido) throws Exception {
		File f = File.createTempFile("conf", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(contenido);
		w.close();
		return f;
	}

	@Test
	public void cargaYLeeValores() throws Exception {
		File f = archivo("texto=hola\nn=42\nl=9999999999\nb=TRUE\nf=Total {0} de {1}\n");
		Configuracion.cargarConfiguracion("prueba", f.getPath());
		assertEquals("hola", Configuracion.idenGet("prueba", "texto"));
		assertEquals(42, Configuracion.idenGetInt("prueba", "n"));
		assertEquals(9999999999L, Configuracion.idenGetLong("prueba", "l"));
		assertTrue(Configuracion.idenGetBoolean("prueba", "b"));
		// A value other than a form of "true" reads as false instead of failing, while "TRUE"
		// reads as true.
		assertFalse(Configuracion.idenGetBoolean("prueba", "texto"));
		assertNull(Configuracion.idenGet("prueba", "nada"));

		// The one-argument load fills the default set, which the getters without a set name read.
		Configuracion.cargarConfiguracion(archivo("n=7\nf=Total {0} de {1}\nb=true\nl=5\n").getPath());
		assertEquals(7, Configuracion.getInt("n"));
		assertEquals(5L, Configuracion.getLong("l"));
		assertTrue(Configuracion.getBoolean("b"));
		// Arguments fill {0}, {1} and so on in order; a placeholder with no argument stays as
		// written.
		assertEquals("Total 5 de {1}", Configuracion.get("f", "5"));
		assertEquals("Total 5 de 9", Configuracion.get("f", "5", "9"));
		try {
			// A missing key makes getInt throw NumberFormatException rather than return zero.
			Configuracion.getInt("nada");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void unArchivoQueFaltaLanzaYVaciaElConjunto() throws Exception {
		Configuracion.cargarConfiguracion("otra", archivo("x=1").getPath());
		try {
			Configuracion.cargarConfiguracion("otra", "/no/existe.properties");
			fail();
		} catch (RuntimeException e) {
			// The cause is the file-not-found error, and after it the key loaded before is gone
			// too.
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
		assertNull(Configuracion.idenGet("otra", "x"));
	}
}
