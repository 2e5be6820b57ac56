/*
 * Places a signature image on a document page and manages an optional date stamp attached to it.
 * Factories build the signature properties and content either from a template slot or from a
 * stored Signature record. getView lazily creates the image view, then checkAndCreateDateStamp
 * decides whether a DateStamp and its DateStampHelper exist. The stamp's text is kept in
 * content.dateStamp, while the dateStamp field only tracks the shown stamp, so isDate needs both
 * content and a live stamp. normalize stores clamped coordinates that the layout and the stamp
 * positioning read afterwards.
 */
package com.dratavo.editor.widget.widget.newtool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dratavo.common_uses.data.UserDataPreferenceHelper;
import com.dratavo.common_uses.tools.DefaultsSetting;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.common_uses.tools.Properties;
import com.dratavo.editor.widget.widget.tool.DateStamp;
import com.dratavo.editor.widget.widget.tool.DateStampInterface;
import com.dratavo.protocol.Signature;

public class SignatureImageTool extends AbstractImage implements DateStampInterface, SignatureSizeNormalizator {
    public static final String SUBTYPE = "image";

    /**
     * Upper bound, in content width/height units, for the longer side of the image in
     * normalizeSize.
     */
    private final float MAX_HEIGHT_FROM_GALLERY = 35f;

    /**
     * Position and size after clamping in normalize; the getCorrect* getters return them and the
     * view's layout params are built from them.
     */
    private float correctY;//for save
    private float correctX;//for save
    private float correctHeight;//for save
    private float correctWidth;

    /**
     * Set only by build(Signature); ImageSignatureView.onDraw reads it.
     */
    private boolean isGallery;

    /**
     * Excluded from Java serialization; the date text survives in content.dateStamp, from which
     * createDateStamp can rebuild the stamp view.
     */
    private transient DateStamp dateStamp = null;
    private DateStampHelper dateStampHelper;

    /**
     * Takes the operation's properties and replaces the content id with the operation's temporary
     * id, so content must already be non-null.
     */
    public SignatureImageTool(Operation operations) {
        super((Properties) operations.properties);
        this.getProperties().content.id = operations.getTmpId();
    }

    /**
     * Forces type "signature" and subtype "image" on both properties and content, creating empty
     * content if none is given, so content is never null after this constructor.
     */
    public SignatureImageTool(Properties properties) {
        super(properties);
        properties.type = "signature";
        properties.subType = SUBTYPE;
        if (properties.content == null){
            properties.content = new SignatureImageToolContent();
        }
        properties.content.subType = SUBTYPE;
    }
    /**
     * Swaps in new content and copies the template's box into it, so the image takes the template
     * slot's position and size; the template must be non-null.
     */
    public static SignatureImageTool fill(SignatureImageTool tool, SignatureImageToolContent imageToolContent) {
        SignatureImageToolProperties properties = tool.getProperties();
        properties.content = imageToolContent;
        properties.content.width = properties.getTemplate().width;
        properties.content.height = properties.getTemplate().height;
        properties.content.x = properties.getTemplate().x;
        properties.content.y = properties.getTemplate().y;
        return tool;
    }

    /**
     * New element with id 0 at (x, y); width and height stay as already set in the given content.
     */
    public static SignatureImageTool build(int x, int y, SignatureImageToolContent imageToolContent) {
        SignatureImageToolProperties properties = new SignatureImageToolProperties();
        properties.element = new Id(0L);
        properties.type = "signature";
        properties.subType = SUBTYPE;
        properties.content = imageToolContent;
        properties.content.subType = SUBTYPE;
        properties.content.x = x;
        properties.content.y = y;
        SignatureImageTool tool = new SignatureImageTool(properties);
        tool.id = new Id(properties.element);
        return tool;
    }

    /**
     * Copies size, url and ids from a saved signature but sets no position; type and subtype come
     * from the constructor.
     */
    public static SignatureImageTool build(Signature signature) {
        SignatureImageToolProperties properties = new SignatureImageToolProperties();
        properties.element = new Id(0L);
        properties.content = new SignatureImageToolContent();
        properties.content.width = signature.width;
        properties.content.height = signature.height;
        properties.content.url = signature.url;
        properties.content.id = signature.id;
        properties.content.imageId = signature.imageId;
        SignatureImageTool tool = new SignatureImageTool(properties);
        tool.id = new Id(0L);
        tool.isGallery = true;
        return tool;
    }

    @Override
    public SignatureImageToolProperties getProperties() {
        return (SignatureImageToolProperties)super.getProperties();
    }

