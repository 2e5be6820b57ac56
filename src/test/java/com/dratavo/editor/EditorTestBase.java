package com.dratavo.editor;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.stubs.EditorLauncher;
import com.dratavo.stubs.EditorServer;
import com.dratavo.stubs.Project;
import com.dratavo.stubs.SamplePdf;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The bars (and the tools in the editor) run from the start: the editing server stand-in with a sample PDF (three pages,
 * a text field "name" and a checkbox "agree" on page 1), the user logged in, the editor opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public abstract class EditorTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected EditorServer server;
    protected Project project;
    protected File pdf;
    private final List<ActivityController<EditorActivity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new EditorServer().start(0);
        pdf = samplePdf();
        project = server.addProject("1", pdf);
        EditorLauncher.login(server);
    }

    protected File samplePdf() throws Exception {
        return SamplePdf.make(folder.newFile("sample.pdf"), 3);
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<EditorActivity> controller : opened) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Opens the editor on the project; waits until it is ready and its first page shows. */
    protected EditorActivity open() {
        ActivityController<EditorActivity> controller = EditorLauncher.open("1", pdf);
        opened.add(controller);
        EditorActivity activity = controller.get();
        assertTrue(EditorLauncher.waitUntil(
                () -> activity.isEditorReady() && EditorLauncher.pageShown(activity), 60_000));
        idle();
        return activity;
    }

    /** Lets the main looper and the socket threads run for a while. */
    protected static void idle() {
        EditorLauncher.waitUntil(() -> false, 700);
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** A finger's tap on the middle of the view as it shows, sent through the activity's window. */
    protected static void tap(EditorActivity activity, View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action,
                    shown.exactCenterX(), shown.exactCenterY(), 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The view of the toolbar's (or another list's) item at the position. */
    protected static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static Tool tool(EditorActivity activity, String name) {
        for (Tool tool : activity.getTools()) {
            if (name.equals(tool.getName())) {
                return tool;
            }
        }
        throw new AssertionError("no field " + name);
    }

    protected static String focusedName(EditorActivity activity) {
        Tool tool = activity.getFocusedTool();
        return tool == null ? null : tool.getName();
    }
}
