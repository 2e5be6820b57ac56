/*
 * Shows the saved signatures or images in a two-column grid and forwards taps to the tools list
 * presenter, which loads the items and decides what to do with each. The presenter calls back into
 * this view to show items, switch to the add screen, return a picked item through the gallery host
 * or open the right editor. Each cell's preview is built by content type. Drawn curves are
 * rendered to a bitmap, typed text uses a TextView in its font, and images are loaded by URL with
 * Picasso.
 */
package com.dratavo.editor.editor_signature.fragment.tools_list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.editor_signature.di.SignatureComponent;
import com.dratavo.editor.editor_signature.fragment.GalleryFragment;
import com.dratavo.editor.editor_signature.fragment.chooser.SignTypeFragment;
import com.dratavo.editor.editor_signature.fragment.draw_sign.DrawSignFragment;
import com.dratavo.editor.editor_signature.fragment.edit_image.EditImageFragment;
import com.dratavo.editor.editor_signature.fragment.text_sign.TextSignFragment;
import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.OkHttpSingleton;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolContent;
import com.dratavo.editor.widget.widget.newtool.SignatureImageToolContent;
import com.dratavo.editor.widget.widget.newtool.SignatureTextToolContent;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor2.R;
import com.dratavo.protocol.Curve;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved items grid: tap to pick, edit or delete an item, or add a new one.
 */
public class ToolsListFragment extends GalleryFragment implements ToolsListContract.ToolsListView {
    /**
     * Chooses the launch type passed to the presenter: true lists signatures and false lists
     * images.
     */
    private static final String IS_SIGN = "is_sign";

    private ToolsListContract.ToolsListPresenter presenter;
    /**
     * Created with the fragment, before onViewCreated, so the list can be bound at once; the
     * presenter fills it later through showTools.
     */
    private final Adapter adapter = new Adapter();

