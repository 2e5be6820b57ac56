/*
 * A text tool marked with type "text" and subtype "date". build copies TextTool's shared defaults,
 * sets the text to the current date, builds the view, and then moves x left if the text would run
 * past the parent width. getFormat picks the date format from the template. Fillable instances
 * skip normalize and ask to have their view configured on start.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;

import com.dratavo.common_uses.tools.Id;

public class TextDateTool extends TextTool {
    public TextDateTool(TextToolProperties properties) {
        super(properties);
        properties.type = "text";
        properties.subType = "date";
        // Properties passed in without content get default content, so the rest of the class can
        // read content.
        if (properties.content == null) {
            createDefaultContent();
        }
    }

    public static TextDateTool build(float x, float y, int pageId, Context context, int parentWidth) {
        TextToolProperties properties = new TextToolProperties();
        properties.element = new Id(0L);
        properties.type = "text";
        properties.subType = "date";
        properties.pageId = pageId;
        properties.createNewContent();
        TextToolContent content = properties.getContent();
        content.bold = defaultContent.bold;
        content.fontColor = defaultContent.fontColor;
        content.fontFamily = defaultContent.fontFamily;
        content.fontSize = defaultContent.fontSize;
        content.italic = defaultContent.italic;
        content.underline = defaultContent.underline;
        content.x = x;
        content.y = y;
        TextDateTool td = new TextDateTool(properties);
        // The text is set after construction because getDate is called on the new instance.
        content.text = td.getDate();
        td.id = new Id(properties.element);
        td.getView(context);
        content.x = getNewX(parentWidth, td.getWidthOfSingleLineText(), td.getFontSize(), content.x);
        return td;
    }

    @Override
    public boolean isViewNeedToBeConfiguredOnStart() {
        return isFillable();
    }

    /**
     * Fillable dates keep their stored position and skip the base normalization.
     */
    @Override
    public void normalize(int pageWidth, int pageHeight) {
        if (isFillable()) {
            return;
        }
        super.normalize(pageWidth, pageHeight);
    }

    @Override
    public TextToolView getView(Context context) {
        TextToolView view = super.getView(context);
        view.setEditable(true);
        return view;
    }

    public String getFormat() {
        // The order of choice is: a template with a validator id and a validator gives
        // momentFormat, otherwise the template's format is used, and an empty string covers no
        // template or no format.
        if (getProperties().getTemplate() == null) {
            return "";
        }
        if (hasValidatorId()
                && getProperties().getTemplate().validator != null) {
            return getProperties().getTemplate().validator.momentFormat;
        } else if (getProperties().getTemplate().format != null) {
            return getProperties().getTemplate().format;
        } else {
            return "";
        }

    }

    /**
     * Returns currentX unchanged unless the text plus a margin of 0.6 × fontSize, truncated to an
     * int, would pass pageWidth. In that case the text ends one margin before the edge. With
     * fontSize 20 the margin is 12; textWidth 100 at x 450 on a 500 page reaches 562, so the
     * result is 388.
     */
    public static float getNewX(float pageWidth, int textWidth, float fontSize, float currentX) {
        int dateMargin = (int) (fontSize * 0.3f * 2);
        float x = textWidth + currentX + dateMargin;
        if (x > pageWidth) {
            return pageWidth - textWidth - dateMargin;
        }
        return currentX;
    }
}
