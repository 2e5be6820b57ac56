/*
 * Shows a page bitmap and measures itself to the largest box with that bitmap's aspect ratio that
 * fits inside the given measure specs. setImageBitmap stores the bitmap so onMeasure can read its
 * dimensions.
 */
package com.dratavo.editor.widget.overlaylayout

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PreviewPageView : AppCompatImageView {
    /**
     * Set only by setImageBitmap. While null, measuring uses the image view's own rules.
     */
    private var page: Bitmap? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet,
        0
    )

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        page = bm!!
    }

    // Fits the page bitmap into the available space, keeping its aspect ratio.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (page == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Only the spec sizes are read here; their modes are not checked.
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val aspectRatio = page!!.width.toFloat() / page!!.height
        if (page!!.width > page!!.height) {
            // Landscape example: a 200x100 bitmap in a 400x300 spec has aspect 2.0. The height
            // 400/2=200 fits, so the result is 400x200.
            val currentHeight = (width / aspectRatio).toInt()
            if (currentHeight > height) {
                width = (height * aspectRatio).toInt()
            } else {
                height = currentHeight
            }
        } else {
            // Portrait or square example: a 100x200 bitmap in a 400x300 spec has aspect 0.5. The
            // width 300*0.5=150 fits, so the result is 150x300.
            val currentWidth = (height * aspectRatio).toInt()
            if (currentWidth > width) {
                height = (width / aspectRatio).toInt()
            } else {
                width = currentWidth
            }
        }
        setMeasuredDimension(width, height)
    }
}
