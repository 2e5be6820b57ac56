/*
 * A dialog that edits text-tool properties one section at a time. newInstance stores the
 * properties as Gson JSON in the arguments, and onCreateDialog decodes them and adds one tab for
 * each section the tool type allows. A single list shows the rows of the chosen section. Each row
 * click changes the working copy, passes that one change to the activity and rebuilds the rows so
 * the tick follows the new value. The activity must implement ActivityCallback, because onAttach
 * casts the context to it.
 */
package com.dratavo.editor.utils.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.common_uses.utils.FontsUtils;
import com.dratavo.editor.utils.EditorDialogFactory;
import com.dratavo.editor.utils.EditorDialogFactory.Item;
import com.dratavo.editor.widget.widget.tool.TextProperties;
import com.dratavo.editor2.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Font, size, style and colours of the focused text tool; text boxes and sticky notes also get
 * their fill colour, text boxes their border colour. Every choice goes to the activity at once
 * through {@link ActivityCallback}; dismissing hands back the final properties.
 */
public class TextSettingsDialogFragment extends DialogFragment {

    /**
     * Argument keys: the JSON of the properties and the tool type string.
     */
    private static final String ARG_PROPERTIES = "properties";
    private static final String ARG_TOOL_TYPE = "toolType";
    /**
     * Font sizes offered in the size section; a tool's current size is ticked only when its
     * rounded value is one of these.
     */
    private static final int[] SIZES = {8, 10, 12, 14, 16, 18, 20, 24, 28, 36};
    /**
     * Section indices. They are also positions in TAB_NAMES and tab child indices, and their order
     * matters because the last index to show (COLOR, FILL or BORDER) sets how many tabs there are.
     */
    private static final int FONT = 0, SIZE = 1, STYLE = 2, COLOR = 3, FILL = 4, BORDER = 5;
    private static final int[] TAB_NAMES = {R.string.text_settings_font, R.string.text_settings_size,
            R.string.text_settings_style, R.string.text_settings_color, R.string.text_settings_fill,
            R.string.text_settings_border};

    /**
     * Working copy decoded from the arguments; each click changes it, and onDismiss hands it back.
     */
    private TextProperties properties;
    private String toolType;
    /**
     * The activity cast in onAttach; it receives every change.
     */
    private ActivityCallback callback;
    private EditorDialogFactory.ItemsAdapter adapter;
    private LinearLayout tabs;
    /**
     * The section shown now; it decides both the rows items() builds and how onItemClick reads a
     * clicked row.
     */
    private int section = FONT;

    /**
     * The properties go into the arguments as JSON, so a recreated fragment can decode them again
     * from the same Bundle.
     */
    public static TextSettingsDialogFragment newInstance(TextProperties properties, String toolType) {
        Bundle args = new Bundle();
        args.putString(ARG_PROPERTIES, new Gson().toJson(properties));
        args.putString(ARG_TOOL_TYPE, toolType);
        TextSettingsDialogFragment fragment = new TextSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the activity does not implement ActivityCallback.
        callback = (ActivityCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Decoded on each dialog creation, so every creation starts from the JSON stored by
        // newInstance.
        properties = new Gson().fromJson(requireArguments().getString(ARG_PROPERTIES), TextProperties.class);
        toolType = requireArguments().getString(ARG_TOOL_TYPE);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text_settings, null);
        tabs = view.findViewById(R.id.text_settings_tabs);
        // Last section index to show, with the loop below inclusive: "textbox" reaches BORDER (6
        // tabs), "sticky" reaches FILL (5 tabs, indices 0 to 4), and any other type reaches COLOR
        // (4 tabs).
        int sections = "textbox".equals(toolType) ? BORDER : "sticky".equals(toolType) ? FILL : COLOR;
        for (int i = 0; i <= sections; i++) {
            TextView tab = (TextView) LayoutInflater.from(requireContext()).inflate(R.layout.item_text_settings_tab, tabs, false);
            tab.setText(TAB_NAMES[i]);
            // Copied into an effectively final local so each listener captures its own tab's index
            // rather than the loop variable.
            int tabSection = i;
            tab.setOnClickListener(v -> showSection(tabSection));
            tabs.addView(tab);
        }
        RecyclerView list = view.findViewById(R.id.text_settings_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts empty; showSection fills it, and every row click comes back to onItemClick.
        adapter = new EditorDialogFactory.ItemsAdapter(new ArrayList<>(), this::onItemClick);
        list.setAdapter(adapter);
        showSection(FONT);
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    /**
     * Marks only the matching tab as selected and replaces the rows. It depends on tabs and
     * adapter, which onCreateDialog sets.
     */
    private void showSection(int section) {
        this.section = section;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == section);
        }
        adapter.setItems(items());
    }

