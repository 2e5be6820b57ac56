/*
 * Opens WebSiteActivity with WEB_URL pointed at a local EditorServer and drives its WebViewClient
 * and WebChromeClient directly through Robolectric shadows. setUp writes the server host into the
 * static Constants.BASE_URL and re-initialises Constants, and tearDown re-initialises them again,
 * since that state outlives the test. Each link is handed to shouldOverrideUrlLoading as a tap
 * would, and the test checks whether the activity loads it itself, opens a dialog, starts another
 * activity or finishes with a result. Links that need the server, such as fill by url or account,
 * are waited for on the main looper.
 */
package com.dratavo.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dratavo.common_uses.Constants;
import com.dratavo.editor.utils.dialogs.WebViewDialog;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;


@RunWith(RobolectricTestRunner.class)
public class WebSiteActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server; it is started in
     * setUp.
     */
    private final EditorServer server = new EditorServer();

    @Before
    public void setUp() throws IOException {
        server.start(0);
        // Set before Constants.reInit so the URLs rebuilt from it, WEB_URL among them, point at
        // this server.
        Constants.BASE_URL = server.getHost();
        Constants.reInit(false);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        Constants.reInit(true);
    }

    /**
     * Each call builds and sets up a new activity on the start page with title Forms; earlier
     * activities stay as they were.
     */
    private WebSiteActivity open() {
        Intent intent = WebSiteActivity.getIntent(RuntimeEnvironment.getApplication(),
                Constants.WEB_URL + "/en/start.htm", "Forms");
        ActivityController<WebSiteActivity> controller = Robolectric.buildActivity(WebSiteActivity.class, intent);
        return controller.setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /**
     * Returns what the activity's WebViewClient answers for this URL; true means the activity
     * handled it and the WebView does not load it on its own.
     */
    private static boolean click(WebSiteActivity activity, String url) {
        WebView view = webView(activity);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s, idling the main looper each round; it never fails, so
     * callers assert afterwards.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsThePageWithTheAppHeaderAndEachInterceptedLinkGivesItsResult() {
        WebSiteActivity activity = open();
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals(Constants.WEB_URL + "/en/start.htm", web.getLastLoadedUrl());
        // Every page load must carry the Dratavo-App header with value true.
        assertEquals("true", web.getLastAdditionalHttpHeaders().get("Dratavo-App"));
        assertEquals("Forms", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertTrue(webView(activity).getSettings().getUserAgentString().endsWith("_dratavo_android_phone"));

        // a link of another page is loaded by hand, with the header
        assertTrue(click(activity, Constants.WEB_URL + "/en/other.htm"));
        assertEquals(Constants.WEB_URL + "/en/other.htm", web.getLastLoadedUrl());
        assertEquals("true", web.getLastAdditionalHttpHeaders().get("Dratavo-App"));

        // a chart (QR) image opens in a dialog over the page
        assertTrue(click(activity, "https://chart.googleapis.com/chart?cht=qr&chl=42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG) instanceof WebViewDialog);

        // Pairs of link and the project id it must return; the id is the number after project/,
        // the last path segment, or the id query parameter.
        String[][] links = {
                {Constants.WEB_URL + "/en/project/42.htm", "42"},
                {Constants.WEB_URL + "/en/project/43", "43"},
                {Constants.WEB_URL + "/en/project/list.htm/44", "44"},
                {"dratavo://fill?id=77", "77"}};
        // A fresh activity per link, since each of these links finishes the activity it is given.
        for (String[] link : links) {
            activity = open();
            assertTrue(click(activity, link[0]));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertArrayEquals(new String[]{link[1]}, shadowOf(activity).getResultIntent().getStringArrayExtra(Intent.EXTRA_UID));
        }

        activity = open();
        // An empty id gives nothing to open, so the activity must stay open; the same activity
        // then takes the next link.
        click(activity, "dratavo://fill?id=");
        assertTrue(!activity.isFinishing());

        // The site root must finish with ACTIVITY_RESULT_LOGOUT.
        click(activity, Constants.WEB_URL + "/");
        assertTrue(activity.isFinishing());
        assertEquals(WebSiteActivity.ACTIVITY_RESULT_LOGOUT, shadowOf(activity).getResultCode());

        activity = open();
        click(activity, Constants.WEB_URL + "/en/forms.htm");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Opens a fill link for a form URL, waits for the activity to finish and returns the project
     * id it hands back.
     */
    private String fill(String form) throws InterruptedException {
        WebSiteActivity activity = open();
        click(activity, "dratavo://fill?url=" + form);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayExtra(Intent.EXTRA_UID)[0];
    }

    @Test
    public void fillAndAccountLinksAskTheServer() throws Exception {
        String id = fill(Constants.WEB_URL + "/en/forms/w9.pdf");
        // the same form gives the same project, another form another one
        assertEquals(id, fill(Constants.WEB_URL + "/en/forms/w9.pdf"));
        assertNotEquals(id, fill(Constants.WEB_URL + "/en/forms/i9.pdf"));

        WebSiteActivity activity = open();
        ShadowWebView web = shadowOf(webView(activity));
        assertTrue(click(activity, Constants.WEB_URL + "/en/account.htm"));
        // The account link must end with the settings page loaded; the wait polls the last loaded
        // URL.
        waitUntil(() -> web.getLastLoadedUrl().endsWith("/en/account/settings.htm"));
        assertEquals(Constants.WEB_URL + "/en/account/settings.htm", web.getLastLoadedUrl());
    }

    @Test
    public void mailtoOpensAMailAppOrSaysThereIsNone() {
        WebSiteActivity activity = open();
        // With no activity for mailto, the link is still consumed and only a toast is shown.
        assertTrue(click(activity, "mailto:support@docs-host.example"));
        assertEquals(activity.getString(R.string.error_havent_mail_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers an exported activity with a SENDTO, mailto and DEFAULT filter, so the second
        // mailto click resolves to it.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ActivityInfo info = new ActivityInfo();
        info.packageName = mail.getPackageName();
        info.name = mail.getClassName();
        info.exported = true;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(activity, "mailto:support@docs-host.example");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:support@docs-host.example", sent.getDataString());
    }

    /** What the device's WebView does with the picker's answer. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Robolectric calls this instead of the static FileChooserParams.parseResult: the picked
         * Uri in a one-item array on RESULT_OK with data, otherwise null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsThePickedImageToThePage() {
        WebSiteActivity activity = open();
        Uri[][] picked = new Uri[1][];
        // picked[0] takes whatever array the page's callback receives; the array wrapper lets the
        // lambda write it.
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf");
            }
        };
        WebView view = webView(activity);
        // true means the activity took over the file chooser and will answer through the callback.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", chooser.getType());

        Uri image = Uri.parse("content://media/external/images/1");
        // Feeds the chooser's result back to the activity, which must pass the image Uri on to the
        // callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);
    }
}
