package com.dratavo.editor.pages_list

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.editor.activity.DocumentActivityHost
import com.dratavo.editor.activity.observer.ComponentObserver
import com.dratavo.editor.model.PdfPage
import com.dratavo.editor.widget.overlaylayout.OverlayView
import com.dratavo.editor.widget.pagelayout.PageLayout

/**
 * The editor's pages in the pager: each page is a PageLayout (the rendered page with its tools'
 * overlay). Reports ready once, when the first page is shown.
 */
class PagesAdapterPagination(private val host: DocumentActivityHost) :
    PagedListAdapter<PdfPage, PagesAdapterPagination.PageViewHolder>(PagesDiffUtilCallback()) {

    private var componentObserver: ComponentObserver? = null
    private var reported = false

    fun setComponentObserver(observer: ComponentObserver) {
        componentObserver = observer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val layout = PageLayout(parent.context)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return PageViewHolder(layout)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        getItem(position)?.let { holder.pageLayout.setPage(it, host) }
    }

    override fun onViewAttachedToWindow(holder: PageViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.bindingAdapterPosition
        if (!reported && position != RecyclerView.NO_POSITION && getItem(position) != null) {
            reported = true
            // After the running layout pass: what waits for ready may move the pager.
            holder.itemView.post { componentObserver?.ready() }
        }
    }

    class PageViewHolder(val pageLayout: PageLayout) : RecyclerView.ViewHolder(pageLayout) {
        val overlay: OverlayView
            get() = pageLayout.getOverlayView()
    }
}
