/*
 * Runs the editing layer of one page. buildOverlay takes the page's size in points from the
 * document's stored page list, or from the bitmap, and attachTools adds a view for each tool of
 * that page. onMeasure lays the layer out at that size and scales it to the preview's fit. A touch
 * can add a tool of the toolbar's type, draw a stroke, drag the focused tool or focus the touched
 * one. Edits go through sendOperation, which compares the tool's serialized properties with a
 * per-document record of the last state sent and sends only changes.
 */
package com.dratavo.editor.widget.overlaylayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.common_uses.tools.Template;
import com.dratavo.editor.activity.DocumentActivityHost;
import com.dratavo.editor.model.PdfDocument;
import com.dratavo.editor.model.PdfPage;
import com.dratavo.editor.toolbar.ToolbarItem;
import com.dratavo.editor.editor_signature.GalleryUtils;
import com.dratavo.editor.utils.EditorKeyboardManager;
import com.dratavo.editor.widget.pagelayout.PageLayout;
import com.dratavo.editor.utils.dialogs.TextSettingsDialogFragment;
import com.dratavo.editor.widget.widget.newtool.AbstractMultilineTextTool;
import com.dratavo.editor.widget.widget.newtool.AbstractTextTool;
import com.dratavo.editor.widget.widget.newtool.ArrowTool;
import com.dratavo.editor.widget.widget.newtool.ArtTool;
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool;
import com.dratavo.editor.widget.widget.newtool.DefaultsSettingsHelper;
import com.dratavo.editor.widget.widget.newtool.HighlightTool;
import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.LineTool;
import com.dratavo.editor.widget.widget.newtool.PenTool;
import com.dratavo.editor.widget.widget.newtool.RadiogroupTool;
import com.dratavo.editor.widget.widget.newtool.StickyTool;
import com.dratavo.editor.widget.widget.newtool.TextDateTool;
import com.dratavo.editor.widget.widget.newtool.TextTool;
import com.dratavo.editor.widget.widget.newtool.TextboxTool;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor.widget.widget.newtool.ToolFactory;
import com.dratavo.editor.widget.widget.newtool.WriteTool;
import com.dratavo.editor.widget.widget.tool.DateStampInterface;
import com.dratavo.protocol.Properties;
import com.dratavo.widget.TextEdit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The layer over a page that holds its fields and tools. Its own coordinates are the page's
 * (points, top left origin); it is scaled to the size the page preview shows. It owns the focus,
 * adds the tool the toolbar names where the user taps or drags, edits the focused tool and sends
 * every change to the server as an operation.
 */
