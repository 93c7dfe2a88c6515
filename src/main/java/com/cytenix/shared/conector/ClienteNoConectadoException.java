/*
 * Unchecked exception that Conector throws when it sends while no writer is open.
 */
package com.cytenix.shared.conector;

public class ClienteNoConectadoException extends RuntimeException {
	private static final long serialVersionUID = -746763603303318739L;
}
