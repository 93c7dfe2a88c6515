package com.cytenix.shared.util;

import com.cytenix.shared.Pais;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Each method builds its own SimpleDateFormat or Calendar, so no formatter state is shared between
 * threads. Except in estaDentroDelRango, a null pais throws NullPointerException.
 */
public class DateUtil {
	
	//Constantes para simplificar el uso de SimpleDateFormat.
	private static String FORMAT_FECHA = "yyyy-MM-dd";
	private static String FORMAT_HORA = "HH:mm:ss";
	private static String FORMAT_MINUTO = "HH:mm";
	private static String FORMAT_FECHA_HORA = FORMAT_FECHA + " " + FORMAT_HORA;
	
	/**
	 * Este m&eacute;todo formatea una Date a un String con el formato "yyyy-MM-dd".<br/>
	 * La fecha se formatear&aacute; acorde al timezone del pa&iacute;s ingresado como par&aacute;metro.
	 * @param fecha La fecha a formatear
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */
	public static String formatearFecha(Date fecha, Pais pais)
	{
		// A null date prints as "N/A" instead of failing.
		if (fecha==null) return "N/A";
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FECHA);
		dateFormat.setTimeZone(pais.getTimeZone());
		return dateFormat.format(fecha);
	}
	
	/**
	 * Este m&eacute;todo formatea una Date a un String con el formato "yyyy-MM-dd HH:mm:ss".<br/>
	 * La fecha se formatear&aacute; acorde al timezone del pa&iacute;s ingresado como par&aacute;metro.
	 * @param fecha La fecha a formatear
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */
	public static String formatearFechaConHora(Date fecha, Pais pais)
	{
		if (fecha==null) return "N/A";
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FECHA_HORA);
		dateFormat.setTimeZone(pais.getTimeZone());
		return dateFormat.format(fecha);
	}
	
	/**
	 * Este m&eacute;todo formatea una Date a un String con el formato "HH:mm:ss".<br/>
	 * La fecha se formatear&aacute; acorde al timezone del pa&iacute;s ingresado como par&aacute;metro.
	 * @param fecha La fecha a formatear.
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */
	public static String formatearHora(Date fecha, Pais pais)
	{
		if (fecha==null) return "N/A";
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_HORA); 
		dateFormat.setTimeZone(pais.getTimeZone());
		return dateFormat.format(fecha);
	}
	
	/**
	 * Este m&eacute;todo convierte un String con el formato "yyyy-MM-dd" en una Date.<br/>
	 * El timezone asumido es un pa&iacute;s ingresado como par&aacute;metro.
	 * @param fecha El String a convertir.
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */
	public static Date parseFecha(String fecha, Pais pais)
	{
		if (fecha==null) return null;
		Date fechaD = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FECHA + " " + FORMAT_HORA);
		dateFormat.setTimeZone(pais.getTimeZone());
		try {
			// Appending midnight makes the result the start of that day in the country zone.
			// Unparsable text yields null instead of an exception. SimpleDateFormat is lenient by
			// default, so out-of-range fields such as month 13 roll over rather than fail.
			fechaD = dateFormat.parse(fecha + " 00:00:00");
		} catch (ParseException e) {
			fechaD = null;
		}
		return fechaD;
	}

	/**
	 * Este m&eacute;todo convierte un String con el formato "yyyy-MM-dd HH:mm:ss" en una Date.<br/>
	 * El timezone asumido es un pa&iacute;s ingresado como par&aacute;metro.
	 * @param fecha El String a convertir.
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */
	public static Date parseFechaConHora(String fecha, Pais pais)
	{
		if (fecha==null) return null;
		Date fechaD = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FECHA_HORA);
		dateFormat.setTimeZone(pais.getTimeZone());
		try {
			fechaD = dateFormat.parse(fecha);
		} catch (ParseException e) {
			fechaD = null;
		}
		return fechaD;
	}

	/**
	 * Este m&eacute;todo convierte un String con el formato "HH:mm:ss" en una Date.<br/>
	 * El timezone asumido es un pa&iacute;s ingresado como par&aacute;metro.
	 * @param hora El String a convertir.
	 * @param pais El pa&iacute;s que se usar&aacute; para obtener el timezone.
	 * @return 
	 */	
	public static Date parseHora(String hora, Pais pais)
	{
		if (hora==null) return null;
		Date fechaD = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FECHA + " " + FORMAT_HORA);
		dateFormat.setTimeZone(pais.getTimeZone());
		try {
			// Today's date in the country zone is put in front of hora, so only "HH:mm:ss" parses.
			// An "HH:mm" value fails and yields null.
			fechaD = dateFormat.parse(formatearFecha(getFechaHoy(pais), pais) + " " + hora);
		} catch (ParseException e) {
			fechaD = null;
		}
		return fechaD;
	}
	
	/**
	 * Este m&eacute;todo genera la fecha de hoy en el formato correspondiente en el timezone de un pa&iacute;s.
	 * @param pais
	 * @return 
	 */
	public static Date getFechaHoy(Pais pais)
	{
		return getFechaDesfasada(pais, 0);
	}
	
	/**
	 * Este m&eacute;todo genera la fecha de ayer en el formato correspondiente en el timezone de un pa&iacute;s.
	 * @param pais
	 * @return
	 */
	public static Date getFechaAyer(Pais pais)
	{
		return getFechaDesfasada(pais, -1);
	}

	/**
	 * Este m&eacute;todo genera la fecha de ma&ntilde;ana en el formato correspondiente en el timezone de un pa&iacute;s.
	 * @param pais
	 * @return
	 */
	public static Date getFechaManana(Pais pais)
	{
		return getFechaDesfasada(pais, 1);
	}

	/**
	 * Este m&eacute;todo genera la fecha desfasada en el formato correspondiente en el timezone de un pa&iacute;s.
	 * @param pais
	 * @return
	 */
	public static Date getFechaDesfasada(Pais pais, int dias)
	{
		// Keeps the current time of day. Days are added in the country calendar, so wall-clock
		// time is kept across a daylight-saving change and one step may span 23 or 25 hours.
		Calendar calendar = Calendar.getInstance(pais.getTimeZone());
		calendar.add(Calendar.DAY_OF_YEAR, dias);
		return calendar.getTime();
	}
	public static Date getFechaDesfasada(Date fecha,Pais pais, int dias)
	{
		Calendar calendar = Calendar.getInstance(pais.getTimeZone());
		calendar.setTime(fecha);
		calendar.add(Calendar.DAY_OF_YEAR, dias);
		return calendar.getTime();
	}	
	
	/**
	 * Este m&eacute;todo genera un objeto <code>Semana</code> con informaci&oacute;n de esta (Primer lunes y &uacute;ltimo viernes de esta) para un pa&iacute;s en particular.
	 * @param pais
	 * @return
	 */
	public static Semana getSemanaActual(Pais pais)
	{
		// Only the day of month is passed; month and year default to the current ones in the same
		// zone.
		return _getSemana(null, Calendar.getInstance(pais.getTimeZone()).get(Calendar.DAY_OF_MONTH), null, null, pais);
	}

	/**
	 * Este m&eacute;todo genera un objeto <code>Semana</code> con informaci&oacute;n de la semana de un a&ntilde;o (Primer lunes y &uacute;ltimo viernes de esta) para un pa&iacute;s en particular.
	 * @param nSem N&uacute;mero de semana
	 * @param pais el pais en particular
	 * @return
	 */
	public static Semana getSemana(int nSem, Pais pais)
	{
		return _getSemana(nSem, null, null, null, pais);
	}
	/**
	 * Este m&eacute;todo genera un objeto <code>Semana</code> con informaci&oacute;n de la semana de un a&ntilde;o en particular (Primer lunes y &uacute;ltimo viernes de esta) para un pa&iacute;s en particular.
	 * @param nSem N&uacute;mero de semana
	 * @param agno el a&ntilde;o en particular
	 * @param pais el pa&iacute; en particular.
	 * @return
	 */
	public static Semana getSemana(int nSem, int agno, Pais pais)
	{
		return _getSemana(nSem, null, null, agno, pais);
	}
	/**
	 * Este m&eacute;todo genera un objeto <code>Semana</code> con informaci&oacute;n de la semana de una fecha de la forma YYYY-MM-DD (Primer lunes y &uacute;ltimo viernes de esta) para un pa&iacute;s en particular.
	 * @param dia el d&iacute; para el cual se quiere obtener la semana.
	 * @param mes el mes para el cual se quiere obtener la semana.
	 * @param agno el a&ntilde;o para el cual se quiere obtner la semana.
	 * @param pais el pa&iacute;s del cual qeureos recuperar.
	 * @return
	 */	
	public static Semana getSemanaDel(Integer dia, Integer mes, Integer agno, Pais pais)
	{
		return _getSemana(null, dia, mes, agno, pais);
	}
	/**
	 * Weeks start on Monday, and week 1 of a year is the first week holding at least 5 of that
	 * year's days. A week with 4 or fewer January days counts as the last week of the previous
	 * year.
	 */
	private static Semana _getSemana(Integer semana, Integer dia, Integer mes, Integer agno, Pais pais)
	{
		Calendar calendar = Calendar.getInstance(pais.getTimeZone());
		calendar.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(5);

		// With a week number, dia and mes are ignored. The current weekday is kept within that
		// week until the loop below moves back to Monday.
		if (semana != null) {
			calendar.set(Calendar.WEEK_OF_YEAR, semana);
			calendar.set(Calendar.YEAR, agno != null ? agno : calendar.get(Calendar.YEAR));
		} else {
			// dia must be non-null here, because unboxing null throws NullPointerException. mes is
			// 1-based and is converted to Calendar's 0-based month.
			calendar.set(Calendar.DAY_OF_MONTH, dia);
			calendar.set(Calendar.MONTH, mes != null ? mes - 1 : calendar.get(Calendar.MONTH));
			calendar.set(Calendar.YEAR, agno != null ? agno : calendar.get(Calendar.YEAR));
		}

		// This is read before the loops, so the number belongs to the requested day.
		int nSem = calendar.get(Calendar.WEEK_OF_YEAR);

		// Walks back at most 6 days; add carries the date across month and year boundaries.
		while (calendar.get(Calendar.DAY_OF_WEEK) != GregorianCalendar.MONDAY)
			calendar.add(Calendar.DAY_OF_YEAR, -1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date lunes = calendar.getTime();

		// The span runs from Monday 00:00:00 to Friday 23:59:59 and leaves out the weekend.
		while (calendar.get(Calendar.DAY_OF_WEEK) != GregorianCalendar.FRIDAY)
			calendar.add(Calendar.DAY_OF_YEAR, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		Date viernes = calendar.getTime();
		// Month abbreviations follow the JVM default locale, while the day boundaries follow the
		// country time zone.
		SimpleDateFormat format = new SimpleDateFormat("MMM d");
		format.setTimeZone(pais.getTimeZone());
		return new Semana(nSem, lunes, viernes, format.format(lunes) + " - " + format.format(viernes),pais);
	}
	
	/**	 
	* Verifica si Date esta dentro del rango de horas entre horaInicio y HoraTermino.
	* Si horaInicio no es menor que horaTermino, el rango cruza la medianoche.
	* 
	* @param hora_inicio Examples: "08:00:00" o "08:00"
	* @param hora_termino	Examples: "22:00:00" o "01:10"
	* @param pais	El pa&iacute;s que se usar&aacute; para obtener el timezone.
	* @param when	La fecha a verificar.
	* @return true si la fecha esta dentro del rango o false en caso contrario.
	*/
	public static boolean estaDentroDelRango(String hora_inicio, String hora_termino, Pais pais, Date when)
	{
		
		if (hora_inicio==null || hora_termino==null)
		{
			return false;
		}
		hora_inicio  = hora_inicio.trim();
		hora_termino = hora_termino.trim();
		if (hora_inicio.equals("") || hora_termino.equals("")) {
			return false;
		}
				
		if (pais==null) return false;

		try {
			//Dependencia del formato
			boolean tieneSegundos = (hora_inicio.indexOf(":", hora_inicio.indexOf(":") + 1) > 0);
			String formatoAusar;
			if (tieneSegundos) {
				formatoAusar = FORMAT_HORA;
			}
			else {
				formatoAusar = FORMAT_MINUTO;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(formatoAusar);
			dateFormat.setTimeZone(pais.getTimeZone());
			String hora_actual = dateFormat.format(when);
			
			// Plain string comparison works because zero-padded "HH:mm" or "HH:mm:ss" values sort
			// the same way as clock times. An unpadded "8:00" would sort after "10:00". When
			// inicio is below termino, the range starts at inicio inclusive and ends at termino
			// exclusive.
			if( hora_inicio.compareTo(hora_termino) < 0){	
				if( hora_inicio.compareTo(hora_actual)  <= 0 && hora_actual.compareTo(hora_termino) < 0)
					return true;
			}else{
				// Here the range crosses midnight, or inicio equals termino, which matches every
				// time. Example: "21:00" to "02:00" gives true at "23:30" and "01:15", and false
				// at "03:00".
				if( hora_inicio.compareTo(hora_actual) <= 0)
					return true;
				if( hora_actual.compareTo(hora_termino) < 0 )
					return true;
			}			
		}
		catch (Exception e) {
			// Any failure, such as a null when, is printed and reported as false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Manual check that prints four range results, then polls a one-minute window once per second
	 * for 100 seconds.
	 */
	public static void main(String[] args)
	{
		System.out.println(estaDentroDelRango("10:00", "23:00", Pais.DESCONOCIDO, new Date()));
		System.out.println(estaDentroDelRango("01:00", "15:00", Pais.DESCONOCIDO, new Date()));
		System.out.println(estaDentroDelRango("10:00", "02:00", Pais.DESCONOCIDO, new Date()));
		System.out.println(estaDentroDelRango("21:00", "02:00", Pais.DESCONOCIDO, new Date()));
		for (int i = 0; i < 100; i++)
		{
			System.out.println(new Date());
			System.out.println(estaDentroDelRango("20:19:00", "20:20:00", Pais.DESCONOCIDO, new Date()));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
