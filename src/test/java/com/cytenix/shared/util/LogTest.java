/*
 * Tests named loggers obtained from Log.get, covering level filtering, console and file output,
 * and the line format. A LOG-level logger drops debug lines. It writes time|LEVEL|source|action,
 * then the message on a line indented by one space, while the s-prefixed methods write only
 * time|message. For file output, {$nombre} and {$fecha} in the path become the logger name and the
 * yyyyMMdd date.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Salida;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LogTest {

	/**
	 * Expected line ends must match the platform separator the logger writes.
	 */
	static final String FIN = System.getProperty("line.separator");

	@Test
	public void nivelesFiltranEnConsola() {
		Log log = Log.get("consola");
		log.init(Log.Level.LOG, Log.Salida.CONSOLE);
		String salida = Salida.capturar(() -> {
			log.debug("accion", "oculto", "fuente");
			log.log("accion", "visible", "fuente");
			log.sgrave("simple");
		});
		assertFalse(salida, salida.contains("oculto"));
		assertTrue(salida, salida.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\|LOG\\|fuente\\|accion" + FIN + " visible" + FIN
				+ "\\d\\d:\\d\\d:\\d\\d\\|simple" + FIN));

		log.setLogSalida(Log.Salida.NONE);
		// With output set to NONE, even grave messages print nothing.
		assertTrue(Salida.capturar(() -> log.grave("a", "b", "c")).isEmpty());
	}

	@Test
	public void archivoConFechaYNombre() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		Log log = Log.get("archivo");
		log.init(Log.Level.DEBUG, Log.Salida.FILE);
		log.setFilePath(dir.getPath() + "/{$nombre}-{$fecha}.log");
		log.sdebug("hola archivo");
		log.fatal("accion", "mal", "fuente", new IllegalStateException("boom"));
		File f = new File(dir, "archivo-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		String contenido = new String(Files.readAllBytes(f.toPath()));
		assertTrue(contenido, contenido.contains("|hola archivo"));
		assertTrue(contenido, contenido.contains("|FATAL|fuente|accion" + FIN + " mal"));
		// For fatal, the stack trace follows the message, starting with the exception line and
		// then a frame in this test class.
		assertTrue(contenido, contenido.contains("java.lang.IllegalStateException: boom" + FIN + "\tat com.cytenix.shared.util.LogTest"));

		// A path into a folder that doesn't exist must not throw, so the test passes as long as
		// both calls return.
		Log sinCarpeta = Log.get("sinCarpeta");
		sinCarpeta.init(Log.Level.DEBUG, Log.Salida.FILE);
		sinCarpeta.setFilePath(dir.getPath() + "/no-existe/x.log");
		sinCarpeta.log("accion", "perdido", "fuente");
		sinCarpeta.fatal("accion", "perdido", "fuente", new IllegalStateException("boom"));
	}

	@Test
	public void fatalEnConsolaImprimeLaTraza() {
		Log log = Log.get("fatal");
		// At the FATAL level, the console output also carries the exception's stack trace.
		log.init(Log.Level.FATAL, Log.Salida.CONSOLE);
		String salida = Salida.capturar(() -> log.fatal("accion", "mal", "fuente", new IllegalStateException("boom")));
		assertTrue(salida, salida.contains("|FATAL|fuente|accion"));
		assertTrue(salida, salida.contains("java.lang.IllegalStateException: boom"));
	}
}
