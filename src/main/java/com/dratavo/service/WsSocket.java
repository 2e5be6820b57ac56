/*
 * Manages one WebSocket session per project. connect opens it, and the listener sends auth on
 * open. The server's auth answer fills the properties, first operations and socket storage, then
 * answers the connection emitter and init-operations receivers. Events are cached (gallery lists)
 * and fanned out to the event buses; event 5 ends the session. onSessionClosed tells a session
 * this side ended (destroyType set) from a lost one, and terminate drops the socket and runs
 * onClosed. Shared state read from OkHttp's threads is guarded by locking this.
 */
package com.dratavo.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dratavo.common_uses.Auth;
import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.WsEvent;
import com.dratavo.editor.SaveMessage;
import com.dratavo.editor.gallery.utils.GaleryHelper;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.mydocs.exceptions.ServiceConnectionLostException;
import com.dratavo.protocol.Auth3;
import com.dratavo.protocol.ImageProtocol;
import com.dratavo.protocol.Operation;
import com.dratavo.protocol.Properties;
import com.dratavo.protocol.Signature;
import com.dratavo.service.messages.MessagesFactory;
import com.dratavo.service.operationcontrollers.SocketStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The editing server's client: one WebSocket session for a project. It sends auth, gets the
 * project (pages, PDF address, operations), sends the editor's operations, and passes the
 * server's events on. Every message is JSON: {"auth":...}, {"operations":[...]}, {"event":...},
 * {"destroy":true,"params":...}.
 */
public class WsSocket {
    private static final String TAG = "WsSocket";
    /**
     * startCloseRunnable waits this long before terminate, and onServiceConnected can cancel it
     * meanwhile.
     */
    private static final long CLOSE_DELAY_MS = 1000;

    /**
     * Set by the server's auth answer and cleared on close or terminate; sendTextMessage only
     * sends while it is true.
     */
    public boolean isConnected;
    /**
     * True from connect's open request until the auth answer or a close; a connect in between
     * returns without opening a second socket.
     */
    public boolean isConnectingStart;

    private final Context context;
    private final Runnable onClosed;
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so the delayed close runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel the close posted with it.
     */
    private final Runnable closeRunnable = this::terminate;
    /**
     * Keyed by tag, so registering again under the same tag replaces the bus rather than adding
     * one.
     */
    private final Map<String, PublishSubject<WsEvent>> eventBuses = new ConcurrentHashMap<>();
    private final Map<String, PublishSubject<Object>> disconnectReceivers = new ConcurrentHashMap<>();
    /**
     * Told only of failures that happen before the session ever connected, then cleared.
     */
    private final Map<String, Subject<Object>> exceptionReceivers = new ConcurrentHashMap<>();
    private final SocketStorage socketStorage = new SocketStorage();

    private SaveMessage messageSaver;
    private WsSettingsManager.SettingsContainer settings;
    private WebSocket webSocket;
    /**
     * Answered at most once: emitResponse and fail clear the field as they complete it.
     */
    private SingleSubject<WSResponse> connectionEmitter;
    /** The editor's and the gallery screens' waiters for the session's operations. */
    private final List<PublishSubject<Object>> initOperationsReceivers = new CopyOnWriteArrayList<>();
    private Properties properties;
    /**
     * Set by the first auth answer only and kept across reconnects; also handed to the message
     * saver with each unsent operation.
     */
    private List<Operation> initialReceivedOperations;
    private boolean editorLoaded;
    /** The destroy type this side asked for; the session is over once the socket closes. */
    private String destroyType;
    private Signature[] signs;
    private ImageProtocol[] images;
    /**
     * Request ids start from the clock; nextId pre-increments, so the first id is one above the
     * start value.
     */
    private long msgId = System.currentTimeMillis();

    public WsSocket(Context context, Runnable onClosed, SaveMessage saveMessage) {
        this.context = context.getApplicationContext();
        this.onClosed = onClosed;
        this.messageSaver = saveMessage;
    }

    public void setSettings(@Nullable WsSettingsManager.SettingsContainer settings) {
        this.settings = settings;
    }

    public void setMessageSaver(SaveMessage saveMessage) {
        this.messageSaver = saveMessage;
    }

    /** A provider handed this socket out again: a pending close is called off. */
    public void onServiceConnected() {
        handler.removeCallbacks(closeRunnable);
    }

    public void startCloseRunnable() {
        // Removing first keeps a single pending close, so repeated calls restart the one-second
        // wait instead of stacking.
        handler.removeCallbacks(closeRunnable);
        handler.postDelayed(closeRunnable, CLOSE_DELAY_MS);
    }

    public void setConnectionEmitter(SingleSubject<WSResponse> emitter) {
        this.connectionEmitter = emitter;
    }

