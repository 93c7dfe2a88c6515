/*
 * Checks Util helpers on fixed inputs: unique identifiers, file copying, MD5 hashes, extensions,
 * replacement, e-mail checks, capitalisation, joining, length checks and IP ranges.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

	@Test
	public void ayudantesGenerales() throws Exception {
		String id = Util.generateUniqueIdentifier();
		// An identifier is digits, K, one digit, K, digits, with an optional E-exponent suffix.
		assertTrue(id, id.matches("\\d+K\\dK\\d+(E-\\d+)?"));
		assertNotEquals(id, Util.generateUniqueIdentifier());

		File origen = File.createTempFile("origen", ".txt");
		File destino = File.createTempFile("destino", ".txt");
		origen.deleteOnExit();
		destino.deleteOnExit();
		FileWriter w = new FileWriter(origen);
		w.write("abc");
		w.close();
		assertTrue(Util.copyFile(origen, destino));
		assertEquals("abc", new String(Files.readAllBytes(destino.toPath())));
		// A source that does not exist gives false instead of throwing.
		assertFalse(Util.copyFile(new File("/no/existe"), destino));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5(destino));
		// The string, file and byte-array forms agree, and empty input gives the standard MD5 of
		// no bytes.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.md5(new byte[0]));

		// The text after the last dot is used, so "a.tar.gz" gives "gz".
		assertEquals("gz", Util.getFileExtension("a.tar.gz"));
		assertEquals("", Util.getFileExtension("nombre."));
		// A trailing dot gives "", while no dot at all gives null.
		assertNull(Util.getFileExtension("sin"));

		// Matches are replaced left to right without overlapping: "aa" becomes "b" and the third
		// "a" stays.
		assertEquals("ba", Util.replace("aaa", "aa", "b"));
		// An empty search string leaves the input as it is.
		assertEquals("x", Util.replace("x", "", "y"));
		assertNull(Util.replace(null, "a", "b"));

		assertTrue(Util.isEmailValido("ana.p@mail.example.com"));
		assertFalse(Util.isEmailValido("@example.com"));
		// A domain without a dot is rejected.
		assertFalse(Util.isEmailValido("ana@dominio"));
		assertTrue(Util.isEmailValido("a@example.com"));
		assertFalse(Util.isEmailValido(null));

		// Each word keeps its first letter and lowercases the rest; the double space is kept.
		assertEquals("El  Dia a", Util.toCapitalCase("EL  DIA A"));
		assertEquals("?,?,?", Util.nTimes(3, "?", ","));
		assertEquals("", Util.nTimes(0, "?", ","));
		// Lengths from 1 to 3 are accepted, both ends included.
		assertTrue(Util.verificaString("abc", 1, 3));
		assertFalse(Util.verificaString("abcd", 1, 3));

		// The range includes both ends and carries from the last octet's 255 into the next octet.
		assertEquals(Arrays.asList("10.0.0.254", "10.0.0.255", "10.0.1.0", "10.0.1.1"), Util.getListaIps("10.0.0.254", "10.0.1.1"));
	}
}
