/*
 * View model for a PDF editor whose document and edit session come from a web-socket service held
 * in wsProvider. initProject feeds the first page range to a paging callback by one of three
 * paths: reuse the opened document, re-download the PDF when the live socket already has its URL,
 * or load WS settings, bind the socket, wait for its response, download and open the file. Socket
 * events, initial operations and disconnects arrive on RxJava subjects and are forwarded into
 * LiveData that the view observes. Failures pass through handleWsThrowable and processError into
 * error or dialog LiveData. The editor state is kept in a BehaviorSubject mirrored by
 * currentEditorState, saved to the Bundle, and drives offline operations that
 * UnconfirmedOperationsManager stores and later sends before reconnecting.
 */
package com.dratavo.editor.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.paging.PositionalDataSource;

import com.dratavo.common_uses.ErrorHandler;
import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.WsEvent;
import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.exception.NetworkError;
import com.dratavo.common_uses.exception.NetworkNotAvailable;
import com.dratavo.common_uses.exception.SilentException;
import com.dratavo.common_uses.mvp_base.exception.TextException;
import com.dratavo.common_uses.utils.CustomSchedulers;
import com.dratavo.database.UnconfirmedOperationsManager;
import com.dratavo.editor.SaveMessage;
import com.dratavo.editor.activity.container.PagesComponentContainer;
import com.dratavo.editor.activity.container.WsConnectedData;
import com.dratavo.editor.activity.ws.DocumentState;
import com.dratavo.editor.activity.ws.DoneDialogType;
import com.dratavo.editor.activity.ws.EditorState;
import com.dratavo.editor.connector.SingletonProvider;
import com.dratavo.editor.exceptions.EditorCoreIsNullException;
import com.dratavo.editor.exceptions.EditorIsLoadedException;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.editor.model.PdfDocument;
import com.dratavo.editor.model.PdfPage;
import com.dratavo.editor.utils.SingleLiveData;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;
import com.dratavo.mydocs.exceptions.ServiceClosedByUserException;
import com.dratavo.mydocs.exceptions.ServiceConnectionLostException;
import com.dratavo.mydocs.exceptions.ServiceLoadingError;
import com.dratavo.mydocs.exceptions.WsStarterException;
import com.dratavo.network.WSSettings;
import com.dratavo.protocol.Auth3;
import com.dratavo.protocol.Operation;
import com.dratavo.service.WSResponse;
import com.dratavo.service.WsSocket;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLException;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * This ViewModel is completely detached from the View, so you should not hold any fragment or activity instances here.
 */
public abstract class AbsEditorViewModel extends ViewModel implements EditorViewModel, ErrorHandler.OnErrorHandler {

    /**
     * Used both in the outState Bundle and in savedStateHandle for the PagesComponentContainer, so
     * getSavedPagesComponentContainer can read it from either source.
     */
    private static final String STATE_KEY = "STATE_KEY";
    private static final String EDITOR_STATE_KEY = "currentEditorStateKey";
    /**
     * Holds the WSSettings as a string; once it is present, provideWsSettings parses it instead of
     * calling loadWsSettings.
     */
    private static final String WS_SETTINGS_KEY = "WS_SETTINGS_KEY";
    /**
     * Bundle given at construction; getSavedPagesComponentContainer reads it before
     * savedStateHandle, and eraseSubscriptions clears it so later reads fall back to the handle.
     */
    private Bundle savedState;

    /**
     * Emits true while a connect, download or sync is running and false when it ends; once
     * eraseSubscriptions completes it, getLoadingBehaviourSubject replaces it.
     */
    protected BehaviorSubject<Boolean> loadingBehaviorSubject;

    protected String projectId;
    protected String systemId;

    protected ErrorHandler errorHandler = new ErrorHandler(this);

    protected SingleLiveData<String> errorLiveData;
    protected SingleLiveData<Object> showLoginActivity;
    /**
     * Holds the current WsSocket through getInstance(); most methods check it for null, but
     * receiveAccess, disconnect, isSignOnly and getTools call it directly and need a socket.
     */
    protected SingletonProvider wsProvider;
    /**
     * Set only by the two download paths of initProject; loadInitials, loadPages, showDoneDialog
     * and getFocusedToolFromSavedState dereference it, so they need initProject to have opened the
     * document.
     */
    protected PdfDocument document;
    protected MutableLiveData<DocumentState> initEditorLiveData;
    protected SingleLiveData<WsConnectedData> onWSConnectedLiveData;
    protected SingleLiveData<Object> showFinishDialogLiveData;
    protected SingleLiveData<Object> showContactSupportDialogLiveData;
    protected SingleLiveData<Object> finishActivityLiveData;
    protected SingleLiveData<WsEvent> wsEventLiveData;
    protected SingleLiveData<DoneDialogType> showDoneDialogLiveData;
    protected SingleLiveData<Object> onEventConnectionDestroyedLiveData;
    protected SingleLiveData<PagesComponentContainer> pagesComponentContainerLiveData;

    protected MutableLiveData<EditorActivityV2.AfterOperationsSyncActions> afterOperationsSyncActionLiveData;
    protected SingleLiveData<Object> finishAfterDestroyedConnectionLiveData;

