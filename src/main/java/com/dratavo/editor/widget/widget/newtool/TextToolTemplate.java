/*
 * Describes a text field's template for Gson: style, geometry, limits, alignment, dropdown options
 * and formula data that TextTool copies into content or reads to lay out fillable views. Named
 * view modes choose fixed, growing or capped sizing.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.dratavo.common_uses.tools.Template;

public class TextToolTemplate extends Template {

    public static final String DEFAULT_PROMPT = "Please enter text";

    @Expose
    public String toolId;
    @Expose
    public String fontFamily;
    @Expose
    public String fontColor;
    @Expose
    public float fontSize;
    @Expose
    public boolean bold;
    @Expose
    public boolean italic;
    @Expose
    public boolean underline;
    @Expose
    public int maxChars;
    @Expose
    public String formulaFormat;
    @Expose
    public String formula;
    @Expose
    public DropDownList[] list;
    @Expose
    public boolean allowed;
    @Expose
    public String arrangement;
    @Expose
    public String pattern;
    /**
     * TextTool recognizes "right" and "center"; any other value keeps left alignment.
     */
    @Expose
    public String align; // Inner align from LayoutParams for fillable views
    /**
     * TextTool recognizes "bottom" and "middle"; any other value keeps top alignment.
     */
    @Expose
    public String valign;
    @Expose
    public String format;
    /**
     * Compared against the ViewMode values; null gives a fixed-size view.
     */
    @Expose
    public String viewMode;
    /**
     * 1 makes the view single line, positive values cap the line count, and 0 leaves it unlimited.
     */
    @Expose
    public int maxLines;
    /**
     * Line height relative to the font's line spacing.
     */
    @Expose
    public float lineHeight = 1.21f;
    @Expose
    public String placeholder;
    @Expose
    public String min;
    @Expose
    public String max;
    @Expose
    public boolean allowCustomText;
    @Expose
    public String prompt;
    @Expose
    public String letterCase;

    public enum ViewMode {
        STRETCH("stretch"),
        WARNING("warning"),
        COMBO("combo"),
        CLASSIC("classic");

        public final String value;

        ViewMode(String windowMode){
            value = windowMode;
        }
    }

    enum LetterCase {
        SENTENCE("sentence"),
        UPPER("upper"),
        LOWER("lower"),;

        public final String value;
        LetterCase(String letterCase){
            value = letterCase;
        }

    }

    /**
     * An inner, non-static class, so each instance belongs to a template instance.
     */
    public class DropDownList {
        @Expose
        public String label;
    }

    private AdditionalPromptProperties additionalPromptProperties;

    public AdditionalPromptProperties getAdditionalPromptProperties() {
        return additionalPromptProperties;
    }

    public void setAdditionalPromptProperties(AdditionalPromptProperties additionalPromptProperties) {
        this.additionalPromptProperties = additionalPromptProperties;
    }

    /**
     * True when a formula string is present, independent of the tool's "formula" subtype.
     */
    public boolean onFormulaSubtype() {
        if(TextUtils.isEmpty(formula)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A template counts as locked exactly when it has a formula.
     */
    public boolean isLocked() {
        if(onFormulaSubtype()) {
            return true;
        } else {
            return false;
        }
    }

}
