/*
 * Gives the gallery screen reactive access to a shared WebSocket. Through it the screen lists
 * signatures and images, deletes items, and sends new or edited signatures. Every request goes
 * through getConnectedSocket, which hands back the socket once its init operations are done. It
 * also goes through sendAndListen, which waits on publishSubject for the first matching reply;
 * publishSubject is the event bus this class installs on the socket. Signature and image lists
 * come from WsToolStorage when it already holds them, and are written back after a server load.
 * The lifecycle callbacks attach and detach the event bus, and onResume emits on the
 * subjectWrapper subject, which send waits on before it starts.
 */
package com.dratavo.editor.gallery.ws;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dratavo.common_uses.WsEvent;
import com.dratavo.common_uses.exception.LoadFromStorageException;
import com.dratavo.editor.activity.gallery.model.data.SignOutputContainer;
import com.dratavo.editor.connector.WsProvider;
import com.dratavo.editor.gallery.utils.GaleryHelper;
import com.dratavo.editor.gallery.ws.utils.SubjectWrapper;
import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.ImageProtocol;
import com.dratavo.protocol.Signature;
import com.dratavo.service.WsSocket;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered with a lifecycle owner through getLifecycleObserver, so onResume and onPause follow
 * the owner's resume and pause.
 */
public class WsFacadeImpl implements WsFacade, LifecycleObserver {
    private static final String TAG = WsFacadeImpl.class.getSimpleName();

    private final WsProvider provider;
    /**
     * Shared event bus given to the socket under this class's name; every reply listener filters
     * it, and onPause unsets it on the socket.
     */
    private PublishSubject<WsEvent> publishSubject;
    private WsToolStorage toolStorage;
    private CompositeDisposable compositeDisposable;
    /**
     * Holds the subject that send waits on; onResume emits true or an error on it, and onPause and
     * initErrorConnection(true) erase it through eraseSubject.
     */
    private SubjectWrapper subjectWrapper;
    /**
     * The latest onResume's connected-socket subscription, also held in compositeDisposable; it
     * stays null until onResume first runs.
     */
    private Disposable subscribe;

    public WsFacadeImpl(WsProvider socket, WsToolStorage storage) {
        provider = socket;
        publishSubject = PublishSubject.create();
        toolStorage = storage;
        compositeDisposable = new CompositeDisposable();
        subjectWrapper = new SubjectWrapper();
    }

    /**
     * Only logs the event; no state changes here.
     */
    public void onEvent(WsEvent event) {
        Log.d(TAG, "onEvent() called with: event = [" + event + "]");
    }

    // Emits the socket once its init operations are done, starting the connection if needed.
    private Observable<WsSocket> getConnectedSocket() {
        return provider.connect(null)
                // The provider emits again for every connect call; only the first emission is
                // used, so one chain never waits on the same init signal twice.
                .take(1)
                .flatMap(wsSocket -> {
                    // This screen's replies reach it before any request goes out, also on a
                    // socket that another screen has already connected.
                    wsSocket.setEventBusWrapper(publishSubject, getClass().getName());
                    if (wsSocket.isConnected)
                        return Observable.just(wsSocket);
                    else if (wsSocket.isConnectionFlowStarted()) {
                        // A connection already in progress is not restarted. This branch only
                        // waits for its init signal, on the receiver already waiting for it. With
                        // none waiting, that attempt has just ended, so connect, which does nothing
                        // while one is still in progress, starts another.
                        PublishSubject<Object> signal = wsSocket.getInitOperationsReceiver();
                        if (signal == null) {
                            signal = PublishSubject.create();
                            wsSocket.setInitOperationsReceiver(signal);
                            return signal.map(o -> wsSocket)
                                    .mergeWith(Completable.fromAction(() -> wsSocket.connect(null)));
                        }
                        return signal.map(o -> wsSocket);
                    } else {
                        // The init receiver is registered and listened on before connect is started,
                        // so a connection that fails at once still reaches this chain. The socket is
                        // emitted on the first signal value, whatever that value carries.
                        PublishSubject<Object> signal = PublishSubject.create();
                        wsSocket.setInitOperationsReceiver(signal);
                        return signal.map(o -> wsSocket)
                                .mergeWith(Completable.fromAction(() -> wsSocket.connect(null)));
                    }
                })
                .doOnEach(notification -> Log.d(TAG, "getConnectedSocket() called + notification" + notification.toString()))
                .firstOrError()
                .toObservable();

    }

