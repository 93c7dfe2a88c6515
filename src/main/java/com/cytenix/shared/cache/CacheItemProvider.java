package com.cytenix.shared.cache;

/**
 * Abstracción utilizada para hacer lazy-loading de objetos en el cache
 * 
 * @param <T> tipo del item
 */
public interface CacheItemProvider<T> {

	  /**
	   * Obtiene el item desde su fuente cuando no esta en el cache o expiro
	   */
	  T calculate();
}
