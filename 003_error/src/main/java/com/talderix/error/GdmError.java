/*
 * Turns a bundle key plus optional params into a thrown GdmException, optionally wrapping a cause.
 */
package com.talderix.error;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class GdmError {

    /**
     * Loaded once at class initialization with the default locale, and shared by both methods and
     * ErrorDefinition.
     */
    public static final ResourceBundle res = ResourceBundle.getBundle("com.talderix.error.i18n.ResError");

    public static void throwException(String key, Object... params) throws GdmException {
        // Without params the raw text is used, keeping apostrophes and braces literal; with
        // params, MessageFormat treats a lone apostrophe as quoting.
        if (params.length == 0) {
            throw new GdmException(res.getString(key));
        } else {
            throw new GdmException(MessageFormat.format(res.getString(key), params));
        }
    }

    public static void throwException(Throwable e, String key, Object... params) throws GdmException {
        if (params.length == 0) {
            throw new GdmException(res.getString(key), e);
        } else {
            throw new GdmException(MessageFormat.format(res.getString(key), params), e);
        }
    }
}
