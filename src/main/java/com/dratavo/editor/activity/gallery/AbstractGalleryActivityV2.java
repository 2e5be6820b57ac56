/*
 * Hosts the gallery in one fragment container and builds its model and presenter through
 * GalleryComponent in onCreate. Lifecycle and connection events go to the presenter, which answers
 * through the view methods: the add screen, the saved list, loading, or the no-internet dialog.
 * The caller's ToolsDataContainer is read once from the intent, kept for the activity's life, and
 * exposed with the model through two getters. The picked Tool leaves through finishWithResult as
 * JSON plus the container's ids, and subclasses only choose the launch type the presenter
 * receives.
 */
package com.dratavo.editor.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dratavo.common_uses.mvp_base.BaseActivity;
import com.dratavo.common_uses.mvp_base.BasePresenter;
import com.dratavo.editor.activity.gallery.di.ActivityModule;
import com.dratavo.editor.activity.gallery.di.GalleryComponent;
import com.dratavo.editor.activity.utils.ToolsDataContainer;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeFragment;
import com.dratavo.editor.editor_signature.fragment.tools_list.ToolsListFragment;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;
import com.google.gson.Gson;

/**
 * The gallery screen: hosts the saved items list or the add screens, and returns the picked item
 * to the editor (request 190: json, sign_type, local_id, page_id).
 */
public abstract class AbstractGalleryActivityV2 extends BaseActivity implements Contract.AbstractGalleryView {
    /**
     * Intent extra key for a parcelable ToolsDataContainer; when the extra is missing, onCreate
     * falls back to an empty container.
     */
    public static final String EXTRA_TOOLS_DATA = "tools_data";

    private Contract.AbstractGalleryPresenter presenter;
    private Contract.AbstractGalleryModel model;
    /**
     * Set once in onCreate, then read again by hideAllDialogs for a reload and by finishWithResult
     * for the returned ids.
     */
    private ToolsDataContainer toolsData;
    /**
     * Built on first use and reused, so repeated no-internet calls show one dialog instead of
     * stacking new ones.
     */
    private AlertDialog noInternetDialog;

    public abstract GalleryUtils.LaunchType getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolsData = getIntent().getParcelableExtra(EXTRA_TOOLS_DATA);
        // With no extra, a container built from null, 0 and 0 is used, so toolsData is non-null in
        // every later method.
        if (toolsData == null) toolsData = new ToolsDataContainer(null, 0, 0);

        // One component per activity instance; the model and presenter it hands out share the
        // WsFacadeImpl whose observer is registered below.
        GalleryComponent component = new GalleryComponent(new ActivityModule(this));
        model = component.getModel();
        presenter = component.getPresenter();
        // Puts the facade's observer on this activity's lifecycle, so it gets the same lifecycle
        // events as the activity.
        getLifecycle().addObserver(component.getLifecycleObserver());
        ((BasePresenter<Contract.AbstractGalleryView>) presenter).attachView(this);
        // The view is attached first so that presenter calls made during onCreate have a view to
        // reach. The last argument says whether the container already holds a fragment, for
        // example one the FragmentManager restored after recreation.
        presenter.onCreate(getType(), toolsData, savedInstanceState,
                getSupportFragmentManager().findFragmentById(R.id.gallery_container) != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, then any loading or no-internet dialog is dismissed so it
        // does not outlive the window.
        presenter.onDestroy();
        dismissDialogs();
        super.onDestroy();
    }

    public Contract.AbstractGalleryModel getGalleryModel() {
        return model;
    }

    public ToolsDataContainer getToolsData() {
        return toolsData;
    }

    @Override
    public void showAddFragment() {
        setScreen(SignTypeFragment.newInstance(), false);
    }

    @Override
    public void showGalleryFragment(boolean isSign) {
        setScreen(ToolsListFragment.newInstance(isSign), false);
    }

    /**
     * Shows a screen; with addToBackStack, back returns to the one before.
     */
    public void setScreen(Fragment fragment, boolean addToBackStack) {
        // Committing a transaction after onSaveInstanceState throws, so the screen change is
        // dropped while finishing or once state is saved.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        // A root screen first pops every back stack entry, inclusive, so back from it leaves the
        // activity instead of returning to an older screen.
        if (!addToBackStack) getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.gallery_container, fragment);
        // Only pushed screens are recorded, so each back press pops exactly one of them.
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void showNoInternetDialog() {
        if (isFinishing()) return;
        // The dialog cannot be cancelled, so the user must refresh, which shows loading and asks
        // the presenter to retry, or close the activity.
        if (noInternetDialog == null) {
            noInternetDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.gallery_no_internet_title)
                    .setMessage(R.string.gallery_no_internet_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.gallery_refresh, (dialog, which) -> {
                        showLoading();
                        presenter.onDialogClickRefresh();
                    })
                    .setNegativeButton(R.string.gallery_close, (dialog, which) -> finish())
                    .create();
        }
        // Loading is hidden first so it does not sit under the dialog; show is skipped when the
        // dialog is already visible.
        dismissLoading();
        if (!noInternetDialog.isShowing()) noInternetDialog.show();
    }

    /**
     * The connection is back: dialogs go, and a gallery that could not load loads again.
     */
    @Override
    public void hideAllDialogs() {
        dismissDialogs();
        // An empty container means no screen was ever placed, so the presenter's onCreate runs
        // again with no saved state and no fragments.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.gallery_container) == null)
            presenter.onCreate(getType(), toolsData, null, false);
    }

    private void dismissDialogs() {
        dismissLoading();
        // Null until the first no-internet dialog is needed.
        if (noInternetDialog != null && noInternetDialog.isShowing()) noInternetDialog.dismiss();
    }

    @Override
    public void onConnectionSuccess() {
        super.onConnectionSuccess();
        // The base activity handles the event first, then the presenter decides what the restored
        // connection means for the gallery.
        presenter.onConnectionSuccess();
    }

    /**
     * Back to the editor with the picked item: json is its content, sign_type its subtype
     * ("curve", "text", "image"; ImageTool.SUBTYPE for gallery images).
     */
    public void finishWithResult(Tool tool) {
        Intent data = new Intent();
        // Only the tool's content object is serialized, while both ids are copied from the
        // launching container, so the caller gets back exactly the ids it sent (0 and 0 when it
        // sent none).
        data.putExtra("json", new Gson().toJson(tool.getProperties().getContent()));
        data.putExtra("sign_type", tool.getSubtype());
        data.putExtra("local_id", toolsData.getLocalId());
        data.putExtra("page_id", toolsData.getPageId());
        // This is the only place a result is set here, so leaving by back or by the dialog's close
        // button returns the default canceled result with no data.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
