/*
 * Tracks usage counters in a SharedPreferences file chosen by a postfix and decides when a rate
 * prompt should appear. Callers raise counters through increaseEntrancesCount using the public
 * keys. The prompt is due when the my-docs entrance count is at least 1 and the editor-done count
 * equals one of the thresholds 1, 3 or 6. Reaching a threshold resets the shown count so the
 * prompt can appear again.
 */
package com.dratavo.common_uses.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class RateBoxUtils {
    private static final String TAG = "RateBoxUtils";
    public static final String REQUIRED_RATE_BOX_SHOW_COUNT_KEY = "rate_box_show_count";
    public static final String REQUIRED_MY_DOCS_ENTRANCES_COUNT_KEY = "my_docs_entrance_count_key";
    public static final String REQUIRED_EDITOR_DONE_MENU_COUNT_KEY = "editor_done_menu_count_key";
    private static final String ENTRANCES_COUNTER_FILE_NAME = "entrances_counter_file_name";

    /**
     * Thresholds must stay in ascending order, because shouldInitRateBoxFlow reads the last entry
     * as the largest.
     */
    private static final List<Integer> RATE_BOX_SHOW_VALUES = new LinkedList<>();
    private static final int REQUIRED_RATE_BOX_SHOW_COUNT = 1;
    private static final int REQUIRED_MY_DOCS_ENTRANCES_COUNT = 1;

    static {
        RATE_BOX_SHOW_VALUES.add(1);
        RATE_BOX_SHOW_VALUES.add(3);
        RATE_BOX_SHOW_VALUES.add(6);
    }

    /**
     * Example: with one my-docs entrance, editor-done counts 1, 3 and 6 give true and 2, 4 or 7
     * give false; zero entrances always give false.
     */
    public static boolean areRateBoxCondtitionsMet(Context context, String filePostfix) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ENTRANCES_COUNTER_FILE_NAME + filePostfix,
                        Context.MODE_PRIVATE);

        int openMyDocsCount = sharedPreferences
                .getInt(REQUIRED_MY_DOCS_ENTRANCES_COUNT_KEY, 0);

        int editorDoneMenuCount = sharedPreferences
                .getInt(REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, 0);

        return openMyDocsCount >= REQUIRED_MY_DOCS_ENTRANCES_COUNT &&
                RATE_BOX_SHOW_VALUES.contains(editorDoneMenuCount);

    }

    public static void increaseEntrancesCount(Context context, String key, String filePostfix) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ENTRANCES_COUNTER_FILE_NAME + filePostfix,
                        Context.MODE_PRIVATE);

        // A missing key counts as 0, so the first call stores 1.
        int entrancesCount = sharedPreferences.getInt(key, 0) + 1;
        Log.e(TAG, "increaseEntrancesCount: " + entrancesCount);
        // Reaching a threshold clears the shown count, so wasRateBoxShown is false again until
        // that count is raised; only the editor-done key triggers this.
        if (key.equals(REQUIRED_EDITOR_DONE_MENU_COUNT_KEY) &&
                RATE_BOX_SHOW_VALUES.contains(entrancesCount)) {
            sharedPreferences.edit()
                    .putInt(REQUIRED_RATE_BOX_SHOW_COUNT_KEY, 0).apply();
        }

        sharedPreferences.edit().putInt(key, entrancesCount).apply();
    }

    public static boolean wasRateBoxShown(Context context, String filePostfix) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ENTRANCES_COUNTER_FILE_NAME + filePostfix,
                        Context.MODE_PRIVATE);

        // Reads the shown count stored under the public key; the prompt counts as shown once the
        // value is at least 1.
        int showedCount = sharedPreferences.getInt(REQUIRED_RATE_BOX_SHOW_COUNT_KEY, 0);

        return showedCount >= REQUIRED_RATE_BOX_SHOW_COUNT;
    }

    public static boolean shouldInitRateBoxFlow(Context context, String filePostfix) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ENTRANCES_COUNTER_FILE_NAME + filePostfix,
                        Context.MODE_PRIVATE);

        int editorDoneMenuCount = sharedPreferences
                .getInt(REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, 0);

        // True for counts 0 through 6 and false from 7 on, once the last threshold has passed.
        return editorDoneMenuCount <= RATE_BOX_SHOW_VALUES.get(RATE_BOX_SHOW_VALUES.size() - 1);
    }

    public static boolean isShowTime(Context context, String filePostfix) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ENTRANCES_COUNTER_FILE_NAME + filePostfix,
                        Context.MODE_PRIVATE);

        int editorDoneMenuCount = sharedPreferences
                .getInt(REQUIRED_EDITOR_DONE_MENU_COUNT_KEY, 0);
        // The same threshold check as areRateBoxCondtitionsMet, without the my-docs requirement.
        return RATE_BOX_SHOW_VALUES.contains(editorDoneMenuCount);
    }

}
