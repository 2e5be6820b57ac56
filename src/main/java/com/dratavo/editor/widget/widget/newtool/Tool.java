// minimal, owner: tools
package com.dratavo.editor.widget.widget.newtool;

public abstract class Tool {
    public abstract int getPageId();

    public abstract boolean isFillable();

    public abstract boolean isReadOnly();

    public abstract boolean isConditionRight();
}