    protected SaveMessage saveMessage;

    /**
     * Every emission is copied into currentEditorState by the observer from initObservers, so
     * synchronous readers such as setEditorState, showDoneDialog and saveInstanceState see the
     * latest state.
     */
    protected BehaviorSubject<EditorState> editorStateBehaviorSubject;
    private EditorState currentEditorState;
    private UnconfirmedOperationsManager unconfirmedOperationsManager;
    private SavedStateHandle savedStateHandle;

    /**
     * Handed to every socket as its event bus; a single subscription from onWsConnected forwards
     * its events into wsEventLiveData.
     */
    protected PublishSubject<WsEvent> publishSubject;
    /**
     * Tracks the full settings, connect and download path of initProject.
     */
    protected Disposable connectionSubscription;
    /**
     * Tracks the shorter download-only path of initProject; disposeCurrentProjectInitialization
     * cancels both.
     */
    private Disposable secondConnectionSubscription;
    protected CompositeDisposable compositeDisposable;
    protected Disposable eventSubscription;
    protected Disposable serviceSubscription;
    protected Disposable disconnectSubscription;
    /**
     * Given to the socket in onWsConnected, and its result is what the full initProject path waits
     * for; the error handler in createSubscription fails it and sets it to null.
     */
    protected SingleSubject<WSResponse> serviceBindEmitter;

    /**
     * getContext is abstract and is called here, before any subclass field initialisers or
     * constructor body run, so an override must not depend on them.
     */
    public AbsEditorViewModel(String projectId, String systemId, Bundle savedState,
                              SavedStateHandle savedStateHandle) {
        loadingBehaviorSubject = BehaviorSubject.create();
        editorStateBehaviorSubject = BehaviorSubject.create();
        compositeDisposable = new CompositeDisposable();
        errorLiveData = new SingleLiveData<>();
        showLoginActivity = new SingleLiveData<>();
        initEditorLiveData = new MutableLiveData<>();
        onWSConnectedLiveData = new SingleLiveData<>();
        showFinishDialogLiveData = new SingleLiveData<>();
        showContactSupportDialogLiveData = new SingleLiveData<>();
        finishActivityLiveData = new SingleLiveData<>();
        wsProvider = new SingletonProvider(getContext());
        publishSubject = PublishSubject.create();
        wsEventLiveData = new SingleLiveData<>();
        showDoneDialogLiveData = new SingleLiveData<>();
        onEventConnectionDestroyedLiveData = new SingleLiveData<>();
        pagesComponentContainerLiveData = new SingleLiveData<>();
        afterOperationsSyncActionLiveData = new MutableLiveData<>();
        finishAfterDestroyedConnectionLiveData = new SingleLiveData<>();

        this.savedState = savedState;
        this.savedStateHandle = savedStateHandle;
        this.projectId = projectId;
        this.systemId = systemId;
        // ONLINE is the default; it is emitted before initObservers subscribes, but the
        // BehaviorSubject hands its latest value to the new observer, so currentEditorState still
        // follows it.
        currentEditorState = EditorState.ONLINE;
        editorStateBehaviorSubject.onNext(EditorState.ONLINE);

        unconfirmedOperationsManager = new UnconfirmedOperationsManager(getContext());
        // On recreation the saved settings string goes into the handle, so provideWsSettings
        // reuses it. The saved editor state then replaces the ONLINE default.
        if (savedState != null) {
            savedStateHandle.set(WS_SETTINGS_KEY, savedState.getString(WS_SETTINGS_KEY));
            currentEditorState = (EditorState) savedState.getSerializable(EDITOR_STATE_KEY);
            editorStateBehaviorSubject.onNext(currentEditorState);
        }
        // Must run after the emissions above; the observer then receives only the last value,
        // which is the restored state when one was saved.
        initObservers();
    }

