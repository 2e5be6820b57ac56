/*
 * Lets the user edit the API host, the websocket URL and two design flags, and stores them in a
 * private SharedPreferences file named by SERVER_URL. The static getters read the same file with
 * built-in defaults, so other code can query settings without opening the dialog. Apply validates
 * the API host, saves, calls initEndPoints to copy the stored values into the global Constants
 * fields, notifies the listener, then dismisses. Reset follows the same save, init, notify and
 * dismiss path with fixed defaults.
 */
package com.dratavo.mydocs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dratavo.common_uses.Constants;
import com.dratavo.common_uses.R;

public class ServiceSettingsDialog extends Dialog {
    public static final String KEY_IS_NEW_DESIGN = "is_new_design";
    public static final String KEY_MYDOCS_IS_NEW_DESIGN = "mydocs_is_new_design";
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_WS_URL = "ws_url";
    public static final String KEY_WS_URL_CHECKED = "ws_url_checked";
    public static final String SERVER_URL = "server_url";

    public interface ClickListener {
        void onClick();
    }

    private EditText ws;
    private EditText api;
    private AppCompatCheckBox checkBox;
    private CheckBox checkBoxIsNewDesign;
    private CheckBox checkBoxMyDocsIsNewDesign;

    public ServiceSettingsDialog(Context context) {
        super(context);
        init();
    }

    private ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * The click lambdas read checkBox and the design checkboxes, which are assigned further down;
     * this works because they only run on a click, after init has finished.
     */
    private void init() {
        setContentView(R.layout.dialog_service_settings);
        setTitle("Congratulations! You won 1 000 000$");
        api = findViewById(R.id.api);
        String apiUrl = getApiUrl(getContext());
        api.setText(apiUrl);
        ws = findViewById(R.id.ws);
        String wsUrl = getWsUrl(getContext());
        ws.setText(wsUrl);
        findViewById(R.id.reset).setOnClickListener(v -> {
            // Writes the same host and websocket defaults the getters fall back to, but stores
            // both design flags as false, not the getters' default of true.
            saveParams("www.docs-host.example", "wss://app1-websocket.docs-host.example/", false, false, false, getContext());
            initEndPoints(getContext());
            if (listener != null) listener.onClick();
            dismiss();
        });
        findViewById(R.id.apply).setOnClickListener(v -> {
            String urlApi = api.getText().toString();
            String urlWs = ws.getText().toString();
            if (!("https://" + urlApi).matches(Patterns.WEB_URL.pattern())) {
                Toast.makeText(getContext(), "Url is not correct", Toast.LENGTH_LONG).show();
                return;
            }
            // The websocket text is saved even when the checkbox is unchecked; the checkbox state
            // is stored only as the KEY_WS_URL_CHECKED flag.
            saveParams(urlApi, urlWs, checkBox.isChecked(), checkBoxIsNewDesign.isChecked(), checkBoxMyDocsIsNewDesign.isChecked(), getContext());
            // initEndPoints reads back from preferences, which works because
            // SharedPreferences.apply updates the in-memory values before returning.
            initEndPoints(getContext());
            if (listener != null) listener.onClick();
            dismiss();
        });
        checkBox = findViewById(R.id.wsCheckBox);
        checkBoxIsNewDesign = findViewById(R.id.checkBoxUseNewDesign);
        checkBoxMyDocsIsNewDesign = findViewById(R.id.checkBoxUseMyDocsNewDesign);
        // Registered before setChecked so that restoring a stored true value fires the callback
        // and enables the websocket field; CompoundButton calls the listener only when the state
        // actually changes.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> ws.setEnabled(isChecked));
        checkBox.setChecked(isWsUrlChecked(getContext()));
        checkBoxIsNewDesign.setChecked(isNewDesign(getContext()));
        checkBoxMyDocsIsNewDesign.setChecked(isMyDocsNewDesign(getContext()));
    }

    /**
     * save endpoints and make them actual
     */
    private void saveParams(String api, String ws, boolean useCustomWs, boolean isNewDesign, boolean isMyDocsNewDesign, Context context) {
        // apply() writes to disk asynchronously; readers in the same process see the new values at
        // once.
        getSharedPref(context).edit().
                putString(KEY_API_URL, api).
                putString(KEY_WS_URL, ws).
                putBoolean(KEY_WS_URL_CHECKED, useCustomWs).
                putBoolean(KEY_IS_NEW_DESIGN, isNewDesign).
                putBoolean(KEY_MYDOCS_IS_NEW_DESIGN, isMyDocsNewDesign).
                apply();
    }

    /**
     * return saved API endpoint
     *
     * @param context application context
     * @return API endpoint
     */
    public static String getApiUrl(Context context) {
        return getSharedPref(context).getString(KEY_API_URL, "www.docs-host.example");
    }

    public static String getFullApiUrl(Context context) {
        // Uses the same key and default as getApiUrl, prefixed with Constants.BASE_URL_SCHEME and
        // "://".
        return Constants.BASE_URL_SCHEME + "://" + getSharedPref(context).getString(KEY_API_URL, "www.docs-host.example");
    }

    /**
     * return saved web socket url
     *
     * @param context application context
     * @return web socket url
     */
    public static String getWsUrl(Context context) {
        // initEndPoints copies this value whatever KEY_WS_URL_CHECKED holds; the flag itself is
        // only read back to restore the checkbox.
        return getSharedPref(context).getString(KEY_WS_URL, "wss://app1-websocket.docs-host.example/");
    }

    /**
     * checks for custom web socket url
     *
     * @param context application context
     * @return {@code true} if web socket url was provided by user, {@code false} for default value
     */
    public static boolean isWsUrlChecked(Context context) {
        return getSharedPref(context).getBoolean(KEY_WS_URL_CHECKED, false);
    }

    public static boolean isNewDesign(Context context) {
        // Returns false on any device whose resources set large_screen, whatever was stored;
        // otherwise the stored flag applies, defaulting to true.
        return getSharedPref(context).getBoolean(KEY_IS_NEW_DESIGN, true) && !context.getResources().getBoolean(R.bool.large_screen);
    }

    public static boolean isMyDocsNewDesign(Context context) {
        return getSharedPref(context).getBoolean(KEY_MYDOCS_IS_NEW_DESIGN, true) && !context.getResources().getBoolean(R.bool.large_screen);
    }

    /**
     * init endpoints
     */
    public static void initEndPoints(Context context) {
        // Reads from preferences rather than the dialog fields, so it can also run without a
        // dialog, for example to load saved endpoints.
        Constants.BASE_URL = getApiUrl(context);
        Constants.WS_URL = getWsUrl(context);
        Constants.reInit(false);
    }

    protected static SharedPreferences getSharedPref(Context context) {
        // Every getter and setter in this class goes through this one private file, so the keys
        // above are only meaningful inside it.
        return context.getSharedPreferences(SERVER_URL, Context.MODE_PRIVATE);
    }

    /**
     * Sets both design flags to the same value; the large-screen check in the getters still
     * overrides what is stored here.
     */
    public static void setNewDesign(Context context, boolean isNewDesign){
        getSharedPref(context).edit().
                putBoolean(KEY_IS_NEW_DESIGN, isNewDesign).
                putBoolean(KEY_MYDOCS_IS_NEW_DESIGN,isNewDesign).
                apply();
    }
}
