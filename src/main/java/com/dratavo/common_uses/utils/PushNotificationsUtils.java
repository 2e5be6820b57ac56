/*
 * Stores push-notification settings in a SharedPreferences file chosen by a caller-supplied
 * postfix: an on/off flag, a quiet-hours flag, and from and to times kept as text. isAbleToShow
 * combines the quiet-hours flag and the times to decide whether a notification may appear now,
 * parsing both 24-hour and 12-hour time strings. Writers use apply, so saved values reach disk
 * asynchronously.
 */
package com.dratavo.common_uses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class PushNotificationsUtils {
    private static final String PUSH_NOTIFICATIONS_PREFS_FILE_NAME = "push_notifications_filename";
    private static final String PUSH_NOTIFICATION_KEY = "push_notification";
    private static final String FROM_TIME_KEY = "from_time";
    private static final String TO_TIME_KEY = "to_time";
    private static final String SCHEDULED_KEY = "scheduled";

    /**
     * Each postfix names its own preference file, so settings for different postfixes never mix.
     */
    public static void enablePush(Context context, String filePostfix, boolean enable){
        context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix,
                Context.MODE_PRIVATE).edit().putBoolean(PUSH_NOTIFICATION_KEY, enable).apply();
    }

    /**
     * Push counts as on until enablePush stores false.
     */
    public static boolean isPushEnabled(Context context, String filePostfix){
        return context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix,
                Context.MODE_PRIVATE).getBoolean(PUSH_NOTIFICATION_KEY, true);
    }

    /**
     * Quiet hours apply only when scheduling is on. Notifications are blocked while now is
     * strictly between the from and to times, across midnight when from is later than to. The
     * 00:00/00:00 defaults never block.
     */
    public static boolean isAbleToShow(Context context, String filePostfix){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME +
                filePostfix, Context.MODE_PRIVATE);
        // Scheduling is off by default, and then notifications are always allowed.
        if (prefs.getBoolean(SCHEDULED_KEY, false)) {
            String fromTime = getFromTime(context, filePostfix);
            String toTime = getToTime(context, filePostfix);
            Calendar fromCalendar = calendarForNotDisturb(fromTime);
            Calendar toCalendar = calendarForNotDisturb(toTime);

            // Example: quiet hours from 09:00 to 17:00 block at 12:00, since both flags are true,
            // and allow at 18:00. With 22:00 to 07:00, 23:30 blocks on afterFrom alone and 12:00
            // is allowed.
            Date now = new Date();
            boolean afterFrom = now.after(fromCalendar.getTime());
            boolean beforeTo = now.before(toCalendar.getTime());
            // A from later than to (e.g. 22:00 to 07:00) spans midnight.
            if (fromCalendar.after(toCalendar) ? afterFrom || beforeTo : afterFrom && beforeTo) {
                return false;
            }
        }

        return true;
    }

    private static Calendar calendarForNotDisturb(String time){
        // Both calendars carry today's date and the current seconds and milliseconds; only the
        // hour and minute are replaced.
        Calendar calendar = Calendar.getInstance();

        // Input needs a colon and a numeric hour, or the split or parse throws.
        String[] parts = time.split(":");
        String minutes = parts[1];
        int hourOfDay = Integer.parseInt(parts[0]);

        // Any "m" marks 12-hour input, and no "a" means PM. Example: "7:30 PM" gives hour 19 and
        // minutes "30"; "12:10 AM" gives hour 0 and "12:10 PM" hour 12.
        if (minutes.toLowerCase().contains("m")) {
            hourOfDay = hourOfDay % 12;
            if (!minutes.toLowerCase().contains("a")) {
                hourOfDay += 12;
            }
            // The 12-hour branch expects two-digit minutes before the suffix.
            minutes = minutes.substring(0, 2);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // 24-hour input keeps the whole text after the colon, so "07:30" gives minute 30.
        calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
        return calendar;
    }

    public static String getFromTime(Context context, String filePostfix){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        // Returns the text exactly as saved, in either the 24-hour or the 12-hour form that
        // calendarForNotDisturb accepts.
        return prefs.getString(FROM_TIME_KEY, "00:00");
    }

    public static String getToTime(Context context, String filePostfix){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        return prefs.getString(TO_TIME_KEY, "00:00");
    }

    public static void saveFromTime(Context context, String filePostfix, String time){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        // apply writes in the background, but reads from these preferences see the new value at
        // once.
        prefs.edit().putString(FROM_TIME_KEY, time).apply();
    }

    public static void saveToTime(Context context, String filePostfix, String time){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        prefs.edit().putString(TO_TIME_KEY, time).apply();
    }

    /**
     * This is the flag isAbleToShow checks before it looks at the times.
     */
    public static void enableSchedule(Context context, String filePostfix, boolean enable){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SCHEDULED_KEY, enable).apply();
    }

    public static boolean isScheduleEnabled(Context context, String filePostfix){
        SharedPreferences prefs = context.getSharedPreferences(PUSH_NOTIFICATIONS_PREFS_FILE_NAME + filePostfix, Context.MODE_PRIVATE);
        return prefs.getBoolean(SCHEDULED_KEY, false);
    }
}
