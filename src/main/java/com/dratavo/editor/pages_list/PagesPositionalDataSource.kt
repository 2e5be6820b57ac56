package com.dratavo.editor.pages_list

import androidx.paging.PositionalDataSource
import com.dratavo.editor.model.PdfPage

/**
 * The editor's pages: the first load opens the project, later ones read its document.
 */
class PagesPositionalDataSource(private val projectProvider: ProjectProvider) : PositionalDataSource<PdfPage>() {
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<PdfPage>) {
        projectProvider.initProject(params, callback)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<PdfPage>) {
        projectProvider.loadPages(params, callback)
    }
}
