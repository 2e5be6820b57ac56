/*
 * Holds one history step of image-edit settings and copies or parcels it field by field. copy()
 * gives a new state with its own stroke list, so adding or removing strokes on one state leaves
 * the other's list alone. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them: brightness, contrast, noise, the two flips as 1/0 ints, rotate, then the stroke
 * list; changing one side without the other misreads every later field.
 */
package com.dratavo.editor.editor_signature.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One step of the image editor's history: colour adjustment, flips, the rotation not yet saved
 * and the eraser strokes. Identity: brightness 0, contrast 1, noise 0.
 */
public class BitmapState implements Parcelable {
    public int brightness;
    public float contrast = 1;
    public float noise;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int rotate;
    private ArrayList<EraseDrawContainer> paths = new ArrayList<>();

    public BitmapState() {
    }

    public BitmapState copy() {
        BitmapState state = new BitmapState();
        state.brightness = brightness;
        state.contrast = contrast;
        state.noise = noise;
        state.flipHorizontal = flipHorizontal;
        state.flipVertical = flipVertical;
        state.rotate = rotate;
        // A new list, but the same EraseDrawContainer objects: addPoint or calculateNewPoints on a
        // stroke shows in both the copy and the original.
        state.paths = new ArrayList<>(paths);
        return state;
    }

    protected BitmapState(Parcel in) {
        brightness = in.readInt();
        contrast = in.readFloat();
        noise = in.readFloat();
        // Booleans travel as ints; any value other than 1 reads back as false.
        flipHorizontal = in.readInt() == 1;
        flipVertical = in.readInt() == 1;
        rotate = in.readInt();
        // readList appends into the list the field initialiser already made, so paths starts empty
        // here and ends holding the parcelled strokes.
        in.readList(paths, EraseDrawContainer.class.getClassLoader());
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Returns the live list, so changes made through it alter this state.
     */
    public Collection<EraseDrawContainer> getPaths() {
        return paths;
    }

    /**
     * Stores the given list itself rather than a copy, so the caller still shares it.
     */
    public void setPaths(ArrayList<EraseDrawContainer> paths) {
        this.paths = paths;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(noise);
        dest.writeInt(flipHorizontal ? 1 : 0);
        dest.writeInt(flipVertical ? 1 : 0);
        dest.writeInt(rotate);
        dest.writeList(paths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapState> CREATOR = new Creator<BitmapState>() {
        @Override
        public BitmapState createFromParcel(Parcel in) {
            return new BitmapState(in);
        }

        @Override
        public BitmapState[] newArray(int size) {
            return new BitmapState[size];
        }
    };
}