    /**
     * Called again from restoreInstanceState after the subject may have been replaced; its
     * Disposable is not kept.
     */
    private void initObservers() {
        editorStateBehaviorSubject.subscribe(new Observer<EditorState>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(EditorState editorState) {
                currentEditorState = editorState;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void setSaveMessage(SaveMessage saveMessage) {
        this.saveMessage = saveMessage;
    }

    @Override
    public void setEditorState(EditorState state) {
        // Repeated states are dropped, so observers of the subject see each change only once;
        // because the observer updates currentEditorState synchronously, the comparison uses the
        // latest state.
        if (currentEditorState == state) {
            return;
        }
        editorStateBehaviorSubject.onNext(state);
    }

    /**
     * Three cases, tested in order: a document that is open while a socket exists is paged at
     * once; without a document but with a connected socket that knows its PDF URL, a WSResponse is
     * rebuilt from that socket and the file is downloaded again; anything else runs the full
     * settings, bind and download chain.
     */
    @Override
    public final void initProject(final PositionalDataSource.LoadInitialParams params,
                                  final PositionalDataSource.LoadInitialCallback<PdfPage> callback) {
        if (document != null && wsProvider.getInstance() != null) {
            prepareDocument(params, callback);
        } else if (document == null && wsProvider.isConnected() && wsProvider.getInstance().getPdfUrl() != null) {
            WSResponse wsResponse = new WSResponse(
                    wsProvider.getInstance().getRequestCode(),
                    wsProvider.getInstance().getPages(),
                    wsProvider.getInstance().getPdfVersion(),
                    wsProvider.getInstance().getPdfUrl()
            );
            // Cancelling an earlier download ensures that only one download can complete, so a
            // stale request cannot open the file and call its own callback.
            if (secondConnectionSubscription != null && !secondConnectionSubscription.isDisposed()) {
                secondConnectionSubscription.dispose();
            }

            secondConnectionSubscription = downloadFile(wsResponse)
                    .subscribeOn(CustomSchedulers.downloadFiles)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            responseCode -> {
                                // The PDF is opened from the fixed file .tmp_rt.pdf in the app
                                // root folder, so downloadFile in the subclass has to leave it
                                // there.
                                File file = new File(Utils.getAppRootFolder(getContext()), ".tmp_rt.pdf");
                                // isRestore false reattaches the event bus and receivers to this
                                // view model without posting the restore-time initEditorLiveData
                                // and onWSConnectedLiveData values.
                                onWsConnected(wsProvider.getInstance(), false);
                                PdfDocument pdf = new PdfDocument(wsProvider.getInstance().getSocketStorage());
                                pdf.openDocument(file);
                                document = pdf;
                                prepareDocument(params, callback);
                            },
                            this::processError
                    );
            compositeDisposable.add(secondConnectionSubscription);
        } else {
            if (connectionSubscription != null && !connectionSubscription.isDisposed()) {
                connectionSubscription.dispose();
            }
            connectionSubscription = provideWsSettings()
                    .onErrorResumeNext(throwable -> Single.error(new WsStarterException(throwable, 0)))
                    .flatMap(settingsContainer -> {
                        // A socket that exists but has no PDF URL yet gets a fresh connection
                        // emitter, and the chain waits on it instead of binding again; this branch
                        // has no timeout.
                        if (wsProvider.getInstance() != null && wsProvider.getInstance().getPdfUrl() == null) {
                            SingleSubject<WSResponse> connectionEmitter = SingleSubject.create();
                            wsProvider.getInstance().setConnectionEmitter(connectionEmitter);
                            return connectionEmitter;
                        } else {
                            // Whichever finishes first wins: the bind emitter's response, or a
                            // 50000 ms timer, that is 50 seconds, that fails with "Auth response
                            // time out".
                            return Single.ambArray(getServiceBindEmitter(settingsContainer),
                                    Single.timer(50000, MILLISECONDS)
                                            .flatMap(aLong -> Single.error(new Exception("Auth response time out"))));
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(response -> downloadFile(response).subscribeOn(CustomSchedulers.downloadFiles))
                    .onErrorResumeNext(throwable -> {
                        if (throwable instanceof WsStarterException) {
                            return Single.error(throwable);
                        } else {
                            return Single.error(new WsStarterException(throwable, 1));
                        }
                    })
                    .flatMap(aBoolean -> Single.timer(1000, MILLISECONDS).map(aLong -> aBoolean))

                    .map(response -> {
                        File file = new File(Utils.getAppRootFolder(getContext()), ".tmp_rt.pdf");
                        PdfDocument pdf = new PdfDocument(wsProvider.getInstance().getSocketStorage());
                        pdf.openDocument(file);
                        document = pdf;
                        return pdf;
                    })
                    .map(pdf -> {
                        // Runs on the timer's thread, off the main thread, and fills the paging
                        // callback with the first requested range and the total page count.
                        List<PdfPage> pages = pdf.getPages(params.requestedStartPosition, params.requestedLoadSize);
                        callback.onResult(pages, params.requestedStartPosition, pdf.getPagesCount());
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(throwable -> {
                        // An EditorIsLoadedException wrapped at either type counts as success, so
                        // initEditorLiveData is still posted with the socket's state.
                        if (throwable instanceof WsStarterException && throwable.getCause() instanceof EditorIsLoadedException) {
                            return Single.just(true);
                        } else {
                            return Single.error(throwable);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        loadingBehaviorSubject.onNext(true);
                        loadingBehaviorSubject.onNext(true);
                    })
                    .doFinally(() -> loadingBehaviorSubject.onNext(false))
                    .doOnDispose(() -> loadingBehaviorSubject.onNext(false))
                    .subscribe(responseCode -> initEditorLiveData.postValue(DocumentState.getState(wsProvider.getInstance())),
                            throwable -> {
                                loadingBehaviorSubject.onNext(false);
                                throwable.printStackTrace();
                                // Only throwables that handleWsThrowable does not recognise reach
                                // processError, and then their cause is passed on when they have one.
                                if (!handleWsThrowable(throwable)) {
                                    processError(throwable.getCause() != null ? throwable.getCause() : throwable);
                                }
                            });
            // Registered in compositeDisposable so onCleared or eraseSubscriptions can cancel it.
            compositeDisposable.add(connectionSubscription);
        }
    }
    /**
     * Both callers only wait for the emission and never read the Boolean itself.
     */
    abstract protected Single<Boolean> downloadFile(WSResponse response);

    @Override
    public void disposeCurrentProjectInitialization() {
        if (connectionSubscription != null && !connectionSubscription.isDisposed()) {
            connectionSubscription.dispose();
        }
        if (secondConnectionSubscription != null && !secondConnectionSubscription.isDisposed()) {
            secondConnectionSubscription.dispose();
        }
    }

    @Override
    public PdfDocument getCurrentDocument() {
        // Builds a new PdfDocument on the socket storage each time, without calling openDocument,
        // rather than returning the document field.
        if (wsProvider.getInstance() != null) {
            return new PdfDocument(wsProvider.getInstance().getSocketStorage());
        } else {
            return null;
        }
    }

    /**
     * Prefers the settings string kept in savedStateHandle and falls back to loadWsSettings. The
     * result is written back to the handle, so saveInstanceState can copy it into the Bundle, and
     * persisted through WsSettingsManager, which connect(Context) requires before it does
     * anything.
     */
    private Single<WsSettingsManager.SettingsContainer> provideWsSettings() {
        Single<WSSettings> wsSettingsSingle;
        String wsJson = savedStateHandle.get(WS_SETTINGS_KEY);
        if (wsJson == null) {
            wsSettingsSingle = loadWsSettings();
        } else {
            wsSettingsSingle = Single.just(WSSettings.parseWSSetting(wsJson));
        }
        return wsSettingsSingle
                .map(wsSettings -> {
                    savedStateHandle.set(WS_SETTINGS_KEY, wsSettings.toString());
                    WsSettingsManager.SettingsContainer settingsContainer =
                            WsSettingsManager.SettingsContainer.fromWsSettings(wsSettings, projectId, getUserId(),
                                    getToken(), systemId, 0);
                    WsSettingsManager.saveSettings(getContext(), settingsContainer);
                    return settingsContainer;
                });
    }

    abstract protected Single<WSSettings> loadWsSettings();

    /**
     * Used with getUserId for the connection settings; getUserId and projectId also select the
     * stored operations in UnconfirmedOperationsManager.
     */
    abstract public String getToken();

    abstract public String getUserId();

    abstract public Context getContext();


    /**
     * Delay uses RxJava's computation scheduler, so the socket's message saver is set and the
     * paging callback runs 50 ms later off the main thread. The init state and the saved pages
     * container are posted only after the callback has received the pages.
     */
    private void prepareDocument(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<PdfPage> callback) {
        Disposable disposable = Observable.just(document)
                .delay(50, MILLISECONDS)
                .map(document -> {
                    wsProvider.getInstance().setMessageSaver(saveMessage);
                    List<PdfPage> pages = this.document.getPages(params.requestedStartPosition, params.requestedLoadSize);
                    callback.onResult(pages, params.requestedStartPosition, this.document.getPagesCount());
                    return document;
                })
                .subscribe(
                        pdf -> {
                            initEditorLiveData.postValue(DocumentState.getState(wsProvider.getInstance()));
                            pagesComponentContainerLiveData.postValue(getSavedPagesComponentContainer());
                        },
                        this::processError
                );

        compositeDisposable.add(disposable);
    }

    @Override
    public void loadInitials(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<PdfPage> callback) {
        // Reads the requested range on the io scheduler and calls the callback on the main thread;
        // document must already be set.
        Disposable disposable = Observable.fromCallable(() -> document.getPages(params.requestedStartPosition, params.requestedLoadSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pages -> callback.onResult(pages, params.requestedStartPosition, document.getPagesCount()),
                        this::processError);
        compositeDisposable.add(disposable);
    }

    @Override
    public void loadPages(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<PdfPage> callback) {
        // Same as loadInitials, but for later ranges requested by the paging source.
        Disposable disposable = Observable.fromCallable(() -> document.getPages(params.startPosition, params.loadSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, this::processError);
        compositeDisposable.add(disposable);
    }

    protected SingleSubject<WSResponse> getServiceBindEmitter(WsSettingsManager.SettingsContainer wsSettings) {
        // The emitter is reused while it exists, so repeated binds return the same SingleSubject.
        // A new wsProvider.connect starts on each call, however, and its errors are only printed,
        // which leaves the 50 second timer in initProject to end the wait.
        if (serviceBindEmitter == null) {
            serviceBindEmitter = SingleSubject.create();
        }
        Disposable subscribe = wsProvider.connect(wsSettings, saveMessage)
                .subscribe(this::onWsConnected, Throwable::printStackTrace);
        compositeDisposable.add(subscribe);

        return serviceBindEmitter;
    }

    protected void onWsConnected(WsSocket wsSocket) {
        onWsConnected(wsSocket, true);
    }

    /**
     * Installs the socket, bridges its events, calls onServiceConnected, sets up the operation and
     * disconnect receivers, and only then calls connect, so the receivers are in place before the
     * socket is asked to connect.
     */
    protected void onWsConnected(WsSocket wsSocket, boolean isRestore) {
        wsProvider.setSocket(wsSocket);
        // Every socket, also a new one after a reconnect, hands its events to publishSubject. The
        // bridge to wsEventLiveData is attached only once per ViewModel, so events are not
        // delivered twice after a reconnect.
        wsProvider.getInstance().setEventBusWrapper(publishSubject, getClass().getName());
        if (eventSubscription == null || eventSubscription.isDisposed()) {
            eventSubscription = publishSubject
                    .subscribe(wsEventLiveData::postValue, Throwable::printStackTrace);
        }

        wsProvider.getInstance().onServiceConnected();

        createSubscription();

        // On a restore where the socket already holds its initial operations, the view gets the
        // state and the operations at once instead of waiting for the receiver.
        if (isRestore && wsProvider.getInstance().hasInitialOperations()) {
            initEditorLiveData.postValue(DocumentState.getState(wsProvider.getInstance()));
            onWSConnectedLiveData.postValue(
                    new WsConnectedData(
                            wsProvider.getInstance().getInitialReceivedOperations(),
                            wsProvider.getInstance().getTools(), wsProvider.getInstance().provideAuthPropertiesOffline(),
                            wsProvider.getInstance().provideDestroyOffline())
            );
        }

        // serviceBindEmitter can be null here, for example on the connect(Context) path or after
        // the error handler has cleared it.
        wsProvider.getInstance().connect(serviceBindEmitter);
    }

    /**
     * Returns true when it has reported the error itself and false when the caller should fall
     * back to processError. Order matters: a missing editor core ends the connection and asks for
     * the finish dialog, a loading-error cause posts its message, a closed-by-user cause shuts
     * down and finishes, and only a type 1 WsStarterException posts the message of its cause.
     */
    protected boolean handleWsThrowable(Throwable throwable) {
        if (throwable instanceof EditorCoreIsNullException) {
            wsProvider.destroyConnection();
            showFinishDialogLiveData.postValue("");
        } else if (throwable.getCause() instanceof ServiceLoadingError) {
            errorLiveData.postValue(throwable.getCause().getMessage());
        } else if (throwable.getCause() instanceof ServiceClosedByUserException) {
            killServerAndUnbind();
            finishActivityLiveData.postValue("");
        } else {
            WsStarterException exception = throwable instanceof WsStarterException ? (WsStarterException) throwable : null;
            if (exception != null && exception.getType() == 1) {
                errorLiveData.postValue(Objects.requireNonNull(throwable.getCause()).getMessage());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Subclasses that override must call super. Connection and unknown-host failures show a fixed
     * string, null and SilentException show nothing, TextException shows its localised text, and
     * NetworkError 500 opens the contact-support dialog instead of a message. Everything else goes
     * to errorHandler, and a 401 result posts nothing.
     */
    @CallSuper
    public void processError(Throwable throwable) {
        if (throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {
            errorLiveData.postValue(getContext().getString(R.string.socket_connection_error));
        } else if (throwable != null) {
            if (throwable instanceof SilentException) {
                return;
            }

            throwable.printStackTrace();
            TextException textException = throwable instanceof TextException ? (TextException) throwable : null;
            if (textException != null) {
                errorLiveData.postValue(textException.getErrorMessage(getContext()));
            } else if (throwable instanceof NetworkNotAvailable) {
                errorLiveData.postValue(throwable.getMessage());
            } else if (throwable instanceof NetworkError) {
                if (((NetworkError) throwable).code == 500) {
                    showContactSupportDialogLiveData.postValue(null);
                } else {
                    errorLiveData.postValue(throwable.getMessage());
                }
            } else {
                Pair<Integer, String> result = errorHandler.handleError(throwable);
                if (result != null && result.first != null && result.first == 401) {
                    return;
                }
                errorLiveData.postValue(result.second);
            }
        }

    }

    /**
     * Goes straight to errorHandler and skips the type checks of the one-argument version.
     */
    public void processError(Throwable throwable, Bundle bundle) {
        Pair<Integer, String> result = errorHandler.handleError(throwable);
        if (result != null && result.first != null && result.first == 401) {
            return;
        }
        errorLiveData.postValue(result.second);
    }

    @CallSuper
    @Override
    protected void onCleared() {
        super.onCleared();
        disposeCurrentProjectInitialization();
        // After this the composite disposes anything added later at once, which is why
        // eraseSubscriptions puts a new one in its place.
        compositeDisposable.dispose();
    }

    /**
     * Sets up a new operations receiver when none is active or when the socket has none, as with a
     * new socket. Each emission posts the socket's initial operations, tools, auth properties and
     * destroy message to onWSConnectedLiveData.
     */
    private void createSubscription() {
        if (wsProvider.getInstance() != null) {
            if (serviceSubscription == null || serviceSubscription.isDisposed() || wsProvider.getInstance().getInitOperationsReceiver() == null) {
                PublishSubject<Object> operationsSubject = PublishSubject.create();
                serviceSubscription = operationsSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> loadingBehaviorSubject.onNext(false))
                        .subscribe(o -> {
                            onWSConnectedLiveData.postValue(
                                    new WsConnectedData(
                                            wsProvider.getInstance().getInitialReceivedOperations(),
                                            wsProvider.getInstance().getTools(), wsProvider.getInstance().provideAuthPropertiesOffline(),
                                            wsProvider.getInstance().provideDestroyOffline())
                            );
                        }, throwable -> {
                            // Failing the emitter makes the waiting initProject chain fail now
                            // instead of waiting for its timeout. Setting it to null makes the
                            // next getServiceBindEmitter create a fresh emitter.
                            if (serviceBindEmitter != null && serviceBindEmitter.hasObservers()) {
                                serviceBindEmitter.onError(throwable);
                                serviceBindEmitter = null;
                            }
                            throwable.printStackTrace();
                            // After onError this observer is already disposed, so the recursive
                            // createSubscription call passes the isDisposed check and installs a
                            // fresh subject. On an SSL failure the socket also reconnects, with no
                            // emitter to complete. Any other error tears the connection down.
                            // A session lost after the project arrived leaves the editor offline,
                            // as a failed sync does.
                            if (throwable instanceof ServiceConnectionLostException) {
                                createSubscription();
                                if (wsProvider.getInstance().hasInitialOperations()) {
                                    setEditorState(EditorState.OFFLINE);
                                    afterOperationsSyncActionLiveData.postValue(EditorActivityV2.AfterOperationsSyncActions.NEED_CHECK_NETWORK);
                                }
                            } else if (throwable instanceof SSLException) {
                                createSubscription();
                                wsProvider.getInstance().connect(null);
                            } else {
                                wsProvider.destroyConnection();
                                showFinishDialogLiveData.postValue("");
                            }
                        });
                // The subject is handed to the socket only after it has its subscriber, so the
                // first emission has a listener.
                wsProvider.getInstance().setInitOperationsReceiver(operationsSubject);
            }

        }

        // The disconnect bridge is set up once per view model; unlike the block above, it calls
        // getInstance without a null check, so it relies on onWsConnected having installed a
        // socket.
        if (disconnectSubscription == null || disconnectSubscription.isDisposed()) {
            PublishSubject<Object> disconnectSubject = PublishSubject.create();
            disconnectSubscription = disconnectSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onEventConnectionDestroyedLiveData.postValue(o));
            wsProvider.getInstance().setDisconnectReceiver(disconnectSubject, getClass().getName());
        }
    }

    @Override
    public PdfDocument getDocument() {
        return document;
    }

    @Override
    public void killServerAndUnbind() {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().disconnectAndSave();
        }
        wsProvider.destroyConnection();
        this.finishActivityLiveData.postValue("");
    }

    @Override
    public void declineS2SAndDisconnect(String reason, boolean clearData) {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().declineS2SAndDisconnect(reason, clearData);
        }
    }

    @Override
    public void disconnectAndSave() {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().disconnectAndSave();
        }

    }

    @Override
    public void sendTextMessage(NewMessage message) {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().sendTextMessage(message);
        }
    }

    @Override
    public void receiveAccess() {
        // No null check here, unlike most delegates: a live socket is needed.
        wsProvider.getInstance().receiveAccess();
    }

    @Override
    public void disconnect(boolean isS2SCompleted, boolean needDisableS2S) {
        wsProvider.getInstance().disconnect(isS2SCompleted, needDisableS2S);
    }

    @Override
    public boolean isOperationsUnavailable(Tool currentTool) {
        return wsProvider.getInstance() == null ||
                wsProvider.getInstance().isReadOnly() ||
                (wsProvider.getInstance().isSignOnly()
                        && currentTool != null
                        && !currentTool.isSignatureTool()
                        && !currentTool.isDateTool());
    }

    @Override
    public boolean isSignOnly() {
        return wsProvider.getInstance().isSignOnly();
    }

    @Override
    public boolean isOnlyFallibleToolAvailable() {
        return wsProvider.getInstance() != null &&
                wsProvider.getInstance().getFeatures() != null &&
                wsProvider.getInstance().getFeatures().isOnlyFallibleToolAvailable();
    }

    @Override
    public void terminate() {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().terminate();
            wsProvider.deleteInstance();
        }
    }

    @Override
    public void onErrorHandle(String message) {
        errorLiveData.postValue(message);
    }

    @Override
    public void connect(Context context) {
        if (WsSettingsManager.getSettings(context) == null) {
            return;
        }
        if (wsProvider.getInstance() == null || (!wsProvider.getInstance().isConnected && !wsProvider.getInstance().isConnectingStart)) {

            Disposable disposable = wsProvider.connect(saveMessage)
                    .doOnSubscribe(disposable1 -> loadingBehaviorSubject.onNext(true))
                    .doOnDispose(() -> loadingBehaviorSubject.onNext(false))
                    .subscribe(this::onWsConnected, e -> {
                        loadingBehaviorSubject.onNext(false);
                        e.printStackTrace();
                    });
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void onErrorDialog() {
        if (wsProvider.getInstance() != null && !wsProvider.getInstance().isEditorLoaded()) {
            finishActivityLiveData.postValue("");
        }
    }

    @Override
    public BehaviorSubject<Boolean> getLoadingBehaviourSubject() {
        if (loadingBehaviorSubject.hasComplete()) {
            loadingBehaviorSubject = BehaviorSubject.create();
        }
        return loadingBehaviorSubject;
    }

    @Override
    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    @Override
    public LiveData<Object> getShowLoginActivity() {
        return showLoginActivity;
    }

    @Override
    public LiveData<DocumentState> getInitEditorLiveData() {
        return initEditorLiveData;
    }

    @Override
    public LiveData<WsConnectedData> getOnWSConnectedLiveData() {
        return onWSConnectedLiveData;
    }

    @Override
    public LiveData<Object> getShowFinishDialogLiveData() {
        return showFinishDialogLiveData;
    }

    @Override
    public LiveData<Object> getShowContactSupportDialogLiveData() {
        return showContactSupportDialogLiveData;
    }

    @Override
    public LiveData<Object> getFinishActivityLiveData() {
        return finishActivityLiveData;
    }

    @Override
    public LiveData<WsEvent> getWsEventLiveData() {
        return wsEventLiveData;
    }

    @Override
    public LiveData<Object> getOnEventConnectionDestroyedLiveData() {
        return onEventConnectionDestroyedLiveData;
    }

    @Override
    public LiveData<DoneDialogType> getDoneDialogLiveData() {
        return showDoneDialogLiveData;
    }

    @Override
    public BehaviorSubject<EditorState> getEditorStateBehaviorSubject() {
        // Same replacement as getLoadingBehaviourSubject, for the editor-state subject.
        if (editorStateBehaviorSubject.hasComplete()) {
            editorStateBehaviorSubject = BehaviorSubject.create();
        }
        return editorStateBehaviorSubject;
    }

    @Override
    public void showDoneDialog() {
        LoginResponse userData = UserDataPreferenceHelper.getInstance(getContext()).getUserData();
        if (wsProvider.getInstance() == null) {
            showDoneDialogLiveData.postValue(DoneDialogType.NO_SOCKET);
        } else if (userData == null || userData.isBlankUser) {
            showDoneDialogLiveData.postValue(DoneDialogType.BLANK);
        } else if (wsProvider.getInstance().isReadOnly() || wsProvider.getInstance().getLaunchMode() == null || wsProvider.getInstance().getLaunchMode().equals("standard")) {
            showDoneDialogLiveData.postValue(DoneDialogType.SIMPLE);
        } else if (wsProvider.getInstance().getLaunchMode().equals("s2s") && currentEditorState == EditorState.ONLINE) {
            if (document.checkFieldsForContent().getNotFilledCounter() == 0) {
                showDoneDialogLiveData.postValue(DoneDialogType.S2S);
            } else {
                showDoneDialogLiveData.postValue(DoneDialogType.S2S_UNCOMPLETED);
            }
        } else if (wsProvider.getInstance().getLaunchMode().equals("l2f")) {
            showDoneDialogLiveData.postValue(DoneDialogType.L2F);
        } else {
            showDoneDialogLiveData.postValue(DoneDialogType.SIMPLE);
        }
    }

    @Override
    public boolean isReadOnly() {
        // False rather than an exception when there is no socket.
        if (wsProvider.getInstance() == null)
            return false;
        return wsProvider.getInstance().isReadOnly();
    }

    @Override
    public boolean isS2S() {
        if (wsProvider.getInstance() == null)
            return false;
        return "s2s".equals(wsProvider.getInstance().getLaunchMode());
    }

    @Override
    public LiveData<PagesComponentContainer> getPagesComponentStateLiveData() {
        return pagesComponentContainerLiveData;
    }

    @Override
    public void saveInstanceState(PagesComponentContainer pagesComponentContainer, Bundle outState) {
        if (wsProvider.getInstance() != null && wsProvider.getInstance().getPdfUrl() == null) {
            wsProvider.deleteInstance();
        }
        outState.putParcelable(STATE_KEY, pagesComponentContainer);
        outState.putSerializable(EDITOR_STATE_KEY, currentEditorState);
        if (savedStateHandle.get(WS_SETTINGS_KEY) != null) {
            outState.putString(WS_SETTINGS_KEY, savedStateHandle.get(WS_SETTINGS_KEY));
        }
        savedStateHandle.set(STATE_KEY, pagesComponentContainer);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentEditorState = (EditorState) savedInstanceState.getSerializable(EDITOR_STATE_KEY);
            if (editorStateBehaviorSubject.hasComplete()) {
                editorStateBehaviorSubject = BehaviorSubject.create();
            }
            initObservers();
            editorStateBehaviorSubject.onNext(currentEditorState);
        }
    }

    @Override
    public void eraseSubscriptions(LifecycleOwner owner, boolean isFinishing) {
        if (wsProvider.getInstance() != null) {
            wsProvider.getInstance().setEditorLoaded(false);
        }
        if (isFinishing) {
            compositeDisposable.dispose();
            compositeDisposable = new CompositeDisposable();
        }
        loadingBehaviorSubject.onComplete();
        editorStateBehaviorSubject.onComplete();
        pagesComponentContainerLiveData.removeObservers(owner);
        savedState = null;
    }

    private void killViewModel() {
        connectionSubscription.dispose();
        secondConnectionSubscription.dispose();
        eventSubscription.dispose();
        serviceSubscription.dispose();
        disconnectSubscription.dispose();
    }

    @Override
    public List<Tool> getTools() {
        return wsProvider.getInstance().getTools();
    }

    @Override
    public Tool getFocusedToolFromSavedState() {
        PagesComponentContainer state = getSavedPagesComponentContainer();
        if (state == null) {
            return null;
        }
        return document.getToolByIdAndPageIndex(state.getToolId(), state.getPageIndex());
    }

    private PagesComponentContainer getSavedPagesComponentContainer() {
        // The Bundle from construction takes priority until eraseSubscriptions clears it; after
        // that the handle's copy is used.
        if (savedState != null) {
            return savedState.getParcelable(STATE_KEY);
        }

        return savedStateHandle.get(STATE_KEY);
    }

    @Override
    public void convertInitialToolsToOperations(List<Operation> initReceivedOperations,
                                                List<Tool> tools,
                                                Auth3 authProperties,
                                                NewMessage.Destroy provideDestroy) {
        Disposable disposable = unconfirmedOperationsManager
                .deleteOperations(getUserId(), projectId)
                .flatMap(deleteResponse -> unconfirmedOperationsManager.convertInitialToolsToOperations(
                        getUserId(),
                        projectId,
                        initReceivedOperations,
                        tools,
                        authProperties,
                        provideDestroy)
                )
                .subscribe(s -> {
                }, e -> Log.e("*** user", "fail1 " + e.getMessage()));
        compositeDisposable.add(disposable);
    }

    @Override
    public void saveOperationsAndConnectSocket(Context context) {
        Disposable disposable = unconfirmedOperationsManager
                .sendUnconfirmedOperationsEditor(getUserId(), projectId)
                .doOnSubscribe(s -> {
                    setEditorState(EditorState.CONNECTING);
                    loadingBehaviorSubject.onNext(true);
                })
                .doFinally(() -> {
                    loadingBehaviorSubject.onNext(false);
                })
                .subscribe(unconfirmedOperationsResponseContainer -> {
                    if (unconfirmedOperationsResponseContainer.isSuccess()) {
                        connect(context);
                    }
                }, e -> {
                    Log.e("saveOperationsEditor",  "error during sync" + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : ""));
                    afterOperationsSyncActionLiveData.postValue(EditorActivityV2.AfterOperationsSyncActions.NEED_CHECK_NETWORK);
                    setEditorState(EditorState.OFFLINE);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void saveOperationsConnectSocketShowDoneDialog(Context context) {
        Disposable disposable = unconfirmedOperationsManager
                .sendUnconfirmedOperationsEditor(getUserId(), projectId)
                .doOnSubscribe(s -> {
                    setEditorState(EditorState.CONNECTING);
                    loadingBehaviorSubject.onNext(true);
                })
                .doFinally(() -> {
                    loadingBehaviorSubject.onNext(false);
                })
                .subscribe(unconfirmedOperationsResponseContainer -> {
                    if (unconfirmedOperationsResponseContainer.isSuccess()) {
                        Disposable disposable1 = unconfirmedOperationsManager
                                .deleteOperations(getUserId(), projectId)
                                .doOnSubscribe(s -> {
                                    loadingBehaviorSubject.onNext(true);
                                })
                                .doFinally(() -> {
                                    loadingBehaviorSubject.onNext(false);
                                })
                                .subscribe(deleteResponseCount -> {
                                    afterOperationsSyncActionLiveData.postValue(EditorActivityV2.AfterOperationsSyncActions.INIT_DONE_DIALOG_RUNNABLE);
                                    connect(context);
                                }, e -> {
                                    afterOperationsSyncActionLiveData.postValue(EditorActivityV2.AfterOperationsSyncActions.SHOW_CONNECTED_LAYOUT);
                                });
                        compositeDisposable.add(disposable1);
                    }
                }, e -> {
                    Log.e("saveOperationsEditor",  "error during sync" + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : ""));
                    setEditorState(EditorState.OFFLINE);
                    afterOperationsSyncActionLiveData.postValue(EditorActivityV2.AfterOperationsSyncActions.NEED_CHECK_NETWORK);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void saveMessage(List<Operation> actions, com.dratavo.common_uses.tools.Operation operation) {
        Disposable disposable = unconfirmedOperationsManager
                .saveMessage(actions, getUserId(), projectId, operation)
                .subscribe(unconfirmedOperationsEntity -> {

                }, e -> Log.e("*** user", "fail1 " + e.getMessage()));
        compositeDisposable.add(disposable);
    }

    @Override
    public LiveData<EditorActivityV2.AfterOperationsSyncActions> getAfterOperationsSyncActionLiveData() {
        return afterOperationsSyncActionLiveData;
    }

    @Override
    public LiveData<Object> getFinishAfterDestroyedConnectionLiveData() {
        return finishAfterDestroyedConnectionLiveData;
    }

    @Override
    public void eventConnectionDestroyed(Object o) {
        Disposable disposable = unconfirmedOperationsManager
                .deleteOperations(getUserId(), projectId)
                .doFinally(() -> {
                    finishAfterDestroyedConnectionLiveData.postValue(o);
                })
                .subscribe();
        compositeDisposable.add(disposable);
    }
}
