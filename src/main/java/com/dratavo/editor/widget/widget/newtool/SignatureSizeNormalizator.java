/*
 * Single callback that asks a signature to normalize its own size.
 */
package com.dratavo.editor.widget.widget.newtool;

public interface SignatureSizeNormalizator {
    void normalizeSize();
}
