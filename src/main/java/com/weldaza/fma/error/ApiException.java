/*
 * Checked exception for a failed response that can carry a separate error code and error message
 * alongside the usual message and cause.
 */
package com.weldaza.fma.error;

/**
 * Exception that carries an error code and error message of a failed response.
 *
 */
public class ApiException extends Exception {

	public static final String lineSeparator = System.getProperty("line.separator");

	private String errorCode;

	private String errorMessage;

	public ApiException() {
		super();
	}

	public ApiException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ApiException(final String message) {
		super(message);
	}

	public ApiException(final String message, final Throwable cause,
			final String errorCode, final String errorMessage) {
		super(message, cause);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public ApiException(final String message, final String errorCode, final String errorMessage) {
		this(message, null, errorCode, errorMessage);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Falls back to errorMessage only when no message was passed, e.g. new ApiException(null,
	 * "E1", "Bad token").getMessage() returns "Bad token"; a non-null message is returned first.
	 */
	@Override
	public String getMessage() {
		final String superMessage = super.getMessage();

		if (superMessage == null && this.errorMessage != null) {
			return errorMessage;
		}

		return superMessage;
	}
}
