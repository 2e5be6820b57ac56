/*
 * Shows a web page passed in by intent inside a WebView, and turns some of that page's navigations
 * into results for the calling screen: a project id, a form URI or a logout code. Other
 * navigations are run as local actions or reloaded with a custom app header. onCreate reads the
 * intent extras before initAb, because initAb reads abTitle and iconRes. File picks pass through
 * the shared mUploadMessage field: a chrome-client callback stores the page's callback and starts
 * a picker, and onActivityResult answers that callback and clears it. Popup windows the page opens
 * are hosted as child WebViews laid over the main one.
 */
package com.dratavo.editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dratavo.common_uses.Constants;
import com.dratavo.common_uses.Utils;
import com.dratavo.editor.utils.dialogs.WebViewDialog;
import com.dratavo.editor2.R;
import com.dratavo.utils.model.DataProvider;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Callers build the launch intent with one of the getIntent factories. They read back RESULT_OK
 * with EXTRA_UID or EXTRA_FORM_URI, or ACTIVITY_RESULT_LOGOUT.
 */
public class WebSiteActivity extends AppCompatActivity {

    private static final String TAG = "WebSiteActivity";

    public static final String PAGE_URL_KEY = "page_url";

    public static final String ACTION_BAR_TITLE = "ab_title";

    public static final String ACTION_BAR_ICON = "ab_icon";

    public static final String EXTRA_FORM_URI = "form_uri";

    /**
     * Sentinel for "no icon given": initAb leaves the close button's image unchanged while iconRes
     * holds this value.
     */
    public static final int NO_RESOURCE = -1;

    /**
     * Prefixes of in-page links handled by shouldOverrideUrlLoading; the text after them is the
     * parameter.
     */
    private static final String FILL_FORM_URL_START_WITH = "dratavo://fill?url=";
    private static final String FILL_FORM_URL_START_WITH_ID = "dratavo://fill?id=";

    /**
     * Folder id passed to getProject when a fill-by-url link is followed.
     */
    public static final long MY_BOX_FOLDER_ID = -20;

    private static final boolean ENABLE_WEB_FILE_CHOOSER = false;

    public static final String LOCAL_STORAGE_ENABLED_KEY = "local_storage_enabled_key";

    private final int PADDING_PROGRESSBAR_TOP = -6;

    /**
     * Result code set when the page navigates to the bare site root.
     */
    public static final int ACTIVITY_RESULT_LOGOUT = 2223;

    protected String abTitle;

    private WebView mWebView;

    private OkHttpClient httpClient = new OkHttpClient();

    private int iconRes = NO_RESOURCE;

    /**
     * The two request codes let onActivityResult tell the single-Uri openFileChooser path from the
     * Uri[] onShowFileChooser path.
     */
    private final static int FILECHOOSER_RESULTCODE = 2222;

    /**
     * Raw ValueCallback so it can hold either a ValueCallback<Uri> or a ValueCallback<Uri[]>; at
     * most one is pending, and it is set to null once answered.
     */
    private ValueCallback mUploadMessage;
    private String mCameraPhotoPath;
    private final static int REQUEST_SELECT_FILE = 1111;

