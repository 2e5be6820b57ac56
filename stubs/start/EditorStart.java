/*
 * Starts an editing server on a PDF (a three-page sample if -Dpdf is empty), logs in and opens the
 * editor on project "1". It then waits, with a limit of 90_000, until a page or a dialog shows,
 * and pauses with a limit of 500. Next it screenshots the window and writes a summary to
 * target/editor.txt and stdout before asserting that something showed. The server is shut down in
 * finally, even on failure.
 */
package com.dratavo.stubs;

import static org.junit.Assert.assertTrue;

import androidx.viewpager2.widget.ViewPager2;

import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's start (run by script/start, not by the test suite): the editing server on a PDF, the
 * editor on its project, a screenshot once its pages show, and a summary of what it shows.
 * -Dpdf=FILE (a sample PDF is made without it), -Dport=N (0: any free port),
 * -Dout=PNG (default target/editor.png); the summary goes to target/editor.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class EditorStart {
    @Test
    public void start() throws Exception {
        String pdfPath = System.getProperty("pdf", "");
        File pdf = pdfPath.isEmpty() ? SamplePdf.make(new File("target/sample.pdf"), 3) : new File(pdfPath);
        EditorServer server = new EditorServer().start(Integer.getInteger("port", 0));
        try {
            server.addProject("1", pdf);
            EditorLauncher.login(server);
            EditorActivity activity = EditorLauncher.open("1", pdf).get();
            boolean shown = EditorLauncher.waitUntil(
                    () -> EditorLauncher.pageShown(activity) || EditorLauncher.dialogText() != null, 90_000);
            EditorLauncher.waitUntil(() -> false, 500);
            File png = EditorLauncher.screenshot(activity.getWindow().getDecorView(),
                    new File(System.getProperty("out", "target/editor.png")));
            ViewPager2 pager = activity.findViewById(R.id.list);
            StringBuilder summary = new StringBuilder()
                    .append("Server: http://").append(server.getHost()).append(" (project 1 from ").append(pdf).append(")\n")
                    .append("Screenshot: ").append(png.getAbsolutePath()).append('\n')
                    .append("Pages shown: ").append(EditorLauncher.pageShown(activity))
                    .append(", page ").append(pager.getCurrentItem() + 1).append(" of ")
                    .append(pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount()).append('\n')
                    .append("Fields from the server: ").append(activity.getTools() == null ? 0 : activity.getTools().size()).append('\n')
                    .append("Page indicator: ").append(EditorLauncher.toastText()).append('\n')
                    .append("Dialog: ").append(EditorLauncher.dialogText()).append('\n');
            Files.write(new File("target/editor.txt").toPath(), summary.toString().getBytes(StandardCharsets.UTF_8));
            System.out.print(summary);
            assertTrue("Neither pages nor a dialog showed", shown);
        } finally {
            server.shutdown();
        }
    }
}
