/*
 * Redirects System.out into memory for one action and restores it in finally, even on failure.
 */
package com.cytenix.shared;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what a piece of code prints on standard output.
 */
public class Salida {

	public interface Accion {
		void run() throws Exception;
	}

	/**
	 * Static and synchronized, so two captures never swap the shared stream at the same time.
	 */
	public static synchronized String capturar(Accion accion) {
		PrintStream original = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			accion.run();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			System.setOut(original);
		}
		return bytes.toString();
	}
}
