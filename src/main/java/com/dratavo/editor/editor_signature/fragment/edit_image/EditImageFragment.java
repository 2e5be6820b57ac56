/*
 * Hosts the picture editor. It loads the source bitmap off the main thread and wires each toolbar
 * button to a PhotoEditor call. On save it hands the cropped file Single to the edit presenter,
 * with the signature flag and edited id taken from its arguments. Crop and erase are modal and
 * kept mutually exclusive through setCropMode and setEraseMode. The editor view stays hidden until
 * the bitmap arrives, and save does nothing before then. The pending load and the presenter are
 * released in onDestroyView.
 */
package com.dratavo.editor.editor_signature.fragment.edit_image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dratavo.common_uses.utils.PictureController;
import com.dratavo.common_uses.utils.PictureUtils;
import com.dratavo.editor.editor_signature.di.SignatureComponent;
import com.dratavo.editor.editor_signature.fragment.GalleryFragment;
import com.dratavo.editor.editor_signature.view.PhotoEditor;
import com.dratavo.editor2.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Edit a picture (crop, erase, rotate, flip, brightness, contrast, undo, redo) before it is
 * uploaded and added as an image signature or a gallery image.
 */
public class EditImageFragment extends GalleryFragment implements EditImageContract.EditImageView {
    /**
     * Argument keys; newInstance stores the values in the fragment arguments so they survive
     * recreation of the fragment.
     */
    private static final String SOURCE = "source";
    private static final String IS_SIGNATURE = "is_signature";
    private static final String EDITED_ID = "edited_id";

    /**
     * Holds the bitmap load so onDestroyView can cancel it before the view it updates is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditImageContract.EditImagePresenter presenter;
    private PhotoEditor photoEditor;
    /**
     * At most one of these flags is true at a time, because turning either mode on switches the
     * other off.
     */
    private boolean cropMode;
    private boolean eraseMode;

