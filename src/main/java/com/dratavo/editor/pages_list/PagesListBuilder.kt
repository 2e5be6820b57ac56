/*
 * Collects the two executors, the host and the project provider. build then wraps the provider in
 * a PagesPositionalDataSource, builds a PagedList over it and gives that list to a new adapter.
 * Every lateinit field must be set before build, or it throws
 * UninitializedPropertyAccessException.
 */
package com.dratavo.editor.pages_list

import androidx.paging.PagedList
import com.dratavo.editor.activity.DocumentActivityHost
import java.util.concurrent.Executor

/**
 * Builds the editor's page adapter over a paged list of rendered pages.
 */
class PagesListBuilder {
    private lateinit var projectProvider: ProjectProvider
    private lateinit var documentActivityHost: DocumentActivityHost
    private lateinit var executor: Executor
    private lateinit var notifyExecutor: Executor
    private var enablePlaceholders = true

    fun setBackgroundThreadExecutor(executor: Executor) = apply { this.executor = executor }

    fun setNotifyThreadExecutor(executor: Executor) = apply { this.notifyExecutor = executor }

    fun setEnablePlaceholders(enable: Boolean) = apply { this.enablePlaceholders = enable }

    fun setDocumentActivityHost(host: DocumentActivityHost) = apply { this.documentActivityHost = host }

    fun setProjectProvider(projectProvider: ProjectProvider) = apply { this.projectProvider = projectProvider }

    fun build(): PagesAdapterPagination {
        // The first load asks for about four pages. Later loads fetch two at a time, once the user
        // is within two pages of the loaded edge.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(enablePlaceholders)
            .setPageSize(2)
            .setInitialLoadSizeHint(4)
            .setPrefetchDistance(2)
            .build()
        // PagedList.Builder.build dispatches loadInitial, and so the provider's initProject, on
        // the thread that calls build.
        val pagedList = PagedList.Builder(PagesPositionalDataSource(projectProvider), config)
            .setFetchExecutor(executor)
            .setNotifyExecutor(notifyExecutor)
            .build()
        return PagesAdapterPagination(documentActivityHost).apply { submitList(pagedList) }
    }
}
