package com.dratavo.editor.editor_signature.tools;

import com.dratavo.editor.editor_signature.data.BitmapState;
import com.dratavo.editor.editor_signature.data.EraseDrawContainer;
import com.dratavo.editor.editor_signature.view.PhotoEditor;

import java.util.ArrayList;

/**
 * The image editor's history. Flips, saved colour adjustments and eraser strokes are undoable
 * steps. A rotation turns the editor's pixels, so it is held in the current state until
 * saveChanges keeps it or cancel turns it back; undo and redo carry it over.
 */
public class OperationController {

    public interface OperationCallback {
        void onBitmapStateChanged(BitmapState state, boolean isUndo, boolean isReundo);
    }

    private final OperationCallback callback;
    private ArrayList<BitmapState> states = new ArrayList<>();
    private ArrayList<BitmapState> undoStates = new ArrayList<>();
    private BitmapState currentState = new BitmapState();
    private BitmapState savedState = currentState.copy();
    private boolean isImageCropped;
    private String imagePath;

    public OperationController(OperationCallback callback) {
        this.callback = callback;
    }

    public BitmapState getCurrentState() {
        return currentState;
    }

    public boolean isStatesEmpty() {
        return states.isEmpty();
    }

    public boolean isUndoStatesEmpty() {
        return undoStates.isEmpty();
    }

    private void push(BitmapState next) {
        states.add(currentState);
        currentState = next;
        undoStates.clear();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    /**
     * Live preview of an adjustment: shown, not recorded.
     */
    public void changeAdjust(int brightness, float contrast, float noise) {
        BitmapState preview = currentState.copy();
        preview.brightness = brightness;
        preview.contrast = contrast;
        preview.noise = noise;
        callback.onBitmapStateChanged(preview, false, false);
    }

    public void saveAdjustBitmapState(int brightness, float contrast, float noise) {
        BitmapState next = currentState.copy();
        next.brightness = brightness;
        next.contrast = contrast;
        next.noise = noise;
        push(next);
    }

    public void rotateRight() {
        currentState.setRotate((currentState.getRotate() + 90) % 360);
        swapFlips();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    public void rotateLeft() {
        currentState.setRotate((currentState.getRotate() + 270) % 360);
        swapFlips();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    /**
     * Flips are drawn over pixels already turned: after a quarter turn a left-right flip is an
     * up-down one, in every step that undo and redo can bring back.
     */
    private void swapFlips() {
        ArrayList<BitmapState> all = new ArrayList<>(states);
        all.addAll(undoStates);
        all.add(currentState);
        for (BitmapState state : all) {
            boolean horizontal = state.isFlipHorizontal();
            state.setFlipHorizontal(state.isFlipVertical());
            state.setFlipVertical(horizontal);
        }
    }

    public void flipVertical() {
        BitmapState next = currentState.copy();
        next.setFlipVertical(!next.isFlipVertical());
        push(next);
    }

    public void flipHorizontal() {
        BitmapState next = currentState.copy();
        next.setFlipHorizontal(!next.isFlipHorizontal());
        push(next);
    }

    public void undo() {
        if (states.isEmpty()) return;
        BitmapState previous = states.remove(states.size() - 1);
        previous.setRotate(currentState.getRotate());
        undoStates.add(currentState);
        currentState = previous;
        callback.onBitmapStateChanged(currentState, true, false);
    }

    public void reundo() {
        if (undoStates.isEmpty()) return;
        BitmapState next = undoStates.remove(undoStates.size() - 1);
        next.setRotate(currentState.getRotate());
        states.add(currentState);
        currentState = next;
        callback.onBitmapStateChanged(currentState, false, true);
    }

    /**
     * Keeps the current state, rotation included, as the point cancel returns to.
     */
    public void saveChanges() {
        currentState.setRotate(0);
        savedState = currentState.copy();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    /**
     * Back to the last saved state; the caller has already turned its pixels back.
     */
    public void cancel() {
        currentState = savedState.copy();
        states.clear();
        undoStates.clear();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    /**
     * The crop has baked every adjustment into the new bitmap, so history starts again.
     */
    public void applyCrop() {
        isImageCropped = true;
        states.clear();
        undoStates.clear();
        currentState = new BitmapState();
        savedState = currentState.copy();
        callback.onBitmapStateChanged(currentState, false, false);
    }

    public void eraseStateChanged(ArrayList<EraseDrawContainer> paths) {
        BitmapState next = currentState.copy();
        next.setPaths(new ArrayList<>(paths));
        push(next);
    }

    public void onSaveInstanceState(PhotoEditor.MyState state) {
        state.states = states;
        state.undoStates = undoStates;
        state.currentState = currentState;
        state.isImageCropped = isImageCropped;
        state.imagePath = imagePath;
    }

    public void onRestoreInstanceState(PhotoEditor.MyState state) {
        states = state.states;
        undoStates = state.undoStates;
        if (state.currentState != null) currentState = state.currentState;
        isImageCropped = state.isImageCropped;
        imagePath = state.imagePath;
        savedState = currentState.copy();
        callback.onBitmapStateChanged(currentState, false, false);
    }
}
