/*
 * Checks that merely constructing an exception writes a log line. ValidacionException logs at
 * GRAVE with its message on the next line, and DataBaseException logs at FATAL with its class
 * name. Console logging at DEBUG is enabled for the test and switched off in finally.
 */
package com.cytenix.shared.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Salida;
import com.cytenix.shared.util.Log;

import java.sql.SQLException;

import org.junit.Test;

public class ExcepcionesTest {

	@Test
	public void lasExcepcionesEscribenSuLinea() {
		Log.get().init(Log.Level.DEBUG, Log.Salida.CONSOLE);
		try {
			String salida = Salida.capturar(() -> new ValidacionException("dato malo"));
			assertTrue(salida, salida.contains("|GRAVE||ValidacionException" + System.lineSeparator() + " dato malo"));
			assertEquals("dato malo", new ValidacionException("dato malo").getMessage());
			salida = Salida.capturar(() -> new DataBaseException(new SQLException("tabla")));
			assertTrue(salida, salida.contains("|FATAL|" + DataBaseException.class.getName() + "|DataBaseException"));
		} finally {
			Log.get().setLogSalida(Log.Salida.NONE);
		}
	}
}
