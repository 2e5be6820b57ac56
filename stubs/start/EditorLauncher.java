package com.dratavo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.editor.activity.EditorActivityV2;
import com.dratavo.editor.pages_list.PagesAdapterPagination;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.mydocs.fragments.ServiceSettingsDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the app's login and document list for a run under Robolectric: stores the
 * user, points the service settings at the local server, and opens the editor with the intent
 * the document list sends.
 */
public class EditorLauncher {
    public static final String USER_ID = "7";

    /** Stores the user and points the service settings at the server. */
    public static void login(EditorServer server) {
        Context context = RuntimeEnvironment.getApplication();
        LoginResponse user = new LoginResponse();
        user.userId = USER_ID;
        UserDataPreferenceHelper.getInstance(context).storeUserData(user);
        context.getSharedPreferences(ServiceSettingsDialog.SERVER_URL, Context.MODE_PRIVATE).edit()
                .putString(ServiceSettingsDialog.KEY_API_URL, server.getHost())
                .putString(ServiceSettingsDialog.KEY_WS_URL, "ws://" + server.getHost() + "/ws")
                .commit();
        ServiceSettingsDialog.initEndPoints(context);
    }

    /** The intent the document list sends for a project. */
    public static Intent editorIntent(String projectId, File pdf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        EditorActivityV2.setCommonArgumentsForEditorIntent(intent, projectId, USER_ID, pdf);
        return intent;
    }

    public static ActivityController<EditorActivity> open(String projectId, File pdf) {
        return Robolectric.buildActivity(EditorActivity.class, editorIntent(projectId, pdf)).setup();
    }

    /** Runs the main looper (and lets the socket and io threads work) until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** True when the pager's current page is bound to a rendered page. */
    public static boolean pageShown(Activity activity) {
        ViewPager2 pager = activity.findViewById(R.id.list);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder != null && ((PagesAdapterPagination) pager.getAdapter()).getCurrentList() != null
                && ((PagesAdapterPagination) pager.getAdapter()).getCurrentList().get(pager.getCurrentItem()) != null;
    }

    /** The texts of the dialog on screen, or null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    /** The text of the last toast (the page indicator is one with its own view). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            StringBuilder text = new StringBuilder();
            collectTexts(toast.getView(), text);
            return text.toString().trim();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collectTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the view (e.g. the window's decor view) into a PNG file. */
    public static File screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
