/*
 * Immutable holder that ties a tool class to its settings class and to the name of the field that
 * holds those settings.
 */
package com.dratavo.editor.widget.widget.newtool;

public class SettingsContainer {
    private final Class toolClass;
    private final Class settingsClass;
    private final String settingsFieldName;

    public SettingsContainer(Class toolClass, Class settingsClass, String settingsFieldName) {
        this.toolClass = toolClass;
        this.settingsClass = settingsClass;
        this.settingsFieldName = settingsFieldName;
    }

    public Class getToolClass() {
        return toolClass;
    }

    public Class getSettingsClass() {
        return settingsClass;
    }

    public String getSettingsFieldName() {
        return settingsFieldName;
    }
}
