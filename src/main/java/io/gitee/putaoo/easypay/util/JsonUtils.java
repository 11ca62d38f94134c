/*
 * Serialises objects to JSON strings with one shared ObjectMapper in default configuration.
 */
package io.gitee.putaoo.easypay.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    /**
     * Shared by all calls; an ObjectMapper that is not reconfigured can serialise from several
     * threads at once.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // Rethrows the checked Jackson failure unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }
}
