package com.dratavo.editor.pages_list;

import androidx.paging.PositionalDataSource;

import com.dratavo.editor.model.PdfDocument;
import com.dratavo.editor.model.PdfPage;

/**
 * Gives the page lists their document and pages.
 */
public interface ProjectProvider {
    PdfDocument getDocument();

    /** Opens the project (socket, PDF) and answers with the first pages. */
    void initProject(PositionalDataSource.LoadInitialParams params,
                     PositionalDataSource.LoadInitialCallback<PdfPage> callback);

    /** Both assume initProject has already opened the document. */
    void loadInitials(PositionalDataSource.LoadInitialParams params,
                      PositionalDataSource.LoadInitialCallback<PdfPage> callback);

    void loadPages(PositionalDataSource.LoadRangeParams params,
                   PositionalDataSource.LoadRangeCallback<PdfPage> callback);
}
