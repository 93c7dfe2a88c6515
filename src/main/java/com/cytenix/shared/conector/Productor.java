/*
 * Contract for objects that produce information, exposing their Conector.
 */
package com.cytenix.shared.conector;

public interface Productor {
	public Conector getConector();
}
