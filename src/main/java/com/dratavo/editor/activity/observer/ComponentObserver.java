package com.dratavo.editor.activity.observer;

/**
 * A part of the editor screen tells it is loaded.
 */
public interface ComponentObserver {
    void ready();
}
