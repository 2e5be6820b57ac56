package com.dratavo.editor.activity

import android.content.Context
import android.content.Intent
import android.graphics.Point
import androidx.fragment.app.DialogFragment
import com.dratavo.common_uses.NewMessage
import com.dratavo.common_uses.tools.DefaultsSetting
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.toolbar.ToolbarItem
import com.dratavo.editor.toolbar.ToolbarItemsAdapter
import com.dratavo.editor.utils.EditorKeyboardManager
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool
import com.dratavo.editor.widget.widget.newtool.Tool

/**
 * What the pages, the overlay and the bars need from the editor screen.
 */
interface DocumentActivityHost : EditorKeyboardManager.KeyboardHeightProvider,
    CheckmarkTool.OnCheckMarkUpdateListener, ToolbarItemsAdapter.OfflineDialog {
    val currentItem: ToolbarItem?
    val tools: List<Tool>?
    val overlaySizes: Point?
    val focusedTool: Tool?
    val hostContext: Context
    val document: PdfDocument?
    val isSignOnly: Boolean

    fun isOperationsUnavailable(tool: Tool?): Boolean
    fun addPostOperation(operation: Runnable, priority: Int)
    fun goToTool(tool: Tool?)
    fun scrollToPageAndFocusTool(tool: Tool)
    fun enableScroll()
    fun disableScroll()
    fun nextPage()
    fun previousPage()
    fun needToChangeToolbarOnFocusLost(): Boolean
    fun updateNextPrevToolButtons(hasPrevious: Boolean, hasNext: Boolean)
    fun changeToolbarView()
    fun changeToolbarView(tool: Tool?)
    fun changeToolbarView(tool: Tool?, defaultToolBar: Int)
    fun getToolbarAnimationEnabled(): Boolean
    fun setToolbarAnimationEnabled(enabled: Boolean)
    fun setDefaultToolbarItem()
    fun updateBars(focusedTool: Tool)
    fun getCurrentUserId(): String
    fun sendOperation(message: NewMessage)
    fun hideTodo()
    fun isOnline(): Boolean
    fun openSubComponent(dialogFragment: DialogFragment)
    fun openSubComponent(intent: Intent, requestCode: Int)
    fun saveToolsDefaults(defaultsContainer: DefaultsSetting.DefaultsContainer)
}
