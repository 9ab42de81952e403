/*
 * Checked exception with an optional message and no added state.
 */
package com.weldaza.fma.error;

public class ParamException extends Exception {
	
	public ParamException() {
		super();
	}

	public ParamException(final String message) {
		super(message);
	}
}
