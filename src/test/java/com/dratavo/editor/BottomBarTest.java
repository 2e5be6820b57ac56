/*
 * Drives the bottom action bar of the opened editor against the sample project, whose page 1 holds
 * the checkbox "agree". The tests focus fields by navigation, by a real tap and by
 * EditorBottomBarController directly, then check the bar's visibility, its texts and its link.
 * Each action waits with idle, so work on the main looper and the socket threads has run before
 * the asserts.
 */
package com.dratavo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dratavo.editor.activity.WebSiteActivity;
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool;
import com.dratavo.editor.widget.widget.newtool.ToolFactory;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;

import org.junit.Test;

/** The bottom action bar of the focused field. */
public class BottomBarTest extends EditorTestBase {

    @Test
    public void checkboxBarChecksTheFocusedField() {
        EditorActivity activity = open();
        // tool looks the field up by name and fails the test if there is none.
        CheckmarkTool agree = (CheckmarkTool) tool(activity, "agree");
        activity.goToTool(agree);
        idle();
        TextView action = activity.findViewById(R.id.ab_bottom_btn_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_ab_container).getVisibility());
        assertEquals(activity.getString(R.string.bottom_ab_check), action.getText().toString());

        // click also asserts that the view handled the click.
        click(activity.findViewById(R.id.ab_bottom_btn));
        assertTrue(agree.isChecked());
        // After checking, the same button offers to uncheck.
        assertEquals(activity.getString(R.string.bottom_ab_uncheck), action.getText().toString());
    }

    /** The bar goes with the focus: OK on the edit bar, or a swipe to another page. */
    @Test
    public void barHidesWhenNoFieldIsFocused() {
        EditorActivity activity = open();
        View bar = activity.findViewById(R.id.bottom_ab_container);
        // The tap goes through the activity's touch dispatch, the same way a finger's tap does.
        tap(activity, tool(activity, "agree").getView());
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(activity.findViewById(R.id.toolbar_ok_btn));
        assertEquals(View.GONE, bar.getVisibility());

        tap(activity, tool(activity, "agree").getView());
        assertEquals(View.VISIBLE, bar.getVisibility());
        ViewPager2 pager = activity.findViewById(R.id.list);
        pager.beginFakeDrag();
        // A left drag of 60% of the width, past half, makes the pager settle on the next page,
        // index 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** The prompt hidden by a checkmark bar shows again, for a picture and a date's validator; a link is underlined to its end and opens. */
    @Test
    public void promptShowsAgainAfterACheckmarkBarAndALinkIsUnderlinedWhole() {
        EditorActivity activity = open();
        // A second controller drives the same bar views as the activity's own, as the prompt
        // checks show.
        EditorBottomBarController bar = new EditorBottomBarController(activity);
        TextView prompt = activity.findViewById(R.id.bottom_ab_tv);
        bar.showCheckmarkBottomBar(true);
        // The checkmark bar hides the prompt, and the image bar must show it again with the
        // picture text.
        bar.showImageBottomBar(true);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.bottom_ab_picture_add_info), prompt.getText().toString());
        bar.showCheckmarkBottomBar(true);
        // A date text tool whose validator is named "Date"; the date bar shows that name as the
        // prompt.
        bar.showDateBottomBar(ToolFactory.fromJson("{\"element\":{\"localId\":3},\"pageId\":0,\"type\":\"text\","
                + "\"subType\":\"date\",\"template\":{\"name\":\"day\",\"validatorId\":\"date\",\"validator\":{\"name\":\"Date\"}}}"));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Date", prompt.getText().toString());

        String link = "https://example.com/terms";
        bar.showSignatureBottomBarWithHyperLink(link, activity);
        Spanned text = (Spanned) prompt.getText();
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // The first underline ends at the link's last character.
        assertEquals(link.length(), text.getSpanEnd(spans[0]));
        prompt.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Clicking the prompt opens the link in WebSiteActivity.
        assertEquals(WebSiteActivity.class.getName(), started.getComponent().getClassName());
    }
}