    /**
     * Opens the session unless it is open or opening; an open session answers the emitter at once.
     */
    public synchronized void connect(@Nullable SingleSubject<WSResponse> emitter) {
        if (emitter != null) {
            connectionEmitter = emitter;
        }
        // Example: a second screen calling connect on an open session gets the stored answer at
        // once, with no new auth.
        if (isConnected && properties != null) {
            emitResponse();
            return;
        }
        // While a connect is under way, the emitter stored above is answered when the auth answer
        // arrives.
        if (isConnectingStart) {
            return;
        }
        // Settings given through setSettings win; the manager is asked only when none are set.
        if (settings == null) {
            settings = WsSettingsManager.getSettings(context);
        }
        if (settings == null || settings.getWsSettings() == null) {
            // fail passes the error to waiting init-operations receivers, or to the emitter when
            // none waits.
            fail(new ServiceConnectionLostException("No socket settings"));
            return;
        }
        isConnectingStart = true;
        // A destroy type left from an earlier session must not make this session's close look
        // requested.
        destroyType = null;
        Request request = new Request.Builder().url(settings.getWsSettings().url).build();
        // The listener's callbacks run on OkHttp's threads, not the caller's.
        webSocket = client.newWebSocket(request, new Listener());
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            // Auth is sent on every open, reconnects included; only the server's auth answer marks
            // the session connected.
            Auth.Properties auth = new Auth.Properties();
            auth.projectId = settings.getProjectId();
            auth.clientId = settings.getUserId();
            auth.token = settings.getToken();
            auth.systemId = settings.getSystemId();
            auth.api_hash = settings.getWsSettings().apiHash;
            socket.send(gson.toJson(new Auth(auth)));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            // Drops messages from a socket that was replaced or cleared, such as one terminate
            // closed that still delivers.
            if (!isCurrent(socket)) {
                return;
            }
            try {
                onServerMessage(JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                Log.e(TAG, "bad message " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close handshake; onClosed follows once both sides have closed.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // Only the current socket's close reaches onSessionClosed; the close of a superseded
            // socket is ignored.
            if (isCurrent(socket)) {
                onSessionClosed(null);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, @Nullable Response response) {
            if (isCurrent(socket)) {
                onSessionClosed(t);
            }
        }
    }

    /**
     * Waits for a connect still under way, so a session that fails at once is not taken for an
     * older one before connect has stored it.
     */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private void onServerMessage(JsonObject message) {
        if (message.has("auth")) {
            Properties answer = gson.fromJson(message.get("auth"), Properties.class);
            // Operations are taken out of the properties, so the stored properties don't hold them
            // a second time.
            List<Operation> operations = answer.operations != null ? answer.operations : new ArrayList<>();
            answer.operations = null;
            // Swapped under the lock, because connect and onSessionClosed read these fields on
            // other threads.
            synchronized (this) {
                properties = answer;
                // A reconnect keeps the tools the editor shows: they hold every local edit, and
                // the edits made offline reach the server by the offline sync.
                if (initialReceivedOperations == null) {
                    initialReceivedOperations = operations;
                    socketStorage.setPages(answer.pages);
                    socketStorage.setOperations(operations);
                }
                isConnected = true;
                isConnectingStart = false;
            }
            emitResponse();
            // Iterates a copy while removing from the list; on a reconnect the receivers get the
            // first session's operations, not the new ones.
            for (PublishSubject<Object> receiver : new ArrayList<>(initOperationsReceivers)) {
                receiver.onNext(initialReceivedOperations);
                // A one-time waiter is done; the editor's receiver stays for a lost session.
                if (!receiver.hasObservers()) {
                    initOperationsReceivers.remove(receiver);
                }
            }
        } else if (message.has("event")) {
            WsEvent event = gson.fromJson(message.get("event"), WsEvent.class);
            // Gallery lists are cached, so getSigns and getImages can answer later without a
            // request.
            if (event.type == GaleryHelper.EVENT_SIGNS_LIST && event.properties != null) {
                signs = gson.fromJson(event.properties.get("list"), Signature[].class);
            } else if (event.type == GaleryHelper.EVENT_IMAGES_LIST && event.properties != null) {
                images = gson.fromJson(event.properties.get("list"), ImageProtocol[].class);
            }
            // Returns before the buses, so no listener sees this event.
            if (event.type == 5 && "forceClose".equals(event.message)) {
                // Opened on another device: the session ends without an event dialog.
                destroyType = event.message;
                webSocket.close(1000, null);
                return;
            }
            // Every registered bus gets every other event, event 5 included, before the close
            // below.
            for (PublishSubject<WsEvent> bus : eventBuses.values()) {
                bus.onNext(event);
            }
            if (event.type == 5) {
                // Marks the close as requested, so onSessionClosed finishes the editor instead of
                // reporting a lost connection.
                destroyType = "destroyed";
                webSocket.close(1000, null);
            }
        }
    }

    private synchronized void emitResponse() {
        SingleSubject<WSResponse> emitter = connectionEmitter;
        // An emitter that already holds a result is left alone, so a repeated auth answer can't
        // complete it twice.
        if (emitter != null && properties != null && !emitter.hasValue() && !emitter.hasThrowable()) {
            // Cleared before answering, so a later connect must bring its own emitter.
            connectionEmitter = null;
            emitter.onSuccess(new WSResponse(getRequestCode(), getPages(), getPdfVersion(), getPdfUrl()));
        }
    }

    private void onSessionClosed(@Nullable Throwable error) {
        boolean wasConnected;
        String ended;
        synchronized (this) {
            // Read and reset under the lock, so a racing connect sees the session closed.
            wasConnected = isConnected;
            ended = destroyType;
            isConnected = false;
            isConnectingStart = false;
            webSocket = null;
        }
        if (ended != null) {
            // This side (or the server's event 5) ended the session: the editor finishes.
            // After event 5 the editor already acts on the event itself.
            if (!"destroyed".equals(ended)) {
                for (PublishSubject<Object> receiver : disconnectReceivers.values()) {
                    receiver.onNext(ended);
                }
            }
            terminate();
            return;
        }
        // With no requested type the session counts as lost: receivers or the emitter get a
        // ServiceConnectionLostException carrying the failure's message, or "Connection closed".
        Log.w(TAG, "connection lost", error);
        fail(new ServiceConnectionLostException(error != null && error.getMessage() != null
                ? error.getMessage() : "Connection closed"));
        // Exception receivers hear only of failures before the auth answer, such as an unreachable
        // server; after a connection they keep waiting.
        if (!wasConnected && error != null) {
            for (Subject<Object> receiver : exceptionReceivers.values()) {
                receiver.onError(error);
            }
            exceptionReceivers.clear();
        }
    }

    private void fail(Throwable error) {
        SingleSubject<WSResponse> emitter = connectionEmitter;
        // Only receivers that have subscribers get the error; the rest are dropped when the list
        // is cleared.
        List<PublishSubject<Object>> receivers = new ArrayList<>();
        for (PublishSubject<Object> receiver : initOperationsReceivers) {
            if (receiver.hasObservers()) {
                receivers.add(receiver);
            }
        }
        initOperationsReceivers.clear();
        for (PublishSubject<Object> receiver : receivers) {
            receiver.onError(error);
        }
        // The emitter gets the error only when no receiver took it, so one failure is reported
        // once.
        if (receivers.isEmpty() && emitter != null && !emitter.hasValue() && !emitter.hasThrowable()) {
            connectionEmitter = null;
            emitter.onError(error);
        }
    }

    public void setEditorLoaded(boolean editorLoaded) {
        this.editorLoaded = editorLoaded;
    }

    public boolean isEditorLoaded() {
        return editorLoaded;
    }

    public boolean isConnectionFlowStarted() {
        return isConnectingStart;
    }

    /** Closes the session at once, without a destroy message: the server keeps it as it is. */
    public void terminate() {
        // Cancels a pending delayed close, so a direct call is not followed by a second terminate
        // and onClosed.
        handler.removeCallbacks(closeRunnable);
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
            // Cleared before close, so the listener's onClosed sees a stale socket and skips
            // onSessionClosed.
            webSocket = null;
            isConnected = false;
            isConnectingStart = false;
        }
        if (socket != null) {
            socket.close(1000, null);
        }
        // Runs on every terminate, even when no socket was open.
        onClosed.run();
    }

    public String getPdfUrl() {
        return properties == null ? null : properties.pdfUrl;
    }

    public int getRequestCode() {
        return properties == null ? 0 : properties.requestCode;
    }

    public List<Properties.Page> getPages() {
        return properties == null ? null : properties.pages;
    }

    public String getPdfVersion() {
        return properties == null ? null : properties.pdfVersion;
    }

    public SocketStorage getSocketStorage() {
        return socketStorage;
    }

    public boolean hasInitialOperations() {
        return initialReceivedOperations != null;
    }

    public List<Operation> getInitialReceivedOperations() {
        return initialReceivedOperations;
    }

    public List<Tool> getTools() {
        return socketStorage.getTools();
    }

    /**
     * Built from local settings and the last auth answer without any network call; fields stay
     * null when either is missing.
     */
    public Auth3 provideAuthPropertiesOffline() {
        Auth3 auth3 = new Auth3();
        if (settings != null) {
            auth3.projectId = settings.getProjectId();
            auth3.clientId = settings.getUserId();
            auth3.token = settings.getToken();
            auth3.systemId = settings.getSystemId();
            auth3.api_hash = settings.getWsSettings() == null ? null : settings.getWsSettings().apiHash;
        }
        if (properties != null) {
            auth3.sessionHash = properties.sessionHash;
        }
        return auth3;
    }

    public NewMessage.Destroy provideDestroyOffline() {
        return new NewMessage.Destroy("save");
    }

    public void setEventBusWrapper(@Nullable PublishSubject<WsEvent> eventBus, String tag) {
        // Passing null unregisters the tag's bus.
        if (eventBus == null) {
            eventBuses.remove(tag);
        } else {
            eventBuses.put(tag, eventBus);
        }
    }

    /** The receiver set last that still waits, or null. */
    public PublishSubject<Object> getInitOperationsReceiver() {
        return initOperationsReceivers.isEmpty() ? null : initOperationsReceivers.get(initOperationsReceivers.size() - 1);
    }

    public void setInitOperationsReceiver(PublishSubject<Object> receiver) {
        // Receivers keep their order; those without subscribers are dropped after the next auth
        // answer.
        initOperationsReceivers.add(receiver);
    }

    public void setDisconnectReceiver(PublishSubject<Object> receiver, String tag) {
        disconnectReceivers.put(tag, receiver);
    }

    public void setExceptionReceiver(Subject<Object> receiver, String tag) {
        exceptionReceivers.put(tag, receiver);
    }

    /**
     * Sends the message; one that can't be sent goes to the message saver (offline store).
     */
    public void sendTextMessage(NewMessage message) {
        // Reads the field once, so a concurrent close can't clear it between the check and the
        // send.
        WebSocket socket = webSocket;
        boolean sent = isConnected && socket != null && socket.send(message.toJson());
        // Each operation of an unsent message is stored separately, together with the first
        // operations; with no saver it is dropped.
        if (!sent && messageSaver != null) {
            for (com.dratavo.common_uses.tools.Operation operation : message.operations) {
                messageSaver.saveMessage(initialReceivedOperations, operation);
            }
        }
    }

    /**
     * False when no socket is open or OkHttp refuses the message, for example while the socket is
     * closing.
     */
    private boolean send(String json) {
        WebSocket socket = webSocket;
        return socket != null && socket.send(json);
    }

    /**
     * Synchronized, so ids from concurrent requests never repeat.
     */
    private synchronized long nextId() {
        return ++msgId;
    }

    public void disconnectAndSave() {
        destroy(MessagesFactory.getDestroyMessage(false), "save");
    }

    public void declineS2SAndDisconnect(String reason, boolean clearData) {
        destroy(MessagesFactory.getDestroyMessageDeclineSignature(reason, clearData), "decline");
    }

    public void disconnect(boolean isS2SCompleted, boolean needDisableS2S) {
        // isS2SCompleted selects the finalize destroy; otherwise the session ends as a save.
        destroy(MessagesFactory.getDestroyMessage(isS2SCompleted), isS2SCompleted ? "finalize" : "save");
    }

    /**
     * Asks the server to end the session; the server closes the socket when it has saved.
     */
    private void destroy(String message, String type) {
        // Set before sending, so the server's close counts as requested; if the message can't be
        // sent, the session ends here at once.
        destroyType = type;
        if (!send(message)) {
            onSessionClosed(null);
        }
    }

    public void receiveAccess() {
        Auth.Properties auth = new Auth.Properties();
        if (settings != null) {
            auth.projectId = settings.getProjectId();
            auth.clientId = settings.getUserId();
            auth.api_hash = settings.getWsSettings() == null ? null : settings.getWsSettings().apiHash;
        }
        // Sent without a token or system id, unlike the socket's auth.
        send(MessagesFactory.getReceiveAccessMessage(nextId(), auth));
    }

    public boolean isReadOnly() {
        // Both checks are false until the auth answer arrives.
        return properties != null && "readonly".equals(properties.mode);
    }

    public boolean isSignOnly() {
        return properties != null && "signonly".equals(properties.mode);
    }

    public Properties.Features getFeatures() {
        return properties == null ? null : properties.features;
    }

    public String getLaunchMode() {
        return properties == null ? null : properties.launchMode;
    }

    public void requestSignsList() {
        // The list comes back as an event and is stored in signs by onServerMessage.
        send(MessagesFactory.getRequestItemListMessage(nextId(), "signatures").toJson());
    }

    public void requestImagesList() {
        send(MessagesFactory.getRequestItemListMessage(nextId(), "images").toJson());
    }

    public Signature[] getSigns() {
        return signs;
    }

    public ImageProtocol[] getImages() {
        return images;
    }

    public void deleteGalleryItemV2(String group, String id) {
        send(MessagesFactory.getDeleteGalleryItemMessage(nextId(), group, id).toJson());
    }

    /**
     * Maps the flag to the gallery group name sent to the server.
     */
    public void delete(boolean isSignature, String id) {
        deleteGalleryItemV2(isSignature ? "signatures" : "images", id);
    }
}
