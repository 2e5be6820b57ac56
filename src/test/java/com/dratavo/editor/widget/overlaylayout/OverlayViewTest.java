/*
 * Builds one 612 by 792 page of ten template fields inside a bare activity and wires an
 * OverlayView to a dynamic-proxy document host. It then drives the overlay with focus calls, typed
 * text, synthetic touches and gallery results. Every operation the overlay sends through the host
 * is reduced to its properties object and kept in order in sent, which the tests read back to
 * check what would reach the server. The current toolbar item is a field the proxy returns, so
 * setting it before a tap or drag chooses the tool to place, and null makes touches select or move
 * tools instead. One test swaps in the full editor and routes touches through its window, and one
 * replays the sent properties onto fresh tools to check the edits survive a reopen.
 */
package com.dratavo.editor.widget.overlaylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.editor.EditorTestBase;
import com.dratavo.editor.activity.DocumentActivityHost;
import com.dratavo.editor.model.PdfDocument;
import com.dratavo.editor.model.PdfPage;
import com.dratavo.editor.toolbar.ToolbarItem;
import com.dratavo.editor.toolbar.ToolbarItemsAdapter;
import com.dratavo.editor.utils.GalleryResultKt;
import com.dratavo.editor.utils.dialogs.TextSettingsDialogFragment;
import com.dratavo.editor.widget.widget.newtool.AbstractTextTool;
import com.dratavo.editor.widget.widget.newtool.ArrowTool;
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool;
import com.dratavo.editor.widget.widget.newtool.CheckmarkToolSetting;
import com.dratavo.editor.widget.widget.newtool.DefaultsSettingsHelper;
import com.dratavo.editor.widget.widget.newtool.DrawingToolContent;
import com.dratavo.editor.widget.widget.newtool.HighlightTool;
import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.LineTool;
import com.dratavo.editor.widget.widget.newtool.PenTool;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveTool;
import com.dratavo.editor.widget.widget.newtool.SignatureImageTool;
import com.dratavo.editor.widget.widget.newtool.StickyTool;
import com.dratavo.editor.widget.widget.newtool.TextTool;
import com.dratavo.editor.widget.widget.newtool.TextboxTool;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.editor.widget.widget.newtool.ToolFactory;
import com.dratavo.editor.widget.widget.tool.DateStamp;
import com.dratavo.editor2.EditorActivity;
import com.dratavo.editor2.R;
import com.dratavo.protocol.Operation;
import com.dratavo.protocol.Properties;
import com.dratavo.service.operationcontrollers.SocketStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The fields and tools of one page, through the overlay, the tools and the operations it sends.
 * Robolectric's default graphics measure no fonts, so the text fields use the stretch view mode,
 * which checks no text height.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest extends EditorTestBase {
    /**
     * Ten field operations in page points, with local ids 1 to 10 in this order: plain text, a
     * dollar amount, a date, a two-item dropdown, a checkbox, two radios sharing group size, a
     * curve signature, an e-mail text and an image signature still without a picture.
     */
    private static final String[] FIELDS = {
            field(1, "text", "none", "\"name\":\"name\",\"x\":100,\"y\":100,\"width\":200,\"height\":20,\"fontSize\":12,\"viewMode\":\"stretch\""),
            field(2, "text", "number", "\"name\":\"amount\",\"x\":100,\"y\":130,\"width\":200,\"height\":20,\"validatorId\":\"usd\",\"fontSize\":12,\"viewMode\":\"stretch\","
                    + "\"validator\":{\"data\":{\"currency\":\"$\"},\"name\":\"USD\",\"regexExpression\":\"[$0-9.,]+\"}"),
            field(3, "text", "date", "\"name\":\"date\",\"x\":100,\"y\":160,\"width\":120,\"height\":20,\"format\":\"MM/DD/YYYY\""),
            field(4, "text", "dropdown", "\"name\":\"choice\",\"x\":100,\"y\":190,\"width\":120,\"height\":20,\"list\":[{\"label\":\"A\"},{\"label\":\"B\"}]"),
            field(5, "checkmark", "v", "\"name\":\"agree\",\"x\":100,\"y\":250,\"width\":15,\"height\":15"),
            field(6, "radio", "dot", "\"name\":\"size\",\"radioGroup\":\"size\",\"radioValue\":\"S\",\"x\":100,\"y\":300,\"width\":15,\"height\":15"),
            field(7, "radio", "dot", "\"name\":\"size\",\"radioGroup\":\"size\",\"radioValue\":\"L\",\"x\":130,\"y\":300,\"width\":15,\"height\":15"),
            field(8, "signature", "curve", "\"name\":\"sign\",\"x\":100,\"y\":400,\"width\":150,\"height\":40"),
            field(9, "text", "none", "\"name\":\"mail\",\"x\":350,\"y\":130,\"width\":200,\"height\":20,\"validatorId\":\"email\",\"fontSize\":12,\"viewMode\":\"stretch\","
                    + "\"validator\":{\"name\":\"Email\",\"regexExpression\":\"[^@ ]+@[^@ ]+\\\\.[a-z]+\"}"),
            field(10, "signature", "image", "\"name\":\"seal\",\"x\":350,\"y\":400,\"width\":150,\"height\":40"),
    };
    /**
     * A one-curve signature drawing, 50 by 20, given to gallery results for the curve field.
     */
    private static final String CURVE = "{\"curves\":[{\"controlPoints\":[0,0,50,20],\"lineWidth\":2,\"color\":\"0000FF\"}],\"width\":50,\"height\":20}";

    /**
     * Properties of each sent operation, oldest first, filled by the host proxy.
     */
    private final List<JsonObject> sent = new ArrayList<>();
    private AppCompatActivity activity;
    private PdfDocument document;
    private OverlayView overlay;
    /**
     * Toolbar item the host reports as chosen; null means no placing tool, so touches pick or move
     * tools.
     */
    private ToolbarItem item;
    /**
     * Editor window that receives touches once set; while null, touches go to the overlay itself.
     */
    private View window;

    /**
     * Wraps a template body into the operation properties the storage expects: local id, page 0,
     * group tools, type and subtype.
     */
    private static String field(long id, String type, String subType, String template) {
        return "{\"element\":{\"localId\":" + id + "},\"pageId\":0,\"group\":\"tools\",\"type\":\"" + type
                + "\",\"subType\":\"" + subType + "\",\"template\":{" + template + "}}";
    }

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // One page of 612 by 792 points, the size the overlay reports back as its correct width.
        SocketStorage storage = new SocketStorage();
        Properties.Page size = new Properties.Page();
        size.source = 0;
        size.width = 612;
        size.height = 792;
        storage.setPages(Collections.singletonList(size));
        List<Operation> operations = new ArrayList<>();
        for (String json : FIELDS) {
            operations.add(new Gson().fromJson("{\"properties\":" + json + "}", Operation.class));
        }
        // The builder is installed before setOperations, so the storage has it when the field
        // operations are handed over.
        SocketStorage.toolBuilder = ToolFactory::fromOperation;
        storage.setOperations(operations);
        document = new PdfDocument(storage);
        // A dynamic proxy stands in for the activity host and answers only the calls these tests
        // need; goToTool loops back into focusTool on the same overlay.
        DocumentActivityHost host = (DocumentActivityHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DocumentActivityHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDocument": return document;
                        case "getCurrentItem": return item;
                        case "getHostContext": return activity;
                        case "goToTool": overlay.focusTool((Tool) args[0]); return null;
                        case "sendOperation":
                            // The argument's string form is a JSON message; only the properties of
                            // its first operation are kept.
                            sent.add(JsonParser.parseString(args[0].toString()).getAsJsonObject()
                                    .getAsJsonArray("operations").get(0).getAsJsonObject().getAsJsonObject("properties"));
                            return null;
                        case "saveToolsDefaults":
                            // Defaults are really saved here, so a later initDefaults can read
                            // them back.
                            DefaultsSettingsHelper.saveDefaults(activity, (DefaultsSetting.DefaultsContainer) args[0]);
                            return null;
                        default:
                            // A proxy that returns null for a primitive boolean result throws
                            // NullPointerException on unboxing, so boolean calls answer false.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        overlay = new OverlayView(activity);
        overlay.setDocumentHost(host);
        activity.setContentView(overlay);
        // The bitmap is a tenth of the page on each side, rounded down; positions are still
        // checked in page points, 612 wide.
        overlay.buildOverlay(new PdfPage(0, Bitmap.createBitmap(61, 79, Bitmap.Config.ARGB_8888), null, document));
        // Runs the layout and other work posted while the overlay was built, before any test reads
        // view positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Tool tool(long localId) {
        return ToolFactory.find(document.getTools(), localId);
    }

    private Tool last() {
        return document.getTools().get(document.getTools().size() - 1);
    }

    private JsonObject lastSent() {
        return sent.get(sent.size() - 1);
    }

    private static String content(JsonObject properties, String name) {
        return properties.getAsJsonObject("content").get(name).getAsString();
    }

    /** A touch at page point (x, y): on the overlay, or through the editor's window once one is open. */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        if (window == null) {
            overlay.dispatchTouchEvent(event);
        } else {
            // The page point is mapped to window coordinates by the overlay's offset and scale: an
            // overlay at (0, 200) with scale 0.5 turns (100, 300) into (50, 350).
            int[] at = new int[2];
            overlay.getLocationInWindow(at);
            event.setLocation(at[0] + x * overlay.getScaleX(), at[1] + y * overlay.getScaleY());
            window.dispatchTouchEvent(event);
        }
        // The event is recycled after dispatch, and the looper is idled so posted work runs before
        // the next event.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten evenly spaced moves: drag(50, 600, 150, 650) passes (60, 605), (70, 610) and on to
        // (150, 650), then lifts there.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void type(Tool tool, String text) {
        // Focus, then text, then loss of focus. Tests read lastSent right after, so the operation
        // is expected once focus leaves the field.
        overlay.focusTool(tool);
        ((EditText) tool.getView()).setText(text);
        overlay.clearToolFocus();
    }

    @Test
    public void fieldsShowWhereThePdfHasThemAndTypedTextIsSent() {
        assertEquals(612, overlay.getCorrectWidth());
        Tool name = tool(1);
        assertSame(overlay, name.getView().getParent());
        // Views are expected at their template coordinates: the name field at x 100, the amount
        // field at y 130.
        assertEquals(100f, name.getView().getX(), 0f);
        assertEquals(130f, tool(2).getView().getY(), 0f);
        assertEquals(250f, tool(5).getView().getY(), 0f);

        type(name, "Ann");
        assertEquals("Ann", content(lastSent(), "text"));
        assertEquals(1, lastSent().getAsJsonObject("element").get("localId").getAsInt());

        // The amount field's validator carries a dollar currency, so 1234.5 is sent formatted as
        // $1,234.50.
        type(tool(2), "1234.5");
        assertEquals("$1,234.50", content(lastSent(), "text"));
        assertEquals("USD", tool(2).getProperties().getTemplate().validator.name);
    }

    @Test
    public void datesDropdownsCheckboxesAndRadiosInStepReachTheServer() {
        // Focusing the date field makes its template format the overlay's date format, which
        // setDate uses to write and send the text.
        overlay.focusTool(tool(3));
        assertEquals("MM/DD/YYYY", overlay.getDateFormat());
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 5);
        overlay.setDate(day);
        assertEquals("01/05/2024", content(lastSent(), "text"));

        overlay.focusTool(tool(4));
        // A dropdown choice sets the field text and sends it at once.
        overlay.onTextSelected("B", false);
        assertEquals("B", ((TextTool) tool(4)).getText());
        assertEquals("B", content(lastSent(), "text"));

        overlay.focusTool(tool(5));
        // The bottom action toggles the focused checkbox; checked travels as the string true.
        overlay.bottomAction();
        assertTrue(((CheckmarkTool) tool(5)).isChecked());
        assertEquals("true", content(lastSent(), "checked"));

        // Clicking the second radio of group size unchecks the first, and that change must also be
        // sent.
        tool(6).getView().performClick();
        tool(7).getView().performClick();
        assertTrue(((CheckmarkTool) tool(7)).isChecked());
        assertFalse(((CheckmarkTool) tool(6)).isChecked());
        JsonObject small = null;
        // Keeps the last properties sent for local id 6, the unchecked first radio.
        for (JsonObject properties : sent) {
            if (properties.getAsJsonObject("element").get("localId").getAsInt() == 6) small = properties;
        }
        assertEquals("false", content(small, "checked"));
    }

    @Test
    public void galleryPicksFillTheSignatureFieldOrArePlacedOnThePage() {
        // Local id 8 targets the existing curve field, so the drawing fills it at its template x
        // of 100 instead of adding a tool.
        GalleryResultKt.catchGalleryResult(overlay, CURVE, "curve", 8L, 0);
        Tool sign = tool(8);
        assertTrue(sign instanceof SignatureCurveTool);
        assertTrue(sign.hasContent());
        assertEquals(100f, sign.getX(), 0f);
        assertSame(overlay, sign.getView().getParent());
        assertEquals("signature", lastSent().get("type").getAsString());
        assertEquals(8, lastSent().getAsJsonObject("element").get("localId").getAsInt());

        // Local id 0 with type image places a new image signature: 100 by 70 comes out 35 wide and
        // centred, x = (612 - 35) / 2 = 288.5.
        GalleryResultKt.catchGalleryResult(overlay, "{\"url\":\"file:///sign.png\",\"width\":100,\"height\":70}", "image", 0L, 0);
        Tool placed = last();
        assertTrue(placed instanceof SignatureImageTool);
        assertEquals(35f, placed.getWidth(), 0.01f);
        assertEquals((612 - 35) / 2f, placed.getX(), 0.01f);
        assertEquals("file:///sign.png", content(lastSent(), "url"));

        // Type none places a plain image; 250 by 260 comes out 198.25 by 206.18, keeping the
        // 260/250 ratio.
        GalleryResultKt.catchGalleryResult(overlay, "{\"url\":\"file:///photo.png\",\"width\":250,\"height\":260}", "none", 0L, 0);
        assertTrue(last() instanceof ImageTool);
        assertEquals(198.25f, last().getWidth(), 0.01f);
        assertEquals(206.18f, last().getHeight(), 0.01f);
    }

    @Test
    public void toolbarToolsArePlacedByTapOrDrag() {
        // Each step sets the toolbar item first, then taps to place or drags to draw with it.
        item = ToolbarItem.TOOL_TEXT;
        tap(300, 500);
        assertTrue(last() instanceof TextTool);
        assertSame(last(), overlay.getCurrentTool());
        assertEquals("text", lastSent().get("type").getAsString());
        type(last(), "Hello");

        item = ToolbarItem.TOOL_CHECKMARK_V;
        tap(400, 550);
        assertEquals("v", last().getSubtype());
        item = ToolbarItem.TOOL_LINE;
        drag(50, 600, 150, 650);
        assertTrue(last() instanceof LineTool);
        // Control points are x, y pairs, so index 2 is the end x, 150 from the drag.
        assertEquals(150f, ((DrawingToolContent) last().getProperties().getContent()).controlPoints[2], 0f);
        item = ToolbarItem.TOOL_ARROW;
        drag(300, 600, 400, 680);
        assertTrue(last() instanceof ArrowTool);
        item = ToolbarItem.TOOL_HIGHLIGHT;
        drag(50, 700, 250, 700);
        assertEquals("highlight", last().getType());
        // With no item, a tap on the highlight drawn along y 700 selects it, and the colour change
        // applies to it.
        item = null;
        tap(150, 700);
        assertSame(last(), overlay.getCurrentTool());
        overlay.setToolColor("00FF00");
        item = ToolbarItem.TOOL_ERASE;
        drag(50, 740, 250, 740);
        // An erase stroke is expected to be filled white.
        assertEquals("ffffff", ((DrawingToolContent) last().getProperties().getContent()).fillColor);
        item = ToolbarItem.TOOL_PEN;
        drag(300, 700, 350, 760);
        assertTrue(last() instanceof PenTool);
        item = ToolbarItem.TOOL_STICKY;
        tap(500, 100);
        assertTrue(last() instanceof StickyTool);
        item = ToolbarItem.TOOL_TEXTBOX;
        tap(500, 300);
        assertTrue(last() instanceof TextboxTool);
        assertEquals("textbox", lastSent().get("type").getAsString());
        assertTrue(last().getView().getParent() == overlay);
        // Tools are appended in creation order, so the first after the ten fields is the text tool
        // from the first tap.
        assertTrue(document.getTools().get(FIELDS.length) instanceof TextTool);
    }

    @Test
    public void focusedToolIsMovedResizedRestyledDeletedAndItsDefaultsKept() {
        item = ToolbarItem.TOOL_CHECKMARK_X;
        // X mark placed at (300, 600); with the item cleared, the drag below moves it by 50
        // instead of placing another.
        tap(300, 600);
        CheckmarkTool mark = (CheckmarkTool) last();
        item = null;
        float x = mark.getX();
        drag(300, 600, 350, 620);
        assertEquals(x + 50, mark.getX(), 1f);
        // The move is sent with the new x in the content.
        assertEquals(mark.getX(), lastSent().getAsJsonObject("content").get("x").getAsFloat(), 0.01f);
        float height = mark.getHeight();
        // increaseTool grows the mark by 3 points.
        overlay.increaseTool();
        assertEquals(height + 3, mark.getHeight(), 0.01f);
        overlay.setToolColor("FF0000");
        assertEquals("FF0000", content(lastSent(), "color"));

        // Resetting the static defaults and re-reading the saved ones shows that the larger size
        // and red colour were stored for new X marks.
        CheckmarkTool.defaultContentX = new CheckmarkToolSetting();
        DefaultsSettingsHelper.initDefaults(activity);
        CheckmarkTool next = CheckmarkTool.build(100, 100, CheckmarkTool.TYPE_X, 0);
        assertEquals(height + 3, next.getHeight(), 0.01f);
        assertEquals("FF0000", next.getColor());

        // Deleting removes the view and the tool and sends a delete operation.
        overlay.deleteTool();
        assertNull(mark.getView().getParent());
        assertFalse(document.getTools().contains(mark));
        assertEquals("delete", lastSent().get("type").getAsString());

        item = ToolbarItem.TOOL_TEXT;
        tap(300, 700);
        AbstractTextTool text = (AbstractTextTool) last();
        ((EditText) text.getView()).setText("Hi");
        overlay.setFont("Courier New");
        overlay.setFontSize(20);
        // Bold and underline are checked on the sent content; the second flag is not asserted.
        overlay.setStyle(new TextSettingsDialogFragment.TextStyle(true, false, true));
        JsonObject content = lastSent().getAsJsonObject("content");
        assertEquals("Courier New", content.get("fontFamily").getAsString());
        assertEquals(20f, content.get("fontSize").getAsFloat(), 0f);
        assertTrue(content.get("bold").getAsBoolean() && content.get("underline").getAsBoolean());
    }

    /** Adding and moving tools in the editor, through its window and pager: drawn tools as long as the drag, a note moved sideways. */
    @Test
    public void inTheEditorDrawnToolsAndMovesFollowTheWholeDrag() {
        // The shared test project gets a toolbar of four items, so their indexes in the adapter
        // are known.
        project.toolbar.clear();
        project.toolbar.addAll(List.of("line", "highlight", "pen", "sticky"));
        EditorActivity editor = open();
        // From here touches enter through the editor's window, and the overlay and document are
        // the editor's own.
        window = editor.getWindow().getDecorView();
        overlay = (OverlayView) tool(editor, "name").getView().getParent();
        document = editor.getDocument();
        // Focus is cleared so no field is current when drawing starts.
        editor.clearFocus();
        idle();
        RecyclerView toolbar = editor.findViewById(R.id.radio_group);
        List<ToolbarItem> items = ((ToolbarItemsAdapter) toolbar.getAdapter()).getToolbarItems();
        float y = 300;
        // Each drawing tool is chosen in the toolbar and dragged 300 points to the right, 50 lower
        // each time so the strokes do not overlap.
        for (ToolbarItem drawing : List.of(ToolbarItem.TOOL_LINE, ToolbarItem.TOOL_HIGHLIGHT, ToolbarItem.TOOL_PEN)) {
            click(item(toolbar, items.indexOf(drawing)));
            drag(100, y, 400, y);
            y += 50;
            assertEquals(drawing.getType(), last().getType());
            float[] points = ((DrawingToolContent) last().getProperties().getContent()).controlPoints;
            // Last x minus first x must cover the whole drag, 400 - 100 = 300, within 2 points.
            assertEquals(drawing.getType(), 300f, points[points.length - 2] - points[0], 2f);
        }
        click(item(toolbar, items.indexOf(ToolbarItem.TOOL_STICKY)));
        tap(300, 650);
        Tool sticky = last();
        assertSame(sticky, overlay.getCurrentTool());
        float x = sticky.getX();
        y = sticky.getY() + 5;
        // The drag starts 5 points inside the note and moves it 150 sideways.
        drag(x + 5, y, x + 155, y);
        assertEquals(x + 150, sticky.getX(), 1f);
    }

    @Test
    public void reopenedProjectShowsTheEarlierEdits() {
        type(tool(1), "Ann");
        tool(5).getView().performClick();
        item = ToolbarItem.TOOL_LINE;
        drag(50, 600, 150, 650);
        long line = last().getProperties().element.localId;
        item = ToolbarItem.TOOL_STICKY;
        tap(500, 100);
        overlay.deleteTool();

        // Fresh tools are built from the same field operations, then every sent properties object
        // is replayed in order, standing for a reopened project.
        List<Tool> reopened = new ArrayList<>();
        for (String json : FIELDS) {
            reopened.add(ToolFactory.fromJson(json));
        }
        for (JsonObject properties : sent) {
            ToolFactory.apply(reopened, properties);
        }
        assertEquals("Ann", ((TextTool) ToolFactory.find(reopened, 1)).getText());
        assertTrue(((CheckmarkTool) ToolFactory.find(reopened, 5)).isChecked());
        assertNotNull(ToolFactory.find(reopened, line));
        // Ten fields plus the line: the sticky was added and then deleted, so its delete must
        // remove it in the replay.
        assertEquals(FIELDS.length + 1, reopened.size());
    }

    /** A value its validator refuses is marked on the field; a valid one is not. */
    @Test
    public void invalidValueIsMarkedOnTheField() {
        Tool mail = tool(9);
        type(mail, "not-a-mail");
        // Invalid text activates the view and sets a foreground drawable; valid text clears both.
        assertTrue(mail.getView().isActivated());
        assertNotNull(mail.getView().getForeground().getCurrent());
        type(mail, "ann@example.com");
        assertFalse(mail.getView().isActivated());
        assertNull(mail.getView().getForeground().getCurrent());
    }

    /** The signature's date stamp switched off stays off; switched on again it shows once. */
    @Test
    public void dateStampSwitchedOffStaysOffAndOnShowsOnce() {
        GalleryResultKt.catchGalleryResult(overlay, CURVE, "curve", 8L, 0);
        Tool sign = tool(8);
        overlay.focusTool(sign);
        // Focusing a filled signature shows one date stamp in the overlay.
        assertEquals(1, dateStamps());
        overlay.switchDateStamp();
        overlay.focusTool(sign);
        assertEquals(0, dateStamps());
        overlay.switchDateStamp();
        // Switched back on, refocusing must show one stamp, not a second.
        overlay.focusTool(sign);
        assertEquals(1, dateStamps());
    }

    /** An image signature field still without its picture takes the date stamp button, and a stamp, without a crash. */
    @Test
    public void emptyImageSignatureFieldTakesTheDateStamp() {
        SignatureImageTool seal = (SignatureImageTool) tool(10);
        overlay.focusTool(seal);
        overlay.switchDateStamp();
        // With no picture yet, switching gives no stamp child; the stamp is then set on the tool
        // directly and normalised to the page size.
        assertEquals(0, dateStamps());
        seal.updateDateStamp(activity);
        seal.normalize(overlay.getCorrectWidth(), overlay.getCorrectHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seal.isDate());
    }

    /**
     * Counts date stamps among the overlay's direct children only.
     */
    private int dateStamps() {
        int count = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            count += overlay.getChildAt(i) instanceof DateStamp ? 1 : 0;
        }
        return count;
    }
}
