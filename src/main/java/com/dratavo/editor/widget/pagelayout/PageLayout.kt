/*
 * Stacks a page preview under its editing overlay, both centred inside margin padding. It hands
 * multi-finger touches to a lazily made zoom engine. As the engine's callback, it scales and moves
 * this whole layout, so preview and overlay zoom together. It also toggles its enabled state and
 * passes scroll locks and page turns to the document host. setPage supplies the page and host, and
 * the host calls are skipped until setPage has run.
 */
package com.dratavo.editor.widget.pagelayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dratavo.editor.activity.DocumentActivityHost
import com.dratavo.editor.model.PdfPage
import com.dratavo.editor.widget.overlaylayout.OverlayView
import com.dratavo.editor.widget.overlaylayout.PreviewPageView
import com.dratavo.editor2.R

class PageLayout : FrameLayout, ZoomEngine.ZoomLayoutCallback {

    /**
     * Added before the overlay, so it draws underneath it. Both views share one centred
     * WRAP_CONTENT params object.
     */
    private val preview: PreviewPageView = PreviewPageView(context)
    private val overlay: OverlayView = OverlayView(context)
    /**
     * Null until setPage; the scroll and page callbacks do nothing while it is null.
     */
    private var documentActivityHost: DocumentActivityHost? = null

    /**
     * Built on first use: either attachment to a window or the first touch that reaches
     * onTouchEvent.
     */
    private val zoomEngine: ZoomEngine by lazy {
        createZoomEngine(this)
    }

    constructor(context: Context) : super(context) {
        val margin = resources.getDimensionPixelSize(R.dimen.page_margin)
        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        preview.layoutParams = lp
        overlay.layoutParams = lp
        addView(preview)
        addView(overlay)
        // The same margin on all four sides keeps the centred children inset from the edges.
        setPadding(margin, margin, margin, margin)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        // Same setup as the single-context constructor.
        val margin = resources.getDimensionPixelSize(R.dimen.page_margin)
        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        preview.layoutParams = lp
        overlay.layoutParams = lp
        addView(preview)
        addView(overlay)
        setPadding(margin, margin, margin, margin)
    }

    fun getOverlayView(): OverlayView {
        return overlay
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        zoomEngine.setCurrentZoom()
    }

    fun setPage(page: PdfPage, documentActivityHost: DocumentActivityHost) {
        overlay.apply {
            setDocumentHost(documentActivityHost)
            // The overlay is built from the page before the preview receives the page bitmap.
            buildOverlay(page)
        }
        preview.setImageBitmap(page.page)
        this.documentActivityHost = documentActivityHost
    }

    /** A second finger makes a pinch: the page's zoom takes the gesture from the overlay. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning true makes the children receive ACTION_CANCEL. The rest of the gesture then
        // comes to onTouchEvent.
        return event.pointerCount > 1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Also reached for single-finger events that no child consumed.
        return zoomEngine.onTouchEvent(event)
    }

    override fun onZoom(scaleX: Float, scaleY: Float) {
        // Scaling the layout about its pivot enlarges the preview and overlay as one unit.
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    override fun onMove(pivotX: Float, pivotY: Float) {
        this.pivotX = pivotX
        this.pivotY = pivotY
    }

    override fun onMoveX(pivotX: Float) {
        this.pivotX = pivotX
    }

    override fun onMoveY(pivotY: Float) {
        this.pivotY = pivotY
    }

    override fun enableZoomView() {
        isEnabled = true
    }

    override fun disableZoomView() {
        isEnabled = false
    }

    override fun hasScale(): Boolean {
        // True only when both axes differ from 1; for example, scaleX 1.5 with scaleY 1 gives
        // false.
        return scaleX != 1f && scaleY != 1f
    }

    override fun getOverlayLayout(): OverlayView {
        return overlay
    }

    override fun disableScroll() {
        // The overlay is told a gesture has begun before the host stops scrolling. enableScroll
        // ends both in the same order.
        overlay.onStart()
        documentActivityHost?.disableScroll()
    }

    override fun enableScroll() {
        overlay.onEnd()
        documentActivityHost?.enableScroll()
    }

    override fun nextPage() {
        documentActivityHost?.nextPage()
    }

    override fun previousPage() {
        documentActivityHost?.previousPage()
    }

    interface OnSingleTapListener {
        fun onTap(ev: MotionEvent)
    }

    interface PageScrollListener {
        fun onStart()

        fun onEnd()
    }
}
