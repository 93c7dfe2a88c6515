package com.cytenix.shared.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Basic model to write events log to file it writes the fullpath passed
 * (including file name). It creates the file if needed.
 */
public class Log {
	
	/**
	 * Messages are written when the configured level is at or below the message level. With LOG
	 * (4), DEBUG (3) is dropped and GRAVE (5) is written.
	 */
	public static enum Level {
		DEBUG(3),
		LOG(4),
		GRAVE(5),
		FATAL(6);
		
		int level;
		
		private Level(int level) {
			this.level = level;
		}
		
		public boolean parteDe(Level otro) {
			return this.level <= otro.level;
		}
	}

	public static enum Salida {
		NONE,       //No se imprime nada
		CONSOLE,    //se imprime usando System.out.println
		FILE           //se usa un archivo con el nombre suministrado
	}

	/**
	 * These formats are static, so setFormatoFecha and setFormatoHora on any instance change every
	 * log.
	 */
	private static String FORMATO_HORA = "HH:mm:ss";
	private static String FORMATO_FECHA = "yyyyMMdd";
	
	// nombre del archivo de log
	// puede usar los tokens "{$fecha}" para la fecha
	// y {$nombre} para el nombre
	private String filePath;
	
	// variables para controlar cuando crear el archivo
	private String fechaActual;
	
	private Level level = Level.DEBUG;
	private Salida salida = Salida.NONE;
	private String nombre;
	
	// manejador de salida de texto
	private PrintWriter fileOut;
	private PrintWriter stdOut;
	
	private static Map<String, Log> LOGS = new HashMap<String, Log>(5);
	
	private Log( String nombre ) {
		this.nombre = nombre;
		this.fechaActual = null;
		this.filePath = null;
		this.fileOut = null;
		this.stdOut = null;
	}
	
	/**
	 * Recupera el log por defecto.
	 */
	public static Log get() {
		return get("");
	}
	
	/**
	 * Para permitir varios logs, cada cual con su path.
	 */
	public static synchronized Log get( String nombre ) {
		// Created on first request. Later calls with the same name return the same instance, so
		// its configuration is shared.
		Log log = LOGS.get(nombre);
		if (log == null) {
			log = new Log(nombre);
			LOGS.put(nombre, log);
		}
		
		return log;
	}
	
	/**
	 * Destruye todos los logs asignados.
	 */
	public static void destroy() {
		// Closes the file writers only. The logs stay registered in LOGS.
		Set<String> set = LOGS.keySet();
		for (String nombre : set) {
			Log log = LOGS.get(nombre);
			if (log.salida == Salida.FILE && log.fileOut != null)
				log.fileOut.close();
		}
	}
	
	public void init( Level level, Salida salida ) {
		// init the class
		this.setLogLevel(level);
		this.setLogSalida(salida);
	}
	
	/**
	 * The path is opened only when salida is FILE and the date differs from fechaActual. If
	 * today's file is already open, a new path takes effect at the next date change.
	 */
	public void setFilePath( String filePath ) {
		this.filePath = filePath;
		this.actualizarOut();
	}
	
	public void setLogSalida( Salida salida ) {
		this.salida = salida;
	}

	public void setLogLevel( Level logLevel ) {
		this.level = logLevel;
	}

	public void setFormatoFecha( String formatoFecha ) {
		Log.FORMATO_FECHA = formatoFecha;
	}

	public void setFormatoHora( String formatoHora ) {
		Log.FORMATO_HORA = formatoHora;
	}
	
	public void debug( String action, String msg, String source ) {
		log(Level.DEBUG, "DEBUG", action, source, msg);
	}
	
	public void sdebug( String mensaje ) {
		simpleLog(Level.DEBUG, mensaje);
	}

	public static void debug( String mensaje ) {
		Log.get().simpleLog(Level.DEBUG, mensaje);
	}

	public void log( String action, String msg, String source ) {
		log(Level.LOG, "LOG", action, source, msg);
	}

	public void slog( String mensaje ) {
		simpleLog(Level.LOG, mensaje);
	}

	public static void log( String mensaje ) {
		Log.get().simpleLog(Level.LOG, mensaje);
	}
	
	public void grave( String action, String msg, String source ) {
		log(Level.GRAVE, "GRAVE", action, source, msg);
	}

	public void sgrave( String mensaje ) {
		simpleLog(Level.GRAVE, mensaje);
	}

	public static void grave( String mensaje ) {
		Log.get().simpleLog(Level.GRAVE, mensaje);
	}

	public void fatal( String action, String msg, String source, Exception e) {
		log(Level.FATAL, "FATAL", action, source, msg);
		// The stack trace is printed even when level or salida drops the message, unless no file
		// could be opened.
		if (getPrintWriter() != null)
			e.printStackTrace(getPrintWriter());
	}
		
	private void log( Level level, String levelString, 
	        		  String action, String source, String msg ) {

		if (!this.level.parteDe(level))
			return;
		
		if (this.salida == Salida.NONE)
			return;
		
		String SEP = "|";
		String BREAK_LINE =
			System.getProperty("line.separator");
		
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATO_HORA);
		
		String fecha = sdf.format(new Date());
		// Produces "time|LEVEL|source|action", then a line break, then a space and msg.
		String texto = fecha + SEP + levelString + SEP + source + SEP + action +
			BREAK_LINE + " " + msg;

		if (this.salida == Salida.CONSOLE)
			System.out.println(texto);
		else if (this.salida == Salida.FILE) {
			actualizarOut();
			// Without an open file (its path could not be opened) the line is dropped.
			if (fileOut != null)
				fileOut.println(texto);
		}
	}
	
	private void simpleLog(Level level, String msg) {
		if (!this.level.parteDe(level))
			return;

		if (this.salida == Salida.NONE)
			return;
		
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATO_HORA);
		
		String fecha = sdf.format(new Date());
		String texto = fecha + "|" + msg;
		
		if (this.salida == Salida.CONSOLE)
			System.out.println(texto);
		else if (this.salida == Salida.FILE) {
			actualizarOut();
			// Without an open file (its path could not be opened) the line is dropped.
			if (fileOut != null)
				fileOut.println(texto);
		}
	}

	private void actualizarOut() {
		if (this.salida == Salida.FILE) {
			// A new date reopens the file, so a path with "{$fecha}" moves to a new file each day.
			// Without a path, get("x") writes to "log_x.txt".
			SimpleDateFormat sdf = new SimpleDateFormat(Log.FORMATO_FECHA);
			String fecha = sdf.format(new Date());
			
			if (fecha.equals(fechaActual))
				return;
			
			try {
				if (fileOut != null)
					fileOut.close();
				
				String fileName;
				// no se ha definido el nombre del archivo, entonces tomarlo por defecto
				if (filePath == null) {
					fileName = "log_" + nombre + ".txt";
				} else {
					fileName = filePath;
				}
				
				// procesar los tokens
				fileName = fileName.replace("{$fecha}", fecha);
				fileName = fileName.replace("{$nombre}", nombre);
				
				// Crear el file handler
				fileOut = new PrintWriter(new FileOutputStream(fileName, true), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// fechaActual is set even when opening fails, so there is no new attempt until the
			// date changes.
			fechaActual = fecha;
		}
	}
	
	/**
	 * In FILE mode this is null until a file has been opened.
	 */
	public PrintWriter getPrintWriter() {
		if (this.salida == Salida.FILE)
			return fileOut;

		if (stdOut == null) {
			stdOut = new PrintWriter(System.out, true);
		}
		
		return stdOut;
	}
}
