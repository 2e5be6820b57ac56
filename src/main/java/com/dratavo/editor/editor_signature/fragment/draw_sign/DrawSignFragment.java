/*
 * Loads the last used colour, thickness and smoothing from the gallery storage, plus any curves
 * given for editing, into DrawView. On save it writes the current settings back to storage and
 * hands the drawing, or null when empty, to the presenter with the edited id. Curves travel in the
 * arguments as Gson JSON and are parsed back into SignatureCurveToolContent. Stored settings and
 * curves are applied to the view only on first creation, not when savedInstanceState exists.
 */
package com.dratavo.editor.editor_signature.fragment.draw_sign;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dratavo.editor.activity.gallery.model.GalleryStorage;
import com.dratavo.editor.editor_signature.di.SignatureComponent;
import com.dratavo.editor.editor_signature.fragment.GalleryFragment;
import com.dratavo.editor.editor_signature.view.DrawView;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolContent;
import com.dratavo.editor2.R;
import com.google.gson.Gson;

/**
 * Draw a signature (colour, thickness, smoothing, clear); an edited one starts from its curves.
 */
public class DrawSignFragment extends GalleryFragment implements DrawSignContract.DrawSignView {
    private static final String EDITED_ID = "edited_id";
    private static final String CURVES = "curves";

    private DrawSignContract.DrawSignPresenter presenter;
    private DrawView drawView;
    private int color;

    public static DrawSignFragment newInstance(String editedId, SignatureCurveToolContent content) {
        DrawSignFragment fragment = new DrawSignFragment();
        Bundle args = new Bundle();
        args.putString(EDITED_ID, editedId);
        // Null content leaves the key out, so getString later gives null and no curves load.
        if (content != null) args.putString(CURVES, new Gson().toJson(content));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draw_sign, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        GalleryStorage storage = gallery().getGalleryModel().getStorage();
        View save = view.findViewById(R.id.draw_save);
        drawView = view.findViewById(R.id.draw_view);
        // Keeps save enabled only while DrawView reports strokes.
        drawView.setDrawViewStateListener(new DrawView.DrawViewStateListener() {
            @Override
            public void onStartTouch() {
            }

            @Override
            public void onDrawViewStrokesStateChanged(boolean isEmpty) {
                save.setEnabled(!isEmpty);
            }
        });
        // Set from storage on every creation, so save always has a colour to store.
        color = storage.getColor();
        CheckBox smoothing = view.findViewById(R.id.draw_smoothing);
        SeekBar thickness = view.findViewById(R.id.draw_thickness);
        if (savedInstanceState == null) {
            setColor(storage.getColor());
            drawView.setThickness(storage.getThickness());
            drawView.setSmoothing(storage.isSmoothing());
            String curves = requireArguments().getString(CURVES);
            if (curves != null) drawView.setCurves(new Gson().fromJson(curves, SignatureCurveToolContent.class));
        }
        // Checked before the listener is set, so this initial state does not call
        // drawView.setSmoothing.
        smoothing.setChecked(storage.isSmoothing());
        smoothing.setOnCheckedChangeListener((button, checked) -> drawView.setSmoothing(checked));
        // Read from the view, which on first creation holds the stored thickness.
        thickness.setProgress(drawView.getmThickness());
        thickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, and 0 is raised to 1: sliding to 0 gives thickness 1, 7
                // stays 7. The setProgress call above is not fromUser.
                if (fromUser) drawView.setThickness(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.draw_black).setOnClickListener(v -> setColor(Color.BLACK));
        view.findViewById(R.id.draw_blue).setOnClickListener(v -> setColor(Color.BLUE));
        view.findViewById(R.id.draw_red).setOnClickListener(v -> setColor(Color.RED));
        view.findViewById(R.id.draw_clear).setOnClickListener(v -> drawView.clear());
        save.setOnClickListener(v -> {
            // Settings are stored before the save is sent, so they persist even if sending fails.
            storage.saveDrawSettings(color, drawView.getmThickness(), smoothing.isChecked());
            // An empty view sends null; the edited id is null for a new drawing.
            presenter.onSave(drawView.isEmpty() ? null : drawView.generateOperation(), requireArguments().getString(EDITED_ID));
        });
        // Made after the listeners; save clicks only reach it once onViewCreated has finished.
        presenter = SignatureComponent.drawPresenter();
        presenter.attach(this, gallery().getGalleryModel());
    }

    private void setColor(int color) {
        // Keeps the field and the view in step; the field is what save stores.
        this.color = color;
        drawView.setColor(color);
    }

    @Override
    public void onDestroyView() {
        // Paired with attach in onViewCreated; each new view gets a fresh presenter.
        presenter.detach();
        super.onDestroyView();
    }
}
