/*
 * Runs the signature and image galleries and the signature editor against a local EditorServer
 * whose GalleryRoutes keep each user's saved items per group. Graphics run in native mode, so
 * drawings and bitmaps hold real pixels that tests can read back and compare. setUp points the API
 * endpoints and the socket settings at the server for user 7, erases the cached tools and drops
 * any socket instance, so every test starts from an empty gallery state. Tests seed items straight
 * into the route lists, drive the activities through clicks, touch events and activity results,
 * then check the activity result and what the server stored or served back.
 */
package com.dratavo.editor.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.connector.SingletonProvider;
import com.dratavo.editor.editor_signature.view.DrawView;
import com.dratavo.editor.editor_signature.view.PhotoEditor;
import com.dratavo.editor.gallery.ws.WsToolStorage;
import com.dratavo.editor.helpers.WsSettingsManager;
import com.dratavo.editor2.R;
import com.dratavo.mydocs.fragments.ServiceSettingsDialog;
import com.dratavo.network.WSSettings;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveTool;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.stubs.EditorLauncher;
import com.dratavo.stubs.EditorServer;
import com.dratavo.stubs.GalleryRoutes;
import com.dratavo.stubs.SamplePdf;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The galleries and the signature editor against the server stand-in, user 7.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Used in the socket settings and in every gallery lookup, so the lists the activities read
     * and write are the ones saved() returns.
     */
    private static final String USER = "7";
    private final Context context = RuntimeEnvironment.getApplication();
    private EditorServer server;
    private GalleryRoutes gallery;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        server = new EditorServer().start(0);
        // commit, not apply, so the URL is on disk before initEndPoints reads it on the next line.
        context.getSharedPreferences(ServiceSettingsDialog.SERVER_URL, Context.MODE_PRIVATE).edit()
                .putString(ServiceSettingsDialog.KEY_API_URL, server.getHost()).commit();
        ServiceSettingsDialog.initEndPoints(context);
        gallery = GalleryRoutes.on(server);
        pdf = SamplePdf.make(folder.newFile("s.pdf"), 1);
        server.addProject("1", pdf);
        WsSettingsManager.saveSettings(context, new WsSettingsManager.SettingsContainer(
                WSSettings.parseWSSetting("{\"url\":\"ws://" + server.getHost() + "/ws\"}"), "1", USER, null, null, 0));
        // Tools cached by an earlier test would otherwise show up in this one's lists.
        new WsToolStorage(context).eraseTools();
        // The next socket instance is then made from the settings just saved.
        dropSocket();
    }

    @After
    public void tearDown() throws Exception {
        dropSocket();
        // Clears the io scheduler handlers that the refresh tests install.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private void dropSocket() {
        SingletonProvider provider = new SingletonProvider(context);
        if (provider.getInstance() != null) provider.getInstance().terminate();
        provider.deleteInstance();
    }

    /**
     * The live list the routes serve for this user and group; adding to it seeds the server and
     * its size shows deletions.
     */
    private List<JsonObject> saved(String group) {
        return gallery.items(USER, group);
    }

    private void seed(String group, String json) {
        saved(group).add(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The extras carry the allowed subtypes, local id 42 and page id 3; result(activity) expects
     * the same 42 and 3 back.
     */
    private <A extends Activity> ActivityController<A> open(Class<A> type, String[] subtypes) {
        Intent intent = new Intent(context, type).putExtra(AbstractGalleryActivityV2.EXTRA_TOOLS_DATA, new ToolsDataContainer(subtypes, 42L, 3));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper (the socket and io threads work meanwhile) until the condition holds. */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        // Fails after 60 s with the given message; each round advances the main looper by 100 ms
        // and sleeps 20 ms so background threads can work.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.tools_list);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Waits until a view holder exists for the position, then returns its child view with the
     * given id.
     */
    private static View item(Activity activity, int position, int id) {
        await("item " + position + " shows", () -> list(activity).findViewHolderForAdapterPosition(position) != null);
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Presses the positive button of the most recently shown dialog, such as the delete
     * confirmation.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent result(Activity activity) {
        return result(activity, 42L, 3);
    }

    private static Intent result(Activity activity, long localId, int pageId) {
        await("the gallery returns a result", () -> {
            // Any toast is taken as an error report and fails the test with the toast's text.
            if (ShadowToast.getTextOfLatestToast() != null) throw new AssertionError(ShadowToast.getTextOfLatestToast());
            return activity.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // Defaults of -1 make a missing extra fail against the expected ids.
        assertEquals(localId, data.getLongExtra("local_id", -1));
        assertEquals(pageId, data.getIntExtra("page_id", -1));
        return data;
    }

    /**
     * The first point is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE, 10 ms apart;
     * three points give DOWN at t, MOVE at t+10 and UP at t+20.
     */
    private static void drag(View view, float[]... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void signaturesAreListedPickedAndDeleted() {
        seed("signatures", "{\"id\":\"s1\",\"subType\":\"curve\",\"width\":100,\"height\":35,\"curves\":[{\"controlPoints\":[0,0,50,20,100,35],\"color\":\"0000FF\",\"lineWidth\":3,\"smoothing\":true}]}");
        seed("signatures", "{\"id\":\"s2\",\"subType\":\"text\",\"width\":80,\"height\":30,\"text\":\"Jane\",\"fontFamily\":\"serif\",\"fontSize\":24}");
        EditorLauncher.login(server);
        EditorActivity editor = EditorLauncher.open("1", pdf).get();
        await("the editor shows the page", () -> EditorLauncher.pageShown(editor));
        int tools = editor.getTools().size();
        // Launching with local and page id 0 means result(activity, 0, 0) must see 0 and 0 back.
        GalleryUtils.startGallery(editor, GalleryUtils.LaunchType.SIGN, null, 0, 0);
        Intent start = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(GallerySignActivity.class, start).setup().get();
        await("both signatures listed", () -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);
        // Checks that edit and delete labels reach a contrast ratio of at least 4.5 against the
        // gallery item background, the usual threshold for normal text.
        for (int id : new int[]{R.id.tool_edit, R.id.tool_delete}) {
            assertTrue("the item's labels read", ColorUtils.calculateContrast(((TextView) item(activity, 0, id)).getCurrentTextColor(),
                    context.getColor(R.color.gallery_item_background)) >= 4.5);
        }

        // Deletes item 1, the typed signature s2, so s1 stays first in the list.
        item(activity, 1, R.id.tool_delete).performClick();
        confirmDialog();
        await("the deleted one leaves the server and the list", () -> saved("signatures").size() == 1 && list(activity).getAdapter().getItemCount() == 1);

        item(activity, 0, R.id.tool_preview).performClick();
        Intent data = result(activity, 0, 0);
        assertEquals("curve", data.getStringExtra("sign_type"));
        assertTrue(data.getStringExtra("json").contains("\"id\":\"s1\""));
        // Handing the gallery's result back to the editor must append one SignatureCurveTool right
        // after the tools it already had.
        shadowOf(editor).receiveResult(start, Activity.RESULT_OK, data);
        await("the picked signature is placed on the page", () -> editor.getTools().size() == tools + 1
                && editor.getTools().get(tools) instanceof SignatureCurveTool);
    }

    @Test
    public void imagesAreListedPickedAndDeleted() {
        seed("images", "{\"id\":\"i1\",\"url\":\"" + server.httpUrl("/gallery/files/i1.png") + "\",\"width\":200,\"height\":100}");
        seed("images", "{\"id\":\"i2\",\"url\":\"" + server.httpUrl("/gallery/files/i2.png") + "\",\"width\":50,\"height\":50}");
        Activity activity = open(GalleryImageActivity.class, null).get();
        await("both images listed", () -> list(activity) != null && list(activity).getAdapter().getItemCount() == 2);
        // Even with images listed, the edit button stays hidden.
        assertEquals("gallery images are not edited", View.GONE, item(activity, 0, R.id.tool_edit).getVisibility());

        item(activity, 0, R.id.tool_delete).performClick();
        confirmDialog();
        await("deleted on the server", () -> saved("images").size() == 1 && list(activity).getAdapter().getItemCount() == 1);
        // Item 0 was i1, so i2 is the only image left.
        assertEquals("i2", saved("images").get(0).get("id").getAsString());

        item(activity, 0, R.id.tool_preview).performClick();
        Intent data = result(activity);
        assertTrue(data.getStringExtra("json").contains("i2.png"));
    }

    @Test
    public void emptyGalleryOpensTheChooserWithTheAllowedKinds() {
        Activity activity = open(GallerySignActivity.class, new String[]{"curve", "image"}).get();
        await("the chooser shows", () -> activity.findViewById(R.id.sign_type_draw) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_type_draw).getVisibility());
        // Subtypes curve and image show the draw and image choices and hide the text one.
        assertEquals(View.GONE, activity.findViewById(R.id.sign_type_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_type_image).getVisibility());

        Activity images = open(GalleryImageActivity.class, null).get();
        await("the images chooser shows", () -> images.findViewById(R.id.sign_type_image) != null);
        // With no subtypes given, the image gallery offers no drawing.
        assertEquals(View.GONE, images.findViewById(R.id.sign_type_draw).getVisibility());
    }

    @Test
    public void drawnSignatureIsSavedWithTheSizeOfWhatIsLeftAfterClear() {
        Activity activity = open(GallerySignActivity.class, null).get();
        await("the chooser shows", () -> activity.findViewById(R.id.sign_type_draw) != null);
        click(activity, R.id.sign_type_draw);
        settle();
        DrawView drawView = activity.findViewById(R.id.draw_view);
        await("laid out", () -> drawView.getWidth() > 0);
        // This stroke spans 590 by 390 px, yet the clear below must drop it so it does not count
        // in the saved size.
        drag(drawView, new float[]{10, 10}, new float[]{300, 200}, new float[]{600, 400});
        click(activity, R.id.draw_clear);
        click(activity, R.id.draw_red);
        // The kept stroke runs from (100,100) to (200,120): 200 minus 100 gives width 100, 120
        // minus 100 gives height 20.
        drag(drawView, new float[]{100, 100}, new float[]{150, 110}, new float[]{200, 120}, new float[]{200, 120});
        click(activity, R.id.draw_save);

        Intent data = result(activity);
        assertEquals("curve", data.getStringExtra("sign_type"));
        JsonObject item = saved("signatures").get(0);
        assertEquals("curve", item.get("subType").getAsString());
        // draw_red was picked before the kept stroke, so its color is FF0000.
        assertEquals("FF0000", item.getAsJsonArray("curves").get(0).getAsJsonObject().get("color").getAsString());
        // The second stroke only: 100 x 20 px, height not capped.
        assertEquals(100f, item.get("width").getAsFloat(), 0.5f);
        assertEquals(20f, item.get("height").getAsFloat(), 0.5f);
    }

    @Test
    public void drawnSignatureOutlivesTheProcessKilledInTheBackground() {
        ActivityController<GallerySignActivity> controller = open(GallerySignActivity.class, null);
        Activity activity = controller.get();
        await("the chooser shows", () -> activity.findViewById(R.id.sign_type_draw) != null);
        click(activity, R.id.sign_type_draw);
        settle();
        DrawView drawView = activity.findViewById(R.id.draw_view);
        await("laid out", () -> drawView.getWidth() > 0);
        click(activity, R.id.draw_red);
        drag(drawView, new float[]{100, 100}, new float[]{150, 110}, new float[]{200, 120}, new float[]{200, 120});
        Bundle state = new Bundle();
        // Saves the state as the system would before killing the process in the background, then
        // destroys the activity.
        controller.pause().stop().saveInstanceState(state).destroy();
        // A round trip through a Parcel keeps only what survives being written out, as across a
        // real process death.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // Rebuilt with the same intent and the restored bundle; the red stroke and its 100 by 20
        // size must come back.
        Activity again = Robolectric.buildActivity(GallerySignActivity.class, activity.getIntent()).setup(restored).get();
        await("the drawing shows again", () -> again.findViewById(R.id.draw_view) != null && again.findViewById(R.id.draw_view).getWidth() > 0);
        settle();
        click(again, R.id.draw_save);

        result(again);
        JsonObject item = saved("signatures").get(0);
        assertEquals("FF0000", item.getAsJsonArray("curves").get(0).getAsJsonObject().get("color").getAsString());
        assertEquals(100f, item.get("width").getAsFloat(), 0.5f);
        assertEquals(20f, item.get("height").getAsFloat(), 0.5f);
    }

    @Test
    public void editedSignatureSavedUntouchedKeepsItsSize() {
        // Control points span x 10 to 110 and y 10 to 30, so the saved width 100 and height 20
        // match the strokes.
        seed("signatures", "{\"id\":\"s1\",\"subType\":\"curve\",\"width\":100,\"height\":20,\"curves\":[{\"controlPoints\":[10,10,60,20,110,30],\"color\":\"0000FF\",\"lineWidth\":3,\"smoothing\":true}]}");
        Activity activity = open(GallerySignActivity.class, null).get();
        await("the signature listed", () -> list(activity) != null && list(activity).getAdapter().getItemCount() == 1);
        item(activity, 0, R.id.tool_edit).performClick();
        await("its strokes show", () -> activity.findViewById(R.id.draw_view) != null && !((DrawView) activity.findViewById(R.id.draw_view)).isEmpty());
        click(activity, R.id.draw_save);

        result(activity);
        JsonObject item = saved("signatures").get(0);
        assertEquals(100f, item.get("width").getAsFloat(), 0.5f);
        assertEquals(20f, item.get("height").getAsFloat(), 0.5f);
    }

    @Test
    public void typedSignatureIsSaved() {
        Activity activity = open(GallerySignActivity.class, null).get();
        await("the chooser shows", () -> activity.findViewById(R.id.sign_type_text) != null);
        click(activity, R.id.sign_type_text);
        settle();
        click(activity, R.id.text_sign_save);
        // Saving with an empty field must store nothing on the server.
        assertTrue("nothing typed, nothing sent", saved("signatures").isEmpty());
        // Clears the toast the empty save may have shown, since result() fails on any toast.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.text_sign_input)).setText("Jane Roe");
        click(activity, R.id.text_sign_save);

        Intent data = result(activity);
        assertEquals("text", data.getStringExtra("sign_type"));
        JsonObject item = saved("signatures").get(0);
        assertEquals("Jane Roe", item.get("text").getAsString());
        // The stored font family is cursive even though none was chosen here.
        assertEquals("cursive", item.get("fontFamily").getAsString());
        // Typed text is stored wider than tall.
        assertTrue(item.get("width").getAsFloat() > item.get("height").getAsFloat());
    }

    /**
     * From the add screen, a landscape picture from the camera (written to the file behind the
     * FileProvider URI that the camera intent asks for) or from the file picker, until the photo
     * editor shows it.
     */
    private PhotoEditor openPicture(Activity activity, Bitmap bitmap, boolean camera) throws Exception {
        await("the chooser shows", () -> activity.findViewById(R.id.sign_type_image) != null);
        click(activity, R.id.sign_type_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, camera ? 0 : 1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to the file behind the EXTRA_OUTPUT Uri, so the picture goes to that
        // name in the app's external pictures folder; the picker needs any file.
        File picture = camera ? new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment())
                : folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data, the picture being already in place, while the picker
        // returns the file's Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(picture)));
        await("the editor opens", () -> {
            if (ShadowToast.getTextOfLatestToast() != null) throw new AssertionError(ShadowToast.getTextOfLatestToast());
            return activity.findViewById(R.id.photo_editor) != null;
        });
        PhotoEditor editor = activity.findViewById(R.id.photo_editor);
        await("the picture shows", () -> editor.getVisibility() == View.VISIBLE);
        // A landscape picture must be laid out wider than tall and over 30 px high before a test
        // works on it.
        await("laid out", () -> editor.getWidth() > editor.getHeight() && editor.getHeight() > 30);
        return editor;
    }

    private Bitmap uploaded(JsonObject item) throws Exception {
        // Downloads the stored image URL from the server with OkHttp and decodes it.
        okhttp3.Response png = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(item.get("url").getAsString()).build()).execute();
        return android.graphics.BitmapFactory.decodeStream(png.body().byteStream());
    }

    @Test
    public void pictureIsRotatedErasedUploadedAndSaved() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        Activity activity = open(GallerySignActivity.class, null).get();
        PhotoEditor editor = openPicture(activity, bitmap, false);

        // Turning the 200 by 100 picture right makes it portrait, which the wait below checks.
        click(activity, R.id.edit_rotate_right);
        await("rotated to portrait", () -> editor.getHeight() > editor.getWidth());
        click(activity, R.id.edit_erase);
        // An erase stroke near the top-left corner; after undo, redo and apply it must be white
        // there.
        drag(editor, new float[]{5, 5}, new float[]{20, 20}, new float[]{30, 30});
        assertTrue("an erase stroke can be undone", activity.findViewById(R.id.edit_undo).isEnabled());
        click(activity, R.id.edit_undo);
        assertTrue(activity.findViewById(R.id.edit_redo).isEnabled());
        click(activity, R.id.edit_redo);
        click(activity, R.id.edit_apply_erase);
        click(activity, R.id.edit_save);

        Intent data = result(activity);
        assertEquals("image", data.getStringExtra("sign_type"));
        JsonObject item = saved("signatures").get(0);
        assertTrue("uploaded upright", item.get("height").getAsFloat() > item.get("width").getAsFloat());
        Bitmap uploaded = uploaded(item);
        assertEquals(Color.WHITE, uploaded.getPixel(0, 0));
        // Bottom middle lies away from the erase stroke and stays black.
        assertEquals(Color.BLACK, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() - 2));
    }

    @Test
    public void cameraPictureOpensInTheEditorAndIsSaved() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Activity activity = open(GallerySignActivity.class, null).get();
        openPicture(activity, bitmap, true);
        click(activity, R.id.edit_save);

        assertEquals("image", result(activity).getStringExtra("sign_type"));
        Bitmap uploaded = uploaded(saved("signatures").get(0));
        // The camera picture is all green, so its centre must stay green after upload.
        assertEquals(Color.GREEN, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
    }

    @Test
    public void flipThenTurnShowsAndUploadsTheFlippedPictureTurned() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Left half, x below 100, stays red; the clip limits the blue fill to the right half.
        android.graphics.Canvas right = new android.graphics.Canvas(bitmap);
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.BLUE);
        Activity activity = open(GallerySignActivity.class, null).get();
        PhotoEditor editor = openPicture(activity, bitmap, false);

        // Flipping puts blue on the left; turning right then brings the left edge to the top, so
        // blue reads at a quarter height and red at three quarters.
        click(activity, R.id.edit_flip_h);
        click(activity, R.id.edit_rotate_right);
        await("rotated to portrait", () -> editor.getHeight() > editor.getWidth());
        Bitmap shown = editor.getImage();
        assertEquals("the flipped left turned to the top", Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4));
        click(activity, R.id.edit_save);

        result(activity);
        Bitmap uploaded = uploaded(saved("signatures").get(0));
        // The uploaded image must match what the editor shows, flip and turn included.
        assertEquals(Color.BLUE, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 4));
        assertEquals(Color.RED, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() * 3 / 4));
    }

    @Test
    public void flipAndUndoRedrawThePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Activity activity = open(GallerySignActivity.class, null).get();
        PhotoEditor editor = openPicture(activity, bitmap, false);
        settle();
        // For flip and then undo, the invalidation flag is cleared before the click and must be
        // set after it.
        for (int id : new int[]{R.id.edit_flip_h, R.id.edit_undo}) {
            shadowOf(editor).clearWasInvalidated();
            click(activity, id);
            assertTrue("the picture is redrawn", shadowOf(editor).wasInvalidated());
        }
    }

    @Test
    public void noInternetDialogAndRefreshRecovers() throws Exception {
        // Kept so the server can be started again on the same port the gallery already uses.
        int port = server.getPort();
        seed("signatures", "{\"id\":\"s1\",\"subType\":\"text\",\"width\":80,\"height\":30,\"text\":\"Jane\",\"fontFamily\":\"serif\",\"fontSize\":24}");
        // The seeded list is held, since the new server's routes start empty and get these items
        // again.
        List<JsonObject> kept = saved("signatures");
        server.shutdown();
        Activity activity = open(GallerySignActivity.class, null).get();
        String title = context.getString(R.string.gallery_refresh);
        await("the no-internet dialog shows", () -> noInternetDialog(title) != null);

        server = new EditorServer().start(port);
        gallery = GalleryRoutes.on(server);
        gallery.items(USER, "signatures").addAll(kept);
        server.addProject("1", SamplePdf.make(folder.newFile("s2.pdf"), 1));
        TestScheduler clock = new TestScheduler();
        // Any io scheduler made during the click is replaced by the test clock, so the refresh's
        // scheduled work waits for advanceTimeBy.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        AlertDialog dialog = noInternetDialog(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cleared right after the click, so later io work runs on the real scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Twenty seconds on the test clock run whatever the refresh scheduled.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        await("the gallery loads once the server is back", () -> list(activity) != null && list(activity).getAdapter().getItemCount() == 1);
        // The dialog must close once the gallery has loaded.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshThenTurnedScreenLeavesTheOldScreenQuiet() throws Exception {
        server.shutdown();
        ActivityController<GallerySignActivity> controller = open(GallerySignActivity.class, null);
        String title = context.getString(R.string.gallery_refresh);
        await("the no-internet dialog shows", () -> noInternetDialog(title) != null);
        AlertDialog dialog = noInternetDialog(title);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RxJavaPlugins.setIoSchedulerHandler(null);

        // Recreating the activity, as a turned screen would, leaves the first screen gone while
        // the refresh is still pending.
        controller.recreate();
        // The device is then reported without a network, so the pending refresh fails once the
        // clock moves.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        settle();
        // The failed refresh must not show its dialog again on the gone screen.
        assertFalse("the screen that is gone shows no dialog", dialog.isShowing());
    }

    /**
     * Returns the first showing AlertDialog whose positive button reads the refresh title, or null
     * when none is showing.
     */
    private static AlertDialog noInternetDialog(String refresh) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                    .getText().toString().equals(refresh)) return (AlertDialog) dialog;
        }
        return null;
    }
}
