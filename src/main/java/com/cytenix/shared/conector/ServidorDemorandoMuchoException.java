/*
 * Unchecked exception carrying only a message about a server taking too long.
 */
package com.cytenix.shared.conector;

public class ServidorDemorandoMuchoException extends RuntimeException {
	private static final long serialVersionUID = 8315472329651995125L;

	public ServidorDemorandoMuchoException(String message) {
		super(message);
	}
}
