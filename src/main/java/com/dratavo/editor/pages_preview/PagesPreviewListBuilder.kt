/*
 * Collects paging settings through chained setters that each return the builder, then build turns
 * them into a PagedList over PagesPreviewPositionalDataSource and an adapter that already holds
 * that list. Call setProjectProvider and setOnPageSelectListener before build, because their
 * lateinit fields have no fallback. The two executors fall back to a single-thread fetch executor
 * and a main-thread notify executor. The numeric defaults are pages of 10, an initial load hint of
 * 20, a prefetch distance of 5, start key 0 and selected page 0, with placeholders off.
 */
package com.dratavo.editor.pages_preview

import androidx.paging.PagedList
import com.dratavo.editor.pages_list.ProjectProvider
import com.dratavo.editor.utils.getMainThreadExecutor
import com.dratavo.editor.utils.getSingleThreadExecutor
import java.util.concurrent.Executor

class PagesPreviewListBuilder {
    private lateinit var projectProvider: ProjectProvider
    private lateinit var notifyExecutor: Executor
    private lateinit var executor: Executor
    private lateinit var pageSelectListener: PagesPreviewAdapterPagination.PageSelectListener
    private var initialKey = 0
    private var selectedPage = 0
    /**
     * With placeholders off, the list holds only loaded items, so the adapter's null placeholder
     * branch applies only after setEnablePlaceholders(true).
     */
    private var enablePlaceHolders = false
    private var pagesSize = 10
    private var initialPagesSize = 20
    private var prefetchDistance = 5

    fun setOnPageSelectListener(pageSelectListener: PagesPreviewAdapterPagination.PageSelectListener) =
        apply {
            this.pageSelectListener = pageSelectListener
        }

    fun setBackgroundThreadExecutor(executor: Executor) = apply {
        this.executor = executor
    }

    fun setProjectProvider(projectProvider: ProjectProvider) = apply {
        this.projectProvider = projectProvider
    }

    fun setNotifyThreadExecutor(executor: Executor) = apply {
        this.notifyExecutor = executor
    }

    fun setInitialKey(key: Int) = apply {
        this.initialKey = key
    }

    fun setSelectedPage(page: Int) = apply {
        this.selectedPage = page
    }

    fun setEnablePlaceholders(enablePlaceHolders: Boolean) = apply {
        this.enablePlaceHolders = enablePlaceHolders
    }

    fun setPageSize(size: Int) = apply {
        this.pagesSize = size
    }

    fun setInitialLoadSizeHint(size: Int) = apply {
        this.initialPagesSize = size
    }

    fun setPrefetchDistance(distance: Int) = apply {
        this.prefetchDistance = distance
    }

    /**
     * Each call makes a new data source, PagedList and adapter. Fallback executors are stored in
     * the fields, so later calls reuse them.
     */
    fun build(): PagesPreviewAdapterPagination {
        val config = PagedList.Config.Builder().apply {
            setEnablePlaceholders(enablePlaceHolders)
            setPageSize(pagesSize)
            setInitialLoadSizeHint(initialPagesSize)
            setPrefetchDistance(prefetchDistance)
        }.build()

        val dataSource = PagesPreviewPositionalDataSource(projectProvider)
        // The isInitialized checks let an executor passed through a setter take precedence over
        // the default.
        if (!this::executor.isInitialized) {
            this.executor = getSingleThreadExecutor()
        }
        if (!this::notifyExecutor.isInitialized) {
            this.notifyExecutor = getMainThreadExecutor()
        }
        // initialKey is handed to the data source's first load as the requested start position, so
        // the preview can open at a later page.
        val pagedList = PagedList.Builder(dataSource, config)
            .setFetchExecutor(executor)
            .setInitialKey(initialKey)
            .setNotifyExecutor(notifyExecutor)
            .build()

        // selectedPage only drives the highlight and is separate from initialKey, so set both
        // alike if the list should open on the selected page.
        return PagesPreviewAdapterPagination(pageSelectListener, selectedPage).apply {
            submitList(pagedList)
        }
    }
}
