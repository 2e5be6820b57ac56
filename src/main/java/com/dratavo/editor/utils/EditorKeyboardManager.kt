/*
 * Shifts an overlay's parent layout upward when the soft keyboard covers the text tool held in
 * anchorView, and puts it back when the keyboard closes. registerForKeyboardEvent must run first:
 * it stores the overlay, its parent and the window decor view, then installs a global-layout
 * listener. On each layout pass the listener measures the keyboard from the visible window frame,
 * tracks open/close changes in wasOpened, and calls moveUp when the text's bottom lies below the
 * keyboard top. While the keyboard stays open, checkKeyboardOverlap corrects the shift as zoom
 * changes the text height, and an optional KeyboardHeightProvider is told of each open and close.
 */
package com.dratavo.editor.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dratavo.common_uses.Utils
import com.dratavo.common_uses.utils.KeyboardUtils
import com.dratavo.editor.widget.overlaylayout.OverlayView
import com.dratavo.editor.widget.pagelayout.PageLayout
import com.dratavo.editor.widget.pagelayout.ZoomHolder
import com.dratavo.editor.widget.widget.newtool.AbstractTextTool
import com.dratavo.editor2.R
import kotlin.math.abs
import kotlin.math.roundToInt

class EditorKeyboardManager {
    private lateinit var rootView: ViewGroup
    /**
     * The tag of this view must be an AbstractTextTool, because isViewUnderKeyboard, moveUp and
     * checkKeyboardOverlap cast it without checking.
     */
    lateinit var anchorView: View
    private var activityView: View? = null
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private lateinit var overlay: OverlayView

    /**
     * Reused by getWindowVisibleDisplayFrame on every layout pass instead of allocating a new Rect
     * each time.
     */
    private val visibleFrame = Rect()

    //height of the keyboard
    private var keyBoardHeight: Int = 0
    // check if keyboard was opened
    private var wasOpened: Boolean = false

    private var isMovedUp = false
    private var disabled = false

    //height of the text view under keyboard
    private var heightOfText = 0

    /**
     * Screen position written by isViewUnderKeyboard; moveUp and checkKeyboardOverlap read the Y
     * from that last call rather than measuring again.
     */
    private val viewLocation = IntArray(2)

    lateinit var keyboardHeightProvider: KeyboardHeightProvider

