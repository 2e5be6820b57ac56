/*
 * Snapshots a settings object as JSON tagged with a settings id. Subclasses add the fields, and
 * the container returned cannot be changed after it is built.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.GsonBuilder;

/**
 * Base of the tools' saved defaults; only @Expose fields are saved.
 */
public class DefaultsSetting {

    /**
     * Serializes the runtime subclass, so the subclass's exposed fields are included; each call
     * builds a fresh Gson.
     */
    public DefaultsContainer saveContent(String settingsId) {
        return new DefaultsContainer(settingsId,
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this));
    }

    public static class DefaultsContainer {
        private final String settingsId;
        private final String defaults;

        public DefaultsContainer(String settingsId, String defaults) {
            this.settingsId = settingsId;
            this.defaults = defaults;
        }

        public String getSettingsId() {
            return settingsId;
        }

        public String getDefaults() {
            return defaults;
        }
    }
}
