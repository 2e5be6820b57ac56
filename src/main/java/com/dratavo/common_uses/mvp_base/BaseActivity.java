package com.dratavo.common_uses.mvp_base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.common_uses.dialog.DialogFactory;

/**
 * Base of the app's screens: a loading cover, the error dialog, the answers of the dialogs
 * (BaseDialogFragment) and the network watch. While started, the screen hears of network
 * changes: onConnectionLost / onConnectionSuccess are called only when the network really went
 * away or came back.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements BaseLoadingView, BaseDialogFragment.DialogListener {

    private View loadingView;
    /** Last network state seen; null until the first check. */
    private Boolean connected;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection(false);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        checkConnection(false);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    /**
     * Asked for when the app's own connection failed (e.g. a sync): the network is checked again
     * and its current state reported, whether or not it changed.
     */
    public void onNetworkStateChanged() {
        checkConnection(true);
    }

    private void checkConnection(boolean report) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        boolean changed = connected != null && connected != now;
        connected = now;
        if (changed || report) {
            if (now) {
                onConnectionSuccess();
            } else {
                onConnectionLost();
            }
        }
    }

    public void onConnectionLost() {
    }

    public void onConnectionSuccess() {
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            FrameLayout cover = new FrameLayout(this);
            // Catches the touches, so the screen can't be used while loading.
            cover.setClickable(true);
            ProgressBar progressBar = new ProgressBar(this);
            cover.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(cover, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = cover;
        }
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows an error text; an empty one asks the user to contact support. Answers with code 123. */
    public void showCustomDialog(String message) {
        DialogFactory.showCustomDialog(getSupportFragmentManager(), this, message);
    }

    @Override
    public void onClickPositive(Object data, int code) {
    }

    @Override
    public void onNegativeClick(int code) {
    }
}
