/*
 * Supplies the editor toolbar's tool buttons to a RecyclerView from a toolbarItems list that is
 * built once from the visible feature items. It tracks one selected position and an online flag.
 * Changing either one redraws every row, which marks the selected row and shades tools that can't
 * be used offline. A click reads the tool from the row's tag, which is set during binding. It then
 * either selects the tool and tells the OnToolClick listener, or, for image and signature tools
 * while offline, calls the OfflineDialog callback.
 */
package com.dratavo.editor.toolbar

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dratavo.editor.activity.observer.ComponentObserver
import com.dratavo.editor2.R
import com.dratavo.protocol.Properties

class ToolbarItemsAdapter(
    context: Context,
    featureItems: Array<Properties.FeatureItem>,
) : RecyclerView.Adapter<ToolbarItemsAdapter.ToolbarItemViewHolder>() {

    private val resources: Resources = context.resources

    private var onClickListener: OnToolClick? = null

    private var selectedPosition = 0

    private var isOnline = true

    var componentObserver: ComponentObserver? = null

    private var onShowOfflineDialog: OfflineDialog? = null

    /**
     * Feature ids that findToolById doesn't match are dropped. When the pen is present, TOOL_WRITE
     * is put right after the first item, so [PEN, ERASER] becomes [PEN, WRITE, ERASER].
     */
    val toolbarItems = mutableListOf<ToolbarItem>().also { array ->
        featureItems.forEach {
            if (it.visible) {
                val toolbarItem = ToolbarItem.findToolById(it.id)
                toolbarItem?.let { array.add(it) }
            }
        }
        if (array.contains(ToolbarItem.TOOL_PEN)) {
            array.add(1, ToolbarItem.TOOL_WRITE)
        }
    }

    fun setIsOnline(isOnline: Boolean) {
        this.isOnline = isOnline
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolbarItemViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.tool_list_item, parent, false)
        view.setOnClickListener {
            if (onClickListener != null) {
                val tool = it.tag as ToolbarItem

                // Image and signature tools need a connection, while any other tool, or any tool
                // while online, is selected. The offline branch expects setOfflineDialogCallback
                // to have been called first.
                if (isOnline || tool.type != ToolbarItem.TOOL_IMAGE.type && tool.type != ToolbarItem.TOOL_SIGN.type) {
                    setSelectedPosition(toolbarItems.indexOf(tool))
                    onClickListener?.onToolSelected(tool)
                } else
                    onShowOfflineDialog!!.showOfflineDialog()
            }
        }
        return ToolbarItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ToolbarItemViewHolder, position: Int) {
        val toolbarItem = toolbarItems[position]

        holder.imageView.setImageResource(toolbarItem.drawableRes)
        holder.textView.text = resources.getString(toolbarItem.nameRes)
        holder.itemView.isSelected = selectedPosition == position
        holder.itemView.tag = toolbarItem

        val context = holder.itemView.context

        // Disabled shading is decided by canBeUsedOffline. The root of tool_list_item must be a
        // FrameLayout for the foreground to be set.
        if (!isOnline && !toolbarItem.canBeUsedOffline())
            (holder.itemView as FrameLayout).foreground =
                context.getDrawable(R.drawable.v2_btn_tool_bg_disabled)
        else
            (holder.itemView as FrameLayout).foreground = null
    }

    override fun getItemCount(): Int {
        return toolbarItems.size
    }

    fun setOnClickListener(onClickListener: OnToolClick?) {
        this.onClickListener = onClickListener
    }

    fun setOfflineDialogCallback(onShowDialog: OfflineDialog) {
        onShowOfflineDialog = onShowDialog
    }

    /**
     * All rows are rebound, not only the old and new ones, so the highlight moves.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * Returns the first tool matching both type and subtype, or null.
     */
    fun getItemByTypeAndSubtype(type: String, subtype: String): ToolbarItem? {
        for (item in toolbarItems) {
            if (item.type == type && item.subtype == subtype) {
                return item
            }
        }
        return null
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun getSelectedItem(): ToolbarItem? {
        // Returns null for an empty list, which avoids indexing into it.
        return if (toolbarItems.size == 0) null else toolbarItems[selectedPosition]
    }

    /**
     * Selects the first tool with the given id. If none matches, the selection is left as it is.
     */
    fun setSelectedPositionByStringId(stringId: String) {
        for (i in 0 until itemCount) {
            if (toolbarItems[i].id == stringId) {
                setSelectedPosition(i)
                break
            }
        }
    }

    /**
     * Notifies the observer the first time any row is attached and then drops it, so ready fires
     * only once for each observer that is set.
     */
    override fun onViewAttachedToWindow(holder: ToolbarItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (componentObserver != null) {
            componentObserver!!.ready()
            componentObserver = null
        }
    }

    inner class ToolbarItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.tool_imageview)
        var textView: TextView = itemView.findViewById(R.id.tool_textview)
    }

    interface OnToolClick {
        fun onToolSelected(selectedTool: ToolbarItem)
    }

    interface OfflineDialog {
        fun showOfflineDialog()
    }
}
