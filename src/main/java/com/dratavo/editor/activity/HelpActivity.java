package com.dratavo.editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dratavo.common_uses.Constants;
import com.dratavo.editor2.R;

/**
 * Base of the editor's help screens (EditorHelpActivity on large screens, EditorHelpActivityPort
 * on phones): the help page for fillable forms or for plain PDFs, and a mail to support.
 */
public class HelpActivity extends AppCompatActivity {

    public static final String CLIENT_ID_KEY = "client_id_key";
    public static final String PROJECT_ID_KEY = "project_id_key";
    public static final String FILLABLE_HELP_KEY = "fillable_help_key";

    protected boolean isFillableHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFillableHelp = getIntent().getBooleanExtra(FILLABLE_HELP_KEY, false);
    }

    public String getUrl(boolean isFillable, Context context) {
        return Constants.WEB_URL + "/help/" + (isFillable ? "editor_fillable.html" : "editor.html");
    }

    /** A mail to support that names the user and the project. */
    public void getSupport() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject,
                getIntent().getStringExtra(CLIENT_ID_KEY), getIntent().getStringExtra(PROJECT_ID_KEY)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.help_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
