/*
 * Stores unconfirmed operations in the local database and sends them to a MockWebServer standing
 * in for the API. The checks cover that the request goes to the right path with the right body,
 * and that rows stay until deleted for their user. A second test checks that a server error
 * surfaces with its HTTP code.
 */
package com.dratavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratavo.common_uses.Constants;
import com.dratavo.common_uses.exception.NetworkError;
import com.dratavo.common_uses.tools.Operation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The local store of unconfirmed operations and their upload before the socket reconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnconfirmedOperationsManagerTest {

    private MockWebServer server;
    private UnconfirmedOperationsManager manager;

    @Before
    public void setUp() throws Exception {
        // Main-thread results run on the calling thread, so blockingGet on the test thread does
        // not wait on the paused main looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = new MockWebServer();
        server.start();
        // BASE_URL is host:port without a scheme, and reInit(false) rebuilds the URLs derived from
        // it so requests reach the mock server; tearDown restores them with reInit(true).
        Constants.BASE_URL = "127.0.0.1:" + server.getPort();
        Constants.reInit(false);
        manager = new UnconfirmedOperationsManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        RxAndroidPlugins.reset();
        server.shutdown();
        Constants.reInit(true);
    }

    @Test
    public void storedOperationsOfOneProjectGoToTheServer() throws Exception {
        // a quote in the id must not break the SQL
        manager.convertInitialToolsToOperations("u1", "p'1", Collections.emptyList(), Collections.emptyList(),
                null, null).blockingGet();
        manager.saveMessage(null, "u1", "p'1", new Operation()).blockingGet();
        // A row of another user in the same project, which must not be sent.
        manager.saveMessage(null, "u2", "p'1", new Operation()).blockingGet();
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));

        // isSuccess follows the "success" field of the queued answer.
        assertTrue(manager.sendUnconfirmedOperationsEditor("u1", "p'1").blockingGet().isSuccess());

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/editor/unconfirmed_operations", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("p'1", body.get("projectId").getAsString());
        // Only u1's one saved operation is in the body.
        assertEquals(1, body.getAsJsonArray("operations").size());
        assertTrue(body.has("auth"));
        // the rows stay until deleted, and only this user's go
        assertEquals(3, (int) manager.deleteOperations("u1", "p'1").blockingGet());
        assertEquals(1, (int) manager.deleteOperations("u2", "p'1").blockingGet());
    }

    @Test
    public void serverErrorKeepsItsCode() {
        // A 500 answer surfaces from blockingGet as a NetworkError carrying that code.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        try {
            manager.sendUnconfirmedOperationsEditor("u1", "p1").blockingGet();
            fail();
        } catch (NetworkError e) {
            assertEquals(500, e.code);
        }
    }
}
