package com.dratavo.editor.todo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavo.editor.TodoClickListener
import com.dratavo.editor.TodoItems
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor2.R

/**
 * The to-do list: the fillable fields not filled yet, one row per field name. A tap on a row hands
 * the first field of that name to the listener. The list is read from the provider (the editor
 * activity) each time the view is attached.
 */
class TodoView(context: Context) : LinearLayout(context) {

    private var todoClickListener: TodoClickListener? = null
    private val title: TextView
    private val closeBtn: View
    private val list: LinearLayout

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_todo, this, true)
        title = findViewById(R.id.todo_title)
        closeBtn = findViewById(R.id.todo_close)
        list = findViewById(R.id.todo_list)
        closeBtn.setOnClickListener { todoClickListener?.close() }
    }

    fun hideCloseBtn() {
        closeBtn.visibility = View.GONE
    }

    fun setListener(listener: TodoClickListener) {
        todoClickListener = listener
    }

    fun getListener(): TodoClickListener? = todoClickListener

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        populate()
    }

    private fun populate() {
        list.removeAllViews()
        val todoItems = TodoItems().apply {
            populateItems(unfilledTools((context as TodoDataProvider).document))
        }
        val names = todoItems.items.keys.toList()
        title.text = resources.getString(R.string.todo_title, names.size)
        if (names.isEmpty()) {
            list.addView(makeRow(resources.getString(R.string.todo_all_filled)))
        }
        names.forEachIndexed { position, name ->
            val tools = todoItems.getToolByPosition(position)
            val required = if (tools.any { it.isRequired() }) " *" else ""
            val count = if (tools.size > 1) " (${tools.size})" else ""
            list.addView(makeRow(name + required + count).apply {
                setOnClickListener { todoClickListener?.onSelect(tools[0]) }
            })
        }
    }

    private fun makeRow(text: String): TextView =
        (LayoutInflater.from(context).inflate(R.layout.item_todo, list, false) as TextView)
            .also { it.text = text }

    /**
     * Judged as PdfDocument.checkFieldsForContent does: a radio by its group's result, or by
     * hasContent() when it has no group; any other field by isFilled().
     */
    private fun unfilledTools(document: PdfDocument?): MutableList<Tool> {
        val container = document?.checkFieldsForContent() ?: return mutableListOf()
        return container.tools.filter {
            if (it.getType() != "radio") return@filter !it.isFilled()
            val group = (it as CheckmarkTool).getRadiogroup()
            if (group.isNullOrEmpty()) !it.hasContent() else container.radioGroup[group] != true
        }.toMutableList()
    }

    interface TodoDataProvider {
        val document: PdfDocument?

        fun goToTool(tool: Tool?)
    }
}
