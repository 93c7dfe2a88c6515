/*
 * Keeps one parsed NewJDynamiTe per template path in a process-wide singleton and loads it again
 * when the file's modification time is newer than the stored one. getJDynamite always returns
 * getCopy of the cached template, so callers can set variables and parse without changing the
 * shared entry.
 */
package com.cytenix.shared.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewJDynamiteCache {
	
	private static final NewJDynamiteCache INSTANCIA = new NewJDynamiteCache();
	
	private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();
	
	public static NewJDynamiteCache get() {
		return INSTANCIA;
	}
	
	public NewJDynamiTe getJDynamite( String path ) {
		Entry entry = cache.get(path);
		
		File file = new File(path);
		
		// A path that is not cached yet, or whose file changed after loading, is loaded again and
		// its new entry replaces the old one.
		if ( entry == null || entry.getFechaModificacion() < file.lastModified() ) {
			entry = this.getEntry(path, file);
			cache.put(path, entry);
			Log.get("jdynamite").debug("NewJDynamiteCache", "cache miss: " + path, "getJDynamite");
		} else {
			Log.get("jdynamite").debug("NewJDynamiteCache", "cache hit: " + path, "getJDynamite");
		}
		
		return entry.getJDynamiTe().getCopy();
	}

	private Entry getEntry( String path, File file ) {
		try {
			NewJDynamiTe jDynamiTe = new NewJDynamiTe();
			jDynamiTe.setInput(path);
			
			long modificacion = file.lastModified();
			Entry entry = new Entry(jDynamiTe, modificacion);
			
			return entry;
		} catch (IOException e) {
			throw new RuntimeException(e);		
		}
	}
	
	private static class Entry {
		private NewJDynamiTe jDynamiTe;
		private long fechaModificacion;
		
		public Entry( NewJDynamiTe jDynamiTe, long fechaModificacion ) {
			this.jDynamiTe = jDynamiTe;
			this.fechaModificacion = fechaModificacion;
		}

		public NewJDynamiTe getJDynamiTe( ) {
			return jDynamiTe;
		}

		public long getFechaModificacion( ) {
			return fechaModificacion;
		}
	}
	
}
