/*
 * Unchecked wrapper for a database error that logs the cause as fatal when it is constructed, even
 * if never thrown.
 */
package com.cytenix.shared.exception;

import com.cytenix.shared.util.Log;

public class DataBaseException
	extends RuntimeException
{
	private static final long serialVersionUID = 4762813327174541862L;

	public DataBaseException(Exception exception) {		
		super(exception);
		
		Log.get().fatal("DataBaseException", "", DataBaseException.class.getName(), exception);
	}

}
