package com.cytenix.shared.cache;

import com.cytenix.shared.util.Log;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Wrapper de OsCache
 * 
 * 
 */
public class CacheManager {

	public static final String LRU      = "com.opensymphony.oscache.base.algorithm.LRUCache";
	public static final String FIFO     = "com.opensymphony.oscache.base.algorithm.FIFOCache";
	public static final String UNLIMITED = "com.opensymphony.oscache.base.algorithm.UnlimitedCache";

	/**
	 * Both maps are keyed by cache name and filled together in initCacheManager. Re-initialising a
	 * name replaces its manager and its period.
	 */
	private static final Map<String, CacheManager> MANAGERS = new HashMap<String, CacheManager>(4);
	private static final Map<String, Integer> TIEMPO_MANAGERS = new HashMap<String, Integer>(4);

	private GeneralCacheAdministrator cacheAdmin;

	private CacheManager(Properties properties) {
		cacheAdmin = new GeneralCacheAdministrator(properties);
	}

	/**
	 * tiempo becomes the refresh period handed to OSCache's getFromCache, in seconds. capacidad
	 * and algoritmo (LRU, FIFO or UNLIMITED above) go straight into the OSCache properties.
	 */
	public static void initCacheManager(String nombre, int capacidad, String algoritmo,
			boolean block, int tiempo) {
		Properties properties = new Properties();
		properties.setProperty("cache.memory", "true");
		properties.setProperty("cache.capacity", String.valueOf(capacidad));
		properties.setProperty("cache.algorithm", algoritmo);
		properties.setProperty("cache.blocking", String.valueOf(block));
		// The name is stored in the properties so that fetch can read it back and find this
		// cache's period in TIEMPO_MANAGERS.
		properties.setProperty("cache.internal.name", nombre);
		MANAGERS.put(nombre, new CacheManager(properties));
		TIEMPO_MANAGERS.put(nombre, tiempo);

	}

	/**
	 * Returns null for a name that was never initialised, after logging it. Callers must check for
	 * null.
	 */
	public static CacheManager get(String nombre) {
		CacheManager manager = MANAGERS.get(nombre);
		if(manager==null) {
			Log.get().grave("Recuperando cache manager", "El cache: "+nombre+" es null", "CacheManager.get");
		}
		return manager;
	}

	public void remove(String clave) {
		try{
			cacheAdmin.removeEntry(clave);
		}catch (Exception e) {
			Log.log("No se pudo quitar "+clave+" del cache |"+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Obtiene un elemento del cache o se lo pide a su fuente en caso de no estar,
	 * usando el periodo de refresco configurado para este cache
	 * 
	 * @param clave Key o clave del elemento en el cache
	 * @param cacheItemProvider Estrategia para obtener el dato desde su fuente primaria
	 * @return
	 */
	public <T> T fetch(String clave, CacheItemProvider<T> cacheItemProvider) {
		// The lookup cannot miss, because the only constructor call is in initCacheManager, which
		// also stores the period.
		Integer periodoRefresco = TIEMPO_MANAGERS.get(cacheAdmin.getProperty("cache.internal.name"));
		return fetch(clave, cacheItemProvider, periodoRefresco.intValue());
	}
	
	private <T> T fetch(String clave, CacheItemProvider<T> cacheItemProvider, int periodoRefresco) {
		T valor = null;

		try {

			valor = (T) cacheAdmin.getFromCache(clave, periodoRefresco);

		} catch (NeedsRefreshException nre) {
			// NeedsRefreshException leaves the key locked for this thread. Either putInCache or
			// cancelUpdate must follow, or other readers of the key stay blocked when blocking is
			// on.
			try {
				Log.log("Fallo sacar objeto del cache - clave : "+clave);
				valor = cacheItemProvider.calculate();
				cacheAdmin.putInCache(clave, valor);

			} catch (Exception ex) {
				// On a failing provider, fall back to the stale content. That is null if there was
				// never an entry.
				valor = (T) nre.getCacheContent();
				cacheAdmin.cancelUpdate(clave);
				ex.printStackTrace();
			}

		}
		return valor;
	}

	/**
	 * Obtiene un elemento del cache o se lo pide a su fuente en caso de no estar
	 * 
	 * @param clave Key o clave del elemento en el cache
	 * @param cacheItemProvider Estrategia para obtener el dato desde su fuente primaria
	 * @param periodoRefresco Tiempo de duración del cache en caso de crear una nueva entrada
	 * @return
	 */
	public <T> T fetchSinFailOver(String clave, CacheItemProvider<T> cacheItemProvider,
			int periodoRefresco) {
		// Tracks whether putInCache ran, so the finally releases the lock only when no new value
		// was stored. Provider exceptions propagate with no stale fallback.
		boolean valorActualizado = false;

		T valor;
		try {
			// The period passed in here overrides the one configured for this cache.
			valor = (T) cacheAdmin.getFromCache(clave, periodoRefresco);

		} catch (NeedsRefreshException nre) {
			try {
				valor = cacheItemProvider.calculate();
				cacheAdmin.putInCache(clave, valor);
				valorActualizado = true;

			} finally {
				if (!valorActualizado) {
					cacheAdmin.cancelUpdate(clave);
				}
			}
		}
		return valor;
	}

	public void flushAll() {
		cacheAdmin.flushAll();
	}
	
	public void flushAll(Date fecha) {
		cacheAdmin.flushAll(fecha);
	}
}
