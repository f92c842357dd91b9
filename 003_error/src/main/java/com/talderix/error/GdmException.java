/*
 * Unchecked exception carrying resolved error text; extending RuntimeException lets GdmError throw
 * it without callers having to catch it.
 */
package com.talderix.error;

public class GdmException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GdmException() {
        super();
    }

    public GdmException(final String message) {
        super(message);
    }

    public GdmException(final Throwable cause) {
        super(cause);
    }

    public GdmException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
