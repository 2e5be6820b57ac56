/*
 * Drives the editor's top and bottom bars. The top shows the horizontal tools list, the edit bar
 * in its place while a tool is focused, or a fixed read-only bar. The focused tool is read from
 * the page overlay through PagesComponentController, and edit-bar and bottom-bar taps go back to
 * that controller, while the activity decides which operations a tool allows. Building a tools
 * list or the read-only view reports readiness to a ComponentObserver at most once per controller,
 * and a rebuilt list keeps the previous selection and online state.
 */
package com.dratavo.editor.activity.helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.editor.EditorBottomBarController
import com.dratavo.editor.activity.EditorActivityV2
import com.dratavo.editor.activity.observer.ComponentObserver
import com.dratavo.editor.toolbar.ToolbarItem
import com.dratavo.editor.toolbar.ToolbarItemsAdapter
import com.dratavo.editor.utils.EditorDialogFactory
import com.dratavo.editor.utils.dialogs.TextSettingsDialogFragment
import com.dratavo.editor.widget.widget.newtool.AbstractTextTool
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool
import com.dratavo.editor.widget.widget.newtool.ImageTool
import com.dratavo.editor.widget.widget.newtool.TextDropdownTool
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor2.R
import com.dratavo.protocol.Properties

/**
 * The editor's bars: the tools list built from the server's features (or the read-only bar), the
 * edit bar of the focused tool, the done, next and previous buttons and the bottom action bar.
 * Its buttons drive the focused tool through the [PagesComponentController].
 */
