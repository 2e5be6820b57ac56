package com.dratavo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dratavo.common_uses.Constants;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/**
 * The help screen (phone variant): the help page of the kind the editor asked for, served by the
 * stand-in, and a mail to support naming the user and the project.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionHelpTest {
    private EditorServer server;

    @Before
    public void setUp() throws Exception {
        server = new EditorServer().start(0);
        Constants.BASE_URL = server.getHost();
        Constants.reInit(false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Constants.reInit(true);
    }

    @Test
    public void helpPageAndSupportMail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorHelpActivityPort.class)
                .putExtra("client_id_key", "7").putExtra("project_id_key", "1").putExtra("fillable_help_key", true);
        EditorHelpActivityPort activity = Robolectric.buildActivity(EditorHelpActivityPort.class, intent).setup().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.httpUrl("/help/editor_fillable.html"), url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("Tap a field to fill it"));
        }

        activity.findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@docs-host.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("user 7, project 1"));
    }
}
