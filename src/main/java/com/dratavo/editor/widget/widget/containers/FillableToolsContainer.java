/*
 * Holds the result of gathering fillable tools: the tool list, a map from radio group keys to
 * Boolean flags, and counts of empty required and non-required fields. All of it is fixed at
 * construction and read through getters.
 */
package com.dratavo.editor.widget.widget.containers;

import com.dratavo.editor.widget.widget.newtool.Tool;

import java.util.List;
import java.util.Map;

/**
 * Helper Collect all fillable tools information.
 */

public class FillableToolsContainer {

    private List<Tool> tools;
    private Map<String, Boolean> radioGroup;
    private int requiredFieldEmptyCount;
    private int notRequiredFieldEmptyCount;

    /**
     * Keeps the given list and map references rather than copies, so later changes made by the
     * caller show through the getters.
     */
    public FillableToolsContainer(
            List<Tool> tools,
            Map<String, Boolean> radioGroup,
            int requiredFieldEmptyCount,
            int notRequiredFieldEmptyCount) {
        this.tools = tools;
        this.radioGroup = radioGroup;
        this.requiredFieldEmptyCount = requiredFieldEmptyCount;
        this.notRequiredFieldEmptyCount = notRequiredFieldEmptyCount;
    }

    public List<Tool> getTools() {
        return tools;
    }

    /**
     * Adds both empty counts, giving the total of unfilled fields whether required or not; the int
     * sum is boxed into an Integer.
     */
    public Integer getNotFilledCounter() {
        return requiredFieldEmptyCount + notRequiredFieldEmptyCount;
    }

    public Map<String, Boolean> getRadioGroup() {
        return radioGroup;
    }

    public int getRequiredFieldEmptyCount() {
        return requiredFieldEmptyCount;
    }

    public int getNotRequiredFieldEmptyCount() {
        return notRequiredFieldEmptyCount;
    }

}
