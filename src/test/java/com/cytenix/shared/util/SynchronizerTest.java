/*
 * Checks Synchronizer's key claims and timing statistics. The same owner can claim a key again,
 * while a different owner conflicts until letGo releases the key. Each release records how long
 * the key was held, and two releases, one after at least 30 ms and one right away, set the
 * minimum, maximum and average.
 */
package com.cytenix.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class SynchronizerTest {

	@Test
	public void unNumeroTomadoChocaHastaLiberarse() throws Exception {
		Synchronizer s = new Synchronizer();
		assertFalse(s.conflict("56911111111", "a"));
		assertFalse(s.conflict("56911111111", "a"));
		// Only this claim by another owner counts as a conflict.
		assertTrue(s.conflict("56911111111", "b"));
		assertEquals(1, s.getConflicts());

		Set<String> actuales = s.getCurrentKeys();
		Thread.sleep(30);
		s.letGo("56911111111");
		// The set was read before letGo and still holds the key, so getCurrentKeys returns a
		// snapshot.
		assertEquals(Collections.singleton("56911111111"), actuales);
		assertEquals(0, s.getHashSize());
		assertEquals(0, s.oldestInHash());
		assertTrue(s.getTimeMIN() >= 30);
		// After a single release, min, max and average are all the same sample.
		assertEquals(s.getTimeMIN(), s.getTimeMAX());
		assertEquals(s.getTimeMIN(), s.getTimeAVG());

		assertFalse(s.conflict("56911111111", "b"));
		s.letGo("56911111111");
		assertTrue(s.getTimeMIN() < 30);
		// With two samples, the average is (min + max) / 2.
		assertEquals((s.getTimeMIN() + s.getTimeMAX()) / 2, s.getTimeAVG());
	}
}
