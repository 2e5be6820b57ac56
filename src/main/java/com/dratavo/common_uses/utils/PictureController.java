/*
 * Builds camera and gallery pick intents and turns a cropped image back into a rotated Bitmap. One
 * picture container, made by PictureUtils on first use, supplies the camera intent, file path and
 * URI, so all three refer to the same photo. The container is saved to and restored from the
 * instance-state Bundle, so the target survives recreation. handleCropResult reads the image bytes
 * into memory once, takes the EXIF orientation and hands the bytes to PictureUtils for resizing
 * and rotation.
 */
package com.dratavo.common_uses.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class PictureController {
    public static final String BASE64_PREFIX = "data:image/png;base64,";
    private static final String PICTURE_CONTAINER_KEY = "PICTURE_CONTAINER_KEY";

    private PictureUtils pictureUtils = new PictureUtils();
    /**
     * Held weakly so the controller does not keep the context alive; once the reference is
     * cleared, null is what reaches PictureUtils.
     */
    private WeakReference<Context> contextWeakReference;

    private PictureContainer pictureContainer;

    public PictureController(Context context, Bundle savedInstanceState) {
        contextWeakReference = new WeakReference<>(context);

        if (savedInstanceState != null) {
            // Restores the container saved by onSaveInstanceState, which keeps the path of a photo
            // in progress across recreation.
            pictureContainer = savedInstanceState.getParcelable(PICTURE_CONTAINER_KEY);
        }
    }

    public Intent getCameraPictureIntent() throws IOException, IllegalArgumentException {
        // Each getter creates the container only if none exists yet, whichever getter is called
        // first.
        if (pictureContainer == null) {
            pictureContainer = pictureUtils.getPictureContainer(contextWeakReference.get());
        }
        return pictureContainer.getIntent();
    }

    public String getCameraPicturePath() throws IOException, IllegalArgumentException {
        if (pictureContainer == null) {
            pictureContainer = pictureUtils.getPictureContainer(contextWeakReference.get());
        }
        return pictureContainer.getCurrentPhotoPath();
    }

    public Uri getCameraPictureURI() throws IOException, IllegalArgumentException {
        if (pictureContainer == null) {
            pictureContainer = pictureUtils.getPictureContainer(contextWeakReference.get());
        }
        return pictureContainer.getUriPhoto();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(PICTURE_CONTAINER_KEY, pictureContainer);
    }

    /**
     * Each close has its own try, so a failure on one stream does not skip the others.
     */
    private static void closeStreams(InputStream inputStream, InputStream exifStream, ByteArrayOutputStream bos) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (exifStream != null) {
                exifStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Observable<Bitmap> handleCropResult(final Context context, Uri resultUri) {
        return Observable.just(resultUri)
                .map(uri -> {
                    InputStream inputStream = null;
                    try {
                        // A missing file is only logged, and the null check below then stops the
                        // mapping.
                        inputStream = context.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (inputStream == null) {
                        return null;
                    }

                    ByteArrayInputStream exifStream = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        // The whole image is copied into memory because the bytes are used twice,
                        // once for EXIF and once for decoding, while the content stream is read
                        // through only once.
                        bos = new ByteArrayOutputStream();
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        // read returns -1 at end of stream, and after each read the filled part of
                        // the 1024-byte buffer is written out.
                        while ((len = inputStream.read(buffer)) > -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();

                        exifStream = new ByteArrayInputStream(bos.toByteArray());
                        ExifInterface exif = new ExifInterface(exifStream);
                        // Falls back to normal orientation when the image has no orientation tag.
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        Bitmap bitmap = PictureUtils.getResizedBitmapFromByteArray(bos.toByteArray());
                        return PictureUtils.rotateBitmap(bitmap, orientation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeStreams(inputStream, exifStream, bos);
                    }
                    return null;
                });
    }


    public Intent getGalleryImageIntent() {
        Intent intent = new Intent();
        // The wildcard type plus EXTRA_MIME_TYPES lets the document picker offer PNG and JPEG
        // only, and CATEGORY_OPENABLE limits results to documents that can be opened as streams.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimetypes = {"image/png", "image/jpeg"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        return Intent.createChooser(intent, "Select Picture");
    }
}
