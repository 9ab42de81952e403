/*
 * Checked exception with an optional message and no added state.
 */
package com.weldaza.fma.error;

public class ServiceException extends Exception {
	
	public ServiceException() {
		super();
	}

	public ServiceException(final String message) {
		super(message);
	}
}
