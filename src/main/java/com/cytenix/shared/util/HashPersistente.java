package com.cytenix.shared.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * String map mirrored to a text file, one "key separador value" line per entry. The file is read
 * once, in the constructor.
 */
public class HashPersistente extends ConcurrentHashMap<String, String> {

	private static final long serialVersionUID = 6354144126541275784L;
	/**
	 * split() takes this as a regex. Keys or values that contain it or a newline do not read back
	 * as written.
	 */
	private static final String separador = "@84rr3r4@"; //clave@84rr3r4@valor
	private String myWholePath;
	private boolean guardarSiempre;
	private int segundosDeCambio;
	private long ultimoCambio;
	private volatile boolean guardadoPendiente;
	/**
	 * Guarda, al cumplirse segundosDeCambio, los cambios que checkSave no alcanzo a escribir.
	 */
	private static final Timer GUARDADOS = new Timer("HashPersistente", true);
	
	/**
	 * 
	 * Crea un HashPersistente con su archivo asociado "file".
	 * Por cada put o remove, el HashPersistente se guarda en el archivo
	 * cada "segundosDeCambio".
	 * 
	 * Es posible que otro HashPersistente se cree con el mismo archivo. En ese caso se debe
	 * asegurar su threadSafe por fuera
	 * 
	 * 
	 * @param file archivo a ser usado.
	 * @param segundosDeCambio, no escribir sobre el archivo cada put o remove a no ser que haya
	 * transcurrido este número de segundos. Ponga -1 para siempre escribir en un put o remove
	 */
	public HashPersistente(File file, int segundosDeCambio) {
		super();
		
		// -1 means save on every put or remove. Any other value throttles saving.
		guardarSiempre = (segundosDeCambio == -1);
		this.segundosDeCambio = segundosDeCambio;
		this.ultimoCambio = 0;
		try {
			this.myWholePath = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		leer();
	}
	
	public HashPersistente(File file) {
		this(file, -1);
	}

	@Override
	public String put(String key, String value) {
		String res = super.put(key, value);
		checkSave();
		
		return res;
	}
	
	@Override
	public String remove(Object key) {
		String res = super.remove(key);
		checkSave();
		
		return res;
	}
	
	private void checkSave() {
		// ver que no haya pasado mucho tiempo desde el ultimo
		// put o remove
		
		if (guardarSiempre || (System.currentTimeMillis() - ultimoCambio) > (segundosDeCambio*1000)) {
			guardar();
			ultimoCambio = System.currentTimeMillis();
		} else synchronized (this) {
			if (!guardadoPendiente) {
				guardadoPendiente = true;
				GUARDADOS.schedule(new TimerTask() {
					public void run() {
						guardadoPendiente = false;
						guardar();
						ultimoCambio = System.currentTimeMillis();
					}
				}, segundosDeCambio * 1000L);
			}
		}
	}
		
	
	private void guardar() {
		synchronized (this) {
			PrintWriter out;
			try {
				// FileWriter truncates, so each save rewrites the whole file.
				out = new PrintWriter(new FileWriter(myWholePath));
				StringBuilder sb = new StringBuilder();
				
				for (String key : keySet()) {
					sb.append(key).append(separador).append(get(key)).append("\n");
				}
				
				out.print(sb.toString());
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void leer() {
		BufferedReader in = null;
		try {
			File file = new File(myWholePath);
			
			if (!file.exists())
				return;
			
			in = new BufferedReader(new FileReader(file));
			String linea;
			while ((linea = in.readLine()) != null) {
				System.out.println("HashPersistente.leer[" + myWholePath + "]: " + linea);
				String[] strings = linea.split(separador);
				System.out.println("HashPersistente.leer[" + myWholePath + "]: " + Arrays.toString(strings));
				// Lines with fewer than two parts are reported and skipped. Any third part is
				// ignored, and trimming drops surrounding whitespace from keys and values.
				if (strings != null && strings.length > 1) {
					String key = strings[0].trim();
					String value = strings[1].trim();
					
					// no guardar mientras se lee el mismo archivo
					super.put(key, value);
				} else {
					System.out.println("HashPersistente.leer[" + myWholePath + "]: Hay algo raro aqui ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
