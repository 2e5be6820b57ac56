/*
 * Drives the saved-items grid. attach stores the view, gallery model, tools data and launch type,
 * then loads at once; later calls reuse these values. Loads and deletes are tracked in one
 * CompositeDisposable that detach clears.
 */
package com.dratavo.editor.editor_signature.fragment.tools_list;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.widget.widget.newtool.Tool;

import io.reactivex.disposables.CompositeDisposable;

public class ToolsListPresenterImpl implements ToolsListContract.ToolsListPresenter {
    private final ToolsListContract.ToolsListModel model;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ToolsListContract.ToolsListView view;
    private Contract.AbstractGalleryModel galleryModel;
    private ToolsDataContainer data;
    private GalleryUtils.LaunchType type;

    public ToolsListPresenterImpl(ToolsListContract.ToolsListModel model) {
        this.model = model;
    }

    @Override
    public void attach(ToolsListContract.ToolsListView view, Contract.AbstractGalleryModel galleryModel, ToolsDataContainer data, GalleryUtils.LaunchType type) {
        this.view = view;
        this.galleryModel = galleryModel;
        this.data = data;
        this.type = type;
        load();
    }

    /**
     * An empty result sends the view to the add screen instead of showing an empty grid.
     */
    private void load() {
        view.showLoading();
        disposables.add(galleryModel.provideData(data, type).subscribe(tools -> {
            view.dismissLoading();
            if (tools.isEmpty()) view.showAddScreen();
            else view.showTools(tools);
        }, this::onError));
    }

    /**
     * Load and delete both use this handler, so the spinner is dismissed before the error shows.
     */
    private void onError(Throwable throwable) {
        view.dismissLoading();
        view.showError(throwable);
    }

    @Override
    public void onPick(Tool tool) {
        view.returnResult(tool);
    }

    /**
     * The list is read again once the server has confirmed the deletion.
     */
    @Override
    public void onDelete(Tool tool) {
        view.showLoading();
        // The count emitted by the delete is not used; success just triggers a fresh load, which
        // shows its own spinner.
        disposables.add(galleryModel.delete(tool).subscribe(count -> load(), this::onError));
    }

    @Override
    public void onEdit(Tool tool) {
        // Image tools get a null editor type, so an edit tap on them does nothing.
        String editorType = model.getEditorType(tool);
        if (editorType != null) view.openEditor(editorType, tool);
    }

    @Override
    public void detach() {
        // clear is used rather than dispose, so the same presenter can be attached again and still
        // add new work.
        disposables.clear();
    }
}
