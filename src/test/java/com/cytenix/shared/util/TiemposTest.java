/*
 * Checks that Tiempos.logTiempo names the calling method and prints only longer times. It then
 * writes a log and reads it back with getTiempoStats, which groups "TIEMPO" lines by name and
 * gives min, max, count and average. main is also run, and its single printed statistic is
 * checked.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Salida;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.Test;

public class TiemposTest {

	@Test
	public void logTiempoNombraAlLlamadorYSaltaLosCortos() throws Exception {
		String salida = Salida.capturar(() -> {
			// A start 120 ms in the past prints "TIEMPO consulta <caller> = 1xx", with the lambda
			// as the caller.
			Tiempos.logTiempo("consulta", System.currentTimeMillis() - 120);
			// About 0 ms have passed, so nothing is printed; the pattern allows only one line.
			Tiempos.logTiempo(System.currentTimeMillis());
		});
		assertTrue(salida, salida.matches("(?s)\\S+ \\S+ \\| TIEMPO consulta com\\.cytenix\\.shared\\.util\\.TiemposTest\\.lambda\\$\\S+ = 1\\d\\d\\s*"));

		File log = File.createTempFile("tiempos", ".log");
		log.deleteOnExit();
		FileWriter w = new FileWriter(log);
		// Three samples of a.B.m, plus the captured line and one line without TIEMPO that is
		// ignored.
		w.write(salida + "x | TIEMPO a.B.m = 10\nx | TIEMPO a.B.m = 30\nx | TIEMPO a.B.m = 20\nx | otra cosa\n");
		w.close();
		HashMap<String, Tiempos.TiempoStat> stats = new HashMap<String, Tiempos.TiempoStat>();
		for (Tiempos.TiempoStat s : Tiempos.getTiempoStats(log))
			stats.put(s.getName(), s);
		assertEquals(2, stats.size());
		Tiempos.TiempoStat s = stats.get("TIEMPO a.B.m");
		assertEquals(10, s.getMin());
		assertEquals(30, s.getMax());
		assertEquals(3, s.getCount());
		// Samples 10, 30 and 20 give min 10, max 30, count 3 and average 60/3 = 20.
		assertEquals(20.0, s.getAvg(), 1e-9);
		// Names begin after the "| " separator.
		assertFalse(stats.keySet().iterator().next().contains("|"));
	}

	@Test
	public void mainCorre() {
		// count 3 with an average of 2.666… means a total of 8, so with min 1 and max 4 the middle
		// sample is 3.
		assertEquals("s = aa : min=1, max=4, avg=2.666666666666667, count=3", Salida.capturar(() -> Tiempos.main(new String[0])).trim());
	}
}
