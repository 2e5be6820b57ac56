/*
 * A text tool whose view is editable only when the template allows custom text. Its condition
 * check accepts any non-empty text for "true", and otherwise an exact text match.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.text.TextUtils;

public class TextDropdownTool extends TextTool {

    public TextDropdownTool(TextToolProperties p) {
        super(p);
    }

    @Override
    public TextToolView getView(Context context) {
        TextToolView view = super.getView(context);
        // This reads properties.template, so the template must be set before the view is
        // requested.
        view.setEditable(properties.template.allowCustomText);
        return view;
    }

    public void setEditable(Context context, boolean editable) {
        TextToolView view = getView(context);
        view.setEditable(editable);
    }

    @Override
    public boolean getCondition(String condition) {
        // parseBoolean is true only for "true" in any letter case. If the text is empty in that
        // case, the check falls through to equals and compares the condition string with the text.
        if (Boolean.parseBoolean(condition) && !TextUtils.isEmpty(getText())) {
            return true;
        }
        return condition.equals(getText());
    }

    @Override
    public boolean isViewNeedToBeConfiguredOnStart() {
        return true;
    }
}
