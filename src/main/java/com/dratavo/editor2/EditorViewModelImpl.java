/*
 * Supplies the editor base class with its two network steps: fetching the project's socket
 * settings over REST, and saving the PDF that the socket's answer points to. Both are deferred
 * Single work on one shared OkHttp client. Both send the signed-in user's token through
 * authorized, which reads it from stored user data at each call. A non-2xx answer ends the Single
 * with an IOException instead of a value.
 */
package com.dratavo.editor2;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.editor.activity.AbsEditorViewModel;
import com.dratavo.mydocs.fragments.ServiceSettingsDialog;
import com.dratavo.network.WSSettings;
import com.dratavo.service.WSResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The editor's view model over the service's REST API: the project's socket settings, and the
 * project's PDF from the address the socket gives.
 */
public class EditorViewModelImpl extends AbsEditorViewModel {
    /**
     * One static client, so every instance shares its connection pool and threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Given by the caller and returned as is by getUserId, unlike the token, which is read from
     * stored user data on each request.
     */
    private final String userId;

    public EditorViewModelImpl(String projectId, String systemId, String userId, Bundle savedState,
                               SavedStateHandle savedStateHandle) {
        super(projectId, systemId, savedState, savedStateHandle);
        this.userId = userId;
    }

    @Override
    protected Single<WSSettings> loadWsSettings() {
        // fromCallable defers the blocking execute until subscription, so it runs on whatever
        // scheduler the subscriber chooses.
        return Single.fromCallable(() -> {
            // Example: for project p1 the address is the configured API base followed by
            // /api/v1/projects/p1/socket.
            String url = ServiceSettingsDialog.getFullApiUrl(getContext()) + "/api/v1/projects/" + projectId + "/socket";
            // try-with-resources closes the response and its body on every path, including the
            // throw below.
            try (Response response = HTTP.newCall(authorized(url)).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Socket settings: HTTP " + response.code());
                }
                WSSettings settings = WSSettings.parseWSSetting(response.body().string());
                // When the settings dialog's socket URL override is checked, its URL replaces the
                // server's one; apiHash still comes from the server.
                if (ServiceSettingsDialog.isWsUrlChecked(getContext())) {
                    settings.url = ServiceSettingsDialog.getWsUrl(getContext());
                }
                return settings;
            }
        });
    }

    @Override
    protected Single<Boolean> downloadFile(WSResponse response) {
        return Single.fromCallable(() -> {
            // Always the same file in the app root folder, so each download overwrites the
            // previous one; PushLauncherActivity hands this same path to the editor.
            File file = new File(Utils.getAppRootFolder(getContext()), ".tmp_rt.pdf");
            try (Response download = HTTP.newCall(authorized(response.getPdfUrl())).execute()) {
                if (!download.isSuccessful()) {
                    throw new IOException("Document download: HTTP " + download.code());
                }
                // Copies in 64 KiB chunks so the whole PDF is never held in memory; read returns
                // -1 at the end of the stream.
                try (InputStream in = download.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // True only after the full copy; every failure reaches the subscriber as an error
            // rather than as false.
            return true;
        });
    }

    private Request authorized(String url) {
        // getToken falls back to an empty token when no user is stored, so the header is still
        // sent.
        return new Request.Builder().url(url).header("Authorization", "Bearer " + getToken()).build();
    }

    @Override
    public String getToken() {
        LoginResponse user = UserDataPreferenceHelper.getInstance(getContext()).getUserData();
        return user == null || user.token == null ? "" : user.token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /** The application's context: the base constructor calls this before the fields are set. */
    @Override
    public Context getContext() {
        return EditorApplication.getAppContext();
    }
}
