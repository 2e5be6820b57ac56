package com.dratavo.common_uses.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Font family names of the service mapped to the names the editor's text tools use.
 */
public class FontsUtils {
    private final Map<String, String> fontsMap = new LinkedHashMap<>();

    public FontsUtils() {
        fontsMap.put("arial", "Arial");
        fontsMap.put("times", "Times New Roman");
        fontsMap.put("courier", "Courier New");
        fontsMap.put("tahoma", "Tahoma");
        fontsMap.put("comic", "Comic Sans MS");
    }

    /** service name -> Android name */
    public Map<String, String> getFontsMap() {
        return fontsMap;
    }

    /** The service name of an Android name, or null when it has none. */
    public String getFontsKeyByValue(String androidName) {
        for (Map.Entry<String, String> entry : fontsMap.entrySet()) {
            if (entry.getValue().equals(androidName)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
