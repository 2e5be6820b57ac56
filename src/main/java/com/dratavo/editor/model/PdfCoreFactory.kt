package com.dratavo.editor.model

import android.graphics.Bitmap
import com.dratavo.editor.pdf_core.PdfCore
import com.dratavo.editor.pdf_core.cache.PdfMemoryCache

fun createPdfCore(): PdfCore = PdfCore()

/** An eighth of the heap for rendered pages. */
fun createPdfMemoryCache(): PdfMemoryCache<Bitmap, Int> =
    PdfMemoryCache((Runtime.getRuntime().maxMemory() / 8).toInt()) { it.byteCount }
