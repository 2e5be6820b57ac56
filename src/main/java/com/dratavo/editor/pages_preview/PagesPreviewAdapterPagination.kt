/*
 * Shows PdfPage thumbnails from a PagedList as rows with a 1-based page number, and marks one
 * selected position with an orange border and a red label. onBindViewHolder sends loaded items to
 * bind and null placeholders to a reset path. Both paths end in selectPage, which compares the row
 * against the adapter's selectedPage. A tap writes the new position into selectedPage, whose
 * setter rebinds every row so the old highlight clears, and then reports the position to
 * PageSelectListener.
 */
package com.dratavo.editor.pages_preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.editor.model.PdfPage
import com.dratavo.editor.pages_list.PagesDiffUtilCallback
import com.dratavo.editor2.R

class PagesPreviewAdapterPagination(
    private val pageSelectListener: PageSelectListener,
    selectedPage: Int
) : PagedListAdapter<PdfPage, PagesPreviewAdapterPagination.PagePreviewViewHolder>(
    PagesDiffUtilCallback()
) {

    /**
     * The setter calls notifyDataSetChanged so that all rows rebind. Moving the selection from 3
     * to 7, for example, repaints row 3 without the border and row 7 with it.
     */
    var selectedPage: Int = selectedPage
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagePreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.v2_item_list_page_thumb, parent, false)
        return PagePreviewViewHolder(view)
    }

    /**
     * Null items are placeholders still loading: the spinner and the page number show, and a
     * recycled row keeps no earlier page's image, tap or highlight.
     */
    override fun onBindViewHolder(holder: PagePreviewViewHolder, position: Int) {
        // PagedListAdapter.getItem returns null for a placeholder that is not yet loaded, and it
        // also prompts the list to load around this position.
        val item = getItem(position)
        if (item == null) {
            holder.progress.visibility = View.VISIBLE
            holder.pageView.setImageDrawable(null)
            holder.pageNumber.text = (position + 1).toString()
            holder.itemView.setOnClickListener(null)
            // Placeholders still get selection styling, so a selected page shows its border before
            // its bitmap arrives.
            holder.selectPage(position, holder.itemView.context)
        } else {
            holder.progress.visibility = View.GONE
            holder.bind(item, position)
        }
    }

    interface PageSelectListener {
        fun onPageSelected(position: Int)
    }

    /**
     * This is an inner class so that tap handling can write the adapter's selectedPage and reach
     * its listener.
     */
    inner class PagePreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageView: ImageView = itemView.findViewById(R.id.page_image)
        private val selectionBorder: FrameLayout = itemView.findViewById(R.id.border_hui)
        val progress: ProgressBar = itemView.findViewById(R.id.progress)
        val pageNumber: TextView = itemView.findViewById(R.id.tv_page_number)

        fun bind(item: PdfPage, position: Int) {
            pageView.setImageBitmap(item.page)
            pageNumber.text = (position + 1).toString()
            // Assigning selectedPage first repaints the highlight through the setter, and then the
            // listener receives the same position.
            itemView.setOnClickListener {
                selectedPage = position
                pageSelectListener.onPageSelected(position)
            }
            selectPage(position, itemView.context)
        }

        /**
         * Both branches set the border and the label background, so a recycled row never keeps
         * styling from an earlier position.
         */
        fun selectPage(position: Int, context: Context) {
            if (selectedPage == position) {
                selectionBorder.background =
                    ContextCompat.getDrawable(context, R.drawable.v2_page_thumb_border_orange)
                pageNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.btn_red_nc))
            } else {
                selectionBorder.background = null
                pageNumber.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        android.R.color.darker_gray
                    )
                )
            }
        }
    }
}
