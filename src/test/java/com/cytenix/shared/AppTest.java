/*
 * Runs App.main with standard output captured and expects only the greeting, ignoring surrounding
 * whitespace.
 */
package com.cytenix.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppTest {

	@Test
	public void imprimeElSaludo() {
		String salida = Salida.capturar(() -> App.main(new String[0]));
		assertEquals("Hello World!", salida.trim());
	}
}
