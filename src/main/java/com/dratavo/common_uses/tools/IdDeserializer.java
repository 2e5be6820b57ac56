/*
 * A Gson deserializer that turns any JSON id value into a Java string, or into null for a JSON
 * null.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Field ids come as numbers or strings; both are kept as a string ("12", not "12.0").
 */
public class IdDeserializer implements JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            // BigDecimal keeps the number's text from gaining a double's ".0". For example, 12.0
            // strips to 12 and toPlainString gives "12", and 1E+2 gives "100" rather than
            // scientific notation.
            return json.getAsJsonPrimitive().getAsBigDecimal().stripTrailingZeros().toPlainString();
        }
        // A string loses its quotes, a boolean gives "true" or "false", and an object or array is
        // kept as its JSON text.
        return json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }
}
