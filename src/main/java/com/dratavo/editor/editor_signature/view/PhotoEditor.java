/*
 * A custom Android view that shows one bitmap and lets the user pan and zoom it, crop it, erase
 * over it with strokes, rotate it, flip it and adjust its colors. Touch events go to the crop,
 * erase and scale/rotation controllers depending on the mode flags, and the matrix returned by the
 * scale controller places the bitmap in onDraw. Recorded edits go through OperationController,
 * which calls back onBitmapStateChanged with a new BitmapState; that state drives the flips, the
 * erase paths, the color filter and the undo/redo notifications. Rotation and crop rewrite the
 * pixels of drawBitmap directly, while flips and color adjustments only change how it is drawn.
 * setBitmap is expected before the first layout, because measuring and rescaling skip the bitmap
 * while it is null.
 */
package com.dratavo.editor.editor_signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dratavo.common_uses.Utils;
import com.dratavo.editor.editor_signature.data.BitmapState;
import com.dratavo.editor.editor_signature.data.EraseDrawContainer;
import com.dratavo.editor.editor_signature.tools.CropController;
import com.dratavo.editor.editor_signature.tools.EraseController;
import com.dratavo.editor.editor_signature.tools.OperationController;
import com.dratavo.editor.editor_signature.tools.ScaleAndRotationController;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoEditor extends View implements
        EraseController.EraseStateChangeListener,
        OperationController.OperationCallback {

    private static final String TAG = "PhotoEditor";

    /**
     * Carries the color filter built from the current state's brightness, contrast and noise.
     */
    private Paint adjustPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The pan/zoom transform for the bitmap. Each touch replaces it, a crop resets it, and
     * instance state saves it as 9 floats.
     */
    private Matrix matrix = new Matrix();

    /**
     * Snapshot supplied by OperationController and replaced in onBitmapStateChanged. It is read
     * for flips, erase paths, adjust values and the accumulated rotation.
     */
    private BitmapState currentState;
    private ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Stays null until the first state change, so draws before that use an unfiltered paint.
     */
    private ColorMatrixColorFilter colorMatrixColorFilter;

    /**
     * Only checked inside setBitmap so that the first bitmap is kept; drawBitmap is what gets
     * drawn and is replaced on resize, rotation and crop.
     */
    private Bitmap originBitmap;
    private Bitmap drawBitmap;

    private ScaleAndRotationController scaleAndRotationController;
    private CropController cropController;
    private EraseController eraseController;
    private OperationController operationController;

    private boolean isCroppingMode;
    private boolean isEraseMode;

    /**
     * Last view size, 0 until the first onSizeChanged. Used as the old size when rescaling erase
     * paths.
     */
    private int previousHeight;
    private int previousWidth;

    private UndoReundoListener undoReundoListener;

    /**
     * The flag passed is an emptiness test: reundoStateChange gets whether the redo list is empty,
     * and undoStateChange gets whether the undo list is empty.
     */
    public interface UndoReundoListener {
        void undoStateChange(boolean isEmpty);

        void reundoStateChange(boolean isEmpty);
    }

    public PhotoEditor(Context context) {
        super(context);
        init();
    }

    public PhotoEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The first non-null bitmap is stored in both fields, and later calls are ignored once one is
     * set.
     */
    public void setBitmap(Bitmap bitmap) {
        if (originBitmap == null) {
            originBitmap = bitmap;
            drawBitmap = bitmap;
        }
    }

    /**
     * Emptiness is pushed at once so the UI matches the current state before any edit, which means
     * the argument must be non-null.
     */
    public void setUndoReundoListener(UndoReundoListener undoReundoListener) {
        this.undoReundoListener = undoReundoListener;
        this.undoReundoListener.reundoStateChange(operationController.isUndoStatesEmpty());
        this.undoReundoListener.undoStateChange(operationController.isStatesEmpty());
    }

    /**
     * Both EraseController and OperationController get this view as their callback.
     * OperationController must exist before currentState can be read from it.
     */
    private void init() {
        scaleAndRotationController = new ScaleAndRotationController();
        cropController = new CropController();
        eraseController = new EraseController(this);
        operationController = new OperationController(this);
        currentState = operationController.getCurrentState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw: ");
        // The outer save/restore wraps the bitmap and the erase paths. The inner pair limits the
        // flip to the bitmap, so the erase paths are drawn unmirrored.
        canvas.save();
        canvas.drawColor(Color.WHITE);

        if (colorMatrixColorFilter != null) {
            adjustPaint.setColorFilter(colorMatrixColorFilter);
        }
        canvas.save();
        // Scaling by -1 about the view centre mirrors the bitmap; for a 400 px wide view, x=100
        // maps to x=300.
        canvas.scale(currentState.isFlipHorizontal() ? -1 : 1,
                currentState.isFlipVertical() ? -1 : 1,
                getWidth() / 2.0f,
                getHeight() / 2.0f);

        if (Utils.isFirebaseAvailable(getContext())) {
            FirebaseCrashlytics.getInstance().log("is bitmap null v2: " + (drawBitmap == null));
        }

        // Drawn through the touch matrix so pan and zoom apply, with the color filter from
        // adjustPaint.
        canvas.drawBitmap(drawBitmap, matrix, adjustPaint);
        canvas.restore();

        //draw path here
        eraseController.onDraw(canvas);

        canvas.restore();

        //draw crop shape here
        canvas.save();
        // The crop overlay is drawn last, and only in crop mode, so it sits above the image and
        // the strokes.
        if (isCroppingMode) {
            cropController.onDraw(canvas);
        }
        canvas.restore();
    }

    public void enableCropMode() {
        isCroppingMode = true;
        invalidate();
    }

    public void disableCropMode() {
        isCroppingMode = false;
        invalidate();
    }

    public void enableEraseMode() {
        isEraseMode = true;
        invalidate();
    }

    public void disableEraseMode() {
        isEraseMode = false;
        invalidate();
    }

    /**
     * Fits the bitmap's aspect ratio inside the spec sizes, whatever the spec mode. For a 1000x800
     * spec and a 2000x1000 bitmap (ratio 2), newHeight is 500, giving 1000x500. For a 1000x400
     * spec, 500 exceeds 400, so the width becomes 800, giving 800x400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (drawBitmap != null) {
            float aspectRatio = drawBitmap.getWidth() / (float) drawBitmap.getHeight();

            if (drawBitmap.getWidth() > drawBitmap.getHeight()) {
                int newHeight = (int) (width / aspectRatio);
                if (newHeight > height) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = newHeight;
                }
            } else {
                int newWidth = (int) (height * aspectRatio);
                if (newWidth > width) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = newWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both controllers take the height first and the width second.
        scaleAndRotationController.setParentSize(this.getHeight(), this.getWidth());
        cropController.setParentSize(this.getHeight(), this.getWidth());

        // Skipped on the first sizing, while the previous size is still 0.
        if (previousHeight != 0 && previousWidth != 0) {
            if (!currentState.getPaths().isEmpty()) {
                ArrayList<EraseDrawContainer> paths = new ArrayList<>(currentState.getPaths());

                // The ratio is old size over new size; shrinking from 1000 to 500 wide gives
                // scaleX 2.0, which is passed to each path. The paths are copied into a new list
                // and set back on the state.
                float scaleX = ((float) previousWidth) / w;
                float scaleY = ((float) previousHeight) / h;

                for (EraseDrawContainer path : paths) {
                    path.calculateNewPoints(scaleX, scaleY);
                }
                currentState.setPaths(paths);
            }
        }

        previousHeight = h;
        previousWidth = w;

        if (drawBitmap == null) {
            return;
        }

        // Stretches the current drawBitmap to exactly the view size, without filtering. onMeasure
        // picked a size with the bitmap's aspect ratio, and each resize rescales the already
        // scaled bitmap.
        drawBitmap = Bitmap.createScaledBitmap(drawBitmap, this.getWidth(), this.getHeight(), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In crop mode the crop controller sees the event first, and whether it hit the crop shape
        // is passed on to the scale controller. In erase mode the eraser gets the matrix only once
        // the image has been scaled. Returning true consumes every event, so the whole gesture
        // reaches this view.
        if (isCroppingMode) {
            boolean isCropTouched = cropController.onTouchEvent(event);
            matrix = scaleAndRotationController.onTouchEvent(event, isCropTouched, false);
        } else if (isEraseMode) {
            matrix = scaleAndRotationController.onTouchEvent(event, false, true);
            eraseController.onTouchEvent(event, scaleAndRotationController.isScaled() ? matrix : null);
        } else {
            matrix = scaleAndRotationController.onTouchEvent(event, false, false);
        }
        invalidate();
        return true;
    }

    public void setStrokeWidth(int strokeWidth) {
        eraseController.setStrokeWidth(strokeWidth);
    }

    /**
     * The getters read the stored adjust values of the current state, not any value still being
     * previewed.
     */
    public int getCurrentBrightness() {
        return currentState.brightness;
    }

    public float getCurrentContrast() {
        return currentState.contrast;
    }

    public float getCurrentNoise() {
        return currentState.noise;
    }

    /**
     * Each adjust method passes the full triple to the controller: the one edited value replaced,
     * the other two taken from currentState.
     */
    public void changeBrightness(int brightness) {
        operationController.changeAdjust(brightness, currentState.contrast, currentState.noise);
    }

    public void saveBrightnessBitmapState(int brightness) {
        operationController.saveAdjustBitmapState(brightness, currentState.contrast, currentState.noise);
    }

    public void changeContrast(float contrast) {
        operationController.changeAdjust(currentState.brightness, contrast, currentState.noise);
    }

    public void saveContrastBitmapState(float contrast) {
        operationController.saveAdjustBitmapState(currentState.brightness, contrast, currentState.noise);
    }

    public void changeNoise(float noise) {
        operationController.changeAdjust(currentState.brightness, currentState.contrast, noise);
    }

    public void saveNoiseBitmapState(float noise) {
        operationController.saveAdjustBitmapState(currentState.brightness, currentState.contrast, noise);
    }

    /**
     * Rotates the pixels of drawBitmap first, then records the rotation so that cancel can undo
     * it.
     */
    public void rotateRight() {
        rotateImage(90);
        operationController.rotateRight();
    }

    private void rotateImage(int angle) {
        Matrix matrix = new Matrix();
        // A 90-degree rotation gives a bitmap with swapped dimensions; 800x400 becomes 400x800.
        // The pivot uses integer division.
        matrix.setRotate(angle, drawBitmap.getWidth() / 2, drawBitmap.getHeight() / 2);
        drawBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), matrix, false);
    }

    public void rotateLeft() {
        rotateImage(-90);
        operationController.rotateLeft();
    }

    public void flipVertical() {
        operationController.flipVertical();
    }

    public void flipHorizontal() {
        operationController.flipHorizontal();
    }

    public void undo() {
        operationController.undo();
    }

    public void reundo() {
        operationController.reundo();
    }

    public void saveChanges() {
        operationController.saveChanges();
    }

    /**
     * The pixel rotation is reversed before operationController.cancel(), while currentState still
     * holds the accumulated angle. For example, a recorded 180 rotates by -180.
     */
    public void cancel() {
        if (currentState.getRotate() != 0) {
            cancelRotate();
        }
        if (isCroppingMode) {
            disableCropMode();
        }
        if (isEraseMode) {
            disableEraseMode();
        }
        operationController.cancel();
    }

    private void cancelRotate() {
        rotateImage(-currentState.getRotate());
    }

    /**
     * Crop mode is switched off before cropBitmap so the overlay is not captured by getImage. The
     * matrix is then reset, because the new bitmap already holds the cropped, fitted image. The
     * Single writes the file only when subscribed, on the subscribing thread. Outside crop mode it
     * never emits.
     */
    public Single<Uri> applyCropAsync() {
        if (isCroppingMode) {
            disableCropMode();
            cropBitmap();
            isEraseMode = false;
            matrix = scaleAndRotationController.dropToDefault();
            cropController.initCropShape();
            operationController.applyCrop();

            return Single.fromCallable(() -> saveBitmapAsFile(getContext(), drawBitmap));
        }
        return Single.never();
    }


    /**
     * The crop rectangle is in view coordinates and truncated to ints. Cropping the rendered view
     * bakes in the white background, flips, strokes and color filter. The result is then fitted to
     * the view with the same rule as onMeasure: in a 1000x800 view, a 300x600 crop (ratio 0.5)
     * gets newWidth 400, so 400x800.
     */
    private void cropBitmap() {
        Bitmap bitmap = getImage();
        RectF frameRect = cropController.getCropShapeRect();
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) frameRect.left, (int) frameRect.top,
                (int) (frameRect.right - frameRect.left),
                (int) (frameRect.bottom - frameRect.top));

        float finalWidth = getWidth();
        float finalHeight = getHeight();
        float aspectRatio = croppedBitmap.getWidth() / (float) croppedBitmap.getHeight();

        if (croppedBitmap.getWidth() > croppedBitmap.getHeight()) {
            int newHeight = (int) (finalWidth / aspectRatio);
            if (newHeight > finalHeight) {
                finalWidth = (int) (finalHeight * aspectRatio);
            } else {
                finalHeight = newHeight;
            }
        } else {
            int newWidth = (int) (finalHeight * aspectRatio);
            if (newWidth > finalWidth) {
                finalHeight = (int) (finalWidth / aspectRatio);
            } else {
                finalWidth = newWidth;
            }
        }
        drawBitmap = Bitmap.createScaledBitmap(croppedBitmap, (int) finalWidth, (int) finalHeight, false);
    }

    /**
     * Commits the strokes through saveChanges before leaving erase mode.
     */
    public void applyErase() {
        saveChanges();
        disableEraseMode();
    }

    /**
     * Renders the whole view with draw() into an ARGB_8888 bitmap of the view's size, including
     * any overlay shown at that moment.
     */
    public Bitmap getImage() {
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void eraseStateChanged(ArrayList<EraseDrawContainer> paths) {
        operationController.eraseStateChanged(paths);
    }

    @Override
    public boolean isCropModeEnabled() {
        return isCroppingMode;
    }

    @Override
    public void onBitmapStateChanged(BitmapState photoEditorState, boolean isUndo, boolean isReundo) {
        this.currentState = photoEditorState;
        eraseController.setPaths(new ArrayList<>(currentState.getPaths()));
        updateColorMatrix();
        requestLayout();
        invalidate();
        if (undoReundoListener != null) {
            undoReundoListener.reundoStateChange(operationController.isUndoStatesEmpty());
            undoReundoListener.undoStateChange(operationController.isStatesEmpty());
        }
    }

    /**
     * A row-major 4x5 ColorMatrix. Each color row has contrast on the diagonal, noise on the other
     * channels and brightness as the offset. With contrast 1, noise 0 and brightness 0, the color
     * rows are the identity.
     */
    private void updateColorMatrix() {
        final float[] value = new float[]{
                currentState.contrast, currentState.noise, currentState.noise, currentState.noise, currentState.brightness,
                currentState.noise, currentState.contrast, currentState.noise, currentState.noise, currentState.brightness,
                currentState.noise, currentState.noise, currentState.contrast, currentState.noise, currentState.brightness,
                currentState.noise, currentState.noise, currentState.noise, 1, currentState.noise};
        colorMatrix.set(value);
        colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public void resetCrop() {
        cropController.initCropShape();
        invalidate();
    }

    /**
     * OperationController writes its state lists into myState. The matrix, crop mode and last size
     * are stored alongside them.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        MyState myState = new MyState(super.onSaveInstanceState());
        operationController.onSaveInstanceState(myState);
        float[] values = new float[9];
        matrix.getValues(values);
        myState.values = values;
        myState.isCroppingMode = isCroppingMode;
        myState.height = previousHeight;
        myState.width = previousWidth;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a MyState is passed straight to the superclass.
        if (!(state instanceof MyState)) {
            super.onRestoreInstanceState(state);
        } else {
            MyState myState = (MyState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            operationController.onRestoreInstanceState(myState);
            matrix.setValues(myState.values);
            // The scale controller gets the restored matrix so the next gesture continues from it.
            // The restored size lets the next onSizeChanged rescale the paths against the
            // pre-restore size.
            scaleAndRotationController.setMatrix(matrix);
            isCroppingMode = myState.isCroppingMode;

            previousWidth = myState.width;
            previousHeight = myState.height;

            invalidate();
        }
    }

    /**
     * Always writes to the same file name, so each crop replaces the previous result. PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    private static Uri saveBitmapAsFile(Context context, Bitmap originalBitmap) throws IOException {
        File file = new File(Utils.getAppRootFolder(context), "crop_result.png");
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.close();
        return Uri.fromFile(file);
    }

    /**
     * The read order in both Parcel constructors must match the write order in writeToParcel
     * exactly.
     */
    public static class MyState extends BaseSavedState {

        public static final Parcelable.Creator<MyState> CREATOR = new Parcelable.Creator<MyState>() {
            @Override
            public MyState createFromParcel(Parcel source) {
                return new MyState(source);
            }

            @Override
            public MyState[] newArray(int size) {
                return new MyState[size];
            }
        };

        public ArrayList<BitmapState> states;
        public ArrayList<BitmapState> undoStates;
        public BitmapState currentState;
        public boolean isCroppingMode;
        public boolean isImageCropped;
        public float[] values;
        public String imagePath;
        public int height;
        public int width;

        public MyState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the same sequence as the one-argument constructor; CREATOR uses only the
         * one-argument form.
         */
        public MyState(Parcel source, ClassLoader loader) {
            super(source, loader);
            states = new ArrayList<>();
            undoStates = new ArrayList<>();
            source.readList(states, BitmapState.class.getClassLoader());
            source.readList(undoStates, BitmapState.class.getClassLoader());
            currentState = source.readParcelable(BitmapState.class.getClassLoader());
            // Booleans are stored as ints, 1 for true and 0 for false.
            isCroppingMode = source.readInt() == 1;
            isImageCropped = source.readInt() == 1;
            // Parcel.readFloatArray throws if the stored length differs, so values must always be
            // written with 9 entries.
            values = new float[9];
            source.readFloatArray(values);
            imagePath = source.readString();
            height = source.readInt();
            width = source.readInt();
        }

        public MyState(Parcel source) {
            super(source);
            states = new ArrayList<>();
            undoStates = new ArrayList<>();
            source.readList(states, BitmapState.class.getClassLoader());
            source.readList(undoStates, BitmapState.class.getClassLoader());
            currentState = source.readParcelable(BitmapState.class.getClassLoader());
            isCroppingMode = source.readInt() == 1;
            isImageCropped = source.readInt() == 1;
            values = new float[9];
            source.readFloatArray(values);
            imagePath = source.readString();
            height = source.readInt();
            width = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            super.writeToParcel(out, i);
            out.writeList(states);
            out.writeList(undoStates);
            out.writeParcelable(currentState, 1);
            out.writeInt(isCroppingMode ? 1 : 0);
            out.writeInt(isImageCropped ? 1 : 0);
            out.writeFloatArray(values);
            out.writeString(imagePath);
            out.writeInt(height);
            out.writeInt(width);
        }
    }
}
