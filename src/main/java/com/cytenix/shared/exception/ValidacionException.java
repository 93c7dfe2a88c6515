/*
 * Unchecked validation error whose constructor logs the message as grave each time one is created.
 */
package com.cytenix.shared.exception;

import com.cytenix.shared.util.Log;

public class ValidacionException extends RuntimeException {

	private static final long serialVersionUID = 5884083277007732280L;

	public ValidacionException(String mensaje) {
		super(mensaje);
		Log.get().grave("ValidacionException", mensaje, "");
	}

}
