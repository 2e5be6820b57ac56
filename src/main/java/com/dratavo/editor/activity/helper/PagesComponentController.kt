package com.dratavo.editor.activity.helper

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dratavo.common_uses.Utils
import com.dratavo.common_uses.utils.KeyboardUtils
import com.dratavo.editor.PDFDrawerLayout
import com.dratavo.editor.activity.DocumentActivityHost
import com.dratavo.editor.activity.EditorActivityV2.ComponentObserverImpl
import com.dratavo.editor.activity.container.PagesComponentContainer
import com.dratavo.editor.editor_signature.GalleryUtils
import com.dratavo.editor.fragment.DropdownDialog
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.pages_list.PagesAdapterPagination
import com.dratavo.editor.pages_list.PagesAdapterPagination.PageViewHolder
import com.dratavo.editor.pages_list.PagesListBuilder
import com.dratavo.editor.pages_list.ProjectProvider
import com.dratavo.editor.pages_preview.PagesPreviewAdapterPagination
import com.dratavo.editor.pages_preview.PagesPreviewAdapterPagination.PageSelectListener
import com.dratavo.editor.pages_preview.PagesPreviewListBuilder
import com.dratavo.editor.todo.TodoDialogWrapper
import com.dratavo.editor.toolbar.ToolbarItemsAdapter
import com.dratavo.editor.utils.EditorDialogFactory
import com.dratavo.editor.utils.catchGalleryResult
import com.dratavo.editor.utils.catchGalleryResultInDocument
import com.dratavo.editor.utils.getMainThreadExecutor
import com.dratavo.editor.utils.getSingleThreadExecutor
import com.dratavo.editor.utils.dialogs.TextSettingsDialogFragment.TextStyle
import com.dratavo.editor.widget.overlaylayout.OverlayView
import com.dratavo.editor.widget.widget.newtool.TextTool
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor.widget.widget.tool.TextProperties
import com.dratavo.editor2.R
import java.util.Calendar

class PagesComponentController(private val activity: AppCompatActivity) : PageSelectListener {

    /**
     * Tool waiting to be focused once the page switch started by goToTool lands; it is set
     * together with isToolFromAnotherPage and cleared by the delayed runnable in
     * pageScrollCallback.
     */
    var toolToFocus: Tool? = null
    var isToolFromAnotherPage = false

    /**
     * Set true in onActivityResult when a gallery result is written into the document while no
     * overlay is visible; while true, setState returns without restoring anything.
     */
    var isGalleryOpened = false

    /**
     * Adapter position of the shown page, not a page id; goToTool converts it with
     * document.getPageId. Both pageScrollCallback and preview selection write it.
     */
    var currentPageIndex = 0

    private val mDrawerLayout: PDFDrawerLayout = activity.findViewById(R.id.drawer_layout)
    private val pagesPreviewList: RecyclerView = activity.findViewById(R.id.left_drawer)
    private val viewPager2: ViewPager2 = activity.findViewById(R.id.list)

    private var pageCounterToast: Toast? = null

    /**
     * Read from the document on the first page selection and kept afterwards; it touches document,
     * so it must not be read before build.
     */
    private val pagesCount: Int by lazy { document.getPagesCount() }

    private val pageScrollCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The indicator shows on a real page change, or when no toast is held; so the first
            // callback at position 0 still shows it, and so does reselecting a page after
            // hideToast has nulled the toast.
            if (currentPageIndex != position || pageCounterToast == null) {
                // Positions are zero-based, so position 2 in a 10-page document passes 3 and 10 to
                // the string.
                val message = activity.resources.getString(R.string.page_indicator, position + 1, pagesCount)
                addPageChangedToast(message)
            }

            // Reselecting the same page stops here, which leaves currentPageIndex and any pending
            // deferred focus untouched.
            if (currentPageIndex == position) return

