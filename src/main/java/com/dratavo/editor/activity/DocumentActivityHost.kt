// minimal, owner: core
package com.dratavo.editor.activity

import android.content.Context
import android.graphics.Point
import com.dratavo.common_uses.NewMessage
import com.dratavo.common_uses.tools.DefaultsSetting
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.toolbar.ToolbarItem
import com.dratavo.editor.widget.widget.newtool.Tool

interface DocumentActivityHost {
    val currentItem: ToolbarItem?
    val overlaySizes: Point?
    val hostContext: Context
    val document: PdfDocument?
    fun isOperationsUnavailable(tool: Tool?): Boolean
    fun goToTool(tool: Tool?)
    fun needToChangeToolbarOnFocusLost(): Boolean
    fun updateNextPrevToolButtons(hasPrevious: Boolean, hasNext: Boolean)
    fun changeToolbarView()
    fun updateBars(focusedTool: Tool)
    fun sendOperation(message: NewMessage)
    fun saveToolsDefaults(defaultsContainer: DefaultsSetting.DefaultsContainer)
}
