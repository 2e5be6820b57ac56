package com.dratavo.editor.pdf_core

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.dratavo.editor.exceptions.EditorCoreIsNullException
import java.io.File

/**
 * Renders a PDF's pages with the platform's PdfRenderer, at the screen's width. PdfRenderer
 * allows one open page at a time, so rendering is serialised.
 */
class PdfCore(private val targetWidth: Int = Resources.getSystem().displayMetrics.widthPixels) {
    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    /** Throws EditorCoreIsNullException when the file is no PDF the renderer can open. */
    @Synchronized
    fun openRender(file: File) {
        closeRenderer()
        try {
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            descriptor = fd
            renderer = PdfRenderer(fd)
        } catch (e: Exception) {
            closeRenderer()
            throw EditorCoreIsNullException()
        }
    }

    val pageCount: Int
        @Synchronized get() = renderer?.pageCount ?: 0

    @Synchronized
    fun renderPage(index: Int): Bitmap {
        val pdf = renderer ?: throw EditorCoreIsNullException()
        pdf.openPage(index).use { page ->
            val width = targetWidth.coerceAtLeast(1)
            val height = (width.toLong() * page.height / page.width).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The renderer leaves the background transparent: pages are white paper.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            return bitmap
        }
    }

    @Synchronized
    fun closeRenderer() {
        renderer?.close()
        renderer = null
        descriptor?.close()
        descriptor = null
    }
}