            currentPageIndex = position
            viewPager2.clearFocus()
            if (isToolFromAnotherPage) {
                // Focus is deferred 500 ms, and currentOverlayView is resolved when it runs,
                // against the new currentPageIndex. If no overlay exists by then, the tool is not
                // focused, but both flags are still reset. A second page change within the delay
                // posts a second runnable, which finds toolToFocus already cleared.
                Handler().postDelayed({
                    isToolFromAnotherPage = false
                    toolToFocus?.let { currentOverlayView?.focusTool(it) }
                    toolToFocus = null
                }, 500)

            }
        }
    }

    private lateinit var projectProvider: ProjectProvider
    private lateinit var adapter: PagesAdapterPagination

    private lateinit var componentObserverImpl: ComponentObserverImpl
    private val document get() = projectProvider.document
    /**
     * ViewPager2 keeps its pages in an internal RecyclerView at child 0. The holder is looked up
     * by layout position and is null while that page is not laid out, so every forwarding method
     * below does nothing then.
     */
    val currentOverlayView get(): OverlayView? {
        val pagesRecyclerView = viewPager2.getChildAt(0) as RecyclerView
        return (pagesRecyclerView.findViewHolderForLayoutPosition(currentPageIndex) as PageViewHolder?)?.overlay
    }

    private val todoWrapper by lazy { TodoDialogWrapper() }

    /**
     * Must be called before any member that reads document, adapter or componentObserverImpl,
     * since those fields are lateinit and throw when unset.
     */
    fun build(projectProvider: ProjectProvider, componentObserverImpl: ComponentObserverImpl) {
        this.projectProvider = projectProvider
        this.componentObserverImpl = componentObserverImpl

        buildAdapter()
    }

    private fun buildAdapter() {
        // Paging work runs on a single background thread and results are delivered on the main
        // thread; the activity must implement DocumentActivityHost or the cast throws.
        adapter = PagesListBuilder()
                .setBackgroundThreadExecutor(getSingleThreadExecutor())
                .setNotifyThreadExecutor(getMainThreadExecutor())
                .setEnablePlaceholders(true)
                .setDocumentActivityHost(activity as DocumentActivityHost)
                .setProjectProvider(projectProvider)
                .build()
                .apply {
                    setComponentObserver(componentObserverImpl)
                }

        viewPager2.adapter = adapter
        viewPager2.isUserInputEnabled = true
        viewPager2.registerOnPageChangeCallback(pageScrollCallback)
        // Runs once per adapter build, after the callback is registered; whatever sits at index 1
        // of the dispatcher's list at that moment is removed.
        removeUselessPageChangeCallbackFromViewPager()
    }


    /**
     * Unlocks the drawer, gives it a transparent scrim and attaches a preview adapter that reports
     * selections back to onPageSelected below. setState calls this only when no adapter is set
     * yet.
     */
    fun buildPagesPreviews(projectProvider: ProjectProvider) {
        // enable drawer layout interactions
        mDrawerLayout.setDrawerLockMode(LOCK_MODE_UNLOCKED)
        mDrawerLayout.requestDisallowInterceptTouchEvent(true)

        mDrawerLayout.setScrimColor(Color.TRANSPARENT)
        mDrawerLayout.setView(pagesPreviewList)

        pagesPreviewList.adapter = PagesPreviewListBuilder()
                .setProjectProvider(projectProvider)
                .setOnPageSelectListener(this@PagesComponentController)
                .build()
        // This plain layout manager is replaced each time activatePagesPreviews opens the drawer.
        pagesPreviewList.layoutManager = LinearLayoutManager(pagesPreviewList.context, RecyclerView.VERTICAL, false)
    }

    fun setState(container: PagesComponentContainer?, projectProvider: ProjectProvider) {
        // Skipping the restore after a gallery return keeps the focus queued in onActivityResult
        // from being overridden by saved state.
        if (isGalleryOpened || container == null) return

        // The pager jumps without animation. goToTool is then called with start set to true, so a
        // tool id that resolves to null leaves focus alone instead of clearing it.
        viewPager2.setCurrentItem(container.pageIndex, false)
        goToTool(document.getToolByIdAndPageIndex(container.toolId, container.pageIndex), true)
        if (container.isTodoOpened && Utils.isLargeScreen(activity)) {
            showTodo()
        }

        (activity as DocumentActivityHost).changeToolbarView(
                document.getToolByIdAndPageIndex(container.toolId, container.pageIndex),
                container.selectedToolbarItemIndex
        )
        // Drawers are closed first; previews are built lazily, then activatePagesPreviews reopens
        // the drawer on the current page.
        if (container.isPagesOpened) {
            mDrawerLayout.apply {
                closeDrawers()
                if (pagesPreviewList.adapter == null) buildPagesPreviews(projectProvider)
                activatePagesPreviews()
            }
        }
    }

    /**
     * Toggles the preview drawer: closes it if open, otherwise opens it positioned on the current
     * page.
     */
    fun showPagesPreviews() {
        with(mDrawerLayout) {
            if (isDrawerOpen(pagesPreviewList)) {
                mDrawerLayout.closeDrawer(pagesPreviewList)
            } else {
                activatePagesPreviews()
            }
        }
    }

    private fun activatePagesPreviews() {
        val context = pagesPreviewList.context
        // A fresh layout manager is installed on each open. Its onLayoutCompleted scrolls to
        // currentPageIndex after every layout pass while it is attached, not only the first.
        pagesPreviewList.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                pagesPreviewList.scrollToPosition(currentPageIndex)
            }
        }
        // Requires buildPagesPreviews to have run; a null adapter makes this cast throw.
        val adapter = pagesPreviewList.adapter as PagesPreviewAdapterPagination
        adapter.selectedPage = currentPageIndex
        mDrawerLayout.openDrawer(pagesPreviewList)
    }

    /**
     * Without this the callback stays registered on the pager and keeps firing into this
     * controller.
     */
    fun onDestroy() {
        viewPager2.unregisterOnPageChangeCallback(pageScrollCallback)
    }

    /**
     * These forwarders act only on the overlay of currentPageIndex and silently do nothing when
     * that page's holder is not bound.
     */
    fun clearFocusAndSendOperation() {
        currentOverlayView?.clearToolFocus()
    }

    fun increaseTool() {
        currentOverlayView?.increaseTool()
    }

    fun decreaseTool() {
        currentOverlayView?.decreaseTool()
    }

    fun deleteTool() {
        currentOverlayView?.deleteTool()
    }

    fun nextTool() {
        currentOverlayView?.nextTool()
    }

    fun previousTool() {
        currentOverlayView?.previousTool()
    }

    fun switchKeyboard() {
        KeyboardUtils.switchKeyboard(currentOverlayView?.currentTool?.view)
    }

    fun clearTool() {
        currentOverlayView?.clearTool()
    }

    /**
     * Only the gallery request code with json, sign_type and local_id extras is handled, and
     * page_id defaults to 0. With a visible overlay the result goes to it. Otherwise it is written
     * into the given document, focusing the returned tool is queued as a post-operation on the
     * host, and isGalleryOpened blocks the next setState. With no overlay and a null document
     * nothing happens.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, document: PdfDocument?) {
        if (requestCode == GalleryUtils.REQUEST_CODE && data != null &&
                data.hasExtra("json") && data.hasExtra("sign_type") && data.hasExtra("local_id")
        ) {
            val json = data.getStringExtra("json")
            val signType = data.getStringExtra("sign_type")
            val idPage = data.getIntExtra("page_id", 0)
            val localId = data.getLongExtra("local_id", 0)
            val overlayView = currentOverlayView
            if (overlayView == null) {
                document?.let {
                    val nextTool = catchGalleryResultInDocument(it, json!!, signType!!, localId, idPage, activity as DocumentActivityHost)
                    (activity as DocumentActivityHost).addPostOperation({ goToTool(nextTool) }, 2)
                    isGalleryOpened = true
                }
            } else {
                overlayView.catchGalleryResult(json!!, signType!!, localId, idPage)
            }
        }
    }

    fun setToolColor(hexColor: String) {
        currentOverlayView?.setToolColor(hexColor)
    }

    /**
     * Requires a focused tool on the current overlay; otherwise the !! throws.
     */
    fun getCurrentToolColor(): Int {
        return currentOverlayView?.currentTool!!.getColorFilled()
    }

    fun copyTextToolProperties(): TextProperties {
        // Also throws a ClassCastException when the focused tool's properties are not
        // TextProperties.
        return currentOverlayView?.currentTool!!.copyProperties() as TextProperties
    }

    fun setStyle(textStyle: TextStyle?) {
        currentOverlayView?.setStyle(textStyle)
    }

    fun setFont(fontName: String?) {
        currentOverlayView?.setFont(fontName)
    }

    fun setFontSize(fontSize: Int) {
        currentOverlayView?.setFontSize(fontSize)
    }

    fun setDate(calendarDay: Calendar) {
        currentOverlayView?.setDate(calendarDay)
    }

    fun setBackgroundColor(selectedColor: String?) {
        currentOverlayView?.setToolBackgroundColor(selectedColor)
    }

    fun setBorderColor(selectedColor: String?) {
        currentOverlayView?.setToolBorderColor(selectedColor)
    }

    fun switchDateStamp() {
        currentOverlayView?.switchDateStamp()
    }

    fun bottomAction() {
        currentOverlayView?.bottomAction()
    }

    fun enableScroll() {
        viewPager2.isUserInputEnabled = true
    }

    fun disableScroll() {
        viewPager2.isUserInputEnabled = false
    }

    fun nextPage() {
        // Clamped to the last item, so on item 9 of 10 the pager stays on 9; the adapter must
        // already be set.
        viewPager2.setCurrentItem(Math.min(viewPager2.currentItem + 1, viewPager2.adapter!!.itemCount - 1), true)
    }

    fun previousPage() {
        // Clamped at 0, so on the first page this re-selects page 0.
        viewPager2.setCurrentItem(Math.max(viewPager2.currentItem - 1, 0), true)
    }

    /**
     * Removes the second callback registered in ViewPager2's internal dispatcher via reflection.
     */
    private fun removeUselessPageChangeCallbackFromViewPager() {
        try {
            // The private fields are looked up by name. If ViewPager2 lacks them, or mCallbacks
            // holds fewer than two entries, the exception is caught and printed and nothing is
            // removed.
            val mPageChangeEventDispatcherField = viewPager2.javaClass.getDeclaredField("mPageChangeEventDispatcher")
            mPageChangeEventDispatcherField.isAccessible = true
            val mPageChangeEventDispatcher = mPageChangeEventDispatcherField.get(viewPager2)

            val mCallbacksDeclaredField = mPageChangeEventDispatcher.javaClass.getDeclaredField("mCallbacks")
            mCallbacksDeclaredField.isAccessible = true
            val mCallbacks = mCallbacksDeclaredField.get(mPageChangeEventDispatcher) as List<Any?>

            val removeOnPageChangeCallbackMethod = mPageChangeEventDispatcher.javaClass.getDeclaredMethod(
                    "removeOnPageChangeCallback",
                    ViewPager2.OnPageChangeCallback::class.java
            )
            removeOnPageChangeCallbackMethod.isAccessible = true
            removeOnPageChangeCallbackMethod.invoke(
                    mPageChangeEventDispatcher,
                    mCallbacks[1]
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val currentToolText get() = currentOverlayView?.currentToolText

    fun showDatePicker() {
        // Both the current text and the date format are null when no overlay is bound.
        EditorDialogFactory.showDatePicker(activity.supportFragmentManager, currentToolText, dateFormat)
    }

    private val dateFormat get() = currentOverlayView?.dateFormat

    fun showDropDownDialog() {
        // Throws if there is no focused tool or it is not a TextTool.
        DropdownDialog.showDropDownDialog(activity, currentOverlayView?.currentTool as TextTool)
    }

    fun showTodo() {
        todoWrapper.show(activity, this)
    }

    fun hideTodo() {
        todoWrapper.hide(activity)
    }

    /**
     * Public entry point: start is false, so a null tool clears focus on the current overlay.
     */
    fun goToTool(nextTool: Tool?) {
        goToTool(nextTool, false)
    }

    /**
     * With start set to true (from setState), a null tool is ignored. A tool on the current page
     * is focused at once, or retried once after 400 ms if the page is not bound yet; if it is
     * still unbound then, nothing is focused.
     */
    private fun goToTool(nextTool: Tool?, start: Boolean) {
        if (nextTool == null) {
            if (start) return
            currentOverlayView?.clearFocus()
            return
        }

        if (nextTool.pageId == document.getPageId(currentPageIndex)) {
            if (currentOverlayView == null) {
                Handler().postDelayed({ currentOverlayView?.focusTool(nextTool) }, 400)
            } else {
                currentOverlayView!!.focusTool(nextTool)
            }
        } else {
            // The flags are set before setCurrentItem, so pageScrollCallback sees them when the
            // page change arrives and focuses the tool 500 ms later.
            isToolFromAnotherPage = true
            toolToFocus = nextTool
            val pagePosition = document.getPagePositionById(nextTool.pageId)
            viewPager2.setCurrentItem(pagePosition, false)
        }
    }

    /**
     * Called by the preview list: the pager jumps without animation, the index is set directly and
     * the preview list scrolls to the same row.
     */
    override fun onPageSelected(position: Int) {
        viewPager2.setCurrentItem(position, false)
        currentPageIndex = position
        pagesPreviewList.scrollToPosition(position)
    }

    fun getSavedState(): PagesComponentContainer {
        val result = PagesComponentContainer()
        // -1 is stored when no tool is focused, and setState later looks that id up like any
        // other.
        result.toolId = currentOverlayView?.currentTool?.properties?.element?.localId ?: -1L
        result.pageIndex = currentPageIndex
        result.isPagesOpened = mDrawerLayout.isDrawerOpen(pagesPreviewList)
        result.isTodoOpened = todoWrapper.isTodoShowing
        // The toolbar index is saved only when radio_group exists and has an adapter, which must
        // be a ToolbarItemsAdapter or the cast throws.
        val toolbar = activity.findViewById<RecyclerView>(R.id.radio_group)
        toolbar?.adapter?.let {
            result.selectedToolbarItemIndex = (it as ToolbarItemsAdapter).getSelectedPosition()
        }
        return result
    }

    /**
     * A long press on the increase or decrease button performs one step; any other view id is
     * ignored.
     */
    fun onLongClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_increase_btn -> currentOverlayView?.increaseTool()
            R.id.toolbar_decrease_btn -> currentOverlayView?.decreaseTool()
        }
    }

    fun onTextSelected(text: String?, stampImages: Boolean) {
        currentOverlayView?.onTextSelected(text, stampImages)
    }

    fun onSkip() {
        currentOverlayView?.onSkip()
    }

    fun onOkBtn() {
        currentOverlayView?.onOkBtn()
    }

    val isTodoOpened: Boolean
        get() = todoWrapper.isTodoShowing

    /**
     * Cancels the page toast and drops the reference, so the next selection of even the same page
     * shows the indicator again.
     */
    fun hideToast() {
        addPageChangedToast(null)
    }

    private fun addPageChangedToast(message: String?) {
        pageCounterToast?.cancel()
        // The previous toast is always cancelled first, so at most one indicator is on screen; a
        // null or empty message leaves none.
        pageCounterToast = if (TextUtils.isEmpty(message)) {
            null
        } else {
            makeToast(message!!).apply { show() }
        }
    }

    /**
     * The toast uses a custom TextView; the padding is in pixels and the text size of 25 is in sp.
     */
    private fun makeToast(message: String): Toast {
        return Toast(activity).apply {
            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            duration = Toast.LENGTH_SHORT
            view = TextView(activity).apply {
                gravity = Gravity.CENTER
                text = message
                setTextColor(ContextCompat.getColor(activity, android.R.color.white))
                textSize = 25f

                setPadding(35, 35, 35, 35)
                setBackgroundResource(R.drawable.toast_background)
            }
        }
    }

    /**
     * Rebinds every page of the adapter made in buildAdapter, so build must have run first.
     */
    fun notifyAdapterDataSetChanged() {
        adapter.notifyDataSetChanged()
    }
}
