/*
 * Implements a radio button built on a checkmark tool. Its group members are kept in a map keyed
 * by radio value, which `setRadioGroupItems` must supply before `getCondition` or `getCompanions`
 * run. `clearTool` unchecks every member and this button. `getCondition` reports the checked state
 * behind a requested value.
 */
package com.dratavo.editor.widget.widget.newtool;

import com.dratavo.common_uses.tools.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadiogroupTool extends CheckmarkTool{
    public static final String TYPE = "radio";
    /**
     * Maps each member's radio value to its tool.
     */
    private Map<String, Tool> radioGroupItems;

    public RadiogroupTool(CheckmarkToolProperties properties) {
        super(properties);
        properties.type = TYPE;
    }

    public String getRadioValue() {
        return getProperties().template.radioValue;
    }

    public void setRadioGroupItems(Map<String, Tool> radioGroupItems) {
        this.radioGroupItems = radioGroupItems;
    }

    public Map<String, Tool> getRadioGroupItems() {
        return this.radioGroupItems;
    }

    @Override
    public void clearTool() {
        if (this.radioGroupItems != null) {
            for (Map.Entry<String, Tool> entry : this.radioGroupItems.entrySet()) {
                Tool value = entry.getValue();
                value.isFilled = true;
                if (!value.hasContent()) {
                    ((CheckmarkTool) value).createDefaultContent();
                }
                CheckmarkTool tool = (CheckmarkTool) value;
                if (tool.isChecked()) {
                    tool.setChecked(false);
                }
            }
        }
        if (this.isChecked()) {
            this.setChecked(false);
        }
    }

    @Override
    public boolean getCondition(String radioValue) {
        Tool result = this.radioGroupItems.get(radioValue);
        boolean isValueExist = ((result != null) || this.getRadioValue().equals(radioValue));
        if(!isValueExist){
            // Unknown value: true if any item of the group is checked
            for (Map.Entry<String, Tool> entry : this.radioGroupItems.entrySet()) {
                // Members are cast to `RadiogroupTool` here, so on this path every map entry must
                // be one.
                if(((RadiogroupTool) entry.getValue()).isChecked()){
                    return true;
                }
            }
            // With no member checked, the result falls back to this button's own state.
            return this.isChecked();
        }else if (result == null) {
            return this.isChecked();
        }
        return ((RadiogroupTool) result).isChecked();
    }

    @Override
    public void copyContent(Properties dstProps) {
    }

    @Override
    public List<Tool> getCompanions() {
        List<Tool> result = new ArrayList<>();
        for (Map.Entry<String, Tool> entry : this.radioGroupItems.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }
}
