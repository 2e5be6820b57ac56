package com.dratavo.common_uses.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The camera capture target: the file path, its content Uri and the intent that writes to it.
 */
public class PictureContainer implements Parcelable {
    private final Intent intent;
    private final String currentPhotoPath;
    private final Uri uriPhoto;

    public PictureContainer(Intent intent, String currentPhotoPath, Uri uriPhoto) {
        this.intent = intent;
        this.currentPhotoPath = currentPhotoPath;
        this.uriPhoto = uriPhoto;
    }

    protected PictureContainer(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader());
        currentPhotoPath = in.readString();
        uriPhoto = in.readParcelable(Uri.class.getClassLoader());
    }

    public Intent getIntent() {
        return intent;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public Uri getUriPhoto() {
        return uriPhoto;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
        dest.writeString(currentPhotoPath);
        dest.writeParcelable(uriPhoto, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureContainer> CREATOR = new Creator<PictureContainer>() {
        @Override
        public PictureContainer createFromParcel(Parcel in) {
            return new PictureContainer(in);
        }

        @Override
        public PictureContainer[] newArray(int size) {
            return new PictureContainer[size];
        }
    };
}
