/*
 * Binds a list of BaseItem subclasses to rows that each hold one text view from a shared layout,
 * showing the item's text and a tick on the right when the item is checked. Subclasses must supply
 * onClick, which fires only for rows that are not already checked. They may override bindHolder to
 * add per-row work after the shared binding, for example calling setColor or clearDrawables on the
 * holder. setItems swaps the whole list and redraws every row.
 */
package com.dratavo.editor.adapters.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.editor2.R;

import java.util.List;

public abstract class BaseAdapter<T extends BaseItem> extends RecyclerView.Adapter<BaseAdapter<T>.ViewHolder> {

    /**
     * Stays null until a list is given; getItemCount treats null as empty, but getItem has no such
     * guard.
     */
    private List<T> items;

    public BaseAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public BaseAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_editor_text_settings_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapter<T>.ViewHolder holder, int position) {
        // The listener reads the holder's position at click time, not the position it was bound
        // with, so it still finds the right item after rows shift. Clicking a row that is already
        // checked does nothing.
        holder.textView.setOnClickListener(view -> {
            if (getItem(holder.getAdapterPosition()).isChecked())
                return;

            onClick(holder.getAdapterPosition());
        });
        T item = getItem(position);
        holder.textView.setText(item.getText());
        holder.setChecked(item.isChecked());

        // Runs last, after the text and tick are set, so an override can change or add to what the
        // shared binding did.
        bindHolder(holder, position, item);
    }

    public abstract void onClick(int position);
    /**
     * Does nothing by default.
     */
    public void bindHolder(BaseAdapter<T>.ViewHolder holder, int position, T item) {}

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected final AppCompatTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvContent);
        }

        /**
         * Removes all four compound drawables, including any colour swatch and tick, and returns
         * the holder so calls can be chained.
         */
        public BaseAdapter<T>.ViewHolder clearDrawables() {
            textView.setCompoundDrawables(null, null, null, null);
            return this;
        }

        /**
         * Keeps the current left drawable and resets the other three sides: the right side gets
         * the tick only when checked, and the top and bottom are always cleared.
         */
        public void setChecked(boolean isChecked) {
            Drawable[] drawables = textView.getCompoundDrawables();
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0], null,
                    isChecked ? textView.getContext().getResources().getDrawable(R.drawable.tick) : null,
                    null
            );
        }

        public void setColor(@ColorInt int color) {
            Drawable[] drawables = textView.getCompoundDrawables();
            // With no left drawable, a copy of the colour picker drawable of its own size is
            // used, so each row keeps its own colour. It must be a LayerDrawable whose background
            // layer is a GradientDrawable, or the casts below throw.
            if (drawables[0] == null) {
                drawables[0] = textView.getContext().getResources().getDrawable(R.drawable.v3_color_picker).mutate();
                drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
            }
            LayerDrawable layerDrawable = (LayerDrawable) drawables[0];
            GradientDrawable backgroundCircle = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
            backgroundCircle.setColor(color);
            // Puts the recoloured swatch back on the left and keeps whatever was on the right,
            // such as the tick, using the bounds that were set earlier.
            textView.setCompoundDrawables(drawables[0], null, drawables[2], null);
        }
    }
}