    /**
     * Scales by screen density and truncates, e.g. 5 dp at density 1.5 gives 7.5, stored as 7.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static Intent getIntent(Context context, String url, String title) {
        // Defaults to no custom icon and DOM storage off.
        return getIntent(context, url, title, NO_RESOURCE, false);
    }

    public static Intent getIntent(Context context, String url, String title, boolean addStorageCookie) {
        return getIntent(context, url, title, NO_RESOURCE, addStorageCookie);
    }

    /**
     * Puts all four extras on the intent that onCreate reads; addStorageCookie becomes the
     * WebView's DOM storage setting.
     */
    public static Intent getIntent(Context context, String url, String title, int actionBarIcon, boolean addStorageCookie) {
        Intent intent = Utils.getIntentLandOrPort(context, WebSiteActivity.class);
        intent.putExtra(PAGE_URL_KEY, url);
        intent.putExtra(ACTION_BAR_TITLE, title);
        intent.putExtra(ACTION_BAR_ICON, actionBarIcon);
        intent.putExtra(LOCAL_STORAGE_ENABLED_KEY, addStorageCookie);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the action bar contents with the ab_close layout, whose close button finishes the
     * activity; without a support action bar it does nothing.
     */
    public void initAb() {
        ActionBar action = getSupportActionBar();
        if (action == null) {
            return;
        }

        action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        action.setCustomView(R.layout.ab_close);
        action.getCustomView().findViewById(R.id.close).setOnClickListener(view -> finish());
        Toolbar parent = (Toolbar) action.getCustomView().getParent();
        if (parent != null) {
            // Zeroing the toolbar padding and content insets lets the custom view span the full
            // toolbar width.
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        if (!TextUtils.isEmpty(abTitle)) {
            ((TextView) action.getCustomView().findViewById(R.id.title)).setText(abTitle);
        }

        // A custom icon only changes the close button's image; clicking it still finishes the
        // activity.
        if (iconRes != NO_RESOURCE) {
            ((ImageButton) action.getCustomView().findViewById(R.id.close)).setImageResource(iconRes);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when the launch intent has no URL extra.
        String url = "";
        Intent intent = getIntent();
        if (intent.hasExtra(PAGE_URL_KEY)) {
            url = intent.getStringExtra(PAGE_URL_KEY);
        }

        if (intent != null) {
            if (intent.hasExtra(ACTION_BAR_TITLE)) {
                abTitle = intent.getStringExtra(ACTION_BAR_TITLE);
                // When launched as MAIN/LAUNCHER into a task that already has other activities,
                // this copy closes at once. The check only runs when a title extra is present.
                if (!isTaskRoot()) {

                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                        finish();
                        return;
                    }
                }
            }

            if (intent.hasExtra(ACTION_BAR_ICON)) {
                iconRes = intent.getIntExtra(ACTION_BAR_ICON, NO_RESOURCE);
            }
        }

        setContentView(R.layout.web_activity);
        initAb();
        mWebView = findViewById(R.id.web_view);
        // Appends a suffix to the default user agent, ending in "tab" or "phone" according to the
        // large_screen boolean resource.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
                + "_dratavo_android_" + (getResources().getBoolean(R.bool.large_screen) ? "tab" : "phone"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM storage is off unless the intent sets LOCAL_STORAGE_ENABLED_KEY to true.
        mWebView.getSettings().setDomStorageEnabled(intent.getBooleanExtra(LOCAL_STORAGE_ENABLED_KEY, false));
        mWebView.setWebChromeClient(new MyWebChromeClient());


        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Every HTTP auth challenge is refused, so pages behind basic auth fail instead of
                // prompting for credentials.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The branches are tried in order and the first match wins. Returning true means
                // this code handled the URL; returning false lets WebView load it as is, without
                // the custom header.
                if (url.contains("chart.googleapis.com")) {
                    startWebViewDialog(url);
                    return true;

                } else if (url != null && url.contains("ios.formsite.example")) {
                    return false;

                } else if ((Constants.BASE_URL_SCHEME + "://" + Constants.BASE_URL + "/").equals(url)) {
                    // user must be logged out
                    setResult(ACTIVITY_RESULT_LOGOUT);
                    finish();

                    return true;

                } else if (url.startsWith(Constants.BASE_URL_SCHEME + "://" + Constants.BASE_URL + "/en/project/")) {
                    // return the selected project id
                    try {
                        // Example: ".../en/project/123.htm" yields "123", the text between the
                        // last slash and ".htm" (or the end). It is returned as a one-element
                        // EXTRA_UID array.
                        int start = url.lastIndexOf("/") + 1;
                        int end = url.indexOf(".htm", start);
                        String projectId = url.substring(start, end < 0 ? url.length() : end);
                        setResult(RESULT_OK, getIntent().putExtra(Intent.EXTRA_UID, new String[]{projectId}));
                        finish();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith(FILL_FORM_URL_START_WITH)) {
                    // Everything after the fill prefix is passed on as-is. The activity finishes
                    // only when getProject emits, in onProjectReceived; on error the trace
                    // is printed and the page stays.
                    String url_param = url.substring(FILL_FORM_URL_START_WITH.length());

                    DataProvider.getInstance(WebSiteActivity.this)
                            .getProject(url_param, MY_BOX_FOLDER_ID)
                            .subscribe(
                                    WebSiteActivity.this::onProjectReceived,
                                    Throwable::printStackTrace);
                    return true;

                } else if (url.startsWith(FILL_FORM_URL_START_WITH_ID)) {
                    // Unlike the url variant, the id is returned directly. An empty id swallows
                    // the navigation and the page stays.
                    String url_param = url.substring(FILL_FORM_URL_START_WITH_ID.length());
                    if (!TextUtils.isEmpty(url_param)) {
                        setResult(RESULT_OK, getIntent().putExtra(Intent.EXTRA_UID, new String[]{url_param}));
                        finish();
                    }

                    return true;
                } else if (url.endsWith("account.htm")) {
                    // The account page itself is never loaded: the module location is fetched
                    // asynchronously, and the URL it emits is loaded in its place, without the
                    // custom header.
                    DataProvider.getInstance(WebSiteActivity.this)
                            .getModuleLocation("account")
                            .subscribe(
                                    mWebView::loadUrl,
                                    Throwable::printStackTrace);

                    return true;

                } else if (url.contains("/forms.htm") || url.contains("/forms/")) {
                    // Closes the screen without setting a result here.
                    finish();
                    return true;

                } else if (url.contains("payment/success")) {
                    // Payment and referral URLs are left to WebView to load itself.
                    return false;
                } else if (url.contains("payment.htm")) {
                    return false;
                } else if (url.endsWith("referral_program")) {
                    return false;
                } //from "link to fill" web page
                else if (url.equals("https://www.formsite.example/en/link_to_fill/intermediate.htm")) {
                    // This exact URL is swallowed, so nothing loads and the current page stays.
                    return true;

                }
                //from top100 page
                else if (isTop100Url(url)) {
                    // The form URI is the text after the last "=", e.g.
                    // ".../flash/data/up.php?f=abc" gives "abc". With no "=", lastIndexOf gives
                    // -1, so the whole URL is returned.
                    final String formUri = url.substring(url.lastIndexOf("=") + 1);
                    Intent data = getIntent().putExtra(EXTRA_FORM_URI, formUri);
                    setResult(RESULT_OK, data);
                    finish();
                    return true;

                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));

                    try {
                        // The mail app is started only if the intent resolves to an activity that
                        // is exported; otherwise, or if the start throws, a toast reports that no
                        // mail app is available.
                        ActivityInfo activityInfo = intent.resolveActivityInfo(getPackageManager(), intent.getFlags());

                        if (activityInfo != null &&
                                activityInfo.exported) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(WebSiteActivity.this, R.string.error_havent_mail_app, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebSiteActivity.this, R.string.error_havent_mail_app, Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

                // Any URL not matched above is loaded by hand so it carries the Dratavo-App
                // header. Returning true stops WebView from loading it a second time without the
                // header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Dratavo-App", "true");
                mWebView.loadUrl(url, headers);

                return true;
            }
        };

        mWebView.setWebViewClient(webViewClient);

        // Cookies are cleared before the first load, so each opening of this screen starts with
        // none.
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Dratavo-App", "true");
        // The first page gets the same custom header that intercepted navigations add.
        mWebView.loadUrl(url, headers);

        // Reads the hit test result on each touch and returns false, so the touch is not consumed
        // and the WebView still receives it.
        mWebView.setOnTouchListener((v, event) -> {
            WebView web = (WebView) v;
            web.getHitTestResult();
            return false;
        });
    }

    private void startWebViewDialog(String url) {
        // Opens the chart URL in a dialog, and the main page stays where it is.
        WebViewDialog.show(this, getSupportFragmentManager(), url);
    }

    /**
     * Marks a top100 URL by path fragment anywhere in the URL, not by host.
     */
    private boolean isTop100Url(String url) {
        return url.contains("flash/data/up.php");
    }

    /**
     * Called when the getProject subscription emits. It gives the same result shape as the id
     * branches: RESULT_OK with a one-element EXTRA_UID array.
     */
    private void onProjectReceived(String projectId) {
        setResult(RESULT_OK, getIntent().putExtra(Intent.EXTRA_UID, new String[]{projectId}));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. Only at the first page does it fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs file picks and popup windows for the main WebView. The openFileChooser overloads share
     * one pattern: store the callback, then start an image-only GET_CONTENT chooser under
     * FILECHOOSER_RESULTCODE.
     */
    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(
                    Intent.createChooser(i,
                            "File Browser"),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier pending callback is answered with null before it is replaced, which
            // closes that earlier request instead of leaving it waiting.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            mUploadMessage = filePathCallback;

            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // createIntent builds a picker from the page's file input parameters, then the
                // type is narrowed to images.
                intent = fileChooserParams.createIntent();
                intent.setType("image/*");
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // If no picker can be started, the callback is dropped and false is returned to
                // WebView.
                mUploadMessage = null;
                Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup gets its own settings and is added as a full-size child of mWebView.
            // Passing it through the transport and sending resultMsg hands it to WebView as the
            // new window.
            final WebView newWebView = new WebView(WebSiteActivity.this);

            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            newWebView.getSettings().setSupportMultipleWindows(false);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            mWebView.addView(newWebView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView x, String url) {
                    // Each popup navigation is loaded inside the popup itself.
                    x.loadUrl(url);
                    return false;
                }
            });

            newWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    // Removes the popup view from mWebView and destroys it when the page closes it.
                    mWebView.removeView(window);
                    window.destroy();
                }
            });

            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseResult turns the result code and intent into the Uri[] that the onShowFileChooser
        // callback expects.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (mUploadMessage == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) return;

