/*
 * Drives EditorActivity under Robolectric against a local EditorServer and checks both sides: what
 * the activity shows or returns, and what the server recorded on its Project (destroyType,
 * declineMessage, accessRequested, snapshot). setUp starts the server, writes a sample PDF and
 * logs in before any test opens the editor. open() then waits until the editor reports ready, so
 * each test starts from a loaded document. Server events, setNetwork and sessions ended by
 * reflection push the editor into its access, force-close and offline paths, and tearDown destroys
 * whatever editor controller still holds.
 */
package com.dratavo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dratavo.common_uses.mvp_base.BaseActivityTest.setNetwork;
import static com.dratavo.service.WsSocketTest.operation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.utils.RateBoxUtils;
import com.dratavo.editor.toolbar.ToolbarItem;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.stubs.EditorLauncher;
import com.dratavo.stubs.EditorServer;
import com.dratavo.stubs.Project;
import com.dratavo.stubs.SamplePdf;
import com.dratavo.stubs.Session;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The editor's done, decline, server events, offline mode and help, run from the app's start against the editing server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * A fresh folder per test holds the PDFs, so names such as sample.pdf or blank.pdf never clash
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EditorServer server;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        server = new EditorServer().start(0);
        pdf = SamplePdf.make(folder.newFile("sample.pdf"), 2);
        // Login is made against the server just started; a test that replaces the server logs in
        // again.
        EditorLauncher.login(server);
    }

    /** The socket is shared by the whole app: the editor closes it when it finishes. */
    @After
    public void tearDown() throws Exception {
        // controller is null when a test never opened the editor, and also after the l2f test has
        // destroyed its first editor by hand and cleared the field.
        if (controller != null) {
            // The activity is finished before the lifecycle is driven down, so it closes through
            // its finishing path and not only through destroy.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        // The server is stopped after the editor is destroyed, so it is still up while the editor
        // closes.
        server.shutdown();
    }

    /**
     * Set by open() and read by tearDown; each test holds at most one live editor here.
     */
    private ActivityController<EditorActivity> controller;

    private EditorActivity open(Project project) {
        controller = EditorLauncher.open(project.id, pdf);
        EditorActivity editor = controller.get();
        // Fails at once if the editor is not ready within 30 s, rather than letting later steps
        // time out against an empty editor.
        assertTrue(EditorLauncher.waitUntil(editor::isEditorReady, 30_000));
        return editor;
    }

    /**
     * Waits up to 5 s for a DialogFragment with this tag and returns its dialog, or null if none
     * appeared in that time.
     */
    private static AlertDialog dialog(Activity editor, String tag) {
        EditorLauncher.waitUntil(() -> fragment(editor, tag) != null, 5_000);
        DialogFragment fragment = fragment(editor, tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static DialogFragment fragment(Activity editor, String tag) {
        return (DialogFragment) ((EditorActivity) editor).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        EditorLauncher.waitUntil(() -> true, 100);
    }

    /** A PDF without fields: nothing is left to fill. */
    private File blankPdf() throws Exception {
        // TemporaryFolder.newFile fails on an existing name, so this is called at most once per
        // test.
        File file = folder.newFile("blank.pdf");
        // One empty page and no form fields; try-with-resources closes the document once it is
        // saved.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(file);
        }
        return file;
    }

    @Test
    public void doneSavesAndReturnsTheChosenAction() throws Exception {
        Project project = server.addProject("1", pdf);
        EditorActivity editor = open(project);

        editor.onBackPressed();
        AlertDialog done = dialog(editor, EditorActivityV2.EDITOR_DONE_DIALOG_TAG);
        // Picks the second entry (position 1) of the done list; the asserts below expect it to
        // come back as action share.
        done.getListView().performItemClick(null, 1, 1);

        assertTrue(EditorLauncher.waitUntil(() -> "save".equals(project.destroyType), 10_000));
        assertTrue(EditorLauncher.waitUntil(editor::isFinishing, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("share", result.getBundleExtra("EDITOR_ACTION").getString("action"));
        // EXTRA_UID holds the project ids; the first must be this project's id, 1.
        assertEquals("1", result.getStringArrayExtra(Intent.EXTRA_UID)[0]);
        // One pass through the done menu must leave this counter at 1 in the preferences file
        // RateBoxUtils uses.
        assertEquals(1, editor.getSharedPreferences("entrances_counter_file_name7", Context.MODE_PRIVATE)
                .getInt(RateBoxUtils.REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, 0));
    }

    @Test
    public void s2sWithEmptyFieldsAsksToCompleteThem() throws Exception {
        Project project = server.addProject("1", pdf);
        // launchMode is set before open so the editor starts in s2s mode; with the fields of the
        // sample PDF left empty, back asks to complete them.
        project.launchMode = "s2s";
        EditorActivity editor = open(project);

        editor.onBackPressed();
        // Save draft: the document is saved without finishing the signing.
        click(dialog(editor, "completeRequiredFieldsDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(EditorLauncher.waitUntil(() -> "save".equals(project.destroyType), 10_000));
        // The draft is saved on the server, yet the activity result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void l2fSubmitsAndABlankUserGoesToTheApp() throws Exception {
        Project project = server.addProject("1", pdf);
        project.launchMode = "l2f";
        EditorActivity editor = open(project);
        editor.onBackPressed();
        click(dialog(editor, "doneDialog"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(EditorLauncher.waitUntil(() -> "save".equals(project.destroyType), 10_000));
        assertEquals("submit", shadowOf(editor).getResultIntent().getBundleExtra("EDITOR_ACTION").getString("action"));
        // The first editor is destroyed by hand and controller cleared, so open() can take the
        // second one and tearDown does not destroy the first twice.
        controller.pause().stop().destroy();
        controller = null;

        Project blank = server.addProject("2", pdf);
        EditorActivity second = open(blank);
        // The user data is changed after the editor opened and before back is pressed, so the back
        // press sees isBlankUser set to true.
        LoginResponse user = UserDataPreferenceHelper.getInstance(second).getUserData();
        user.isBlankUser = true;
        UserDataPreferenceHelper.getInstance(second).storeUserData(user);
        // No dialog is clicked here: for a blank user the back press is expected to save and
        // return action sign_up.
        second.onBackPressed();
        assertTrue(EditorLauncher.waitUntil(() -> "save".equals(blank.destroyType), 10_000));
        assertEquals("sign_up", shadowOf(second).getResultIntent().getBundleExtra("EDITOR_ACTION").getString("action"));
    }

    /** Its only fields are one radio group; once one of its radios is chosen, nothing is left to fill. */
    @Test
    public void declineSendsTheReason() throws Exception {
        // The field-less PDF replaces the sample one, so the radios added below are the project's
        // only fields.
        pdf = blankPdf();
        Project project = server.addProject("1", pdf);
        project.launchMode = "s2s";
        // Two radios in group size, localId and radioValue equal to the id, x equal to 100 times
        // the id, so id 1 sits at x 100 and id 2 at x 200, both on page 0.
        for (int id = 1; id <= 2; id++) {
            project.apply(JsonParser.parseString("{\"properties\":{\"element\":{\"localId\":" + id + "},\"pageId\":0,"
                    + "\"group\":\"tools\",\"type\":\"radio\",\"subType\":\"dot\",\"template\":{\"name\":\"size\","
                    + "\"radioGroup\":\"size\",\"radioValue\":\"" + id + "\",\"x\":" + 100 * id + ",\"y\":100,\"width\":15,\"height\":15}}}")
                    .getAsJsonObject());
        }
        EditorActivity editor = open(project);
        // The group's second radio chosen fills the group as well as its first would.
        editor.getTools().get(1).getView().performClick();

        editor.onBackPressed();
        // The neutral button of the s2s done dialog opens the decline dialog instead of finishing.
        click(dialog(editor, "s2sDoneDialog"), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog decline = dialog(editor, "declineS2SDialog");
        ((EditText) decline.findViewById(R.id.decline_reason)).setText("Wrong amount");
        ((CheckBox) decline.findViewById(R.id.decline_clear_data)).setChecked(true);
        click(decline, DialogInterface.BUTTON_POSITIVE);

        assertTrue(EditorLauncher.waitUntil(() -> "decline".equals(project.destroyType), 10_000));
        assertEquals("Wrong amount", project.declineMessage);
        assertTrue(EditorLauncher.waitUntil(editor::isFinishing, 10_000));
    }

    @Test
    public void accessRequestIsGrantedAndAnotherDeviceClosesTheEditor() throws Exception {
        Project project = server.addProject("1", pdf);
        EditorActivity editor = open(project);

        // The server pushes an event with code 1 and a message; the access dialog must show that
        // message, read back through EditorLauncher.dialogText.
        server.sendEvent("1", 1, "Anna asks for access");
        AlertDialog access = dialog(editor, "accessDeniedDialog");
        assertTrue(EditorLauncher.dialogText().contains("Anna asks for access"));
        click(access, DialogInterface.BUTTON_POSITIVE);
        assertTrue(EditorLauncher.waitUntil(() -> project.accessRequested, 10_000));

        // A later event with code 5 must finish the editor and put the opened_on_another_device
        // text in the result under forceClose.
        server.sendEvent("1", 5, "forceClose");
        assertTrue(EditorLauncher.waitUntil(editor::isFinishing, 10_000));
        assertEquals(editor.getString(R.string.opened_on_another_device),
                shadowOf(editor).getResultIntent().getStringExtra("forceClose"));
    }

    @Test
    public void accessTerminatedClosesTheEditor() throws Exception {
        Project project = server.addProject("1", pdf);
        EditorActivity editor = open(project);

        server.sendEvent("1", 2, "");
        assertTrue(EditorLauncher.waitUntil(editor::isFinishing, 10_000));
        assertEquals("Access to Project was terminated", ShadowToast.getTextOfLatestToast());
    }

    /** The server side of a lost connection: the project's sessions end. */
    @SuppressWarnings("unchecked")
    private void dropSessions() throws Exception {
        // EditorServer keeps its sessions in a private field, so reflection is the way to end them
        // while the server keeps running.
        Field sessions = EditorServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        // Iterates a copy, so a session that leaves the server's list on close cannot disturb the
        // loop.
        for (Session session : new ArrayList<>((List<Session>) sessions.get(server))) {
            session.close();
        }
    }

    @Test
    public void offlineEditsAreKeptAndSentOnReconnect() throws Exception {
        Project project = server.addProject("1", pdf);
        EditorActivity editor = open(project);
        View banner = editor.findViewById(R.id.offlineModeRelativeLayout);

        setNetwork(false);
        dropSessions();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(dialog(editor, "offlineFirstTimeDialogTag"));
        assertNotNull(editor.findViewById(R.id.help).getForeground());
        // the tools that need the server are shaded and tell why
        RecyclerView toolbar = editor.findViewById(R.id.radio_group);
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = toolbar.getAdapter();
        View image = null;
        // Binds every position straight through the adapter, so items that are off screen or not
        // yet laid out are checked too.
        for (int position = 0; position < items.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = items.createViewHolder(toolbar, items.getItemViewType(position));
            items.bindViewHolder(holder, position);
            Object tool = holder.itemView.getTag();
            // Only the image and sign tools must carry a shading foreground; each other tool must
            // have none.
            assertEquals(tool == ToolbarItem.TOOL_IMAGE || tool == ToolbarItem.TOOL_SIGN,
                    holder.itemView.getForeground() != null);
            // Keeps the image tool's view for the click below; it stays null if no item is tagged
            // TOOL_IMAGE.
            image = tool == ToolbarItem.TOOL_IMAGE ? holder.itemView : image;
        }
        image.performClick();
        assertNotNull(dialog(editor, "offlineDialog"));
        // An operation made while offline; it must be kept and appear in the server's snapshot
        // after reconnecting.
        editor.sendOperation(operation(500, "written offline"));

        setNetwork(true);
        View reconnect = editor.findViewById(R.id.tryConnectTextView);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();

        assertTrue(EditorLauncher.waitUntil(editor::isOnline, 20_000));
        assertTrue(project.snapshot().toString().contains("written offline"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aStoppedServerLeavesTheEditorOfflineUntilItIsBack() throws Exception {
        // a server on a port of its own can be started there again
        int port;
        // Binding port 0 gets a free port from the system; the probe is closed before the server
        // binds that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server.shutdown();
        server = new EditorServer().start(port);
        EditorLauncher.login(server);
        EditorActivity editor = open(server.addProject("1", pdf));

        // Stopping the server cuts the connection while the device network state is left as it is.
        server.shutdown();
        View banner = editor.findViewById(R.id.offlineModeRelativeLayout);
        assertTrue(EditorLauncher.waitUntil(() -> banner.getVisibility() == View.VISIBLE, 10_000));
        assertTrue(!editor.isOnline() && editor.findViewById(R.id.help).getForeground() != null);
        editor.sendOperation(operation(501, "kept while the server was away"));

        // The new server starts with no projects, so project 1 is added again before the reconnect
        // click.
        server = new EditorServer().start(port);
        Project project = server.addProject("1", pdf);
        editor.findViewById(R.id.tryConnectTextView).performClick();
        assertTrue(EditorLauncher.waitUntil(editor::isOnline, 20_000));
        assertTrue(project.snapshot().toString().contains("kept while the server was away"));
    }

    @Test
    public void helpOpensTheHelpScreenOnlyOnline() throws Exception {
        Project project = server.addProject("1", pdf);
        EditorActivity editor = open(project);

        // Online, help must start EditorHelpActivityPort with client id 7, the same user named in
        // the mail subject below.
        editor.onHelpButton(editor.findViewById(R.id.help));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditorHelpActivityPort.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("client_id_key"));
        // Builds the help screen from that intent, then fetches the URL its WebView loaded and
        // checks the page text.
        EditorHelpActivityPort help = Robolectric.buildActivity(EditorHelpActivityPort.class, intent).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // The \A delimiter makes next() return the whole stream as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("Editor help"));
        }
        help.findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals("mailto:support@docs-host.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("user 7, project 1"));

        // Offline, help must start no activity and show the help_not_available_while_offline text
        // instead.
        setNetwork(false);
        editor.onHelpButton(editor.findViewById(R.id.help));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(EditorLauncher.dialogText().contains(editor.getString(R.string.help_not_available_while_offline)));
    }
}
