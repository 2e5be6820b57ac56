/*
 * Writes the session's starter values as one JSON string under a single preferences key and reads
 * them back into a SettingsContainer. Each save replaces the previous one, so only the last
 * session is kept. saveSettings stores the socket settings as their toString() text and
 * getSettings rebuilds them with WSSettings.parseWSSetting, so those two formats must stay in
 * step.
 */
package com.dratavo.editor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratavo.mydocs.data.WsStarterContainer;
import com.dratavo.network.WSSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the settings of the last socket session in preferences, so a reconnect (and the gallery)
 * can open the socket again without the REST call.
 */
public class WsSettingsManager {
    private static final String PREFS = "ws_settings";
    private static final String KEY = "settings";

    /**
     * A null project, user, token or system id removes that key from the JSON rather than storing
     * it, and getSettings then reads it back as null through optString's fallback.
     */
    public static void saveSettings(Context context, SettingsContainer settings) {
        JSONObject json = new JSONObject();
        try {
            json.put("wsSettings", settings.getWsSettings().toString());
            json.put("projectId", settings.getProjectId());
            json.put("userId", settings.getUserId());
            json.put("token", settings.getToken());
            json.put("systemId", settings.getSystemId());
            json.put("requestCode", settings.getRequestCode());
        } catch (JSONException e) {
            // A failing put is raised as an error instead of being saved half-built.
            throw new IllegalStateException(e);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getSettings right after this call already sees the new value.
        prefs(context).edit().putString(KEY, json.toString()).apply();
    }

    public static SettingsContainer getSettings(Context context) {
        // Null here means nothing was ever saved.
        String stored = prefs(context).getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // Only wsSettings is required: if it is missing, getString throws and the whole result
            // is null. The other keys are optional, and requestCode falls back to 0.
            return SettingsContainer.fromWsSettings(WSSettings.parseWSSetting(json.getString("wsSettings")),
                    json.optString("projectId", null), json.optString("userId", null),
                    json.optString("token", null), json.optString("systemId", null),
                    json.optInt("requestCode"));
        } catch (JSONException e) {
            // Stored text that is not valid JSON gives the same null as having no settings.
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class SettingsContainer extends WsStarterContainer {
        public SettingsContainer(WSSettings wsSettings, String projectId, String userId,
                                 String token, String systemId, int requestCode) {
            super(wsSettings, projectId, userId, token, systemId, requestCode);
        }

        public static SettingsContainer fromWsSettings(WSSettings wsSettings, String projectId, String userId,
                                                       String token, String systemId, int requestCode) {
            return new SettingsContainer(wsSettings, projectId, userId, token, systemId, requestCode);
        }
    }
}
