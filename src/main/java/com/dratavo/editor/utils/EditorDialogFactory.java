/*
 * Builds the editor's date and colour pickers as DialogFragments. Each gets its inputs through its
 * arguments Bundle and sends its result to the hosting activity through deliver. colorItems turns
 * the palette into Item rows, and ItemsAdapter shows those rows, drawing a swatch or a tick for
 * each.
 */
package com.dratavo.editor.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.common_uses.dialog.BaseDialogFragment;
import com.dratavo.editor.adapters.dialog.BaseAdapter;
import com.dratavo.editor.adapters.dialog.BaseItem;
import com.dratavo.editor2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The editor's own pickers. Each answers the activity through onClickPositive: the date picker
 * with a Calendar and code 10000, the colour picker with an ARGB int and code 11.
 */
public class EditorDialogFactory {

    public static final int DATE_PICKER_CODE = 10000;
    public static final int COLOR_PICKER_CODE = 11;
    /** The colours the pickers offer, as the tools store them: six hex digits without '#'. */
    public static final String[] COLORS =
            {"000000", "0000FF", "FF0000", "008000", "FF8C00", "800080", "808080", "FFFF00", "FFFFFF"};

    /**
     * Argument keys shared by the show methods and the fragments that read them back.
     */
    private static final String ARG_TEXT = "text";
    private static final String ARG_FORMAT = "format";
    private static final String ARG_COLOR = "color";

    /**
     * Opens a date picker on the date the field shows, read with its date format, or on today when
     * the text is empty or does not parse.
     */
    public static void showDatePicker(FragmentManager fragmentManager, String currentText, String dateFormat) {
        // The inputs go into arguments rather than fields because the FragmentManager restores
        // arguments when it re-creates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, currentText);
        args.putString(ARG_FORMAT, dateFormat);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, DatePickerFragment.class.getSimpleName());
    }

    /**
     * Only the colour's lower 24 bits matter, because ColorPickerFragment forces the alpha to
     * opaque.
     */
    public static void showColorPicker(FragmentManager fragmentManager, int currentColor) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, currentColor);
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, ColorPickerFragment.class.getSimpleName());
    }

    /**
     * Parsing is strict: with "MM/dd/yyyy", "02/30/2024" fails and keeps today instead of rolling
     * into March. An invalid pattern also falls back to today. Locale.US fixes digits and month
     * names whatever the device language.
     */
    static Calendar parseDate(String text, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(dateFormat)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
                format.setLenient(false);
                calendar.setTime(format.parse(text));
            } catch (Exception ignored) {
                // keeps today
            }
        }
        return calendar;
    }

    /**
     * Sets the alpha byte so palette entries become opaque ARGB: "FF0000" becomes 0xFFFF0000. The
     * input must be a hex string that parseInt accepts, as the COLORS entries are.
     */
    public static int colorInt(String hex) {
        return 0xFF000000 | Integer.parseInt(hex, 16);
    }

    /**
     * The result is dropped when the fragment has no activity or the activity does not implement
     * DialogListener.
     */
    static void deliver(Fragment fragment, Object data, int code) {
        if (fragment.getActivity() instanceof BaseDialogFragment.DialogListener) {
            ((BaseDialogFragment.DialogListener) fragment.getActivity()).onClickPositive(data, code);
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = parseDate(requireArguments().getString(ARG_TEXT), requireArguments().getString(ARG_FORMAT));
            // Calendar months are 0-based like DatePickerDialog's, so they pass through unchanged.
            return new DatePickerDialog(requireContext(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // getInstance keeps the current time of day. set replaces only year, month and day, so
            // the delivered Calendar is the picked date at now's time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            deliver(this, calendar, DATE_PICKER_CODE);
        }
    }

    public static class ColorPickerFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Forcing the alpha lets a stored colour without alpha, such as 0x00FF0000, equal
            // colorInt("FF0000") in colorItems. A missing argument reads as 0, which becomes
            // opaque black and ticks the black row.
            int current = requireArguments().getInt(ARG_COLOR) | 0xFF000000;
            // Names are matched to COLORS by index, so the string array needs at least as many
            // entries as the palette.
            List<Item> items = colorItems(getResources().getStringArray(R.array.editor_color_names), current);
            RecyclerView list = new RecyclerView(requireContext());
            list.setLayoutManager(new LinearLayoutManager(requireContext()));
            // Delivers first, then closes. dismissAllowingStateLoss keeps a tap that arrives after
            // the state was saved from throwing.
            list.setAdapter(new ItemsAdapter(items, item -> {
                deliver(this, item.color, COLOR_PICKER_CODE);
                dismissAllowingStateLoss();
            }));
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.editor_color_title)
                    .setView(list)
                    .create();
        }
    }

    /** One row per palette colour, the given colour ticked. */
    public static List<Item> colorItems(String[] names, int checkedColor) {
        // Each row's value is the hex string and its color is the opaque int. Only an exact int
        // match is ticked, so a colour outside the palette ticks no row.
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            int color = colorInt(COLORS[i]);
            items.add(new Item(names[i], COLORS[i], color, color == checkedColor));
        }
        return items;
    }

    /**
     * A settings row: its text, the value it stands for and, for colour rows, the colour. A toggle
     * row shows its tick but does not count as checked, so BaseAdapter still passes its clicks.
     */
    public static class Item implements BaseItem {
        public final CharSequence text;
        public final Object value;
        public final Integer color;
        public final boolean checked;
        /**
         * Toggle is the only mutable field. Callers set it after construction.
         */
        public boolean toggle;

        public Item(CharSequence text, Object value, Integer color, boolean checked) {
            this.text = text;
            this.value = value;
            this.color = color;
            this.checked = checked;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public boolean isChecked() {
            // Reports checked only when the row is ticked and is not a toggle.
            return checked && !toggle;
        }
    }

    public interface OnItemClick {
        void onItemClick(Item item);
    }

    /** Rows of the pickers and of the text settings dialog; colour rows show their swatch. */
    public static class ItemsAdapter extends BaseAdapter<Item> {
        private final OnItemClick onItemClick;

        public ItemsAdapter(List<Item> items, OnItemClick onItemClick) {
            super(items);
            this.onItemClick = onItemClick;
        }

        @Override
        public void onClick(int position) {
            // Hands the tapped row itself, not its position, to the callback.
            onItemClick.onItemClick(getItem(position));
        }

        @Override
        public void bindHolder(BaseAdapter<Item>.ViewHolder holder, int position, Item item) {
            // Colour rows show only their swatch. Other rows clear their drawables and take their
            // tick from the checked field itself, not from isChecked().
            if (item.color != null) {
                holder.setColor(item.color);
            } else {
                holder.clearDrawables().setChecked(item.checked);
            }
        }
    }
}
