package com.dratavo.editor.editor_signature.fragment.tools_list;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.widget.widget.newtool.Tool;

import java.util.List;

public interface ToolsListContract {

    interface ToolsListView {
        void showTools(List<Tool> tools);

        void showLoading();

        void dismissLoading();

        void showAddScreen();

        void returnResult(Tool tool);

        /**
         * type is the editor to open: "curve", "text" or "image".
         */
        void openEditor(String type, Tool tool);

        void showError(Throwable throwable);
    }

    interface ToolsListModel {
        /**
         * The editor that can change this item, or null when it can't be edited (gallery images).
         */
        String getEditorType(Tool tool);
    }

    interface ToolsListPresenter {
        void attach(ToolsListView view, Contract.AbstractGalleryModel galleryModel, ToolsDataContainer data, GalleryUtils.LaunchType type);

        void onPick(Tool tool);

        void onDelete(Tool tool);

        void onEdit(Tool tool);

        void detach();
    }
}
