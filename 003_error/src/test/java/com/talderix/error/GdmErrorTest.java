/*
 * Checks that GdmError throws a GdmException carrying its resource-bundle text, with parameters
 * filled in, and that every error key constant resolves to non-empty text.
 */
package com.talderix.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class GdmErrorTest {

    @Test
    public void throwsTheBundleMessageWithAndWithoutParams() {
        try {
            GdmError.throwException(ErrorDefinition.CONNECTION_CLOSED);
            fail();
        } catch (GdmException e) {
            assertEquals("connection closed", e.getMessage());
        }
        try {
            GdmError.throwException(ErrorDefinition.GRAPH_IS_NOT_EXIST, "g1");
            fail();
        } catch (GdmException e) {
            assertEquals("graph g1 does not exist", e.getMessage());
        }
    }

    @Test
    public void everyDefinitionResolves() throws Exception {
        assertEquals("vertex", ErrorDefinition.VERTEX);
        assertEquals("edge", ErrorDefinition.EDGE);
        // Only static constants whose value starts with error. count as message keys; VERTEX and
        // EDGE hold plain words.
        for (Field field : ErrorDefinition.class.getFields()) {
            String key = (String) field.get(null);
            if (Modifier.isStatic(field.getModifiers()) && key.startsWith("error.")) {
                assertFalse(key, GdmError.res.getString(key).isEmpty());
            }
        }
    }
}