    /**
     * Starts from the view's hit rectangle in parent coordinates. For fillable tools the right
     * edge becomes left plus the right edge of the drawable bounds mapped through the image
     * matrix, e.g. hit rect 100..300 with the image drawn to 120 gives right 220. Without a
     * drawable resultRect stays empty, so the width becomes 0.
     */
    @Override
    public RectF getContentRect() {
        Rect r = new Rect();
        imageView.getHitRect(r);
        RectF rect = new RectF(r);
        if (isFillable()) {//fillable: limit the width to the drawn image
            RectF resultRect = new RectF();
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) imageView.getImageMatrix().mapRect(resultRect, new RectF(drawable.getBounds()));
            rect.right = rect.left + resultRect.right;
        }
        return rect;
    }

    @Override
    public void clearTool() {
        deleteToolContent();
    }

    /**
     * Takes height and width from content, falling back to the template, else 0, then scales the
     * longer side down to maxHeight keeping the aspect ratio. Example: h 70, w 140 gives width 35
     * and height 35 * (70 / 140) = 17.5; a fillable tool with template height 20 gives width 20,
     * height 10. Sizes already within the cap are left unchanged.
     */
    @Override
    public void normalizeSize() {
        float h, w;
        if (getProperties().getContent()!=null && this.getProperties().getContent().height > 0) {
            h = this.getProperties().getContent().height;
        } else if(getProperties().getTemplate()!=null && this.getProperties().getTemplate().height > 0){
            h = this.getProperties().getTemplate().height;
        }else h = 0;

        if (getProperties().getContent()!=null && this.getProperties().getContent().width > 0) {
            w = this.getProperties().getContent().width;
        } else if(getProperties().getTemplate()!=null && this.getProperties().getTemplate().width > 0){
            w = this.getProperties().getTemplate().width;
        }else w = 0;

        float maxHeight = MAX_HEIGHT_FROM_GALLERY;
        if (isFillable() && getProperties().getTemplate() != null && getProperties().getTemplate().height > 0 && getProperties().getTemplate().height < MAX_HEIGHT_FROM_GALLERY){
            // fit into a smaller template height
            maxHeight = getProperties().getTemplate().height;
        }

        // Each branch divides by the larger side, which here exceeds maxHeight and so is above
        // zero; equal sides take the else branch.
        if (h > maxHeight || w > maxHeight){
            if (h > w) {
                setHeight(maxHeight);
                setWidth(maxHeight * (w / h));
            } else {
                setWidth(maxHeight);
                setHeight(maxHeight * (h / w));
            }
        }
    }

    /**
     * The view is created once: it loads the url, is tagged with this tool so the view can be
     * traced back to it, and gets a stamp check. Visibility is refreshed on every call.
     */
    @Override
    public View getView(Context cxt) {
        if (imageView == null) {
            imageView = new ImageSignatureView(cxt);
            imageView.updateImage(getUrl());
            imageView.setTag(this);
            checkAndCreateDateStamp();
        }
        updateVisibility(imageView);
        return imageView;
    }

    /**
     * The stamp check reads imageView's context, so it runs only once the view exists.
     */
    @Override
    public View getView() {
        if (imageView != null) {
            checkAndCreateDateStamp();
        }
        return super.getView();
    }

    /**
     * First case: no stamp is shown but content holds a saved date, so the stamp is rebuilt if
     * SignatureCurveTool.checkAllowDateStamp allows. Otherwise the user's signature-stamp
     * preference must be non-zero; then a missing stamp is created unless the date is the empty
     * string (a null date passes and createDateStamp fills in the current date), and an existing
     * helper is refreshed. With the preference on and an empty date, only the helper refresh can
     * run.
     */
    private void checkAndCreateDateStamp() {
        if ((!isDate() && !"".equals(getDate()) && getDate() != null)) {
            if (SignatureCurveTool.checkAllowDateStamp(imageView.getContext())) {
                createDateStamp();
            }
        } else {// adding signature - the preference tells whether to create DateStamp
            if (UserDataPreferenceHelper.getInstance(imageView.getContext()).getSignatureStamp() != 0) {
                if (dateStamp == null && !"".equals(getDate())) {
                    // user allowed datestamp to added on signature tool
                    // let's add datestamp when we are adding new tool
                    createDateStamp();
                } else {
                    if (dateStampHelper != null) {
                        dateStampHelper.updateDateStamp();
                    }
                }
            }
        }
        imageView.invalidate();
    }

    /**
     * Clamps the box into a width by height page: with page width 600 and tool width 100, x 550
     * becomes 500 and x -10 becomes 0. max runs after min, so a tool wider than the page ends at 0
     * rather than at a negative value.
     */
    @Override
    public void normalize(int width, int height) {
        if (imageView != null) imageView.setPadding(3, 3, 3, 3);

        //algorithm normalize work only with X and Y coordinate now
        correctX = getX();
        correctY = getY();
        correctWidth = getWidth();
        correctHeight = getHeight();
        float deltaX = correctX - getX();
        float deltaY = correctY - getY();

        correctX = Math.min(width - getWidth(), correctX);
        correctY = Math.min(height - getHeight(), correctY);
        correctX = Math.max(0, correctX);
        correctY = Math.max(0, correctY);

        setX(correctX - deltaX);
        setY(correctY - deltaY);

        if (imageView != null) {
            imageView.setLayoutParams(new FrameLayout.LayoutParams((int) getCorrectWidth(), (int) getCorrectHeight()));
            imageView.setX(getCorrectX());
            imageView.setY(getCorrectY());
            // The stamp is positioned after the next layout pass, when the image view has its
            // final size; the listener removes itself so it runs only once.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                          @Override
                                                                          public void onGlobalLayout() {
                                                                              // isDate implies dateStamp is non-null, and
                                                                              // createDateStamp and updateDateStamp create the
                                                                              // helper together with the stamp.
                                                                              if(isDate() && imageView!=null){
                                                                                  dateStampHelper.setDateStampPosition();
                                                                                  dateStamp.requestLayout();
                                                                              }
                                                                              imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                          }
                                                                      }
            );
        }
    }

    /**
     * Toggles the stamp: creates one when none is shown, otherwise removes it from its container.
     */
    @Override
    public void switchDateStamp() {
        if (dateStamp == null) {
            createDateStamp();
            // Without a view or an image url no stamp was made.
            if (dateStamp != null) dateStampHelper.updateDateStamp();
        } else {
            removeDateStamp(true);
        }
    }

    @Override
    public void removeDateStamp(boolean removeFromContainer) {
        //remove dateStampHelper
        if (dateStampHelper != null)
            dateStampHelper.removeDateStamp(removeFromContainer);
        dateStamp = null;
        // We need to remove date value from tool content to get correct behavior when user clear and set date again.
        if (getProperties().content != null && getProperties().content.dateStamp != null) {
            getProperties().content.dateStamp = "";
        }
    }

    /**
     * Does nothing without a view or an image url. Only a missing date is replaced by the current
     * date, so rebuilding a stamp for a saved document keeps its stored date.
     */
    public void createDateStamp() {
        if (imageView != null &&  getUrl() != null) {
            if ("".equals(getDate()) || getDate() == null) {
                setDate(DateStampHelper.getDateStampAsString());
            }
            dateStamp = new DateStamp(imageView.getContext(), getDate());
            dateStampHelper = new DateStampHelper(dateStamp, this);
        }
    }

    @Override
    public boolean isTouchResizeSupported() {
        return true;
    }

    /**
     * Returns "" when there is no content but may return null when content has no date, which is
     * why callers test for both.
     */
    @Override
    public String getDate() {
        if (getProperties().content == null)
            return "";
        return getProperties().content.dateStamp;
    }

    /**
     * Assumes content is non-null.
     */
    @Override
    public void setDate(String date) {
        getProperties().content.dateStamp = date;
    }

    /**
     * Builds the stamp with the given context rather than the view's context.
     */
    public void updateDateStamp(Context context) {
        if (imageView != null) {
            // Toggles the stamp: a shown stamp is dropped together with its date, otherwise a
            // stamp with the current date is made, with its DateStampHelper as in createDateStamp.
            if (dateStamp != null && !"".equals(getDate())) {
                dateStamp = null;
                if (getProperties().content.dateStamp != null) {
                    getProperties().content.dateStamp = "";
                }
            } else {
                if (getProperties().content == null)
                    return;
                String date = DateStampHelper.getDateStampAsString();
                setDate(date);
                dateStamp = new DateStamp(context, date);
                dateStampHelper = new DateStampHelper(dateStamp, this);
            }
        }
    }

    @Override
    public boolean isDate() {
         // A stored date alone is not enough; a stamp object must also exist.
         return getProperties().content != null && dateStamp != null;
    }

    /**
     * Null without content; createDateStamp relies on this to skip stamps for images without a
     * url.
     */
    @Override
    String getUrl() {
        if (getProperties().getContent() == null) {
            return null;
        }
        return getProperties().content.url;
    }

    @Override
    public void updateColor(String color, Context cxt) {
    }

    public DateStamp getDateStamp() {
        return dateStamp;
    }

    @Override
    public float getCorrectX() {
        return correctX;
    }

    @Override
    public float getCorrectY() {
        return correctY;
    }

    @Override
    public float getCorrectHeight() {
        return correctHeight;
    }

    @Override
    public float getCorrectWidth() {
        return correctWidth;
    }

    /**
     * The tool is deleted first, then the stamp is removed from its container through the helper.
     */
    @Override
    public void deleteTool() {
        super.deleteTool();
        if (dateStampHelper != null) {
            dateStampHelper.removeDateStamp(true);
        }
    }


    @Override
    public int getColorFilled() {
        return 0;
    }

    @Override
    public DefaultsSetting.DefaultsContainer getDefaultsForSaving() {
        return null;
    }

    /**
     * Image view created by getView(Context); it draws through MyImageView.
     */
    class ImageSignatureView extends MyImageView {

        public ImageSignatureView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(!isGallery){
                DateStampHelper helper = dateStampHelper;
            }
        }
    }
}
