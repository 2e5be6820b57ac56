/*
 * Checks the rate-box counters, which are kept per user id. The box is due at editor-done
 * milestones after one My Docs entrance, and the shown count resets at a milestone.
 */
package com.dratavo.common_uses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateBoxUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rateBoxIsDueAtTheEditorDoneMilestonesAfterAMyDocsEntrance() {
        String user = "42";
        // The conditions require at least one My Docs entrance before any editor-done count.
        RateBoxUtils.increaseEntrancesCount(context, RateBoxUtils.REQUIRED_MY_DOCS_ENTRANCES_COUNT_KEY, user);
        List<Integer> due = new ArrayList<>();
        // Seven editor-done counts: due at 1, 3 and 6; the flow is still wanted through 6 but not
        // at 7.
        for (int done = 1; done <= 7; done++) {
            RateBoxUtils.increaseEntrancesCount(context, RateBoxUtils.REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, user);
            if (RateBoxUtils.areRateBoxCondtitionsMet(context, user)) due.add(done);
            assertEquals(done <= 6, RateBoxUtils.shouldInitRateBoxFlow(context, user));
        }
        assertEquals(List.of(1, 3, 6), due);
        // Counters belong to one user, so another id has met nothing.
        assertFalse(RateBoxUtils.areRateBoxCondtitionsMet(context, "other user"));
    }

    @Test
    public void reachingAMilestoneResetsTheShownCount() {
        String user = "7";
        RateBoxUtils.increaseEntrancesCount(context, RateBoxUtils.REQUIRED_RATE_BOX_SHOW_COUNT_KEY, user);
        assertTrue(RateBoxUtils.wasRateBoxShown(context, user));
        // Reaching the first editor-done milestone resets the shown count, so the box is not shown
        // and it is time to show it.
        RateBoxUtils.increaseEntrancesCount(context, RateBoxUtils.REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, user);
        assertFalse(RateBoxUtils.wasRateBoxShown(context, user));
        assertTrue(RateBoxUtils.isShowTime(context, user));
    }
}
