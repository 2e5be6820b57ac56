/*
 * Declares the gallery's view, presenter and model roles. The activity implements the view and
 * drives the presenter through lifecycle and dialog events. The model supplies item lists,
 * deletes, sends and uploads, plus the draw-settings storage.
 */
package com.dratavo.editor.activity.gallery;

import android.net.Uri;
import android.os.Bundle;

import com.dratavo.editor.activity.gallery.model.GalleryStorage;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.ImageProtocol;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface Contract {

    interface AbstractGalleryView {
        void showLoading();

        void dismissLoading();

        void showAddFragment();

        void showGalleryFragment(boolean isSign);

        void showNoInternetDialog();

        void hideAllDialogs();
    }

    interface AbstractGalleryPresenter {
        void onCreate(GalleryUtils.LaunchType type, ToolsDataContainer toolsDataContainer, Bundle savedInstanceState, boolean hasFragments);

        void onPause();

        void onResume();

        void onDestroy();

        void onDialogClickRefresh();

        void onConnectionSuccess();

        void processError(Throwable e);
    }

    /**
     * The gallery's data, shared by the activity and its fragments. Results arrive on the main
     * thread.
     */
    interface AbstractGalleryModel {
        /**
         * In GalleryModelImpl each subscription yields one list: signatures filtered by the
         * container's subtypes for SIGN launches, images otherwise.
         */
        Observable<List<Tool>> provideData(ToolsDataContainer toolsDataContainer, GalleryUtils.LaunchType type);

        Observable<Object> createErrorConnection(boolean needToRestart);

        Observable<Integer> delete(Tool tool);

        Observable<Tool> send(SignOutputContainer container);

        Single<ImageProtocol> upload(Uri file);

        GalleryStorage getStorage();
    }
}
