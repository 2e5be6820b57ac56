package com.dratavo.editor.pages_preview

import androidx.paging.PositionalDataSource
import com.dratavo.editor.model.PdfPage
import com.dratavo.editor.pages_list.ProjectProvider

/**
 * Thumbnails of the pages drawer, loaded from the document the editor already opened.
 */
class PagesPreviewPositionalDataSource(
    private val projectProvider: ProjectProvider
) : PositionalDataSource<PdfPage>() {

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<PdfPage>) {
        projectProvider.loadInitials(params, callback)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<PdfPage>) {
        projectProvider.loadPages(params, callback)
    }
}
