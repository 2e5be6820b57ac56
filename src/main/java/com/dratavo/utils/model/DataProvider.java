/*
 * Fetches single text fields from JSON answers of the REST API as RxJava Singles. One process-wide
 * instance keeps the application context and one OkHttpClient. Each public look-up builds its URL
 * from Constants.API_URL and query parameters, then hands it to get. get runs the blocking call on
 * the io scheduler, adds a bearer token when stored user data has one, and delivers on the main
 * thread. A non-2xx answer fails the Single with an IOException, and a missing field fails it with
 * a JSONException.
 */
package com.dratavo.utils.model;

import android.content.Context;

import com.dratavo.common_uses.Constants;
import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;

import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Look-ups of the web screens on the REST API at Constants.API_URL; results come on the main
 * thread.
 */
public class DataProvider {
    private static DataProvider instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private DataProvider(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whichever
        // Activity first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context of every later call
     * is ignored.
     */
    public static synchronized DataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DataProvider(context);
        }
        return instance;
    }

    /**
     * Creates (or finds) the user's project for a form link in the given folder; emits its id.
     */
    public Single<String> getProject(String formUrl, long folderId) {
        // The path is appended as text, so API_URL is expected to end with a slash; HttpUrl.get
        // throws at call time, not on subscription, if the joined string is not an http(s) URL.
        return get(HttpUrl.get(Constants.API_URL + "projects/from_url").newBuilder()
                .addQueryParameter("url", formUrl)
                .addQueryParameter("folder_id", String.valueOf(folderId))
                .build(), "project_id");
    }

    /** Emits the page address of a module of the site (e.g. "account"). */
    public Single<String> getModuleLocation(String module) {
        return get(HttpUrl.get(Constants.API_URL + "modules/location").newBuilder()
                .addQueryParameter("module", module)
                .build(), "location");
    }

    private Single<String> get(HttpUrl url, String field) {
        // fromCallable defers the request to subscription, and each subscription makes a new
        // request.
        return Single.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url);
            LoginResponse user = UserDataPreferenceHelper.getInstance(context).getUserData();
            // Without a stored user or token the request goes out with no Authorization header.
            if (user != null && user.token != null) {
                request.header("Authorization", "Bearer " + user.token);
            }
            // try-with-resources closes the response and its body on both success and throw.
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                // getString coerces non-string values, so {"project_id": 17} emits "17".
                return new JSONObject(response.body().string()).getString(field);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
