/*
 * Translates font names between the app's names and the backend's names whenever Gson writes or
 * reads a String with this adapter. It uses the FontsUtils map, whose keys are backend names and
 * whose values are app names. A name not in the map passes through unchanged in both directions.
 */
package com.dratavo.editor.widget.widget.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dratavo.common_uses.utils.FontsUtils;

import java.lang.reflect.Type;

public class FontFamilySerializer implements JsonSerializer<String>, JsonDeserializer<String> {
    private final FontsUtils fontsUtils;

    public FontFamilySerializer() {
        fontsUtils = new FontsUtils();
    }
    @Override
    public JsonElement serialize(String androidFontName, Type typeOfSrc, JsonSerializationContext context) {
        // This is a reverse lookup for the key whose value is this app name; a null result is
        // treated as no entry.
        String backendFontName = fontsUtils.getFontsKeyByValue(androidFontName);
        backendFontName = backendFontName != null ? backendFontName : androidFontName;
        return new JsonPrimitive(backendFontName);
    }

    @Override
    public String deserialize(JsonElement backendJson, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A known backend key is swapped for its app name, then handed back to Gson's context to
        // produce the String.
        JsonElement androidFontName = fontsUtils.getFontsMap().containsKey(backendJson.getAsString()) ? new JsonPrimitive(
                fontsUtils.getFontsMap().get(backendJson.getAsString())
        ) : backendJson;
        return context.deserialize(androidFontName, typeOfT);
    }
}
