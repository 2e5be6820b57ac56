/*
 * Implements the gallery model over a socket facade, the draw-settings storage and the REST upload
 * API. Error-connection, delete and send streams from the facade are moved to the main thread. The
 * upload also subscribes on the io scheduler, so its blocking file read and HTTP call stay off the
 * main thread. provideData chooses between the signature and image lists by launch type and keeps
 * only the first emission.
 */
package com.dratavo.editor.activity.gallery.model;

import android.app.Activity;
import android.net.Uri;

import com.dratavo.editor.activity.gallery.Contract;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.gallery.ws.WsFacade;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.ImageProtocol;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GalleryModelImpl implements Contract.AbstractGalleryModel {
    private final WsFacade facade;
    private final GalleryStorage storage;
    private final GalleryApi api;

    public GalleryModelImpl(WsFacade facade, GalleryStorage storage, GalleryApi api, Activity activity) {
        this.facade = facade;
        this.storage = storage;
        this.api = api;
    }

    /**
     * One list per call: the signatures list would otherwise emit again on every later list event.
     */
    @Override
    public Observable<List<Tool>> provideData(ToolsDataContainer toolsDataContainer, GalleryUtils.LaunchType type) {
        Observable<List<Tool>> list = type == GalleryUtils.LaunchType.SIGN
                ? facade.getSignsList(toolsDataContainer.getSubtypes())
                : facade.getImagesList();
        // take(1) completes the stream after the first list, so a subscriber's onComplete follows
        // right after its single onNext.
        return list.take(1);
    }

    @Override
    public Observable<Object> createErrorConnection(boolean needToRestart) {
        return facade.initErrorConnection(needToRestart).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> delete(Tool tool) {
        return facade.delete(tool).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Tool> send(SignOutputContainer container) {
        return facade.send(container).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ImageProtocol> upload(Uri file) {
        // subscribeOn runs GalleryApi's callable on an io thread; observeOn delivers the
        // ImageProtocol, or any IOException, on the main thread.
        return api.upload(file).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public GalleryStorage getStorage() {
        return storage;
    }
}