            Uri result = null;
            // The legacy callback gets one Uri: the picked data on RESULT_OK, otherwise null.
            if (intent != null && resultCode == RESULT_OK) result = intent.getData();
            // pass the picked file to the web page callback
            mUploadMessage.onReceiveValue(result);

            mUploadMessage = null;
        }
    }

    /**
     * Maps the title to an event label by comparing it with localized strings; the first match
     * wins. An empty title or an unmatched title gives "". For example, a title equal to the print
     * button string gives "Print Action/".
     */
    private String getFirstGAEvent() {
        if (TextUtils.isEmpty(abTitle)) {
            return "";
        }

        if (abTitle.equals(getString(R.string.form_action_fragment_button_l2f))) {
            return "LinkToFill Action/";
        } else if (abTitle.equals(getString(R.string.form_actionbar_pmail))) {
            return "Pmail Action/";
        } else if (abTitle.equals(getString(R.string.form_action_fragment_button_print))) {
            return "Print Action/";
        } else if (abTitle.equals(getString(R.string.form_action_fragment_button_send_to_sign))) {
            return "SendToSign Action/";
        } else if (abTitle.equals(getString(R.string.form_action_fragment_button_share))) {
            return "Share Action/";
        } else if (abTitle.equals(getString(R.string.action_bar_title_account))) {
            return "MyAccount Screen/";
        } else if (abTitle.equals(getString(R.string.form_action_fragment_button_fax))) {
            return "Fax Action/";
        } else if (abTitle.equals(getString(R.string.email))) {
            return "Email Action/";
        }

        return "";
    }

}
