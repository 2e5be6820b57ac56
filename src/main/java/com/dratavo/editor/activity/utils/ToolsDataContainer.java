package com.dratavo.editor.activity.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the editor hands to the gallery: the signature subtypes to offer (null = all) and the
 * local id and page id that go back with the picked item.
 */
public class ToolsDataContainer implements Parcelable {
    private final String[] subtypes;
    private final long localId;
    private final int pageId;

    public ToolsDataContainer(String[] subtypes, long localId, int pageId) {
        this.subtypes = subtypes;
        this.localId = localId;
        this.pageId = pageId;
    }

    protected ToolsDataContainer(Parcel in) {
        this(in.createStringArray(), in.readLong(), in.readInt());
    }

    public String[] getSubtypes() {
        return subtypes;
    }

    public long getLocalId() {
        return localId;
    }

    public int getPageId() {
        return pageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(subtypes);
        dest.writeLong(localId);
        dest.writeInt(pageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToolsDataContainer> CREATOR = new Creator<ToolsDataContainer>() {
        @Override
        public ToolsDataContainer createFromParcel(Parcel in) {
            return new ToolsDataContainer(in);
        }

        @Override
        public ToolsDataContainer[] newArray(int size) {
            return new ToolsDataContainer[size];
        }
    };
}
