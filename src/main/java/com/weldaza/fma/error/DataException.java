/*
 * Checked exception for data problems, holding at most a message and no cause.
 */
package com.weldaza.fma.error;

public class DataException extends Exception {
	
	public DataException() {
		super();
	}

	public DataException(final String message) {
		super(message);
	}
}
