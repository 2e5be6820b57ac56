/*
 * Places an image on a page and sizes it. Builders create an unsaved tool from either content or
 * an ImageProtocol, and the constructor stamps the image type and subtype. For a fillable tool,
 * normalizeSize fits the image's aspect ratio into the tool box, centres it in the template and
 * moves imageView to match. Any other image is only scaled down to fit the gallery cap box. Images
 * have no colour and no saved defaults, and they support touch resizing.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.widget.FrameLayout;

import com.dratavo.common_uses.tools.Content;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.protocol.ImageProtocol;

public class ImageTool extends AbstractImage implements SignatureSizeNormalizator {

    public static final String SUBTYPE = "none";
    public static final String TYPE = "image";

    /**
     * This is the cap box for images that are not fillable, applied in normalizeSize.
     */
    private final float MAX_HEIGHT_FROM_GALLERY = 280.5f;
    private final float MAX_WIDTH_FROM_GALLERY = 198.25f;

    @Override
    public ImageToolProperties getProperties() {
        return (ImageToolProperties) super.getProperties();
    }

    public ImageTool(ImageToolProperties properties) {
        super(properties);
        properties.type = TYPE;
        properties.subType = SUBTYPE;
    }

    /**
     * Reuses a placeholder tool for new content and copies size and position from its template,
     * which must be set.
     */
    public static ImageTool fill(ImageTool dummyTool, ImageToolContent content) {
        ImageToolProperties properties = dummyTool.getProperties();
        properties.content = content;
        properties.content.width = properties.getTemplate().width;
        properties.content.height = properties.getTemplate().height;
        properties.content.x = properties.getTemplate().x;
        properties.content.y = properties.getTemplate().y;
        return dummyTool;
    }

    /**
     * Builds an unsaved tool (element id 0) on the given page, and the tool id comes from the
     * element id.
     */
    public static ImageTool build(ImageToolContent content, int pageAdapterNumber){

        ImageToolProperties properties = new ImageToolProperties();
        properties.element = new Id(0L);
        properties.type = TYPE;
        properties.pageId = pageAdapterNumber;
        properties.content = content;
        ImageTool imageTool = new ImageTool(properties);
        imageTool.id = new Id(properties.element);
        return imageTool;
    }

    /**
     * Builds an image tool from the given image protocol.
     *
     * @param imageProtocol image protocol instance, containing all data about image
     * @return new instance of the ImageTool
     */
    public static ImageTool build(ImageProtocol imageProtocol) {
        // Width, height, url and id come from the protocol, type and subtype are set by the
        // constructor, and no page is assigned here.
        ImageToolProperties properties = new ImageToolProperties();
        properties.element = new Id(0L);
        properties.content = new ImageToolContent();
        properties.content.width = imageProtocol.width;
        properties.content.height = imageProtocol.height;
        properties.content.url = imageProtocol.url;
        properties.content.id = imageProtocol.id;

        ImageTool imageTool = new ImageTool(properties);
        imageTool.id = new Id(properties.element);

        return imageTool;
    }

    @Override
    public void normalizeSize() {
        // Syncs the view to the tool position first, before any size change.
        if (getView() != null) {
            getView().setX(getX());
            getView().setY(getY());
        }
        Content content = getProperties().getContent();

        if (content == null)
            return;

        if (isFillable()) {

            float xOffset = 0, yOffset = 0;

            // A zero or negative stored size falls back to the tool's own size.
            float width = content.width > 0 ? content.width : getWidth();
            float height = content.height > 0 ? content.height : getHeight();


            float fittedWidth;
            float fittedHeight;

            // A portrait image fills the tool height, and a landscape or square one fills the
            // width: 100×200 in a 150×300 tool becomes 150×300, and 400×300 in a 200×200 tool
            // becomes 200×150.
            if (width < height) {
                fittedHeight = getHeight();
                fittedWidth = fittedHeight * (width / height);
            } else {
                fittedWidth = getWidth();
                fittedHeight = fittedWidth * (height / width);
            }
            content.width = fittedWidth ;
            content.height = fittedHeight;

            // Centres the fitted image in the template, so a fitted width of 150 in a 200-wide
            // template gives xOffset 25; a side not smaller than the template gives 0.
            if (getProperties().getTemplate() != null){
                yOffset = content.height < getProperties().getTemplate().height ?
                        (getProperties().getTemplate().height - content.height) / 2 : 0;

                xOffset = content.width < getProperties().getTemplate().width ?
                        (getProperties().getTemplate().width - content.width) / 2 : 0;
            }

            setX(getProperties().getTemplate().x + xOffset);
            setY(getProperties().getTemplate().y + yOffset);
            if (imageView != null) {
                imageView.setLayoutParams(new FrameLayout.LayoutParams((int) fittedWidth, (int) fittedHeight));
                imageView.setX(getX());
                imageView.setY(getY());
                imageView.requestLayout();
            }
        }
        else {
            // Only images that exceed the cap box on some side are scaled, and smaller ones keep
            // their size.
            if (getProperties().getContent().height > MAX_HEIGHT_FROM_GALLERY || getProperties().getContent().width > MAX_WIDTH_FROM_GALLERY){
                // The ratio is kept while the side that overshoots the cap box more is capped. For
                // example, 400×300 becomes 198.25 wide and 148.69 high, 250×260 198.25 × 206.18.
                if (content.height / content.width > MAX_HEIGHT_FROM_GALLERY / MAX_WIDTH_FROM_GALLERY){
                    float ratio = content.width/content.height;
                    content.height = MAX_HEIGHT_FROM_GALLERY;
                    content.width = content.height * ratio;
                }
                else {
                    float ratio = content.height/content.width;
                    content.width = MAX_WIDTH_FROM_GALLERY;
                    content.height = content.width * ratio;
                }
            }
        }

    }

    @Override
    public void normalize(int width, int height) {
        // Fillable tools ignore the given size and fit themselves to their template, while others
        // use the parent's normalization.
        if (isFillable()) {
            normalizeSize();
        } else {
            super.normalize(width, height);
        }
    }

    @Override
    String getUrl() {
        // No content means no url.
        if (getProperties().getContent() == null) {
            return null;
        }

        return getProperties().content.url;
    }

    @Override
    public int getColorFilled() {
        // Images have no fill colour and no saved defaults, so colour updates do nothing.
        return 0;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return null;
    }

    @Override
    public void updateColor(String color, Context context) {

    }

    @Override
    public boolean isTouchResizeSupported() {
        return true;
    }
}
