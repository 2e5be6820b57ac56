/*
 * Shows the add choices the presenter allows and routes each tap: draw and text push their editor
 * screens, image asks for camera or files and, on a picture result, opens the image editor with
 * its URI. The PictureController is made in onCreate from the saved bundle and written back in
 * onSaveInstanceState, so its state outlives recreation. The presenter is made anew in each
 * onViewCreated and attached with the gallery's launch type and allowed subtypes, which makes it
 * call showTypes at once.
 */
package com.dratavo.editor.editor_signature.fragment.chooser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dratavo.common_uses.utils.PictureController;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.editor_signature.di.SignatureComponent;
import com.dratavo.editor.editor_signature.fragment.GalleryFragment;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignFragment;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageFragment;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignFragment;
import com.dratavo.editor2.R;

import java.io.IOException;
import java.util.List;

/**
 * The add screen: draw, type or take a picture (camera or file picker).
 */
public class SignTypeFragment extends GalleryFragment implements SignTypeContract.SignTypeView {
    /**
     * Request codes for this fragment's own startActivityForResult calls, apart from the gallery's
     * 190.
     */
    static final int REQUEST_CAMERA = 301;
    static final int REQUEST_PICK = 302;

    private SignTypeContract.SignTypePresenter presenter;
    private PictureController pictureController;

    public static SignTypeFragment newInstance() {
        return new SignTypeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists, with the saved bundle, so what it stored in
        // onSaveInstanceState comes back after recreation.
        pictureController = new PictureController(requireContext(), savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Listeners are set before the presenter exists; clicks only arrive after onViewCreated
        // returns, by which point it is set.
        view.findViewById(R.id.sign_type_draw).setOnClickListener(v -> presenter.onTypeClick(SignTypeContract.DRAW));
        view.findViewById(R.id.sign_type_text).setOnClickListener(v -> presenter.onTypeClick(SignTypeContract.TEXT));
        view.findViewById(R.id.sign_type_image).setOnClickListener(v -> presenter.onTypeClick(SignTypeContract.IMAGE));
        presenter = SignatureComponent.typePresenter();
        // attach calls showTypes straight away, which needs requireView; inside onViewCreated the
        // view is already attached to the fragment.
        presenter.attach(this, gallery().getType(), gallery().getToolsData().getSubtypes());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        pictureController.onSaveInstanceState(outState);
    }

    @Override
    public void showTypes(List<String> types) {
        View view = requireView();
        // Each button shows only if its key is in the list; e.g. a SIGN launch with subtypes
        // {"text"} gives [text], hiding draw and image.
        view.findViewById(R.id.sign_type_draw).setVisibility(types.contains(SignTypeContract.DRAW) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.sign_type_text).setVisibility(types.contains(SignTypeContract.TEXT) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.sign_type_image).setVisibility(types.contains(SignTypeContract.IMAGE) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openDraw() {
        // Null id and content start an empty drawing rather than an edit.
        gallery().setScreen(DrawSignFragment.newInstance(null, null), true);
    }

    @Override
    public void openText() {
        gallery().setScreen(TextSignFragment.newInstance(null, null, null), true);
    }

    @Override
    public void choosePicture() {
        new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.gallery_camera), getString(R.string.gallery_files)}, (dialog, which) -> {
                    try {
                        if (which == 0) startActivityForResult(pictureController.getCameraPictureIntent(), REQUEST_CAMERA);
                        else startActivityForResult(pictureController.getGalleryImageIntent(), REQUEST_PICK);
                    } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
                        // Errors while making the intent, or no app to handle it, become an error
                        // toast instead of a crash.
                        showError(e);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick stops here.
        if (resultCode != Activity.RESULT_OK) return;
        Uri uri = null;
        try {
            // For the camera the URI comes from the controller, not from data; for the picker it
            // is data's URI, and nothing is read when data is null.
            if (requestCode == REQUEST_CAMERA) uri = pictureController.getCameraPictureURI();
            else if (requestCode == REQUEST_PICK && data != null) uri = data.getData();
        } catch (IOException e) {
            // uri stays null after a failure, so no screen opens behind the error toast.
            showError(e);
        }
        // The second argument is true only when the gallery was launched as SIGN.
        if (uri != null)
            gallery().setScreen(EditImageFragment.newInstance(uri.toString(), gallery().getType() == GalleryUtils.LaunchType.SIGN, null), true);
    }
}
