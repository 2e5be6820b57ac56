/*
 * Runs a small BaseActivity subclass under Robolectric to check the network watch and the dialog
 * answers. Host records each callback as text in calls, so one list comparison checks both which
 * callbacks fired and their order. setNetwork sets the shadow connectivity state and sends the
 * connectivity broadcast, then idles the main looper so the receiver has run before any assertion.
 * Dialog buttons are pressed through the helper click, which also idles the looper.
 */
package com.dratavo.common_uses.mvp_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dratavo.common_uses.dialog.DialogFactory;
import com.dratavo.editor2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The network watch and the dialog answers of BaseActivity, the base of the editor and the
 * galleries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseActivityTest {

    /**
     * Public and static so Robolectric can build the activity by class.
     */
    public static class Host extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat base finds an AppCompat theme when it
            // creates the window.
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onConnectionLost() {
            calls.add("lost");
        }

        @Override
        public void onConnectionSuccess() {
            calls.add("success");
        }

        @Override
        public void onClickPositive(Object data, int code) {
            calls.add("positive " + code);
        }

        @Override
        public void onNegativeClick(int code) {
            calls.add("negative " + code);
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // The network is connected before the activity starts, so connected is its starting state.
        setNetwork(true);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** Sets the device's network and tells the app of it, as the system's broadcast does. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, Wi-Fi type, subtype 0, available, and the plain state
        // matching the detailed one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered through the paused main looper, so they run only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkCallbacksComeOnlyOnRealChanges() {
        // Connected again is no change, so nothing is recorded.
        setNetwork(true);
        assertEquals(new ArrayList<>(), host.calls);
        setNetwork(false);
        // A repeated disconnect records no second "lost".
        setNetwork(false);
        setNetwork(true);
        assertEquals(Arrays.asList("lost", "success"), host.calls);
        // asked for after a failed sync: the current state is reported again
        host.onNetworkStateChanged();
        assertEquals(Arrays.asList("lost", "success", "success"), host.calls);
    }

    @Test
    public void dialogsAnswerWithTheirCodes() {
        // The first call shows the dialog, and a second call with the same tag shows nothing more.
        DialogFactory.showCompleteTheRequiredFieldsDialog(host.getSupportFragmentManager(), host);
        // shown once per tag
        DialogFactory.showCompleteTheRequiredFieldsDialog(host.getSupportFragmentManager(), host);
        // Each button reaches Host with its dialog's own request code, in the order asserted
        // below.
        click("completeRequiredFieldsDialog", DialogInterface.BUTTON_NEGATIVE);
        DialogFactory.showOfflineEditorDoneDialog(host.getSupportFragmentManager(), host, "offlineDone");
        click("offlineDone", DialogInterface.BUTTON_POSITIVE);
        // An empty message still shows the dialog under the tag "customDialog".
        host.showCustomDialog("");
        click("customDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("negative 142", "positive 131", "positive 123"), host.calls);
    }

    @Test
    public void blockableDialogCantBeCancelledAndHides() {
        DialogFactory.showBlockableFragmentDialog(host, host.getSupportFragmentManager());
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("noConnectionDialog");
        // The blockable dialog ignores back and outside taps.
        assertFalse(dialog.isCancelable());
        DialogFactory.hideBlockableFragmentDialog(host.getSupportFragmentManager());
        // The fragment removal is a queued transaction, so the looper must run before the lookup
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("noConnectionDialog"));
    }

    /**
     * Finds the dialog fragment by tag, presses the button on its AlertDialog, then runs the
     * looper so the click callback reaches Host.
     */
    private void click(String tag, int button) {
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
