package com.dratavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.WsEvent;
import com.dratavo.common_uses.tools.EditorProperties;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.network.WSSettings;
import com.dratavo.stubs.EditorServer;
import com.dratavo.stubs.Project;
import com.dratavo.stubs.SamplePdf;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

/**
 * The socket's session with the editing server stand-in: operations kept by the server and
 * handed back when the project opens again, destroy types, and the server's events 1/2/5.
 */
@RunWith(RobolectricTestRunner.class)
public class WsSocketTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EditorServer server;
    private Project project;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; each test gets a fresh server and project, so operations never
        // carry over between tests.
        server = new EditorServer().start(0);
        // The PDF is written into the temporary folder, which the rule deletes after each test.
        project = server.addProject("1", SamplePdf.make(folder.newFile("sample.pdf"), 2));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Lets the socket's threads and the main looper work until the condition holds. */
    private static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, while idleFor only advances Robolectric's clock by 50
        // ms and runs tasks due by then, so the limit bounds real waiting on the socket's threads;
        // on timeout it returns false and the caller's assertTrue fails.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    private WsSocket open(List<Object> disconnects, List<WsEvent> events) {
        WSSettings settings = new WSSettings();
        settings.url = "ws://" + server.getHost() + "/ws";
        WsSocket socket = new WsSocket(RuntimeEnvironment.getApplication(), () -> { }, null);
        socket.setSettings(WsSettingsManager.SettingsContainer.fromWsSettings(settings, "1", "7", "t", null, 0));
        PublishSubject<Object> disconnect = PublishSubject.create();
        // Disconnect reasons arrive as plain objects; the tests look for the strings "save",
        // "decline" and "forceClose".
        disconnect.subscribe(disconnects::add);
        socket.setDisconnectReceiver(disconnect, "test");
        PublishSubject<WsEvent> bus = PublishSubject.create();
        bus.subscribe(events::add);
        socket.setEventBusWrapper(bus, "test");
        SingleSubject<WSResponse> response = SingleSubject.create();
        socket.connect(response);
        assertTrue(waitUntil(response::hasValue, 10_000));
        assertEquals(server.httpUrl("/files/1.pdf"), response.getValue().getPdfUrl());
        return socket;
    }

    /** A text field's operation, as the editor sends it. */
    public static NewMessage operation(long localId, String text) {
        Operation operation = new Operation();
        operation.id = new Id(localId);
        JsonObject properties = new JsonObject();
        properties.addProperty("group", "tools");
        properties.addProperty("type", "text");
        properties.addProperty("subType", "none");
        properties.addProperty("pageId", 1);
        JsonObject element = new JsonObject();
        // The element's localId equals the operation id, so two operations built with the same
        // localId, like the two 500s in the first test, address one text field.
        element.addProperty("localId", localId);
        properties.add("element", element);
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        properties.add("content", content);
        operation.properties = properties;
        return new NewMessage(operation);
    }

    @Test
    public void operationsAreKeptAndHandedBackOnReopen() {
        List<Object> disconnects = new ArrayList<>();
        WsSocket socket = open(disconnects, new ArrayList<>());
        // The PDF's two form fields come first.
        assertEquals(2, socket.getInitialReceivedOperations().size());
        socket.sendTextMessage(operation(500, "first"));
        socket.sendTextMessage(operation(500, "edited"));
        socket.sendTextMessage(operation(501, "other"));
        EditorProperties delete = new EditorProperties();
        delete.group = "tools";
        delete.type = "delete";
        // The delete names its target element by the string "501", while its own operation id is
        // 502.
        delete.id = "501";
        Operation deleteOperation = new Operation();
        deleteOperation.id = new Id(502);
        deleteOperation.properties = delete;
        socket.sendTextMessage(new NewMessage(deleteOperation));
        socket.disconnectAndSave();
        assertTrue(waitUntil(() -> disconnects.contains("save"), 10_000));
        assertEquals("save", project.destroyType);

        WsSocket reopened = open(new ArrayList<>(), new ArrayList<>());
        List<com.dratavo.protocol.Operation> operations = reopened.getInitialReceivedOperations();
        // Reopening yields 3 operations: the 2 form fields, then one for element 500 holding its
        // last text "edited"; 501 was deleted and the earlier "first" text was replaced.
        assertEquals(3, operations.size());
        assertEquals("edited", operations.get(2).properties.getAsJsonObject("content").get("text").getAsString());
    }

    @Test
    public void declineWithClearDataDropsTheEdits() {
        List<Object> disconnects = new ArrayList<>();
        WsSocket socket = open(disconnects, new ArrayList<>());
        socket.sendTextMessage(operation(500, "text"));
        // The true asks for the data to be cleared: the snapshot afterwards holds only the PDF's 2
        // fields, without the 500 text sent just before.
        socket.declineS2SAndDisconnect("wrong form", true);
        assertTrue(waitUntil(() -> disconnects.contains("decline"), 10_000));
        assertEquals("wrong form", project.declineMessage);
        assertEquals(2, project.snapshot().size());
    }

    @Test
    public void serverEventsReachTheEditorAndOpeningElsewhereForcesClose() {
        List<Object> disconnects = new ArrayList<>();
        List<WsEvent> events = new ArrayList<>();
        WsSocket socket = open(disconnects, events);
        server.sendEvent("1", 1, "Anna asks for access");
        assertTrue(waitUntil(() -> events.size() == 1, 10_000));
        assertEquals("Anna asks for access", events.get(0).message);
        // receiveAccess answers the access request; project.accessRequested turns true once the
        // server has handled that reply.
        socket.receiveAccess();
        assertTrue(waitUntil(() -> project.accessRequested, 10_000));

        // A second socket opening the same project makes the server close the first with
        // "forceClose"; events still holds 1, so that close comes through the disconnect subject,
        // not the event bus.
        open(new ArrayList<>(), new ArrayList<>());
        assertTrue(waitUntil(() -> disconnects.contains("forceClose"), 10_000));
        assertEquals(1, events.size());
        assertNotNull(socket);
    }
}
