/*
 * Follows one cache entry through its life. The provider runs only on a miss or after expiry. A
 * failing provider falls back to the stored value, or to null when nothing is stored.
 * fetchSinFailOver lets the failure through, and remove or flushAll force a fresh call. Contador
 * numbers its results, so v1, v2 and so on show how many times the source ran.
 */
package com.cytenix.shared.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CacheManagerTest {

	static class Contador implements CacheItemProvider<String> {
		final AtomicInteger llamadas = new AtomicInteger();
		boolean falla;

		public String calculate() {
			if (falla)
				throw new IllegalStateException("fuente caida");
			return "v" + llamadas.incrementAndGet();
		}
	}

	@Test
	public void cargaPerezosaRefrescoYRespaldo() throws Exception {
		CacheManager.initCacheManager("prueba", 100, CacheManager.LRU, false, 1);
		CacheManager cache = CacheManager.get("prueba");
		Contador fuente = new Contador();
		assertEquals("v1", cache.fetch("k", fuente));
		assertEquals("v1", cache.fetch("k", fuente));
		assertEquals(1, fuente.llamadas.get());

		// Sleeping past one second lets the entry expire, so the next fetch calls the provider
		// again.
		Thread.sleep(1100);
		assertEquals("v2", cache.fetch("k", fuente));

		Thread.sleep(1100);
		fuente.falla = true;
		assertEquals("v2", cache.fetch("k", fuente));
		assertNull(cache.fetch("otra", fuente));

		try {
			cache.fetchSinFailOver("k", fuente, 0);
			fail();
		} catch (IllegalStateException e) {
		}
		fuente.falla = false;
		assertEquals("v3", cache.fetchSinFailOver("k", fuente, 0));
		// With 0 the provider was called despite a stored value. With 60 the stored v3 comes back
		// without a call.
		assertEquals("v3", cache.fetchSinFailOver("k", fuente, 60));

		cache.remove("k");
		assertEquals("v4", cache.fetch("k", fuente));
		cache.flushAll();
		Thread.sleep(5);
		assertEquals("v5", cache.fetch("k", fuente));

		assertNull(CacheManager.get("nunca-creado"));
	}
}
