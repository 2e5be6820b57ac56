/*
 * Reads a content Uri fully into memory, posts the bytes as one image/png body to the service's
 * upload path, and parses the JSON reply into an ImageProtocol. Nothing runs until the Single is
 * subscribed, and GalleryModelImpl subscribes it on the io scheduler.
 */
package com.dratavo.editor.activity.gallery.model;

import android.content.Context;
import android.net.Uri;

import com.dratavo.mydocs.fragments.ServiceSettingsDialog;
import com.dratavo.protocol.ImageProtocol;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture to the server's gallery store (REST). The answer names the stored file: id,
 * url, width and height.
 */
public class GalleryApi {
    static final String UPLOAD_PATH = "/api/gallery/upload";
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    public GalleryApi(Context context) {
        // Keeps the application context, so this object never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public Single<ImageProtocol> upload(Uri file) {
        return Single.fromCallable(() -> {
            byte[] bytes;
            // The input stream is closed before the network call, whether reading succeeds or
            // throws.
            try (InputStream in = context.getContentResolver().openInputStream(file)) {
                bytes = readAll(in);
            }
            Request request = new Request.Builder()
                    .url(ServiceSettingsDialog.getFullApiUrl(context) + UPLOAD_PATH)
                    .post(RequestBody.create(bytes, MediaType.get("image/png")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // A non-success status fails the Single with an IOException naming the code, for
                // example "Upload failed: 500".
                if (!response.isSuccessful()) throw new IOException("Upload failed: " + response.code());
                return new Gson().fromJson(response.body().string(), ImageProtocol.class);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read stops returning a positive count, which at end of
        // stream is -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
