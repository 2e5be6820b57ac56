/*
 * Lets the user type a signature and pick one of the contract's fonts, previewing that font on the
 * input field. On save it measures the trimmed text with a Paint at the contract's font size. It
 * then passes the text, font, measured width, line height and edited id to the text presenter,
 * which does the validation.
 */
package com.dratavo.editor.editor_signature.fragment.text_sign;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.dratavo.editor.editor_signature.di.SignatureComponent;
import com.dratavo.editor.editor_signature.fragment.GalleryFragment;
import com.dratavo.editor2.R;

import java.util.Arrays;

/**
 * Type a signature and choose its font.
 */
public class TextSignFragment extends GalleryFragment implements TextSignContract.TextSignView {
    /**
     * Argument keys; the text and font only prefill the form.
     */
    private static final String EDITED_ID = "edited_id";
    private static final String TEXT = "text";
    private static final String FONT = "font";

    private TextSignContract.TextSignPresenter presenter;

    public static TextSignFragment newInstance(String editedId, String text, String fontFamily) {
        TextSignFragment fragment = new TextSignFragment();
        Bundle args = new Bundle();
        args.putString(EDITED_ID, editedId);
        args.putString(TEXT, text);
        args.putString(FONT, fontFamily);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_sign, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        EditText input = view.findViewById(R.id.text_sign_input);
        Spinner font = view.findViewById(R.id.text_sign_font);
        font.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, TextSignContract.FONTS));
        font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // The spinner position indexes straight into FONTS, the same array the adapter was
                // built from.
                input.setTypeface(Typeface.create(TextSignContract.FONTS[position], Typeface.NORMAL));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The arguments prefill the form only on first creation; on recreation the widgets keep
        // their restored state instead.
        if (savedInstanceState == null) {
            input.setText(requireArguments().getString(TEXT));
            // indexOf returns -1 for a null font or one not in FONTS, and Math.max turns that into
            // 0, the first font.
            int index = Arrays.asList(TextSignContract.FONTS).indexOf(requireArguments().getString(FONT));
            font.setSelection(Math.max(0, index));
        }
        view.findViewById(R.id.text_sign_save).setOnClickListener(v -> {
            String family = (String) font.getSelectedItem();
            // A fresh Paint with the chosen typeface at FONT_SIZE measures the text, so the sizes
            // match the font size the model stores. Height is descent minus ascent, the full line
            // height, since ascent is negative.
            Paint paint = new Paint();
            paint.setTypeface(Typeface.create(family, Typeface.NORMAL));
            paint.setTextSize(TextSignContract.FONT_SIZE);
            // The text is trimmed before measuring, so the width matches the text that is saved.
            String text = input.getText().toString().trim();
            presenter.onSave(text, family, paint.measureText(text), paint.descent() - paint.ascent(), requireArguments().getString(EDITED_ID));
        });
        presenter = SignatureComponent.textPresenter();
        presenter.attach(this, gallery().getGalleryModel());
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }
}
