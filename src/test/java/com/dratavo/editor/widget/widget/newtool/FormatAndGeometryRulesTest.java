/*
 * Checks tool rules in isolation, building tools straight from template JSON without an overlay.
 * It covers regex validators, currency and number-bound parsing in US and EU styles, and
 * validator-driven formats. It also covers moment-style date patterns, font-size steps, and the
 * box geometry of lines, fillable images and checkmarks. Several rules read static per-type
 * defaults, so tests change them directly and the after hook puts fresh ones back.
 */
package com.dratavo.editor.widget.widget.newtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dratavo.common_uses.tools.Template;
import com.dratavo.common_uses.tools.Validator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The rules the fields and tools rest on: validators, number and currency formats, date formats,
 * font steps, and the geometry rules that were mended.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatAndGeometryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetDefaults() {
        // Static defaults outlive a test; fresh settings keep a changed font size from leaking
        // into the next.
        AbstractTextTool.defaultContent = new TextToolSetting();
        StickyTool.stickyToolsDefaultContent = new StickyToolSetting();
        TextboxTool.textBoxDefaultContent = new TextboxToolSetting();
    }

    /**
     * Builds a text field from template and optional validator JSON; the date subtype gets a
     * TextDateTool, the rest a plain TextTool.
     */
    private static TextTool field(String subType, String templateJson, String validatorJson) {
        TextToolProperties properties = new TextToolProperties();
        properties.type = TextTool.TYPE;
        properties.subType = subType;
        properties.template = ToolFactory.GSON.fromJson(templateJson, TextToolTemplate.class);
        if (validatorJson != null) {
            properties.template.validator = ToolFactory.GSON.fromJson(validatorJson, Validator.class);
        }
        return TextDateTool.TYPE_DATE.equals(subType) ? new TextDateTool(properties) : new TextTool(properties);
    }

    @Test
    public void validatorRegexDecidesAndEmptyPasses() {
        TextTool tool = field("none", "{\"width\":100,\"height\":20,\"validatorId\":\"zip\"}",
                "{\"regexExpression\":\"[0-9]{5}\"}");
        tool.getView(context);
        Validator validator = tool.getProperties().getTemplate().validator;
        // Five digits pass, a letter fails, and empty text passes whatever the pattern.
        assertTrue(tool.validate("12345", validator));
        assertFalse(tool.validate("1234a", validator));
        assertTrue(tool.validate("", validator));
    }

    @Test
    public void currencyIsFormattedAndParsedBack() {
        TextTool tool = field("number", "{\"width\":100,\"height\":20,\"validatorId\":\"usd\"}",
                "{\"data\":{\"currency\":\"$\"},\"description\":\"us_format\"}");
        Validator validator = tool.getProperties().getTemplate().validator;
        // Bare and dollar-prefixed input format the same way: grouping comma, two decimals, the
        // currency in front.
        assertEquals("$1,234.50", tool.handleCurrencyText("1234.5", validator));
        assertEquals("$1,234.50", tool.handleCurrencyText("$1234.5", validator));
        // Formatted text parses back, dropping the sign and comma, to 1234.5.
        tool.setText("$1,234.50");
        assertEquals(1234.5, tool.getDoubleValue(), 0.001);
    }

    @Test
    public void numberBoundsFollowTheUsOrEuFormat() {
        // Bounds run from 10 to 1000; the description picks EU style (dot groups, comma decimals)
        // or US style.
        String template = "{\"width\":100,\"height\":20,\"validatorId\":\"n\",\"min\":\"10\",\"max\":\"1000\"}";
        TextTool eu = field("number", template, "{\"description\":\"EU_FORMAT number\"}");
        eu.setText("1.234,5");
        // EU 1.234,5 is 1234.5, above 1000; 999,5 is 999.5, inside.
        assertFalse(eu.validateMaxAndMinValue());
        eu.setText("999,5");
        assertTrue(eu.validateMaxAndMinValue());
        TextTool us = field("number", template, "{\"description\":\"us_format\"}");
        // US 1,000 equals the max and passes, so the bound is inclusive; 9.99 is below 10, and
        // text that is no number fails.
        us.setText("1,000");
        assertTrue(us.validateMaxAndMinValue());
        us.setText("9.99");
        assertFalse(us.validateMaxAndMinValue());
        us.setText("ten");
        assertFalse(us.validateMaxAndMinValue());
    }

    @Test
    public void templateFormatsByValidatorId() {
        Template template = new Template();
        template.validatorId = "150662c7221a6a6ebcbb7c50ca46359d19757f81";
        // This id is expected to select the currency pattern; an unknown id falls back to plain
        // %s.
        assertEquals("$%,.2f", template.getFormat());
        template.validatorId = "unknown";
        assertEquals("%s", template.getFormat());
        // Order is read as a whole number: 2.9 becomes 2.
        assertEquals(2, ToolFactory.GSON.fromJson("{\"order\":2.9}", Template.class).getOrder());
    }

    @Test
    public void dateFormatsMapMomentLettersAndTellTimeKinds() {
        assertEquals("MM/dd/yyyy", TextTool.getDefaultDateFormat());
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 5, 14, 30);
        TextTool tool = field("date", "{\"width\":100,\"height\":20,\"format\":\"YYYY-MM-DD\"}", null);
        // Moment-style DD and YYYY map to Java's dd and yyyy, as the default pattern shows.
        assertEquals("2024-01-05", tool.generateDate(day, ((TextDateTool) tool).getFormat()));
        assertEquals("01/05/2024 14:30", tool.generateDate(day, "MM/DD/YYYY HH:mm"));
        assertTrue(TextTool.isTimeOnly("hh:mm A"));
        assertFalse(TextTool.is24HoursFormat("hh:mm A"));
        assertTrue(TextTool.is24HoursFormat("HH:mm"));
        // A pattern counts as date and time only with both a date part and a time part; hh:mm
        // alone does not.
        assertTrue(TextTool.isDateAndTime("MM/DD/YYYY hh:mm"));
        assertFalse(TextTool.isDateAndTime("hh:mm"));
        // The validator's momentFormat overrides the template's own format.
        TextTool withMoment = field("date", "{\"validatorId\":\"d\",\"format\":\"YYYY\"}", "{\"momentFormat\":\"DD.MM.YYYY\"}");
        assertEquals("DD.MM.YYYY", ((TextDateTool) withMoment).getFormat());
        assertEquals(492f, TextDateTool.getNewX(600, 100, 14, 520), 0f);
    }

    @Test
    public void fontSizesStepToTheNeighbourAndStayInTheTable() {
        TextTool tool = TextTool.build(10, 10, 0, context);
        // Font steps read the static default size, so it is set before each call. 14 goes up to 16
        // and down to 12, 15 lies between entries and goes up to 16, and 100 is capped at 72.
        AbstractTextTool.defaultContent.fontSize = 14;
        assertEquals(16f, tool.getNextFontSize(), 0f);
        AbstractTextTool.defaultContent.fontSize = 15;
        assertEquals(16f, tool.getNextFontSize(), 0f);
        AbstractTextTool.defaultContent.fontSize = 100;
        assertEquals(72f, tool.getNextFontSize(), 0f);
        AbstractTextTool.defaultContent.fontSize = 14;
        assertEquals(12f, tool.getPreviousFontSize(), 0f);
        // Sticky notes, text boxes and text signatures step by the same table.
        StickyTool.stickyToolsDefaultContent.fontSize = 15;
        assertEquals(16f, StickyTool.build(100, 100, 0).getNextFontSize(), 0f);
        TextboxTool.textBoxDefaultContent.fontSize = 15;
        assertEquals(16f, TextboxTool.build(100, 100, 0).getNextFontSize(), 0f);
        SignatureTextToolContent signature = new SignatureTextToolContent();
        signature.fontSize = 100;
        assertEquals(72f, SignatureTextTool.build(0, 0, signature).getNextFontSize(), 0f);
    }

    @Test
    public void lineWidthChangeGrowsTheLineBox() {
        LineTool line = LineTool.build(10, 10, 0);
        line.getView(context);
        line.addEndPoint(110, 60);
        float width = line.getWidth();
        float x = line.getX();
        line.setLineWidth(line.getLineWidth() + 2);
        assertEquals(width + 2, line.getWidth(), 0.001f);
        assertEquals(x - 1, line.getX(), 0.001f);
    }

    @Test
    public void fillableImageIsCentredOnceInItsField() {
        ImageToolProperties properties = new ImageToolProperties();
        properties.template = ToolFactory.GSON.fromJson("{\"x\":100,\"y\":50,\"width\":100,\"height\":100}", ImageToolTemplate.class);
        properties.content = ToolFactory.GSON.fromJson("{\"x\":100,\"y\":50,\"width\":50,\"height\":100}", ImageToolContent.class);
        ImageTool tool = new ImageTool(properties);
        View view = tool.getView(context);
        // Content 50 wide in a 100-wide field at x 100 is centred at 100 + (100 - 50) / 2 = 125;
        // the second call must leave it there.
        tool.normalizeSize();
        tool.normalizeSize();
        assertEquals(125f, tool.getX(), 0.001f);
        assertEquals(125f, view.getX(), 0.001f);
        assertEquals(50f, tool.getWidth(), 0.001f);
    }

    @Test
    public void toolsTakeContentBeforeTheirViewIsBuilt() {
        ImageToolProperties properties = new ImageToolProperties();
        properties.content = ToolFactory.GSON.fromJson("{\"x\":10,\"y\":10,\"width\":50,\"height\":50,\"url\":\"file:///a.png\"}", ImageToolContent.class);
        ImageTool image = new ImageTool(properties);
        // Clearing before any view exists must still drop the content.
        image.clearTool();
        assertFalse(image.hasContent());

        CheckmarkTool box = (CheckmarkTool) ToolFactory.fromJson("{\"type\":\"checkmark\",\"subType\":\"x\","
                + "\"template\":{\"x\":100,\"y\":250,\"width\":40,\"height\":20}}");
        // Checking works with no view. In the 40 by 20 box the mark is 17 high, y moves down (20 -
        // 17) / 2 = 1.5 to 251.5, and x moves to 101.45.
        box.setChecked(true);
        assertTrue(box.isChecked());
        assertEquals(17f, box.getHeight(), 0.001f);
        assertEquals(101.45f, box.getX(), 0.001f);
        assertEquals(251.5f, box.getY(), 0.001f);
    }
}