public class OverlayView extends FrameLayout implements AbstractTextTool.TextChangedCallback,
        PageLayout.PageScrollListener, CheckmarkTool.OnCheckMarkUpdateListener {

    /**
     * Static, so the saved defaults load once per process, when the first overlay is created.
     */
    private static boolean defaultsLoaded;
    private DocumentActivityHost host;
    private PdfPage page;
    /**
     * Page size in points; it is 0 until buildOverlay finds a size, and measuring, clamping and
     * tool placement use it.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * This page's tools in attach order; toolAt searches from the end, so the tool attached last
     * wins a hit.
     */
    private final List<Tool> tools = new ArrayList<>();
    /**
     * Fillable tools keyed by their template, whose view is added as a separate child.
     */
    private final Map<Template, Tool> fields = new HashMap<>();
    /** What the server holds of each tool of a document (by local id), so only changes are sent. */
    private static final Map<Object, Map<Long, String>> sentByDocument = new WeakHashMap<>();
    private final EditorKeyboardManager keyboardManager = new EditorKeyboardManager();
    /**
     * Guards registerKeyboard, which both setDocumentHost and onAttachedToWindow call.
     */
    private boolean keyboardRegistered;
    private Tool currentTool;
    /**
     * True while clearToolFocus or deleteTool drops view focus, so a nested clearToolFocus call
     * returns at once.
     */
    private boolean clearing;
    /**
     * Set and cleared by the page's zoom and pan callbacks; while it is true, addingItem returns
     * null.
     */
    private boolean zooming;

    private final int touchSlop;
    /**
     * Finger-down point in this layer's coordinates, recorded in both onInterceptTouchEvent and
     * onTouchEvent.
     */
    private float downX;
    private float downY;
    /**
     * Position of the dragged tool when the drag began; each move adds the finger's offset to it.
     */
    private float toolStartX;
    private float toolStartY;
    private Tool touchedTool;
    /**
     * The line, pen, write or highlight tool being drawn; it is non-null only between startDrawing
     * and finishDrawing.
     */
    private ArtTool drawingTool;
    private boolean dragging;
    /**
     * Set at finger down when the gesture will add a tool, and read again on the up event.
     */
    private boolean adding;

    public OverlayView(Context context) {
        super(context);
        // Distance a finger must move before a press on the focused tool counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (!defaultsLoaded) {
            // The user's saved tool defaults, once, before the first tool is added.
            DefaultsSettingsHelper.initDefaults(context);
            defaultsLoaded = true;
        }
        setFocusableInTouchMode(true);
    }

    public DocumentActivityHost getDocumentHost() {
        return host;
    }

    /**
     * Registers the keyboard if the view is already attached. When the host has a document, it
     * also installs the Tool.conditions lookup.
     */
    public void setDocumentHost(DocumentActivityHost host) {
        this.host = host;
        registerKeyboard();
        if (host.getDocument() != null) {
            final PdfDocument document = host.getDocument();
            // Assigned through the class name, so the last overlay given a host with a document
            // sets the lookup used by all tools. The lookup asks the first tool of that document
            // whose name matches; a null name or a name with no match counts as met.
            Tool.conditions = (name, value) -> {
                for (Tool tool : document.getTools()) {
                    if (name != null && name.equals(tool.getName())) {
                        return tool.getCondition(value);
                    }
                }
                return true;
            };
        }
    }

    // ------------------------------------------------------------------ building

    /**
     * Puts the page's tools (the server's fields and earlier operations, as the document holds
     * them) on this overlay.
     */
    public void buildOverlay(PdfPage page) {
        // Ends editing on the old page first, which sends any change, before this.page is
        // replaced.
        clearToolFocus();
        this.page = page;
        Bitmap bitmap = page.getPage();
        // Reset to 0 so that a page missing from the stored list falls back to the bitmap size.
        pageWidth = 0;
        PdfDocument document = getDocument();
        List<Properties.Page> pages = document == null ? null : document.getSocketStorage().getPages();
        if (pages != null) {
            for (Properties.Page pageSize : pages) {
                // source is compared with null first because comparing it with the int id unboxes
                // it; if several entries match, the last one wins.
                if (pageSize.source != null && pageSize.source == page.getId()) {
                    // Sizes are rounded to whole points, e.g. 595.3 by 841.9 becomes 595 by 842.
                    pageWidth = Math.round(pageSize.width);
                    pageHeight = Math.round(pageSize.height);
                }
            }
        }
        // Bitmap pixels are used when there is no stored size. If neither exists, pageWidth stays
        // 0 and onMeasure measures normally.
        if (pageWidth <= 0 && bitmap != null) {
            pageWidth = bitmap.getWidth();
            pageHeight = bitmap.getHeight();
        }
        attachTools();
    }

    /**
     * (Re)places the views of the page's tools, e.g. after the document got new tools.
     */
    public void attachTools() {
        // Starts from empty every time, so calling this again rebuilds the views without
        // duplicates.
        removeAllViews();
        tools.clear();
        fields.clear();
        PdfDocument document = getDocument();
        if (document == null || page == null) {
            return;
        }
        // Radios are linked across the whole document, not only this page, so a group spread over
        // several pages sees all its members.
        linkRadioGroups(document.getTools());
        List<Tool> pageTools = document.getSocketStorage().getToolsMap().get(page.getId());
        if (pageTools != null) {
            // A copy is iterated, so any change to the stored list during attaching cannot break
            // the loop.
            for (Tool tool : new ArrayList<>(pageTools)) {
                attach(tool);
                // Records the loaded state only for ids not yet in the record, so tools that came
                // from the document are not sent again until they change.
                markSent(tool);
            }
        }
        // Runs once after the loop, so every attached tool has its view shown or hidden.
        refreshVisibility();
        requestLayout();
    }

    /**
     * A fillable tool's template view is added before the tool's own view, so it is drawn beneath
     * it. The template is mapped to the tool, then the tool view is added, listed and laid out.
     */
    private void attach(Tool tool) {
        if (tool instanceof AbstractTextTool) {
            ((AbstractTextTool) tool).setFocusedOperationListener(this);
        }
        if (tool instanceof CheckmarkTool) {
            ((CheckmarkTool) tool).setOnCheckMarkUpdateListener(this);
        }
        if (tool.isFillable()) {
            Template template = tool.getProperties().getTemplate();
            View field = template.getView(getContext());
            // addView throws when the view still has a parent, for example from an earlier build,
            // so the view is taken off that parent first.
            detach(field);
            // The template's position in page points is used as is; its width and height are
            // truncated to int.
            field.setLayoutParams(new FrameLayout.LayoutParams((int) template.width, (int) template.height));
            field.setX(template.x);
            field.setY(template.y);
            addView(field);
            fields.put(template, tool);
        }
        View view = tool.getView(getContext());
        detach(view);
        addView(view);
        tools.add(tool);
        layoutTool(tool);
        if (tool instanceof DateStampInterface) {
            tool.getView();
        }
    }

    /**
     * Removes the view from its current parent, if there is one.
     */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Puts the tool's view where the tool is, at its size (text tools size themselves).
     */
    private void layoutTool(Tool tool) {
        // Does nothing until the tool has a view.
        View view = tool.getView();
        if (view == null) {
            return;
        }
        // The tool is normalized against the page size before its position and size are read.
        tool.normalize(pageWidth, pageHeight);
        // Checkmarks and single-line text tools keep their own layout parameters and position.
        // Multiline text tools and all other tools get the tool's size and x, y here.
        boolean sizesItself = tool instanceof CheckmarkTool
                || (tool instanceof AbstractTextTool && !(tool instanceof AbstractMultilineTextTool));
        if (!sizesItself) {
            // At least 1 on each side, so a width of 0.6 truncates to 0 and still becomes 1.
            view.setLayoutParams(new FrameLayout.LayoutParams(Math.max(1, (int) tool.getWidth()),
                    Math.max(1, (int) tool.getHeight())));
            view.setX(tool.getX());
            view.setY(tool.getY());
        }
        view.requestLayout();
    }

    /**
     * Two passes. The first groups radio tools by group name, then by radio value, in insertion
     * order; a later tool with the same value replaces the earlier one. The second gives each
     * radio tool its group's map, or an empty map when it has no group name.
     */
    private void linkRadioGroups(List<Tool> allTools) {
        Map<String, Map<String, Tool>> groups = new HashMap<>();
        for (Tool tool : allTools) {
            if (tool instanceof RadiogroupTool && ((RadiogroupTool) tool).getRadiogroup() != null) {
                Map<String, Tool> group = groups.get(((RadiogroupTool) tool).getRadiogroup());
                if (group == null) {
                    group = new LinkedHashMap<>();
                    groups.put(((RadiogroupTool) tool).getRadiogroup(), group);
                }
                group.put(((RadiogroupTool) tool).getRadioValue(), tool);
            }
        }
        for (Tool tool : allTools) {
            if (tool instanceof RadiogroupTool) {
                Map<String, Tool> group = groups.get(((RadiogroupTool) tool).getRadiogroup());
                ((RadiogroupTool) tool).setRadioGroupItems(group != null ? group : new HashMap<>());
            }
        }
    }

    /** Shows the fields whose dependencies hold, hides the others. */
    private void refreshVisibility() {
        for (Tool tool : tools) {
            View view = tool.getView();
            if (view != null) {
                tool.updateVisibility(view);
            }
            // Template views are separate children, so they are shown here or set GONE from the
            // tool's isVisible; GONE also takes them out of layout.
            if (tool.isFillable()) {
                tool.getProperties().getTemplate().getView(getContext())
                        .setVisibility(tool.isVisible() ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Puts the tool into the document (its page's list and the list of all tools), in place of
     * old when one is given.
     */
    public static void putInDocument(PdfDocument document, Tool old, Tool tool) {
        // index is the old tool's slot in the all-tools list, taken before removeTool runs.
        // position is what removeTool returns, and only when the old tool's page has a list;
        // otherwise it is -1.
        List<Tool> all = document.getTools();
        int index = old == null ? -1 : all.indexOf(old);
        int position = old != null && document.getSocketStorage().getToolsMap().get(old.getPageId()) != null
                ? document.removeTool(old) : -1;
        document.addTool(tool, position);
        // With an old tool in the list, the new tool takes its slot so the order is kept.
        // Otherwise the tool is appended, and the contains check stops a duplicate.
        if (index >= 0) {
            all.set(index, tool);
        } else if (!all.contains(tool)) {
            all.add(tool);
        }
    }

    private PdfDocument getDocument() {
        return host == null ? null : host.getDocument();
    }

    // ------------------------------------------------------------------ size

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a page size, the layer is measured as a plain FrameLayout.
        if (pageWidth <= 0 || pageHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The same fit as the page preview, so this layer scales onto the shown page.
        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);
        // Fits the page into the space given. For a 600x800 page (ratio 0.75) in 1080x1200, 1080 /
        // 0.75 = 1440 is more than 1200, so shownWidth = 1200 * 0.75 = 900 and scale = 900 / 600 =
        // 1.5.
        float ratio = (float) pageWidth / pageHeight;
        float shownWidth = width;
        if (width / ratio > height) {
            shownWidth = height * ratio;
        }
        // Scale stays 1 when no width is available.
        float scale = shownWidth > 0 ? shownWidth / pageWidth : 1f;
        setScaleX(scale);
        setScaleY(scale);
        // Measured at the page size in points; the scale set above maps it onto the preview, so
        // children use page coordinates directly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
    }

    public int getCorrectWidth() {
        return pageWidth;
    }

    public int getCorrectHeight() {
        return pageHeight;
    }

    @Override
    public int getOverlayWidth() {
        return pageWidth;
    }

    @Override
    public int getOverlayHeight() {
        return pageHeight;
    }

    /** The soft keyboard keeps the edited text in view (it moves the page up). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerKeyboard();
    }

    /**
     * Needs a host, a window and a PageLayout parent. It is called from both setDocumentHost and
     * onAttachedToWindow, so whichever call comes last registers, and only once.
     */
    private void registerKeyboard() {
        if (!keyboardRegistered && host != null && isAttachedToWindow() && getParent() instanceof PageLayout) {
            keyboardManager.setKeyboardHeightProvider(host);
            keyboardManager.registerForKeyboardEvent(this);
            keyboardRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered on detach, so a later attach registers again through onAttachedToWindow.
        if (keyboardRegistered) {
            keyboardManager.unregisterForKeyboardEvent();
            keyboardRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------ focus

    public Tool getCurrentTool() {
        return currentTool;
    }

    /**
     * A null tool ends editing; a tool not on this page is ignored.
     */
    public void focusTool(Tool tool) {
        if (tool == null) {
            clearToolFocus();
            return;
        }
        if (!tools.contains(tool)) {
            return;
        }
        // Only a different tool ends the previous one's editing; focusing the same tool again does
        // not send or clear it.
        if (currentTool != tool) {
            clearToolFocus();
        }
        currentTool = tool;
        if (tool.isFillable()) {
            tool.getProperties().getTemplate().setFocused(true);
        }
        View view = tool.getView();
        // Tools that cannot be edited still take focus and selection, but their text view becomes
        // read-only.
        if (view instanceof TextEdit && !canEdit(tool)) {
            ((TextEdit) view).setEditable(false);
        }
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setSelected(true);
            if (tool instanceof AbstractTextTool) {
                // Anchors the keyboard handling to this text view, so the page moves to keep it
                // visible.
                keyboardManager.setAnchorView(view);
            }
            // currentTool is already this tool, so requestChildFocus does not call focusTool again
            // for a child tagged with it.
            if (!view.hasFocus()) {
                view.requestFocus();
            }
        }
        if (host != null) {
            host.updateBars(tool);
            PdfDocument document = getDocument();
            if (document != null) {
                // Previous and next are enabled when the document has a fillable tool before or
                // after this one.
                host.updateNextPrevToolButtons(document.getPreviousFillableTool(tool) != null,
                        document.getNextFillableTool(tool) != null);
            }
        }
    }

    /**
     * Ends the editing of the focused tool and sends what changed.
     */
    public void clearToolFocus() {
        Tool tool = currentTool;
        // Returns at once when nothing is focused or a clear is already running, so a nested call
        // during the steps below does nothing.
        if (tool == null || clearing) {
            return;
        }
        clearing = true;
        // Cleared before the views change, so callbacks during the steps below see no focused
        // tool.
        currentTool = null;
        if (tool.isFillable()) {
            tool.getProperties().getTemplate().setFocused(false);
        }
        View view = tool.getView();
        if (view != null) {
            view.setSelected(false);
            if (view.hasFocus()) {
                // The soft keyboard is hidden only when the tool's view had focus.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                view.clearFocus();
            }
        }
        clearing = false;
        // An empty free text tool (exactly TextTool, not a subclass, and not a field) is removed
        // instead of sent; removeTool sends a delete only when its id had been recorded as sent.
        if (tool.getClass() == TextTool.class && !tool.isFillable()
                && TextUtils.isEmpty(((TextTool) tool).getText())) {
            removeTool(tool);
        } else {
            sendOperation(tool);
        }
        // The host decides whether losing focus changes the toolbar.
        if (host != null && host.needToChangeToolbarOnFocusLost()) {
            host.changeToolbarView();
        }
    }

    @Override
    public void clearFocus() {
        // Ends tool editing before the normal focus clear of the layer.
        clearToolFocus();
        super.clearFocus();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Focus reaching a child tagged with a tool other than the current one focuses that tool
        // through the same path as a tap.
        if (child.getTag() instanceof Tool && child.getTag() != currentTool) {
            focusTool((Tool) child.getTag());
        }
    }

    public void nextTool() {
        PdfDocument document = getDocument();
        if (document != null && currentTool != null && host != null) {
            // The next fillable tool can be null; goToTool receives it as it is.
            host.goToTool(document.getNextFillableTool(currentTool));
        }
    }

    public void previousTool() {
        PdfDocument document = getDocument();
        if (document != null && currentTool != null && host != null) {
            host.goToTool(document.getPreviousFillableTool(currentTool));
        }
    }

    @Override
    public void moveToNextFillable() {
        // If nextTool leaves the same tool focused, for example because there is no next tool, the
        // editing simply ends.
        Tool tool = currentTool;
        nextTool();
        if (tool == currentTool) {
            clearToolFocus();
        }
    }

    @Override
    public void onOkBtn() {
        clearToolFocus();
    }

    /** Zoom or pan of the page started: no tool is added meanwhile. */
    @Override
    public void onStart() {
        zooming = true;
    }

    @Override
    public void onEnd() {
        zooming = false;
    }

    // ------------------------------------------------------------------ touch

    private Tool toolAt(float x, float y) {
        // Searches from the last attached tool back, so where tools overlap the one attached last
        // wins; hidden views are skipped. Fillable tools are hit-tested by their template
        // rectangle, other tools by their view's position and measured size.
        for (int i = tools.size() - 1; i >= 0; i--) {
            Tool tool = tools.get(i);
            View view = tool.getView();
            if (view == null || view.getVisibility() != VISIBLE) {
                continue;
            }
            float left = tool.isFillable() ? tool.getProperties().getTemplate().x : view.getX();
            float top = tool.isFillable() ? tool.getProperties().getTemplate().y : view.getY();
            float right = left + (tool.isFillable() ? tool.getProperties().getTemplate().width : view.getWidth());
            float bottom = top + (tool.isFillable() ? tool.getProperties().getTemplate().height : view.getHeight());
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return tool;
            }
        }
        return null;
    }

    private ToolbarItem addingItem() {
        // Returns null unless the toolbar names a type this layer can add, no zoom is running and
        // the host allows operations (checked with a null tool).
        ToolbarItem item = host == null ? null : host.getCurrentItem();
        if (item == null || item.getType() == null || zooming || host.isOperationsUnavailable(null)) {
            return null;
        }
        switch (item.getType()) {
            case TextTool.TYPE:
            case CheckmarkTool.TYPE:
            case StickyTool.TYPE:
            case TextboxTool.TYPE:
            case LineTool.TYPE:
            case ArrowTool.TYPE:
            case HighlightTool.TYPE:
            case HighlightTool.TYPE_ERASE:
            case HighlightTool.TYPE_BLACKOUT:
            case PenTool.TYPE:
            case WriteTool.TYPE:
            case ImageTool.TYPE:
            // Like images, signatures are not placed on tap; addTool opens the gallery for them.
            case "signature":
                return item;
            default:
                return null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the down point and the hit tool for later events. The gesture is taken
                // from child views only when adding: on empty space for any addable type, or
                // anywhere for art tools, so a stroke may start over another tool.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                touchedTool = toolAt(downX, downY);
                ToolbarItem item = addingItem();
                adding = item != null && (touchedTool == null || ArtTool.isArtTool(item.getType()));
                return adding;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture once the focused tool is dragged past the slop.
                return startDragIfMoved(ev);
            default:
                return false;
        }
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        // A drag starts only for the focused, non-fillable, editable tool under the finger, once
        // the move is longer than touchSlop. With a slop of 16, a move of (10, 14) measures about
        // 17.2 and starts the drag.
        if (!dragging && touchedTool != null && touchedTool == currentTool && !touchedTool.isFillable()
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop
                && (host == null || !host.isOperationsUnavailable(touchedTool))) {
            dragging = true;
            // The drag is the overlay's until the finger lifts: the pager takes none of it.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Start position of the tool; later moves add the finger's offset to it.
            toolStartX = touchedTool.getX();
            toolStartY = touchedTool.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without adding, a touch on empty space ends editing and returns false so the
                // event goes on; a hit tool claims the gesture so the tool can be focused on up or
                // dragged on move.
                if (!adding) {
                    downX = x;
                    downY = y;
                    touchedTool = toolAt(x, y);
                    if (touchedTool == null) {
                        clearToolFocus();
                        return false;
                    }
                    return true;
                }
                ToolbarItem item = addingItem();
                // Art tools start their stroke at down; other types wait for up to be placed.
                if (item != null && ArtTool.isArtTool(item.getType())) {
                    startDrawing(item, x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move extends the stroke inside the page. Highlight views are not laid out
                // again for each point; startDrawing gave them no 1x1 parameters either.
                if (drawingTool != null) {
                    drawingTool.addEndPoint(clampX(x), clampY(y));
                    if (!(drawingTool instanceof HighlightTool)) {
                        layoutTool(drawingTool);
                    }
                } else if (dragging || startDragIfMoved(ev)) {
                    Tool tool = touchedTool;
                    // The new position is the start position plus the finger's offset since down.
                    // Start (100, 50), down (200, 300) and now (230, 290) give (130, 40).
                    tool.moveTool(toolStartX + x - downX, toolStartY + y - downY, pageWidth, pageHeight);
                    layoutTool(tool);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawingTool != null) {
                    finishDrawing(clampX(x), clampY(y));
                } else if (dragging) {
                    dragging = false;
                    // Only the drop is sent, not each intermediate move.
                    sendOperation(touchedTool);
                } else if (adding) {
                    // The toolbar type is read again at up, so a toolbar change or a zoom starting
                    // between down and up cancels the add.
                    ToolbarItem addItem = addingItem();
                    if (addItem != null) {
                        addTool(addItem, x, y);
                    }
                } else if (touchedTool != null) {
                    // A plain tap on a tool focuses it.
                    focusTool(touchedTool);
                }
                adding = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel finishes a stroke at the last point instead of dropping it; a drag ends
                // without sending.
                if (drawingTool != null) {
                    finishDrawing(clampX(x), clampY(y));
                }
                dragging = false;
                adding = false;
                return true;
            default:
                return true;
        }
    }

    private float clampX(float x) {
        // Keeps x inside [0, pageWidth], e.g. -5 becomes 0.
        return Math.max(0, Math.min(x, pageWidth));
    }

    private float clampY(float y) {
        // Keeps y inside [0, pageHeight].
        return Math.max(0, Math.min(y, pageHeight));
    }

    private void startDrawing(ToolbarItem item, float x, float y) {
        // Ends the previous tool's editing, which sends it, before the stroke begins.
        clearToolFocus();
        int pageId = page.getId();
        ArtTool tool;
        switch (item.getType()) {
            case LineTool.TYPE:
                tool = LineTool.build(x, y, pageId);
                break;
            case ArrowTool.TYPE:
                tool = ArrowTool.build(x, y, pageId);
                break;
            case PenTool.TYPE:
                tool = PenTool.build(x, y, pageId);
                break;
            case WriteTool.TYPE:
                // A write tool is built from the properties of a new pen tool.
                tool = new WriteTool(PenTool.build(x, y, pageId).getProperties());
                break;
            // The remaining types are the highlight, erase and blackout types, all built as
            // highlight tools.
            default:
                tool = HighlightTool.build(x, y, item.getType(), pageId);
                break;
        }
        // The local id is assigned before the view exists.
        newTool(tool);
        View view = tool.getView(getContext());
        if (!(tool instanceof HighlightTool)) {
            // Starts at 1x1; layoutTool sizes the view as points arrive. Highlight views keep the
            // default parameters.
            view.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        }
        // Added directly rather than through attach; the tool joins the document only in
        // finishDrawing.
        addView(view);
        tools.add(tool);
        tool.setDrawing(true);
        tool.touchStart(x, y, getContext(), pageWidth, pageHeight);
        drawingTool = tool;
        // As a drag: the stroke is the overlay's until the finger lifts.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void finishDrawing(float x, float y) {
        ArtTool tool = drawingTool;
        // Cleared first, so later move events no longer extend this stroke.
        drawingTool = null;
        tool.setDrawing(false);
        // A rejected stroke loses its view and list entry without ever entering the document or
        // being sent.
        if (!tool.finishDraw(x, y)) {
            detach(tool.getView());
            tools.remove(tool);
            return;
        }
        layoutTool(tool);
        if (getDocument() != null) {
            putInDocument(getDocument(), null, tool);
        }
        saveDefaults(tool);
        sendOperation(tool);
    }

    private static void newTool(Tool tool) {
        // A new local id; sent() records and delete operations key on element.localId.
        tool.getProperties().element = new Id(ToolFactory.newLocalId());
        tool.id = new Id(tool.getProperties().element);
    }

    /**
     * Puts the tool the toolbar item names at (x, y) and focuses it.
     */
    private void addTool(ToolbarItem item, float x, float y) {
        // Ends the previous tool's editing, which sends it, before the new tool is built.
        clearToolFocus();
        int pageId = page.getId();
        Tool tool;
        switch (item.getType()) {
            case TextTool.TYPE:
                // The date subtype builds a date tool, which also receives the page width.
                tool = TextTool.TYPE_DATE.equals(item.getSubtype())
                        ? TextDateTool.build(x, y, pageId, getContext(), pageWidth)
                        : TextTool.build(x, y, pageId, getContext());
                break;
            case CheckmarkTool.TYPE:
                // A checkmark with no subtype defaults to TYPE_X.
                tool = CheckmarkTool.build(x, y, TextUtils.isEmpty(item.getSubtype())
                        ? CheckmarkTool.TYPE_X : item.getSubtype(), pageId);
                break;
            case StickyTool.TYPE:
                tool = StickyTool.build(x, y, pageId);
                break;
            case TextboxTool.TYPE:
                tool = TextboxTool.build(x, y, pageId);
                break;
            case ImageTool.TYPE:
            case "signature":
                // Image and signature open the gallery with 0 as the local id; bottomAction passes
                // the focused field's id instead.
                openGallery(ImageTool.TYPE.equals(item.getType()), 0L);
                return;
            default:
                return;
        }
        placeTool(tool);
    }

    /**
     * Adds a new tool to the document and this page, sends it and focuses it.
     */
    public void placeTool(Tool tool) {
        // Order matters: the id comes first, because the document and the sent record need it,
        // then the document, the view, the defaults, the send and finally the focus.
        newTool(tool);
        if (getDocument() != null) {
            putInDocument(getDocument(), null, tool);
        }
        attach(tool);
        saveDefaults(tool);
        sendOperation(tool);
        focusTool(tool);
    }

    /**
     * Puts a tool built for a field (or a new one) on this page in place of the one it replaces.
     */
    public void replaceTool(Tool old, Tool tool) {
        // The old tool is taken off this page only if it is here. currentTool is dropped without
        // clearToolFocus, so nothing is sent for the old tool; the document is not changed here.
        if (old != null && tools.contains(old)) {
            if (currentTool == old) {
                currentTool = null;
            }
            detach(old.getView());
            if (old.isFillable()) {
                detach(old.getProperties().getTemplate().getView(getContext()));
            }
            tools.remove(old);
        }
        attach(tool);
        sendOperation(tool);
        focusTool(tool);
    }

    // ------------------------------------------------------------------ editing

    public void increaseTool() {
        resize(true);
    }

    public void decreaseTool() {
        resize(false);
    }

    /**
     * Resizes within the page bounds, then lays out, saves defaults and sends, the same chain as
     * the other edits.
     */
    private void resize(boolean bigger) {
        Tool tool = currentTool;
        if (tool == null || !canEdit(tool)) {
            return;
        }
        if (bigger) {
            tool.increaseTool(pageWidth, pageHeight);
        } else {
            tool.decreaseTool(pageWidth, pageHeight);
        }
        layoutTool(tool);
        saveDefaults(tool);
        sendOperation(tool);
    }

    /**
     * A placed tool goes away; a field only loses what was filled in.
     */
    public void deleteTool() {
        Tool tool = currentTool;
        if (tool == null || !canEdit(tool)) {
            return;
        }
        // A field is only cleared and stays on the page.
        if (tool.isFillable()) {
            clearTool();
            return;
        }
        // currentTool is dropped and clearing is set around view.clearFocus, so clearToolFocus
        // cannot run and send the tool being removed.
        currentTool = null;
        View view = tool.getView();
        if (view != null && view.hasFocus()) {
            clearing = true;
            view.clearFocus();
            clearing = false;
        }
        removeTool(tool);
        if (host != null && host.needToChangeToolbarOnFocusLost()) {
            host.changeToolbarView();
        }
    }

    private void removeTool(Tool tool) {
        // The tool is taken off its own state, its view, this page's list, the document's list and
        // its page's list.
        tool.deleteTool();
        detach(tool.getView());
        tools.remove(tool);
        PdfDocument document = getDocument();
        if (document != null) {
            document.getTools().remove(tool);
            if (document.getSocketStorage().getToolsMap().get(tool.getPageId()) != null) {
                document.removeTool(tool);
            }
        }
        // A delete is sent only when the sent record held the id; a tool never sent causes no
        // operation.
        if (sent().remove(tool.getProperties().element.localId) != null) {
            send(ToolFactory.toDeleteOperation(tool));
        }
    }

    public void clearTool() {
        Tool tool = currentTool;
        if (tool == null || !canEdit(tool)) {
            return;
        }
        tool.clearTool();
        // For a radio group, each companion is sent as well; sendOperation skips any whose state
        // did not change.
        if (tool instanceof RadiogroupTool) {
            for (Tool companion : tool.getCompanions()) {
                sendOperation(companion);
            }
        }
        if (tool.getView() != null) {
            tool.getView().invalidate();
        }
        // Visibility is recomputed because other tools' conditions can depend on the cleared
        // value.
        refreshVisibility();
        sendOperation(tool);
    }

    public void setToolColor(String color) {
        Tool tool = currentTool;
        if (tool == null || !canEdit(tool)) {
            return;
        }
        tool.updateColor(color, getContext());
        if (tool.getView() != null) {
            tool.getView().invalidate();
        }
        saveDefaults(tool);
        sendOperation(tool);
    }

    public void setStyle(TextSettingsDialogFragment.TextStyle style) {
        // Only the flags that differ are set, then a single layout and send covers the whole
        // change.
        if (!(currentTool instanceof AbstractTextTool) || style == null || !canEdit(currentTool)) {
            return;
        }
        AbstractTextTool tool = (AbstractTextTool) currentTool;
        if (tool.isBold() != style.bold) {
            tool.setBold(style.bold);
        }
        if (tool.isItalic() != style.italic) {
            tool.setItalic(style.italic);
        }
        if (tool.isUnderline() != style.underline) {
            tool.setUnderline(style.underline);
        }
        textChanged(tool);
    }

    public void setFont(String font) {
        if (currentTool instanceof AbstractTextTool && font != null && canEdit(currentTool)) {
            ((AbstractTextTool) currentTool).setFontFamily(font);
            textChanged((AbstractTextTool) currentTool);
        }
    }

    public void setFontSize(int size) {
        // A size of 0 or less is ignored.
        if (currentTool instanceof AbstractTextTool && size > 0 && canEdit(currentTool)) {
            ((AbstractTextTool) currentTool).setFontSize(size);
            textChanged((AbstractTextTool) currentTool);
        }
    }

    public void setToolBackgroundColor(String color) {
        if (color == null || currentTool == null || !canEdit(currentTool)) {
            return;
        }
        // Only sticky notes and text boxes have a fill; any other tool returns without sending.
        if (currentTool instanceof StickyTool) {
            ((StickyTool) currentTool).setBgColor(color);
        } else if (currentTool instanceof TextboxTool) {
            ((TextboxTool) currentTool).setBgColor(color);
        } else {
            return;
        }
        textChanged((AbstractTextTool) currentTool);
    }

    public void setToolBorderColor(String color) {
        if (color != null && currentTool instanceof TextboxTool && canEdit(currentTool)) {
            ((TextboxTool) currentTool).setBorderColor(color);
            textChanged((AbstractTextTool) currentTool);
        }
    }

    /**
     * Redraws, lays out again (font and style changes can change a self-sized view), saves
     * defaults and sends.
     */
    private void textChanged(AbstractTextTool tool) {
        if (tool.getView() != null) {
            tool.getView().invalidate();
        }
        layoutTool(tool);
        saveDefaults(tool);
        sendOperation(tool);
    }

    public String getCurrentToolText() {
        return currentTool instanceof AbstractTextTool ? ((AbstractTextTool) currentTool).getText() : null;
    }

    /** The date format of the focused date field, else the default one. */
    public String getDateFormat() {
        if (currentTool instanceof TextDateTool && !TextUtils.isEmpty(((TextDateTool) currentTool).getFormat())) {
            return ((TextDateTool) currentTool).getFormat();
        }
        return TextTool.getDefaultDateFormat();
    }

    public void setDate(Calendar date) {
        if (!(currentTool instanceof TextTool) || date == null || !canEdit(currentTool)) {
            return;
        }
        TextTool tool = (TextTool) currentTool;
        // The date is formatted with the focused date field's format, or with the default format.
        tool.setText(tool.generateDate(date, getDateFormat()));
        afterValueChanged(tool);
    }

    /** The choice of the dropdown dialog; apply also moves on to the next field. */
    public void onTextSelected(String text, boolean apply) {
        if (currentTool instanceof TextTool && text != null && canEdit(currentTool)) {
            ((TextTool) currentTool).setText(text);
            afterValueChanged(currentTool);
        }
        if (apply) {
            // Moves on even when the text was not applied.
            moveToNextFillable();
        }
    }

    public void onSkip() {
        moveToNextFillable();
    }

    /**
     * Visibility is recomputed because other fields can depend on this value; the host's bars then
     * reflect the new state.
     */
    private void afterValueChanged(Tool tool) {
        layoutTool(tool);
        refreshVisibility();
        sendOperation(tool);
        if (host != null) {
            host.updateBars(tool);
        }
    }

    public void switchDateStamp() {
        if (currentTool instanceof DateStampInterface && canEdit(currentTool)) {
            ((DateStampInterface) currentTool).switchDateStamp();
            sendOperation(currentTool);
        }
    }

    /**
     * The bottom bar's button: checks or unchecks a checkbox or radio, or opens the gallery for a
     * signature or image field.
     */
    public void bottomAction() {
        Tool tool = currentTool;
        if (tool == null || !canEdit(tool)) {
            return;
        }
        if (tool instanceof CheckmarkTool) {
            CheckmarkTool mark = (CheckmarkTool) tool;
            // Toggles the mark, then runs the same group and name sync as any checkmark change.
            mark.setChecked(!mark.isChecked());
            onCheckMarkUpdate(mark, mark.isChecked());
        } else if (tool.isSignatureTool() || tool instanceof ImageTool) {
            // The gallery is opened with the field's local id.
            openGallery(tool instanceof ImageTool, tool.getProperties().element.localId);
        }
    }

    /** The gallery's pick comes back to PagesComponentController (request 190). */
    private void openGallery(boolean image, long localId) {
        if (host != null && host.getHostContext() instanceof Activity) {
            GalleryUtils.startGallery((Activity) host.getHostContext(),
                    image ? GalleryUtils.LaunchType.IMAGE : GalleryUtils.LaunchType.SIGN, null, localId, page.getId());
        }
    }

    @Override
    public void onCheckMarkUpdate(Tool sender, boolean checked) {
        checkRadiotoolsWithSameName(sender, checked);
        if (host != null) {
            host.updateBars(sender);
        }
    }

    /**
     * Keeps the other radios of a group (only one checked) and the checkboxes of one name in step
     * with the one the user changed, and sends every change.
     */
    public void checkRadiotoolsWithSameName(Tool tool, boolean checked) {
        PdfDocument document = getDocument();
        // Walks all the document's tools, or only this page's tools when there is no document.
        List<Tool> all = document != null ? document.getTools() : tools;
        for (Tool other : all) {
            if (other == tool || !(other instanceof CheckmarkTool)) {
                continue;
            }
            CheckmarkTool mark = (CheckmarkTool) other;
            // Radios match by a non-null group name. Checking one unchecks its checked peers;
            // unchecking leaves them alone.
            boolean sameGroup = tool instanceof RadiogroupTool && other instanceof RadiogroupTool
                    && mark.getRadiogroup() != null
                    && mark.getRadiogroup().equals(((RadiogroupTool) tool).getRadiogroup());
            // Plain checkmarks match by a non-null name and take the same state, so checking one
            // box checks every other box with that name.
            boolean sameName = !(tool instanceof RadiogroupTool) && !(other instanceof RadiogroupTool)
                    && tool.getName() != null && tool.getName().equals(other.getName());
            if (sameGroup && checked && mark.isChecked()) {
                mark.setChecked(false);
                sendOperation(mark);
            } else if (sameName && mark.isChecked() != checked) {
                mark.setChecked(checked);
                sendOperation(mark);
            }
        }
        refreshVisibility();
        // The changed tool itself is sent last, after its peers.
        sendOperation(tool);
    }

    private boolean canEdit(Tool tool) {
        // With no host, everything can be edited.
        return host == null || !host.isOperationsUnavailable(tool);
    }

    private void saveDefaults(Tool tool) {
        // Defaults are saved only when the tool provides some.
        DefaultsSetting.DefaultsContainer defaults = tool.getDefaultsForSaving();
        if (defaults != null && host != null) {
            host.saveToolsDefaults(defaults);
        }
    }

    // ------------------------------------------------------------------ operations

    private Map<Long, String> sent() {
        // Keyed by the document, or by this layer when there is none, so overlays of the same
        // document share one record. The weak key lets the entry go once the document is no longer
        // referenced elsewhere.
        Object key = getDocument() == null ? this : getDocument();
        Map<Long, String> sent = sentByDocument.get(key);
        if (sent == null) {
            sent = new HashMap<>();
            sentByDocument.put(key, sent);
        }
        return sent;
    }

    private void markSent(Tool tool) {
        // Adds only missing ids, so a state already recorded, including an edit sent earlier, is
        // kept.
        if (!sent().containsKey(tool.getProperties().element.localId)) {
            sent().put(tool.getProperties().element.localId, ToolFactory.toOperation(tool).properties.toString());
        }
    }

    /**
     * Sends the tool's state to the server when it differs from what the server has.
     */
    public void sendOperation(Tool tool) {
        // Tools without an element id and tools the host locks are not sent.
        if (tool == null || tool.getProperties().element == null || !canEdit(tool)) {
            return;
        }
        Operation operation = ToolFactory.toOperation(tool);
        String state = operation.properties.toString();
        // put returns the previous state, so an equal result means nothing changed since the last
        // send; for example, losing focus without an edit sends nothing. The new state is stored
        // before the send.
        if (state.equals(sent().put(tool.getProperties().element.localId, state))) {
            return;
        }
        send(operation);
    }

    private void send(Operation operation) {
        if (host != null) {
            // Each operation is wrapped in a NewMessage for the host; with no host nothing is
            // sent, though the record was already updated.
            host.sendOperation(new NewMessage(operation));
        }
    }
}