    fun registerForKeyboardEvent(view: OverlayView) {
        disabled = false
        overlay = view
        rootView = view.parent as ViewGroup
        activityView = getActivity()?.window?.decorView
        // Runs on every layout of the decor view; after unregisterForKeyboardEvent sets disabled,
        // it does nothing.
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!disabled) {
                if (isKeyboardOpen() && isViewUnderKeyboard()) {
                    moveUp()
                }
            }
        }
        activityView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    fun unregisterForKeyboardEvent() {
        disabled = true
        keyboardListener?.let {
            overlay.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }

    private fun isKeyboardOpen(): Boolean {
        val av = activityView ?: return false
        av.getWindowVisibleDisplayFrame(visibleFrame)

        // The keyboard height is whatever the visible frame leaves uncovered at the bottom of the
        // root view; it counts as open only above 15% of the root height, so on a 2000 px root an
        // inset of 300 px reads as closed and 301 px as open.
        keyBoardHeight = av.rootView.height - visibleFrame.bottom
        val keyboardVisible = keyBoardHeight > av.rootView.height * 0.15
        KeyboardUtils.isKeyboardVisible = keyboardVisible
        // No change since the last pass: while open, only the overlap is checked again, because
        // zoom may have resized the text.
        if (keyboardVisible == wasOpened) {
            return if (keyboardVisible) {
                checkKeyboardOverlap()
                true
            } else {
                false
            }
        }
        // On a change, closing resets the shift and opening notifies the provider, but only if one
        // was set.
        wasOpened = keyboardVisible
        if (!keyboardVisible) {
            setToDefault()
        } else if (this::keyboardHeightProvider.isInitialized) {
            onOpen()
        }
        return keyboardVisible
    }

    fun onOpen() {
        rootView.postDelayed({
            // The provider gets the keyboard height minus the navigation bar, posted 150 ms later.
            keyboardHeightProvider.onOpen(keyBoardHeight - Utils.getNavigationBarHeight(rootView.context))
        }, 150)
    }

    fun onClose() {
        keyboardHeightProvider.onClose()
    }

    private fun isViewUnderKeyboard(): Boolean {
        if (!this::anchorView.isInitialized) {
            return false
        }
        anchorView.getLocationOnScreen(viewLocation)

        var bottomTextViewHeight = 0
        activityView?.findViewById<View>(R.id.bottom_ab_tv)?.let {
            bottomTextViewHeight = it.height
        }

        val rootHeight = activityView!!.rootView.height

        // Bottom of the text on screen, compared with the keyboard top less the status bar and the
        // bottom text view's height.
        val viewLocY = viewLocation[1] + anchorView.paddingTop + (anchorView.tag as AbstractTextTool).heightOfMultiLineText
        return viewLocY > (rootHeight - keyBoardHeight - Utils.getNavigationBarHeight(rootView.context)) -
                Utils.getStatusBarHeight(rootView.context) - bottomTextViewHeight
    }

    private fun getActivity(): Activity? {
        var context: Context = overlay.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun moveUp() {
        val rootHeight = activityView!!.rootView.height
        val abstractTextTool = anchorView.tag as AbstractTextTool
        heightOfText = (abstractTextTool.heightOfMultiLineText * ZoomHolder.getInstance().currentZoom).roundToInt()

        // By default the layout moves by the whole keyboard height; when the text ends inside the
        // overlay, it moves only by the gap between the keyboard top and the text's bottom.
        var move = keyBoardHeight
        if (abstractTextTool.y + (heightOfText) + anchorView.paddingTop < overlay.getCorrectHeight()) {
            move = abs(
                rootHeight - keyBoardHeight - Utils.getNavigationBarHeight(rootView.context) - (
                        viewLocation[1] + heightOfText + anchorView.paddingTop
                        ))
        }

        // Extra margin, larger when the fillable field shows a text prompt
        move += if (abstractTextTool.isFillable && abstractTextTool.hasTextPrompt()) 400 else 50

        // Bring up the layout so it will be right above the keyboard.
        rootView.translationY -= move.toFloat()
        isMovedUp = true
    }

    private fun checkKeyboardOverlap() {
        if (!this::anchorView.isInitialized) {
            return
        }
        val abstractTextTool = anchorView.tag as AbstractTextTool
        val scaledTextHeight = (abstractTextTool.heightOfMultiLineText * ZoomHolder.getInstance().currentZoom).roundToInt()
        // The height saved last time minus the current one: if text grows from 100 to 130 px, diff
        // is -30 and the layout rises 30 px more.
        val diff = heightOfText - scaledTextHeight

        val correct = overlay.getCorrectHeight()
        val isTextTopVisible =
            correct <= (abstractTextTool.y + abstractTextTool.view.paddingTop + scaledTextHeight).roundToInt()

        val rootHeight = activityView!!.rootView.height
        val isTextBottomVisible =
            ((rootHeight - keyBoardHeight - Utils.getNavigationBarHeight(rootView.context)) <
                    (viewLocation[1] + abstractTextTool.view.paddingTop + scaledTextHeight))

        if (diff != 0 && !isTextTopVisible && isTextBottomVisible) {
            rootView.translationY += diff.toFloat()
        }
        heightOfText = scaledTextHeight
    }

    private fun setToDefault() {
        val layout = overlay.parent as PageLayout
        // Before clearing the shift, the page layout's pivot is moved by the shift in unzoomed
        // units, so a translation of -200 at zoom 2 adds 100.
        layout.onMoveY(layout.pivotY + abs(rootView.translationY / ZoomHolder.getInstance().currentZoom))
        rootView.translationY = 0F
        rootView.requestLayout()
        isMovedUp = false
        if (this::keyboardHeightProvider.isInitialized) {
            keyboardHeightProvider.onClose()
        }
    }

    interface KeyboardHeightProvider {
        fun onOpen(height: Int)
        fun onClose()
    }
}
