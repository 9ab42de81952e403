/*
 * Checked exception with an optional message and no added state.
 */
package com.weldaza.fma.error;

public class StateException extends Exception {
	
	public StateException() {
		super();
	}

	public StateException(final String message) {
		super(message);
	}
}
