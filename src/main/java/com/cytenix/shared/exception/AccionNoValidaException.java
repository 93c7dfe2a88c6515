/*
 * Unchecked exception carrying only a message about a rejected action.
 */
package com.cytenix.shared.exception;

public class AccionNoValidaException
	extends RuntimeException
{
	private static final long serialVersionUID = 389562348425648886L;

	public AccionNoValidaException(String message) {
		super(message);
	}
}
