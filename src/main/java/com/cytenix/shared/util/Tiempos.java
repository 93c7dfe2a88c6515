/*
 * Logs the time elapsed since a start timestamp, labelled with the calling method's name found
 * from the stack, and skips entries below an optional configured minimum. getTiempoStats reads
 * such log lines back from a file and groups them by label. TiempoStat then accumulates the
 * minimum, maximum, running average and count for each label.
 */
package com.cytenix.shared.util;

import cl.cytenix.contenedor.kernel.Configuration;
import cl.cytenix.contenedor.kernel.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public class Tiempos {

	/**
	 * Uso :
	 * 			long tiempo = System.currentTimeMillis();
	 * 			...
	 * 			...
	 * 			Tiempos.logTiempo(tiempo);	
	 * @param inicio
	 */
	public static void logTiempo(long inicio) {
		logTiempoGenerico("TIEMPO", inicio, 0);
	}
	
	public static void logTiempo(String prefijo, long inicio) {
		logTiempoGenerico("TIEMPO "+ prefijo, inicio, 0);
	}
	
	/**
	 * The Super variants label the entry with the caller's caller instead of the direct caller.
	 */
	public static void logTiempoSuper(long inicio) {
		logTiempoGenerico("TIEMPO", inicio, 1);
	}
	
	public static void logTiempoSuper(String prefijo, long inicio) {
		logTiempoGenerico("TIEMPO "+ prefijo, inicio, 1);
	}
	
	private static void logTiempoGenerico(String prefix, long inicio, int offset) {
		try {
			
			long demora = System.currentTimeMillis()-inicio;
			
			try {
				Properties properties = Configuration.forMe(Tiempos.class);
				
				// If "log.tiempo.min" is missing or not a number, the Throwable is swallowed and
				// the time is logged anyway.
				int logTiempoMin = Integer.valueOf(properties.getProperty("log.tiempo.min"));
				if( demora < logTiempoMin )
					return;
				
			} catch (Throwable e) {}
						
			Logger.log(prefix +" "+ getPreviousMethodName(offset) + " = "+demora);				
		} catch (Throwable e) {
			Logger.log(prefix +" error");
			Logger.logException(e);
		}
	}
	
	/**
	 * El método es llamado en el contexto del método que lo llama.
	 * @param offset
	 * @return
	 */
	private static String getPreviousMethodName(int offset){
		// The stack runs from this method at [0] through logTiempoGenerico at [1] and the public
		// logTiempo method at [2], so [3 + offset] is the caller.
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		if(elements.length==0)
			return "N/A";
		if(elements.length < 4 + offset)
			return "none";
		
		return elements[3 + offset].getClassName() + "." + elements[3 + offset].getMethodName();
	}
	
	/**
	 * Returns one TiempoStat per distinct label. Lines that fail to parse are printed and skipped.
	 */
	public static Collection<TiempoStat> getTiempoStats(File file) throws IOException {
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(file));
			HashMap<String, TiempoStat> stats = new HashMap<String, TiempoStat>();
			String linea;
			while( (linea=r.readLine())!= null) {
				linea = linea.trim();				
				if(linea.length()==0) continue;
				if(! linea.contains("TIEMPO ") ) continue;
				
				try {
					int i = linea.lastIndexOf(" ");					
					int numero = Integer.valueOf(linea.substring(i+1));
				
					// The label runs from after the last "|" up to the character before the last
					// space, which drops the "=". For example, "x|TIEMPO a.B.c = 42" yields
					// "TIEMPO a.B.c" with the value 42.
					String firma = linea.substring(linea.lastIndexOf("|")+1, i-1).trim();
					
					TiempoStat stat = stats.get(firma);
					if(stat == null) {
						stat = new TiempoStat(firma);
						stats.put(firma, stat);
					}
					
					stat.add(numero);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return stats.values();
		} finally {
			if(r!=null) try{r.close();}catch(Exception e) {}
		}
	}
	
	
	public static class TiempoStat {
		public TiempoStat(String name) {
			this.name = name;
			// Starting at the extremes makes the first add() set both min and max.
			min = Integer.MAX_VALUE;
			max = Integer.MIN_VALUE;
			count = 0;
			avg = -1;
		}
		String name;
		int min;
		int max;
		int count;
		double avg;
		
		public void add(int numero) {			
			if(numero < min) min = numero;
			if(numero > max) max = numero;
			
			if(count ==0) {
				avg = numero;
				count = 1;
			} else {
				// An incremental mean, avg*count/(count+1) + numero/(count+1). For 3 and then 4,
				// this gives 3/2*1 + 4/2 = 3.5.
				avg = avg / (count+1) * count + (double)numero / (count+1);
				count++;
			}				
		}
		public String getName() {
			return name;
		}
		public int getMin() {
			return min;
		}
		public int getMax() {
			return max;
		}
		public double getAvg() {
			return avg;
		}
		public int getCount() {
			return count;
		}
		public int getSum() {
			// Rebuilds the total from the average and truncates it to an int.
			return (int)(avg*count);
		}
		@Override
		public String toString() {			
			return name+" : " + "min="+min+", max="+max+", avg="+avg+", count="+count+"";
		}
		
		
	}
	
	/**
	 * Adding 3, 4 and 1 prints min=1, max=4, count=3 and an average of about 2.67.
	 */
	public static void main(String[] args) {
		TiempoStat s = new TiempoStat("aa");
		s.add(3);
		s.add(4);
		s.add(1);
		
		System.out.println("s = " + s);
	}
}
