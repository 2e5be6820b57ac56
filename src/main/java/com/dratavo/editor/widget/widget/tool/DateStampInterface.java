/*
 * Operations a signature with an optional date stamp provides to show, remove and set that date.
 */
package com.dratavo.editor.widget.widget.tool;

public interface DateStampInterface {
    void switchDateStamp();

    void removeDateStamp(boolean removeFromContainer);

    String getDate();

    void setDate(String date);

    boolean isDate();
}