    private List<Item> items() {
        List<Item> items = new ArrayList<>();
        switch (section) {
            case FONT:
                // Each font name is both the label and the value; a row is ticked only when it
                // equals the current family exactly.
                for (String font : new FontsUtils().getFontsMap().values()) {
                    items.add(new Item(font, font, null, font.equals(properties.fontFamily)));
                }
                return items;
            case SIZE:
                for (int size : SIZES) {
                    // The stored size is a float, so 13.6 rounds to 14 and ticks the 14 row, while
                    // 15 ticks no row.
                    items.add(new Item(String.valueOf(size), size, null, Math.round(properties.fontSize) == size));
                }
                return items;
            case STYLE:
                // The row values are the BOLD, ITALIC and UNDERLINE keys that onItemClick compares
                // with the clicked value.
                items.add(new Item(getString(R.string.text_settings_bold), BOLD, null, properties.bold));
                items.add(new Item(getString(R.string.text_settings_italic), ITALIC, null, properties.italic));
                items.add(new Item(getString(R.string.text_settings_underline), UNDERLINE, null, properties.underline));
                // Makes the three style rows independent toggles, unlike the single-choice rows of
                // the other sections.
                for (Item item : items) {
                    item.toggle = true;
                }
                return items;
            default:
                // Reached for COLOR, FILL and BORDER; it picks the matching colour string of the
                // working copy.
                String current = section == COLOR ? properties.textColor
                        : section == FILL ? properties.bgColor : properties.borderColor;
                // The hex string without '#' is turned into an int for matching; a null colour
                // passes 0 as the checked value.
                int checked = current == null ? 0 : EditorDialogFactory.colorInt(current.replace("#", ""));
                return EditorDialogFactory.colorItems(getResources().getStringArray(R.array.editor_color_names), checked);
        }
    }

    /**
     * Keys stored as the style rows' values.
     */
    private static final String BOLD = "bold", ITALIC = "italic", UNDERLINE = "underline";

    /** Applies the chosen row to the properties and to the tool, then re-ticks the rows. */
    private void onItemClick(Item item) {
        // The clicked row belongs to the section now shown, so section decides the cast of
        // item.value: Integer for size, String for everything else.
        switch (section) {
            case FONT:
                properties.fontFamily = (String) item.value;
                callback.onChangeFont(properties.fontFamily);
                break;
            case SIZE:
                // The size is stored as the whole number from the row, so the rebuilt list ticks
                // exactly this size.
                properties.fontSize = (Integer) item.value;
                callback.onChangeFontSize((Integer) item.value);
                break;
            case STYLE:
                // XOR with the match flips only the clicked style. If bold is true and Bold is
                // clicked, true ^ true = false, while italic and underline are XORed with false
                // and keep their values.
                properties.bold = properties.bold ^ BOLD.equals(item.value);
                properties.italic = properties.italic ^ ITALIC.equals(item.value);
                properties.underline = properties.underline ^ UNDERLINE.equals(item.value);
                // All three flags are sent together, not only the one that changed.
                callback.onChangeStyle(new TextStyle(properties.bold, properties.italic, properties.underline));
                break;
            case COLOR:
                properties.textColor = (String) item.value;
                callback.onChangeTextColor(properties.textColor);
                break;
            case FILL:
                properties.bgColor = (String) item.value;
                callback.onChangeBackgroundColor(properties.bgColor);
                break;
            // Only BORDER reaches this branch, and its tab exists only for "textbox".
            default:
                properties.borderColor = (String) item.value;
                callback.onChangeBorderColor(properties.borderColor);
        }
        // Rebuilds the rows so the ticks follow the value just set.
        adapter.setItems(items());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when onAttach never set a callback.
        if (callback != null) {
            // Returns the working copy with every change made in this dialog, together with the
            // tool type from the arguments.
            callback.onDismiss(properties, toolType);
        }
    }

    /**
     * Bold, italic and underline of a text tool, all three set at once.
     */
    public static class TextStyle {
        public final boolean bold;
        public final boolean italic;
        public final boolean underline;

        public TextStyle(boolean bold, boolean italic, boolean underline) {
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
        }
    }

    /**
     * Implemented by the hosting activity. Each onChange method is called once per row click with
     * the new value, and onDismiss is called when the dialog is dismissed.
     */
    public interface ActivityCallback {
        void onChangeBackgroundColor(String color);

        void onDismiss(TextProperties properties, String toolType);

        void onChangeStyle(TextStyle style);

        void onChangeBorderColor(String color);

        void onChangeFont(String font);

        void onChangeTextColor(String color);

        void onChangeFontSize(int size);
    }
}