    public static ToolsListFragment newInstance(boolean isSign) {
        ToolsListFragment fragment = new ToolsListFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_SIGN, isSign);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.tools_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(adapter);
        // The add button opens the sign type chooser directly, without going through the
        // presenter.
        view.findViewById(R.id.tools_list_add).setOnClickListener(v -> gallery().setScreen(SignTypeFragment.newInstance(), true));
        presenter = SignatureComponent.toolsListPresenter();
        presenter.attach(this, gallery().getGalleryModel(), gallery().getToolsData(),
                requireArguments().getBoolean(IS_SIGN) ? GalleryUtils.LaunchType.SIGN : GalleryUtils.LaunchType.IMAGE);
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void showTools(List<Tool> tools) {
        // The list is copied, so later changes to the caller's list do not alter what the adapter
        // shows.
        adapter.tools = new ArrayList<>(tools);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAddScreen() {
        gallery().showAddFragment();
    }

    @Override
    public void returnResult(Tool tool) {
        gallery().finishWithResult(tool);
    }

    @Override
    public void openEditor(String type, Tool tool) {
        // Content is cast by the editor type the presenter chose. Any type other than curve or
        // text opens the image editor with the signature flag set to true, because the model gives
        // gallery images no editor.
        Object content = tool.getProperties().getContent();
        String id = tool.getProperties().getContent().id;
        if ("curve".equals(type))
            gallery().setScreen(DrawSignFragment.newInstance(id, (SignatureCurveToolContent) content), true);
        else if ("text".equals(type))
            gallery().setScreen(TextSignFragment.newInstance(id, ((SignatureTextToolContent) content).text, ((SignatureTextToolContent) content).fontFamily), true);
        else
            gallery().setScreen(EditImageFragment.newInstance(((SignatureImageToolContent) content).url, true, id), true);
    }

    private void confirmDelete(Tool tool) {
        // Only the positive button passes the deletion to the presenter; cancel just closes the
        // dialog.
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.gallery_delete_confirm)
                .setPositiveButton(R.string.gallery_delete, (dialog, which) -> presenter.onDelete(tool))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A drawn signature's curves fitted into a bitmap of the given size.
     */
    static Bitmap renderCurves(Curve[] curves, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounding box starts inverted so the first point sets it. Control points are read as
        // x, y pairs, and a trailing unpaired value is skipped.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Curve curve : curves) {
            for (int i = 0; curve.controlPoints != null && i + 1 < curve.controlPoints.length; i += 2) {
                minX = Math.min(minX, curve.controlPoints[i]);
                maxX = Math.max(maxX, curve.controlPoints[i]);
                minY = Math.min(minY, curve.controlPoints[i + 1]);
                maxY = Math.max(maxY, curve.controlPoints[i + 1]);
            }
        }
        // minX is still above maxX only when no curve had a point pair, so the blank bitmap is
        // returned as it is.
        if (minX > maxX) return bitmap;
        // One scale for both axes keeps the aspect ratio and fits the box inside the bitmap, less
        // a 4 pixel margin on each side. A span below 1 counts as 1, so a single point or a
        // straight line does not divide by zero. For points from (0,0) to (100,20) in 300 by 150,
        // the scale is min(292/100, 142/20) = 2.92, so (100,20) lands at (296, 62.4).
        float scale = Math.min((width - 8) / Math.max(1, maxX - minX), (height - 8) / Math.max(1, maxY - minY));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Each curve with at least one pair becomes one path, with moveTo at its first pair and
        // lineTo for the rest, drawn in its own colour.
        for (Curve curve : curves) {
            if (curve.controlPoints == null || curve.controlPoints.length < 2) continue;
            Path path = new Path();
            for (int i = 0; i + 1 < curve.controlPoints.length; i += 2) {
                float x = 4 + (curve.controlPoints[i] - minX) * scale, y = 4 + (curve.controlPoints[i + 1] - minY) * scale;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setColor(Tool.getColorInt(curve.color));
            // The stroke width scales with the curves but stays at least 1 pixel.
            paint.setStrokeWidth(Math.max(1, curve.lineWidth * scale));
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        List<Tool> tools = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_tool, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Tool tool = tools.get(position);
            // Holders are recycled, so the previous preview is removed before the new one is
            // added.
            holder.preview.removeAllViews();
            Object content = tool.getProperties().getContent();
            View preview;
            if (content instanceof SignatureCurveToolContent) {
                ImageView image = new ImageView(holder.preview.getContext());
                // The curves are rendered again on every bind, at a fixed 300 by 150 size.
                image.setImageBitmap(renderCurves(((SignatureCurveToolContent) content).curves, 300, 150));
                preview = image;
            } else if (content instanceof SignatureTextToolContent) {
                TextView text = new TextView(holder.preview.getContext());
                text.setText(((SignatureTextToolContent) content).text);
                text.setTextSize(22);
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
                text.setTypeface(Typeface.create(((SignatureTextToolContent) content).fontFamily, Typeface.NORMAL));
                preview = text;
            } else {
                ImageView image = new ImageView(holder.preview.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Anything that is neither a curve nor a text signature is treated as an image.
                // The url comes from the image signature content or, failing that, from the
                // content cast to the gallery image type.
                String url = content instanceof SignatureImageToolContent ? ((SignatureImageToolContent) content).url
                        : ((com.dratavo.editor.widget.widget.newtool.ImageToolContent) content).url;
                OkHttpSingleton.INSTANCE.getPicasso(image.getContext()).load(url).into(image);
                preview = image;
            }
            holder.preview.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.preview.setOnClickListener(v -> presenter.onPick(tool));
            // Edit is hidden for ImageTool items, matching the model, which gives them no editor
            // type.
            holder.edit.setVisibility(tool instanceof ImageTool ? View.GONE : View.VISIBLE);
            holder.edit.setOnClickListener(v -> presenter.onEdit(tool));
            // Delete goes through a confirmation dialog first.
            holder.delete.setOnClickListener(v -> confirmDelete(tool));
        }

        @Override
        public int getItemCount() {
            return tools.size();
        }
    }

    /**
     * Caches the preview container and the edit and delete buttons of one grid cell.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout preview;
        final View edit;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.tool_preview);
            edit = itemView.findViewById(R.id.tool_edit);
            delete = itemView.findViewById(R.id.tool_delete);
        }
    }
}