class BarsController(
    private val activity: EditorActivityV2,
    private val pagesComponentController: PagesComponentController
) {
    /**
     * Property initializers run in order, so the list must be found before the two bars below are
     * inserted beside it.
     */
    private val toolsList: RecyclerView = activity.findViewById(R.id.radio_group)
    private val editBar: View = addNextToToolsList(R.layout.editor_edit_bar)
    /**
     * Both inserts use the list's index plus one, so this bar lands between the list and the edit
     * bar: with the list at index 2, the edit bar goes to 3, then moves to 4 when this bar takes
     * 3.
     */
    private val readOnlyView: View = addNextToToolsList(R.layout.editor_read_only_bar)
    private val doneBtn: View = activity.findViewById(R.id.editor_done)
    private val previousBtn: View = activity.findViewById(R.id.editor_previous)
    private val nextBtn: View = activity.findViewById(R.id.editor_next)
    private val todoBtn: View = activity.findViewById(R.id.editor_toolbar_todo)
    private val increaseBtn: View = activity.findViewById(R.id.toolbar_increase_btn)
    private val decreaseBtn: View = activity.findViewById(R.id.toolbar_decrease_btn)
    private val colorBtn: View = activity.findViewById(R.id.toolbar_color_btn)
    private val keyboardBtn: View = activity.findViewById(R.id.toolbar_keyboard_btn)
    private val bottomBarController = EditorBottomBarController(activity)

    /**
     * Null before any tools list is built and in read-only mode; every use goes through ?. so
     * those states skip all selection work.
     */
    private var adapter: ToolbarItemsAdapter? = null
    /**
     * Kept so a list built later starts with the last online state passed to setIsOnline.
     */
    private var isOnline = true
    private var isReadOnly = false
    /**
     * Set by the first reportReady and never cleared, so an observer passed to a later build is
     * not called.
     */
    private var isReadyReported = false

    /** The toolbar item a tap on the page adds; null in read-only mode. */
    val currentItem: ToolbarItem?
        get() = adapter?.getSelectedItem()

    /**
     * Null when no overlay is current or the overlay has no tool.
     */
    private val focusedTool: Tool?
        get() = pagesComponentController.currentOverlayView?.currentTool

    init {
        toolsList.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // These three get listeners in code and route to onToolbarItemSelected, which picks the
        // action by view id.
        for (button in listOf(todoBtn, increaseBtn, decreaseBtn)) {
            button.setOnClickListener { onToolbarItemSelected(it) }
        }
        increaseBtn.setOnLongClickListener(activity)
        decreaseBtn.setOnLongClickListener(activity)
        bottomBarController.hideBottomAB()
        // Starts in list mode with no tool and position 0; with no adapter yet, only the
        // visibilities change.
        changeToolbarView(null, 0)
    }

    /** The edit bar and the read-only bar take the tools list's place in its parent. */
    private fun addNextToToolsList(layout: Int): View {
        val parent = toolsList.parent as ViewGroup
        val view = LayoutInflater.from(activity).inflate(layout, parent, false)
        parent.addView(view, parent.indexOfChild(toolsList) + 1)
        return view
    }

    fun initToolsList(toolbar: Array<Properties.FeatureItem>, observer: ComponentObserver) {
        setToolsAdapter(ToolbarItemsAdapter(activity, toolbar), observer)
    }

    /** Only the signing tools (signature and date) of the server's list are offered. */
    fun initSignOnlyToolsList(features: Properties.Features, observer: ComponentObserver) {
        // Features whose id maps to anything other than the sign or date item, including ids that
        // map to nothing, are dropped; the server's order is kept.
        val signTools = features.toolbar.filter { ToolbarItem.findToolById(it.id) in SIGN_ONLY_ITEMS }
        setToolsAdapter(ToolbarItemsAdapter(activity, signTools.toTypedArray()), observer)
    }

    fun initReadOnlyView(observer: ComponentObserver) {
        isReadOnly = true
        // With no adapter, the ?. calls in changeToolbarView, setIsOnline and
        // setDefaultToolbarItem all do nothing.
        adapter = null
        toolsList.adapter = null
        for (view in listOf(toolsList, editBar, increaseBtn, decreaseBtn, todoBtn)) {
            view.visibility = View.GONE
        }
        readOnlyView.visibility = View.VISIBLE
        bottomBarController.hideBottomAB()
        // Read-only mode has no list to wait for, so readiness is reported at once.
        reportReady(observer)
    }

    /**
     * The list tells the observer when its first item is attached; an empty list never attaches
     * one, so then it is told at once. Later lists (a reconnect builds the bars again) keep the
     * selected item and report nothing.
     */
    private fun setToolsAdapter(newAdapter: ToolbarItemsAdapter, observer: ComponentObserver) {
        // A list built after read-only mode leaves that mode again.
        isReadOnly = false
        readOnlyView.visibility = View.GONE
        newAdapter.setOnClickListener(object : ToolbarItemsAdapter.OnToolClick {
            // The overlay reads the selection through currentItem when the page is tapped.
            override fun onToolSelected(selectedTool: ToolbarItem) {}
        })
        newAdapter.setOfflineDialogCallback(object : ToolbarItemsAdapter.OfflineDialog {
            override fun showOfflineDialog() = activity.showOfflineDialog()
        })
        newAdapter.setIsOnline(isOnline)
        // Before the swap, the old adapter's selected item is carried over by its id rather than
        // its position, so a rebuilt list still selects it after the server's order changes.
        adapter?.getSelectedItem()?.let { newAdapter.setSelectedPositionByStringId(it.id) }
        adapter = newAdapter
        toolsList.adapter = newAdapter
        // With a tool focused the edit bar stays; otherwise the new list is shown.
        changeToolbarView()
        // Only the first build reports readiness; later builds stop here and leave the new
        // adapter's componentObserver unset.
        if (isReadyReported) return
        if (newAdapter.itemCount == 0) {
            reportReady(observer)
        } else {
            newAdapter.componentObserver = object : ComponentObserver {
                override fun ready() = reportReady(observer)
            }
        }
    }

    private fun reportReady(observer: ComponentObserver) {
        // Guards both paths, the empty-list call and the adapter's ready callback, so the observer
        // hears ready at most once.
        if (isReadyReported) return
        isReadyReported = true
        observer.ready()
    }

    fun setOnDoneBtnClickListener(listener: View.OnClickListener) {
        doneBtn.setOnClickListener(listener)
    }

    fun updateNextPrevToolButtons(hasPrevious: Boolean, hasNext: Boolean) {
        setEnabled(previousBtn, hasPrevious)
        setEnabled(nextBtn, hasNext)
    }

    private fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        // Disabled buttons stay visible but fade to 0.4 alpha.
        view.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    fun changeToolbarView() {
        // Re-evaluates the bars for the current focus, using position 0 when there is no adapter.
        changeToolbarView(focusedTool, adapter?.getSelectedPosition() ?: 0)
    }

    /**
     * With no tool the tools list shows, with [defaultToolBar] as its selected item; with a tool
     * the edit bar shows the buttons that apply to it.
     */
    fun changeToolbarView(tool: Tool?, defaultToolBar: Int) {
        // Read-only mode keeps its own bar, so neither the list nor the edit bar may be shown
        // again.
        if (isReadOnly) return
        if (tool == null) {
            bottomBarController.hideBottomAB()
            for (view in listOf(editBar, increaseBtn, decreaseBtn)) {
                view.visibility = View.GONE
            }
            toolsList.visibility = View.VISIBLE
            adapter?.let {
                // Out-of-range positions are ignored and the current one is not set again; for
                // example, 3 on a 2-item list changes nothing.
                if (defaultToolBar in 0 until it.itemCount && defaultToolBar != it.getSelectedPosition()) {
                    it.setSelectedPosition(defaultToolBar)
                }
            }
            return
        }
        toolsList.visibility = View.GONE
        editBar.visibility = View.VISIBLE
        // free adds "not fillable" to editable, so an editable fillable field gets clear plus any
        // keyboard, date stamp, date or dropdown button that fits it, and never size, delete,
        // color or text settings.
        val editable = !activity.isOperationsUnavailable(tool)
        val free = editable && !tool.isFillable()
        val isText = tool is AbstractTextTool
        show(increaseBtn, free)
        show(decreaseBtn, free)
        show(activity.findViewById(R.id.toolbar_delete_btn), free)
        show(activity.findViewById(R.id.toolbar_clear_btn), editable && tool.isFillable())
        show(activity.findViewById(R.id.toolbar_color_btn), free && tool.getType() !in NO_COLOR_TYPES)
        show(activity.findViewById(R.id.toolbar_text_settings_btn), free && isText)
        show(activity.findViewById(R.id.toolbar_keyboard_btn), editable && isText)
        show(activity.findViewById(R.id.toolbar_date_stamp_btn), editable && tool.isSignatureTool())
        show(activity.findViewById(R.id.toolbar_date_btn), editable && tool.isDateTool())
        show(activity.findViewById(R.id.toolbar_dropdown_btn), editable && tool is TextDropdownTool)
        // Checked after the show calls, which looked up the same view that colorBtn holds, so the
        // swatch is redrawn only when the color button was just made visible.
        if (colorBtn.visibility == View.VISIBLE) {
            setupColorSelectButton(activity, tool.getColorFilled())
        }
    }

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The edit bar's buttons (android:onClick="onToolbarItemSelected"), bigger, smaller and to-do. */
    fun onToolbarItemSelected(view: View) {
        // Dispatch is by view id, so one method serves layout onClick bindings and the listeners
        // set in init; an unknown id does nothing.
        when (view.id) {
            R.id.toolbar_increase_btn -> pagesComponentController.increaseTool()
            R.id.toolbar_decrease_btn -> pagesComponentController.decreaseTool()
            R.id.toolbar_delete_btn -> pagesComponentController.deleteTool()
            R.id.toolbar_clear_btn -> pagesComponentController.clearTool()
            R.id.toolbar_keyboard_btn -> pagesComponentController.switchKeyboard()
            R.id.toolbar_date_stamp_btn -> pagesComponentController.switchDateStamp()
            R.id.toolbar_date_btn -> pagesComponentController.showDatePicker()
            R.id.toolbar_dropdown_btn -> pagesComponentController.showDropDownDialog()
            R.id.toolbar_ok_btn -> pagesComponentController.onOkBtn()
            R.id.toolbar_color_btn -> EditorDialogFactory.showColorPicker(
                activity.supportFragmentManager, pagesComponentController.getCurrentToolColor()
            )
            // The dialog gets a copy of the text properties and the focused tool's type, which is
            // null when nothing is focused.
            R.id.toolbar_text_settings_btn -> activity.openSubComponent(
                TextSettingsDialogFragment.newInstance(
                    pagesComponentController.copyTextToolProperties(), focusedTool?.getType()
                )
            )
            R.id.editor_toolbar_todo ->
                if (pagesComponentController.isTodoOpened) pagesComponentController.hideTodo()
                else pagesComponentController.showTodo()
        }
    }

    /** The bottom bar's buttons: its action for the focused field, or the next field. */
    fun bottomABAction(view: View) {
        // The next button always advances; otherwise a date field opens the picker and any other
        // field runs the controller's bottom action.
        if (view.id == R.id.btn_ab_next) {
            pagesComponentController.nextTool()
        } else if (focusedTool?.isDateTool() == true) {
            pagesComponentController.showDatePicker()
        } else {
            pagesComponentController.bottomAction()
        }
    }

    fun setupColorSelectButton(context: Context, color: Int) {
        colorBtn.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            // The stroke is 2 dp converted to pixels and truncated: at density 2.625 that is 5.25,
            // so 5.
            setStroke((context.resources.displayMetrics.density * 2).toInt(), Color.GRAY)
        }
    }

    fun setDefaultToolbarItem() {
        adapter?.let { if (it.itemCount > 0) it.setSelectedPosition(0) }
    }

    /** The edit bar and the bottom bar of the focused tool. */
    fun updateBars(tool: Tool) {
        // The edit bar is refreshed and the bottom bar cleared first, so a tool that fails the
        // next check ends with no bottom bar.
        changeToolbarView(tool, adapter?.getSelectedPosition() ?: 0)
        bottomBarController.hideBottomAB()
        // Only fillable, writable fields that the activity allows get a bottom bar.
        if (!tool.isFillable() || tool.isReadOnly() || activity.isOperationsUnavailable(tool)) return
        val prompt = tool.getTextPrompt()
        // Order matters: a network-URL prompt wins over every tool kind, and the signature check
        // runs before the ImageTool one, so a tool passing both gets the signature bar. Each bar
        // is told whether the field is still empty or unchecked.
        when {
            prompt != null && URLUtil.isNetworkUrl(prompt) ->
                bottomBarController.showSignatureBottomBarWithHyperLink(prompt, activity)
            tool is CheckmarkTool -> bottomBarController.showCheckmarkBottomBar(!tool.isChecked())
            tool.isSignatureTool() -> bottomBarController.showSignatureBottomBar(!tool.hasContent())
            tool is ImageTool -> bottomBarController.showImageBottomBar(!tool.hasContent())
            tool.isDateTool() -> bottomBarController.showDateBottomBar(tool)
            else -> bottomBarController.showValidatorOrPromptBottomBar(tool)
        }
    }

    fun setIsOnline(isOnline: Boolean) {
        this.isOnline = isOnline
        adapter?.setIsOnline(isOnline)
    }

    /** The bottom bar rides on the keyboard while it is open. */
    fun onKeyboardOpen(height: Int) {
        // Raises the bottom bar by the keyboard height and marks the keyboard button selected;
        // closing resets the margin to 0.
        bottomBarController.setMargin(height)
        keyboardBtn.isSelected = true
    }

    fun onKeyboardClose() {
        bottomBarController.setMargin(0)
        keyboardBtn.isSelected = false
    }

    companion object {
        private const val DISABLED_ALPHA = 0.4f
        /**
         * The element type is nullable, so the result of findToolById can be tested with in
         * directly.
         */
        private val SIGN_ONLY_ITEMS = setOf<ToolbarItem?>(ToolbarItem.TOOL_SIGN, ToolbarItem.TOOL_DATE)
        /**
         * Tool type strings whose edit bar never shows the color button.
         */
        private val NO_COLOR_TYPES = setOf("image", "erase", "blackout")
    }
}