    /**
     * Listens for the first event that passes reply, then sends the request, so an answer that
     * comes back before the caller subscribes is kept.
     */
    private Observable<WsEvent> sendAndListen(Runnable request, Predicate<WsEvent> reply) {
        Observable<WsEvent> event = publishSubject.filter(reply).take(1).replay(1).autoConnect(0);
        // The request runs on the caller's thread once listening has begun; an exception it throws
        // leaves this method and, inside the callers' flatMap, becomes the chain's error.
        request.run();
        return event;
    }

    @Override
    public Observable<List<Tool>> getSignsList(String[] subtypesToLoad) {
        // Signatures load from the server only when storage holds none; the result is filtered to
        // the requested subtypes, turned into tools and delivered on the main thread.
        return getConnectedSocket()
                .observeOn(Schedulers.io())
                .flatMap(wsSocket -> {
                    // Cached signatures are served from storage in onErrorResumeNext below.
                    Tool[] signs = toolStorage.getSigns();
                    // A stored array, even an empty one, counts as loaded and skips the server
                    // request.
                    if (signs != null)
                        return Observable.error(new LoadFromStorageException());

                    // The first signatures-list event after the request maps the socket's signatures.
                    return sendAndListen(wsSocket::requestSignsList, new Predicate<WsEvent>() {
                                @Override
                                public boolean test(WsEvent signatures) {
                                    return signatures.type == GaleryHelper.EVENT_SIGNS_LIST;
                                }
                            })
                            .map(new Function<WsEvent, WsSocket>() {
                                @Override
                                public WsSocket apply(WsEvent event) {
                                    return wsSocket;
                                }
                            });
                })
                .map(WsSocket::getSigns)
                .doOnNext(toolStorage::setSigns)
                .flatMap(signatures -> filterSignatures(signatures, subtypesToLoad))
                .map(data -> {
                    // Each signature becomes the tool GaleryHelper builds for its type, in list
                    // order.
                    List<Tool> tools = new ArrayList<>();
                    for (Signature signature : data) {
                        tools.add(GaleryHelper.getToolByType(signature));
                    }
                    return tools;
                })
                .onErrorResumeNext(throwable -> {
                    // Only the storage marker is recovered, and stored tools get the same subtype
                    // filter as server data; any other error, such as a failed connection, reaches
                    // the subscriber.
                    if (throwable instanceof LoadFromStorageException)
                        return filterTools(toolStorage.getSigns(), subtypesToLoad);
                    return Observable.error(throwable);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Keeps tools whose subtype is in subtypesToLoad, in their original order; a null or empty
     * list keeps every tool. For example, subtypes {"a"} over tools with subtypes a, b, a gives
     * the two a tools.
     */
    private Observable<List<Tool>> filterTools(Tool[] arr, final String[] subtypesToLoad) {
        if (subtypesToLoad != null && subtypesToLoad.length != 0) {
            List<String> strArray = Arrays.asList(subtypesToLoad);
            return Observable.fromArray(arr)
                    .filter(new Predicate<Tool>() {
                        @Override
                        public boolean test(Tool tool) {
                            return strArray.contains(tool.getSubtype());
                        }
                    })
                    .toList()
                    .toObservable();
        } else {
            // Arrays.asList wraps the array as a fixed-size list rather than copying it.
            return Observable.just(Arrays.asList(arr));
        }

    }

    /**
     * Same subtype rule as filterTools, applied to raw signatures before they become tools.
     */
    private Observable<List<Signature>> filterSignatures(Signature[] arr, final String[] subtypesToLoad) {
        if (subtypesToLoad != null && subtypesToLoad.length != 0) {
            List<String> strArray = Arrays.asList(subtypesToLoad);
            return Observable.fromArray(arr)
                    .filter(new Predicate<Signature>() {
                        @Override
                        public boolean test(Signature signature) {
                            return strArray.contains(signature.subType);
                        }
                    })
                    .toList()
                    .toObservable();
        } else {
            return Observable.just(Arrays.asList(arr));
        }
    }


    @Override
    public Observable<List<Tool>> getImagesList() {
        // Same flow as getSignsList for images. Stored images are returned as they are, with no
        // subtype filter, and a server load is stored as raw image protocols before they become
        // tools.
        return getConnectedSocket()
                .observeOn(Schedulers.io())
                .flatMap(wsSocket -> {
                    List<Tool> imagesList = toolStorage.getImagesList();
                    if (imagesList != null)
                        return Observable.error(new LoadFromStorageException());

                    return sendAndListen(wsSocket::requestImagesList, new Predicate<WsEvent>() {
                                @Override
                                public boolean test(WsEvent event) {
                                    return event.type == GaleryHelper.EVENT_IMAGES_LIST;
                                }
                            })
                            .map(new Function<WsEvent, WsSocket>() {
                                @Override
                                public WsSocket apply(WsEvent event) {
                                    return wsSocket;
                                }
                            });
                })
                .map(WsSocket::getImages)
                .doOnNext(toolStorage::setImageProtocol)
                .map(data -> {
                    List<Tool> tools = new ArrayList<>();
                    for (ImageProtocol imageProtocol : data) {
                        tools.add(ImageTool.build(imageProtocol));
                    }
                    return tools;
                })
                .firstOrError()
                .toObservable()
                .onErrorResumeNext(throwable -> {
                    // The stored list is read again at recovery time and emitted as one value.
                    if (throwable instanceof LoadFromStorageException)
                        return Observable.just(toolStorage.getImagesList());
                    return Observable.error(throwable);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> delete(Tool tool) {
        // Sends the removal to the server and waits for a deleted event before removing the tool
        // from storage. The emitted Integer is what removeTool returns, and a failed request ends
        // in an error before storage is touched.
        return getConnectedSocket()
                .flatMap(socket -> {
                    // ImageTool goes to the images collection and every other tool to signatures.
                    // The server and the storage removal both use the content id.
                    return sendAndListen(() -> socket.deleteGalleryItemV2(tool instanceof ImageTool ? "images" : "signatures",
                            tool.getProperties()
                                    .getContent().id), new Predicate<WsEvent>() {
                                @Override
                                public boolean test(WsEvent event) {
                                    // The event's fields are not read, so the first image or
                                    // signature deleted event ends the wait.
                                    return event.type == GaleryHelper.EVENT_IMAGE_DELETED || event.type == GaleryHelper.EVENT_SIGN_DELETED;
                                }
                            })
                            .map(new Function<WsEvent, Tool>() {
                                @Override
                                public Tool apply(WsEvent event) {
                                    return tool;
                                }
                            });
                })
                .firstOrError()
                .toObservable()
                .map(new Function<Tool, Integer>() {
                    @Override
                    public Integer apply(Tool tool) {
                        // Storage picks its collection from isSignatureTool, while the server
                        // request picked it from the ImageTool check.
                        return toolStorage.removeTool(tool.getProperties().getContent().id, tool.isSignatureTool());
                    }
                });

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
    }

    /**
     * Retries the connection: with erase true, eraseSubject runs first; onResume then reconnects
     * and emits true or the error on the subject that is returned.
     */
    public Observable<Object> initErrorConnection(boolean erase) {
        if (erase) subjectWrapper.eraseSubject();
        onResume();
        return subjectWrapper.getSubject();
    }

    public void eraseTools() {
        toolStorage.eraseTools();
    }

    @Override
    public Observable<Tool> send(SignOutputContainer signDataContainer) {
        Log.d(TAG, "send() called with: signDataContainer = [" + signDataContainer + " ]");
        // zip pairs the subject's first value with the connected socket, so nothing is sent before
        // onResume has reported the socket ready. With an edited tool id, the old item is deleted
        // on the server and then in storage before the new message goes out. The add reply's
        // properties are passed to addTool, and its result is what callers receive.
        return subjectWrapper.getSubject()
                .zipWith(getConnectedSocket(), (o, wsSocket) -> wsSocket)
                .doOnError(throwable -> {
                    Log.d(TAG, "send() called with: signDataContainer = [" + signDataContainer + "]");
                    throwable.printStackTrace();
                })
                .flatMap(s -> {
                    Log.d(TAG, "send()::delete() called");
                    // A new item has no edited id, so the delete step is skipped.
                    if (signDataContainer.getEditedToolId() == null) {
                        return Observable.just(s);
                    }
                    return sendAndListen(() -> s.delete(signDataContainer.isSignature(), signDataContainer.getEditedToolId()),
                            GaleryHelper.getDelete(signDataContainer.isSignature()))
                            .map(wsEvent -> s);
                })
                .observeOn(Schedulers.io())
                .firstOrError()
                .toObservable()
                .doOnNext(s -> {
                    // Runs on an io thread only after the server confirmed the delete, so storage
                    // matches the server before the add request is sent.
                    if (signDataContainer.getEditedToolId() != null)
                        toolStorage.removeTool(signDataContainer.getEditedToolId(), signDataContainer.isSignature());
                })
                .flatMap(s -> {
                    Log.d(TAG, "send()::send() called");
                    // The sign data goes out as one text message; the add reply is chosen by
                    // GaleryHelper's predicate for a signature or an image.
                    return sendAndListen(() -> s.sendTextMessage(signDataContainer.getMessage()),
                            GaleryHelper.getAdd(signDataContainer.isSignature()));
                })
                .firstOrError()
                .toObservable()
                .map(event -> event.properties).flatMap(toolStorage::addTool);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d(TAG, "onResume() called");
        // Attaches publishSubject as the socket's event bus as soon as the provider emits, before
        // the connection is ready; the empty string it maps to is discarded.
        Disposable disposable = this.provider.connect(null)
                .map(s -> {
                    s.setEventBusWrapper(publishSubject, getClass().getName());
                    return "";
                })
                .subscribe(s -> {
                }, Throwable::printStackTrace);
        compositeDisposable.add(disposable);
        // Connection errors reach send callers through the subject. The empty error handler keeps
        // RxJava from raising OnErrorNotImplementedException. Every call's watch is released by
        // onPause, not only the last one.
        subscribe = getConnectedSocket()
                .doOnError(throwable -> subjectWrapper.getSubject().onError(throwable))
                .subscribe(wsSocket -> {
                            // The same subject also receives socket exceptions, registered under
                            // this class's name.
                            wsSocket.setExceptionReceiver(subjectWrapper.getSubject(), getClass().getName());
                            // This true is the value that waiting send calls zip with.
                            subjectWrapper.getSubject().onNext(true);
                        }, throwable -> {
                        },
                        () -> {
                        });
        compositeDisposable.add(subscribe);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d(TAG, "onPause() called");
        // Disposes both onResume subscriptions; clear leaves compositeDisposable usable for the
        // next onResume.
        compositeDisposable.clear();
        // The event bus is detached only when the provider still has a socket instance.
        if (provider.getInstance() != null)
            provider.getInstance().setEventBusWrapper(null, getClass().getName());
        subjectWrapper.eraseSubject();
        subscribe.dispose();
    }

    @Override
    public LifecycleObserver getLifecycleObserver() {
        // Lets the owner register this instance so the annotated lifecycle callbacks run.
        return this;
    }


}
