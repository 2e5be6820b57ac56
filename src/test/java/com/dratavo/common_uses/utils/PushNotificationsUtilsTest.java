package com.dratavo.common_uses.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean ableToShow(String from, String to) {
        PushNotificationsUtils.enableSchedule(context, "", true);
        PushNotificationsUtils.saveFromTime(context, "", from);
        PushNotificationsUtils.saveToTime(context, "", to);
        return PushNotificationsUtils.isAbleToShow(context, "");
    }

    private static String hour(int offset) {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24 + offset) % 24 + ":00";
    }

    @Test
    public void quietHoursAcrossMidnightBlockOnlyInside() {
        // from an hour ago to two hours ago: everything but the hour between is quiet
        assertEquals(false, ableToShow(hour(-1), hour(-2)));
        // from in two hours to an hour ago: now is outside
        assertEquals(true, ableToShow(hour(2), hour(-1)));
    }

    @Test
    public void twelveAmIsMidnightAndTwelvePmIsNoon() {
        boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
        // quiet from noon until midnight
        assertEquals(!afternoon, ableToShow("12:00 PM", "12:00 AM"));
        // quiet from midnight until noon
        assertEquals(afternoon, ableToShow("12:00 AM", "12:00 PM"));
    }
}
