/*
 * Robolectric test of ServiceSettingsDialog on a bare AppCompatActivity: a malformed host is
 * refused, a host:port with its own socket URL is applied and stored, initEndPoints reads it back,
 * and reset restores the defaults. The endpoints live in static Constants fields that outlive each
 * test, so tearDown calls Constants.reInit(true) to put them back.
 */
package com.dratavo.mydocs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dratavo.common_uses.Constants;
import com.dratavo.common_uses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsDialogTest {

    @After
    public void tearDown() {
        Constants.reInit(true);
    }

    @Test
    public void refusesABadHostAppliesAGoodOneAndResets() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the listener lambda count applies, since a lambda can't assign
        // a captured local.
        int[] applied = {0};
        ServiceSettingsDialog dialog = new ServiceSettingsDialog(activity);
        dialog.setListener(() -> applied[0]++);
        dialog.show();
        assertEquals(Constants.DEFAULT_BASE_URL, ((EditText) dialog.findViewById(R.id.api)).getText().toString());

        ((EditText) dialog.findViewById(R.id.api)).setText("not a host");
        dialog.findViewById(R.id.apply).performClick();
        assertEquals("Url is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, applied[0]);
        // The refusal stores nothing: the saved API URL is still the default.
        assertEquals(Constants.DEFAULT_BASE_URL, ServiceSettingsDialog.getApiUrl(activity));

        ((EditText) dialog.findViewById(R.id.api)).setText("127.0.0.1:8123");
        dialog.findViewById(R.id.wsCheckBox).performClick();
        ((EditText) dialog.findViewById(R.id.ws)).setText("ws://127.0.0.1:8123/ws");
        dialog.findViewById(R.id.apply).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, applied[0]);
        assertEquals("127.0.0.1:8123", Constants.BASE_URL);
        assertEquals("ws://127.0.0.1:8123/ws", Constants.WS_URL);
        assertEquals("http://127.0.0.1:8123", Constants.WEB_URL);
        assertTrue(ServiceSettingsDialog.isWsUrlChecked(activity));
        assertEquals("http://127.0.0.1:8123", ServiceSettingsDialog.getFullApiUrl(activity));

        // the app start reads the stored settings again
        Constants.reInit(true);
        // reInit drops back to the defaults, so BASE_URL can only be the host again if
        // initEndPoints reloaded what apply stored.
        ServiceSettingsDialog.initEndPoints(activity);
        assertEquals("127.0.0.1:8123", Constants.BASE_URL);

        dialog = new ServiceSettingsDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.reset).performClick();
        assertEquals(Constants.DEFAULT_BASE_URL, Constants.BASE_URL);
        assertEquals(Constants.DEFAULT_WS_URL, Constants.WS_URL);
        assertEquals("https", Constants.BASE_URL_SCHEME);
        assertFalse(ServiceSettingsDialog.isWsUrlChecked(activity));
    }
}
