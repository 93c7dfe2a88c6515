/*
 * Checks the identifiers that LinkID builds. A new one is upper-case hexadecimal. Each sub call
 * appends that instance's next counter after a colon, and createFromStaticSource upper-cases its
 * text.
 */
package com.cytenix.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkIDTest {

	@Test
	public void subNumeraPorInstancia() {
		LinkID nuevo = new LinkID();
		assertTrue(nuevo.getId(), nuevo.getId().matches("[0-9A-F]+"));
		assertEquals(nuevo.getId() + ":1", nuevo.sub().getId());

		LinkID l = LinkID.createFromStaticSource("abc");
		LinkID hijo = l.sub();
		assertEquals("ABC:1", hijo.getId());
		// The counter belongs to l, not to the child, so a second sub on l gives 2 even though
		// hijo already took 1.
		assertEquals("ABC:2", l.sub().toString());
		assertEquals("ABC:1:1", hijo.sub().getId());
	}

	@Test
	public void createFromStaticSourceConYSinInfoDeSub() {
		// With the flag set, the final segment is where numbering continues, so 2 becomes 3.
		// Without it, the whole text is the base.
		assertEquals("X:1:3", LinkID.createFromStaticSource("x:1:2", true).sub().getId());
		assertEquals("X:1:2:1", LinkID.createFromStaticSource("x:1:2").sub().getId());
		assertEquals("X:11", LinkID.createFromStaticSource("x:A", true).sub().getId());
		assertEquals(":5:1", LinkID.createFromStaticSource(":5", true).sub().getId());
	}

	@Test
	public void mainCorre() {
		String salida = Salida.capturar(() -> LinkID.main(new String[0]));
		assertTrue(salida, salida.contains("2352352342424:1:3"));
		assertTrue(salida, salida.contains("sub " + "") && salida.split("\n").length > 100);
	}
}
