package com.dratavo.editor.model

import android.graphics.Bitmap
import com.dratavo.editor.widget.widget.sublayer.Sublayer

/**
 * A rendered page with its id (the server's page source) and its sublayers.
 */
data class PdfPage(
    val pageId: Int,
    val page: Bitmap?,
    val sublayers: MutableList<Sublayer>?,
    val document: PdfDocument
) {
    val id: Int
        get() = pageId

    private val size get() = document.socketStorage.pages?.firstOrNull { it.source == pageId }

    /** The page's size in PDF points as the server gives it (0 when it does not). */
    val width: Int
        get() = size?.width?.toInt() ?: 0

    val height: Int
        get() = size?.height?.toInt() ?: 0
}
