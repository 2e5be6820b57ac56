// minimal, owner: core
package com.dratavo.editor.model

import android.graphics.Bitmap
import com.dratavo.editor.widget.widget.sublayer.Sublayer

/** A page of the document: its id (the page entry's source), its rendering, its layers. */
class PdfPage(val id: Int, val page: Bitmap?, val subLayers: List<Sublayer>?, val document: PdfDocument)
