/*
 * Two pages are the same item when their page ids match. They have unchanged contents only when
 * all the data class's properties are equal.
 */
package com.dratavo.editor.pages_list

import androidx.recyclerview.widget.DiffUtil
import com.dratavo.editor.model.PdfPage

class PagesDiffUtilCallback : DiffUtil.ItemCallback<PdfPage>() {
    override fun areItemsTheSame(oldItem: PdfPage, newItem: PdfPage) = oldItem.pageId == newItem.pageId

    override fun areContentsTheSame(oldItem: PdfPage, newItem: PdfPage) = oldItem == newItem
}
