package com.dratavo.editor2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dratavo.common_uses.EditorInterface;
import com.dratavo.common_uses.Utils;
import com.dratavo.editor.activity.EditorActivityV2;
import com.dratavo.editor.activity.EditorHelpActivity;
import com.dratavo.editor.fragment.EditorDoneDialog;
import com.dratavo.editor.widget.widget.newtool.ToolFactory;
import com.dratavo.mydocs.fragments.ServiceSettingsDialog;
import com.dratavo.service.operationcontrollers.SocketStorage;

/**
 * The app: points the service endpoints at the stored settings, builds the socket's tools with the
 * tools' factory, and hosts the editor's help and blank-user done flows.
 */
public class EditorApplication extends Application implements EditorInterface {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        SocketStorage.toolBuilder = ToolFactory::fromOperation;
        ServiceSettingsDialog.initEndPoints(this);
    }

    /** The help screen: the large-screen variant or the phone one. */
    @Override
    public void onHelp(Activity activity) {
        Intent intent = Utils.getIntentLandOrPort(activity, EditorHelpActivity.class);
        ((EditorActivityV2) activity).putExtrasToHelp(intent);
        activity.startActivityForResult(intent, EditorActivityV2.HELP_ACTIVITY_REQUEST_CODE);
    }

    /** Done for a user without an account: the document is saved and the result asks to sign up. */
    @Override
    public void onDone(Activity activity) {
        EditorDoneDialog.onBlankUserDone(activity);
    }
}
