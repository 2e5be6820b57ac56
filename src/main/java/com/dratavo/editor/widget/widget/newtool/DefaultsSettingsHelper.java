/*
 * Saves the per-tool default settings as JSON strings in one private SharedPreferences file and
 * puts them back into public static fields of the tool classes. The static map joins each settings
 * id to a tool class, a setting class and a field name. initDefaults walks that map, reads the
 * stored JSON by id, and sets the named static field by reflection. saveDefaults writes a single
 * container under its own id, so the ids that tools produce when saving must match these keys to
 * be read back.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratavo.common_uses.tools.DefaultsSetting;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DefaultsSettingsHelper {

    private static final String SETTINGS_DEFAULTS = "settingsDefaults";

    public static final Map<String, SettingsContainer> settingsContainerMap = new HashMap<>();

    // field names are looked up by reflection in initDefaults
    static {
        // Each field name must name a public static field on its tool class, because getField only
        // finds public members and set is called with a null target.
        settingsContainerMap.put("tools.text.*", new SettingsContainer(TextTool.class,
                TextToolSetting.class,
                "defaultContent"));
        settingsContainerMap.put(CheckmarkToolSetting.SETTINGS_ID_X, new SettingsContainer(CheckmarkTool.class,
                CheckmarkToolSetting.class,
                "defaultContentX"));
        settingsContainerMap.put(CheckmarkToolSetting.SETTINGS_ID_O, new SettingsContainer(CheckmarkTool.class,
                CheckmarkToolSetting.class,
                "defaultContentO"));
        settingsContainerMap.put(CheckmarkToolSetting.SETTINGS_ID_V, new SettingsContainer(CheckmarkTool.class,
                CheckmarkToolSetting.class,
                "defaultContentV"));
        settingsContainerMap.put("tools.curve.signature", new SettingsContainer(SignatureCurveTool.class,
                SignatureCurveToolSetting.class,
                "defaultContent"));
        settingsContainerMap.put("tools.erase.none", new SettingsContainer(HighlightTool.class,
                HighlightToolSetting.class,
                "defaultEraseContent"));
        settingsContainerMap.put("tools.highlight.none", new SettingsContainer(HighlightTool.class,
                HighlightToolSetting.class,
                "defaultHighlightContent"));
        settingsContainerMap.put("tools.blackout.none", new SettingsContainer(HighlightTool.class,
                HighlightToolSetting.class,
                "defaultBlackoutContent"));
        settingsContainerMap.put("tools.pen.none", new SettingsContainer(HighlightTool.class,
                PenToolSetting.class,
                "defaultPenContent"));
        settingsContainerMap.put("tools.arrow.none", new SettingsContainer(ArrowTool.class,
                ArrowToolSetting.class,
                "defaultContent"));
        settingsContainerMap.put("tools.line.none", new SettingsContainer(LineTool.class,
                LineToolSetting.class,
                "defaultContent"));
        settingsContainerMap.put("tools.textbox.none", new SettingsContainer(TextboxTool.class,
                TextboxToolSetting.class,
                "textBoxDefaultContent"));
        settingsContainerMap.put("tools.sticky.none", new SettingsContainer(StickyTool.class,
                StickyToolSetting.class,
                "stickyToolsDefaultContent"));
    }

    /**
     * apply() writes in the background and replaces any earlier value for the same id.
     */
    public static void saveDefaults(Context context, DefaultsSetting.DefaultsContainer defaultsContainer) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_DEFAULTS, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(defaultsContainer.getSettingsId(), defaultsContainer.getDefaults())
                .apply();
    }

    @SuppressWarnings("unchecked")
    public static void initDefaults(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_DEFAULTS, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        Gson gson = new Gson();
        for (Map.Entry<String, SettingsContainer> entry: settingsContainerMap.entrySet()) {
            String settingsId = entry.getKey();
            // A missing or empty string replaces the field with a new instance holding the class's
            // starting values, which resets that tool's defaults; for checkmarks that means black
            // at 15 by 15.
            String defaultsJson = preferences.getString(settingsId, null);
            SettingsContainer settingsContainer = entry.getValue();
            String settingsFieldName = settingsContainer.getSettingsFieldName();
            Class settingsClass = settingsContainer.getSettingsClass();
            Class toolClass = settingsContainer.getToolClass();
            try {
                Field field = toolClass.getField(settingsFieldName);
                field.setAccessible(true);
                if (!TextUtils.isEmpty(defaultsJson)) {
                    // Gson builds the setting from the stored string into the declared setting
                    // class.
                    DefaultsSetting defaults = (DefaultsSetting) gson.fromJson(defaultsJson, settingsClass);
                    field.set(null, defaults);
                } else {
                    // newInstance needs a public no-argument constructor on the setting class.
                    Object defaults = settingsClass.newInstance();
                    field.set(null, defaults);
                }
            } catch (NoSuchFieldException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
}
