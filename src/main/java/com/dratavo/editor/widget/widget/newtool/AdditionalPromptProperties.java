package com.dratavo.editor.widget.widget.newtool;

public class AdditionalPromptProperties {
}
