/*
 * Unchecked exception for driver failures; GdmConnectionManager wraps any failure to load or
 * create its implementation in one.
 */
package com.talderix.driver;

/**
 * GDM Exception
 */
public class GdmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GdmException() {
		super();
	}

	public GdmException(String message) {
		super(message);
	}

	public GdmException(Throwable cause) {
		super(cause);
	}

	public GdmException(String message, Throwable cause) {
		super(message, cause);
	}
}
