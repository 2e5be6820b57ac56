/*
 * Runs the gallery screen's logic. On first creation it loads the data list from the model and
 * shows either the add screen, for an empty list, or the gallery screen. It also watches an error
 * stream from the model and shows a no-internet dialog when that stream fails. The error watch
 * lives in the single subscribe handle: onResume starts it and onPause stops it. The refresh
 * dialog schedules a delayed network check held in networkSubscribe, and onConnectionSuccess
 * restarts the error watch with the restart flag and cancels that pending check. The load and the
 * network check are added to compositeDisposable, which onDestroy clears, but the error watch is
 * not added there.
 */
package com.dratavo.editor.activity.gallery;

import android.os.Bundle;

import com.dratavo.common_uses.mvp_base.BasePresenter;
import com.dratavo.editor.activity.gallery.model.NetworkChecker;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AbstractGalleryPresenterImpl extends BasePresenter<Contract.AbstractGalleryView> implements Contract.AbstractGalleryPresenter {

    private Contract.AbstractGalleryModel model;
    private Disposable subscribe;
    private Disposable networkSubscribe;
    private NetworkChecker networkChecker;

    public AbstractGalleryPresenterImpl(Contract.AbstractGalleryModel model, NetworkChecker networkChecker) {
        this.model = model;
        this.networkChecker = networkChecker;
    }

    @Override
    public void onCreate(GalleryUtils.LaunchType type, ToolsDataContainer toolsDataContainer, Bundle savedInstanceState, boolean hasFragments) {
        // When state is being restored and fragments already exist, nothing is reloaded, so the
        // restored fragments stay as they are.
        if (savedInstanceState != null && hasFragments) {
            //restoring from SavedInstanceState
            return;
        }
        Disposable disposable = model.provideData(toolsDataContainer, type)
                .doOnSubscribe(disposable1 -> {
                    getView().showLoading();
                })
                .doOnDispose(getView()::dismissLoading)
                .subscribe(list -> {
                    getView().dismissLoading();
                    // A list of size 0 routes to the add screen, and any non-empty list opens the
                    // gallery, in signature mode only for the SIGN launch type.
                    if (list.size() == 0) {
                        getView().showAddFragment();
                    } else {
                        getView().showGalleryFragment(type == GalleryUtils.LaunchType.SIGN);
                    }
                }, e -> {
                    processError(e);
                    getView().dismissLoading();
                });
        // Registered so that onDestroy can cancel a load still in progress, which also dismisses
        // the loading indicator through doOnDispose.
        compositeDisposable.add(disposable);
    }

    @Override
    public void processError(Throwable e) {
        e.printStackTrace();
        super.processError(e);
    }

    @Override
    public void onPause() {
        // Only the error watch stops here; a pending refresh check keeps running until it succeeds
        // or the presenter is destroyed.
        if (subscribe != null) subscribe.dispose();
    }

    @Override
    public void onResume() {
        createErrorConnection(false);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
    }

    @Override
    public void onDialogClickRefresh() {
        // Disposing the previous check first leaves one pending check, so each refresh tap starts
        // the 20-second wait over again.
        if (networkSubscribe != null) networkSubscribe.dispose();
        networkSubscribe = Observable.just(networkChecker)
                .delay(20, TimeUnit.SECONDS, Schedulers.io())
                .map(NetworkChecker::checkNetwork)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (b) {
                        onConnectionSuccess();
                    } else {
                        getView().showNoInternetDialog();
                    }
                }, throwable -> getView().showNoInternetDialog());
        compositeDisposable.add(networkSubscribe);
    }

    @Override
    public void onConnectionSuccess() {
        // Restarts the error watch with the restart flag set before the dialogs close, then
        // cancels any refresh check still waiting.
        createErrorConnection(true);
        getView().hideAllDialogs();
        if (networkSubscribe != null) {
            networkSubscribe.dispose();
            networkSubscribe = null;
        }
    }

    /**
     * Replaces any current error watch with a new one; items it emits are ignored, and only an
     * error shows the no-internet dialog.
     */
    private void createErrorConnection(boolean needToRestart) {
        if (subscribe != null) subscribe.dispose();
        subscribe = model.createErrorConnection(needToRestart)
                .subscribe(o -> {
                }, throwable -> getView().showNoInternetDialog());
    }

}
