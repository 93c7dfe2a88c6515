/*
 * Tests date helpers that format and parse in a country's time zone, build Monday-to-Friday weeks,
 * and check whether a time falls inside a daily range. Results are compared by formatting in the
 * zero-offset country, so a value parsed in PERU shows its five-hour offset.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytenix.shared.Pais;
import com.cytenix.shared.Salida;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * Called UTC because this country formats Date(0) as 1970-01-01 00:00, a zero offset.
	 */
	static final Pais UTC = Pais.WAULANDIA;

	@Test
	public void formateaYLeeEnLaZonaDelPais() {
		// The epoch formatted in PERU gives 19:00 on the previous day, five hours behind.
		assertEquals("1969-12-31 19:00:00", DateUtil.formatearFechaConHora(new Date(0), Pais.PERU));
		assertEquals("1970-01-01", DateUtil.formatearFecha(new Date(0), UTC));
		assertEquals("N/A", DateUtil.formatearHora(null, UTC));

		// A date parsed in PERU starts at local midnight, which is 05:00 at zero offset; a time
		// parsed at 10:11:12 likewise shows as 15:11:12.
		assertEquals("2024-03-05 05:00:00", DateUtil.formatearFechaConHora(DateUtil.parseFecha("2024-03-05", Pais.PERU), UTC));
		assertNull(DateUtil.parseFecha("ayer", Pais.PERU));
		assertEquals("2024-03-05 15:11:12",
				DateUtil.formatearFechaConHora(DateUtil.parseFechaConHora("2024-03-05 10:11:12", Pais.PERU), UTC));
		assertEquals("10:11:12", DateUtil.formatearHora(DateUtil.parseHora("10:11:12", Pais.PERU), Pais.PERU));
		// A time without seconds doesn't parse and gives null.
		assertNull(DateUtil.parseHora("10:11", Pais.PERU));

		long hoy = DateUtil.getFechaHoy(Pais.PERU).getTime();
		// The neighbouring days must sit one day, 86,400,000 ms, away from today, with 1,000 ms of
		// tolerance.
		assertEquals(86400000L, DateUtil.getFechaManana(Pais.PERU).getTime() - hoy, 1000);
		assertEquals(-86400000L, DateUtil.getFechaAyer(Pais.PERU).getTime() - hoy, 1000);
		// 2024 is a leap year, so two days after 28 February is 1 March.
		assertEquals("2024-03-01", DateUtil.formatearFecha(DateUtil.getFechaDesfasada(DateUtil.parseFecha("2024-02-28", UTC), UTC, 2), UTC));
	}

	@Test
	public void semanasDeLunesAViernes() {
		// Week 10 of 2024 runs from Monday 4 March at 00:00:00 to Friday 8 March at 23:59:59 local
		// time.
		Semana s = DateUtil.getSemana(10, 2024, Pais.PERU);
		assertEquals(10, s.getId());
		assertEquals("2024-03-04 00:00:00", DateUtil.formatearFechaConHora(s.getLunes(), Pais.PERU));
		assertEquals("2024-03-08 23:59:59", DateUtil.formatearFechaConHora(s.getViernes(), Pais.PERU));
		assertEquals(s.getNombre(), DateUtil.getSemanaDel(10, 3, 2024, Pais.PERU).getNombre());
		assertEquals("2024-02-26 00:00:00", DateUtil.formatearFechaConHora(s.anterior().getLunes(), Pais.PERU));
		assertEquals(9, s.anterior().getId());
		assertEquals(11, s.siguiente().getId());

		// 1 January 2021 is a Friday in the week that began on Monday 28 December 2020. That week
		// is numbered 53 and the next is 1, matching ISO week numbering.
		Semana primera = DateUtil.getSemanaDel(1, 1, 2021, Pais.PERU);
		assertEquals(53, primera.getId());
		assertEquals("2020-12-28", DateUtil.formatearFecha(primera.getLunes(), Pais.PERU));
		assertEquals(1, primera.siguiente().getId());

		Semana actual = DateUtil.getSemanaActual(Pais.PERU);
		Calendar c = Calendar.getInstance(Pais.PERU.getTimeZone());
		assertEquals(DateUtil.getSemanaDel(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), Pais.PERU).getNombre(),
				actual.getNombre());
		// getSemana without a year resolves in the current year, so it must equal the current
		// week.
		assertEquals(DateUtil.getSemana(actual.getId(), Pais.PERU), actual);
	}

	@Test
	public void rangosDeHoras() {
		Date noche = DateUtil.parseFechaConHora("2024-03-05 23:30:00", UTC);
		Date madrugada = DateUtil.parseFechaConHora("2024-03-05 01:15:00", UTC);
		Date tres = DateUtil.parseFechaConHora("2024-03-05 03:00:00", UTC);
		// A range whose end comes before its start wraps past midnight: 23:30 and 01:15 fall in
		// 21:00 to 02:00, and 03:00 does not.
		assertTrue(DateUtil.estaDentroDelRango("21:00", "02:00", UTC, noche));
		assertTrue(DateUtil.estaDentroDelRango("21:00", "02:00", UTC, madrugada));
		assertFalse(DateUtil.estaDentroDelRango("21:00", "02:00", UTC, tres));
		assertTrue(DateUtil.estaDentroDelRango("01:00", "03:00", UTC, madrugada));
		assertFalse(DateUtil.estaDentroDelRango("01:00", "03:00", UTC, tres));
		// The start is inclusive and seconds may be given; a range ending exactly at 03:00 would
		// exclude it, as the 01:00 to 03:00 case shows.
		assertTrue(DateUtil.estaDentroDelRango("03:00:00", "03:00:01", UTC, tres));
		assertFalse(DateUtil.estaDentroDelRango("02:59:00", "02:59:59", UTC, tres));
		// The range is read in the country's zone: 23:30 at zero offset is 18:30 in PERU, the
		// inclusive start of 18:30 to 20:30.
		assertTrue(DateUtil.estaDentroDelRango("18:30", "20:30", Pais.PERU, noche));
		// A blank start, a null end or a null country gives false instead of throwing.
		assertFalse(DateUtil.estaDentroDelRango(" ", "02:00", UTC, noche));
		assertFalse(DateUtil.estaDentroDelRango("21:00", null, UTC, noche));
		assertFalse(DateUtil.estaDentroDelRango("21:00", "02:00", null, noche));
	}

	@Test
	public void mainCorre() {
		// El demo sigue consultando la ventana por 100 s en un hilo demonio.
		String salida = Salida.capturar(() -> {
			// Running main in a daemon thread lets the JVM exit while it still loops, and the
			// 1.5-second sleep leaves time for its first lines to be captured.
			Thread demo = new Thread(() -> DateUtil.main(new String[0]));
			demo.setDaemon(true);
			demo.start();
			Thread.sleep(1500);
		});
		// Expects four true/false lines, then a Date.toString-style line starting with day and
		// month abbreviations, then at least one more true/false.
		assertTrue(salida, salida.matches("(?s)((true|false)\\s+){4}\\w{3} \\w{3} .*(true|false)\\s+.*"));
	}
}
