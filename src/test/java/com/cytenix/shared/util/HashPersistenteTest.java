/*
 * Tests a map that saves its contents to a file, checked by loading a fresh instance from the same
 * file. Without an interval, each put and remove is saved at once. With one, a change is written
 * only when the interval since the last save has passed, and a pending change is still written
 * once it elapses.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HashPersistenteTest {

	/** Un archivo temporal que aun no existe. */
	static File archivoNuevo() throws Exception {
		File f = File.createTempFile("hash", ".txt");
		// deleteOnExit still applies if the map creates the file again.
		f.delete();
		f.deleteOnExit();
		return f;
	}

	@Test
	public void putYRemoveLleganAlArchivo() throws Exception {
		File f = archivoNuevo();
		HashPersistente h = new HashPersistente(f);
		h.put("a", "1");
		h.put("b", "dos");
		h.remove("a");
		Map<String, String> esperado = new HashMap<String, String>();
		esperado.put("b", "dos");
		assertEquals(esperado, new HashPersistente(f));
	}

	@Test
	public void laFormaEspaciadaGuardaSoloPasadoElPlazo() throws Exception {
		File f = archivoNuevo();
		HashPersistente h = new HashPersistente(f, 60);
		h.put("x", "1");
		h.put("y", "2");
		// With a 60-second interval the first put is saved and the second is held back, so the
		// file holds only x.
		assertEquals(1, new HashPersistente(f).size());
		assertEquals("1", new HashPersistente(f).get("x"));

		File g = archivoNuevo();
		HashPersistente corto = new HashPersistente(g, 1);
		corto.put("x", "1");
		corto.put("y", "2");
		Thread.sleep(2500);
		assertEquals("el cambio pendiente se guarda al cumplirse el plazo", "2", new HashPersistente(g).get("y"));
	}
}