    /**
     * source: a content or file Uri, or the http url of a saved image signature.
     */
    public static EditImageFragment newInstance(String source, boolean isSignature, String editedId) {
        EditImageFragment fragment = new EditImageFragment();
        Bundle args = new Bundle();
        args.putString(SOURCE, source);
        args.putBoolean(IS_SIGNATURE, isSignature);
        args.putString(EDITED_ID, editedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        photoEditor = view.findViewById(R.id.photo_editor);
        View undo = view.findViewById(R.id.edit_undo);
        View redo = view.findViewById(R.id.edit_redo);
        // The undo and redo buttons are enabled only while the editor reports the matching stack
        // as non-empty.
        photoEditor.setUndoReundoListener(new PhotoEditor.UndoReundoListener() {
            @Override
            public void undoStateChange(boolean isEmpty) {
                undo.setEnabled(!isEmpty);
            }

            @Override
            public void reundoStateChange(boolean isEmpty) {
                redo.setEnabled(!isEmpty);
            }
        });
        undo.setOnClickListener(v -> photoEditor.undo());
        redo.setOnClickListener(v -> photoEditor.reundo());
        view.findViewById(R.id.edit_crop).setOnClickListener(v -> setCropMode(!cropMode));
        // The crop is applied only while crop mode is on; the flag is cleared either way.
        view.findViewById(R.id.edit_apply_crop).setOnClickListener(v -> {
            if (cropMode) photoEditor.applyCropAsync();
            cropMode = false;
        });
        view.findViewById(R.id.edit_erase).setOnClickListener(v -> setEraseMode(!eraseMode));
        view.findViewById(R.id.edit_apply_erase).setOnClickListener(v -> {
            photoEditor.applyErase();
            eraseMode = false;
        });
        view.findViewById(R.id.edit_rotate_left).setOnClickListener(v -> photoEditor.rotateLeft());
        view.findViewById(R.id.edit_rotate_right).setOnClickListener(v -> photoEditor.rotateRight());
        view.findViewById(R.id.edit_flip_h).setOnClickListener(v -> photoEditor.flipHorizontal());
        view.findViewById(R.id.edit_flip_v).setOnClickListener(v -> photoEditor.flipVertical());
        // The brightness and contrast bars share one listener class, and its flag picks which
        // conversion and editor call are used.
        this.<SeekBar>find(view, R.id.edit_brightness).setOnSeekBarChangeListener(new Adjust(true));
        this.<SeekBar>find(view, R.id.edit_contrast).setOnSeekBarChangeListener(new Adjust(false));
        view.findViewById(R.id.edit_save).setOnClickListener(v -> save());
        presenter = SignatureComponent.editPresenter();
        presenter.attach(this, gallery().getGalleryModel());
        loadBitmap(requireArguments().getString(SOURCE));
    }

    private <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Turning crop on first switches erase off and resets the frame, so each crop session starts
     * from a fresh frame. Turning it off only disables crop in the editor.
     */
    private void setCropMode(boolean enabled) {
        cropMode = enabled;
        if (enabled) {
            setEraseMode(false);
            photoEditor.resetCrop();
            photoEditor.enableCropMode();
        } else photoEditor.disableCropMode();
    }

    /**
     * Mirror of setCropMode. The two calls cannot loop, because the disable branch of each never
     * calls the other.
     */
    private void setEraseMode(boolean enabled) {
        eraseMode = enabled;
        if (enabled) {
            setCropMode(false);
            photoEditor.enableEraseMode();
        } else photoEditor.disableEraseMode();
    }

    /**
     * The whole picture, as shown, unless a crop frame is being set.
     */
    private void save() {
        // The editor becomes visible only after loadBitmap succeeds, so a save tap during loading
        // or after a failed load is ignored.
        if (photoEditor.getVisibility() != View.VISIBLE) return;
        // When no frame is being set, crop mode is switched on first so resetCrop supplies a frame
        // for applyCropAsync. An active frame is kept as the user left it.
        if (!cropMode) {
            setCropMode(true);
        }
        // The flag is cleared before the crop is applied, so the next crop tap calls
        // setCropMode(true) and starts a new session.
        cropMode = false;
        presenter.onSave(photoEditor.applyCropAsync(), requireArguments().getBoolean(IS_SIGNATURE), requireArguments().getString(EDITED_ID));
    }

    private void loadBitmap(String source) {
        // Sources starting with http are fetched with OkHttp and the bitmap is resized from the
        // response bytes; try-with-resources closes the response. Any other source is parsed as a
        // Uri and read through PictureController.
        Observable<Bitmap> bitmap = source.startsWith("http")
                ? Observable.fromCallable(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(source).build()).execute()) {
                return PictureUtils.getResizedBitmapFromByteArray(response.body().bytes());
            }
        })
                : PictureController.handleCropResult(requireContext().getApplicationContext(), Uri.parse(source));
        showLoading();
        // The fetch or read runs on an io thread and the result is delivered on the main thread,
        // where the editor view may be touched.
        disposables.add(bitmap.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissLoading();
                    photoEditor.setBitmap(result);
                    // Visibility is set only here, which is what lets save tell whether a bitmap
                    // is loaded.
                    photoEditor.setVisibility(View.VISIBLE);
                    photoEditor.requestLayout();
                }, throwable -> {
                    dismissLoading();
                    showError(throwable);
                }));
    }

    @Override
    public void onDestroyView() {
        // Clearing cancels a load still in flight, so its callback does not reach a destroyed
        // view.
        disposables.clear();
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * Converts a seek bar position into editor values. Brightness is progress minus 100, so 150
     * gives +50 and 40 gives -60. Contrast is progress over 100, so 150 gives 1.5.
     */
    private class Adjust implements SeekBar.OnSeekBarChangeListener {
        private final boolean brightness;

        Adjust(boolean brightness) {
            this.brightness = brightness;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made in code rather than by the user are ignored here.
            if (!fromUser) return;
            if (brightness) photoEditor.changeBrightness(progress - 100);
            else photoEditor.changeContrast(progress / 100f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Once a drag ends, its final position goes to the save-state call a single time; every
         * user step before that went only through onProgressChanged.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (brightness) photoEditor.saveBrightnessBitmapState(seekBar.getProgress() - 100);
            else photoEditor.saveContrastBitmapState(seekBar.getProgress() / 100f);
        }
    }
}
