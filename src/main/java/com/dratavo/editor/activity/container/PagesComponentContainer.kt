package com.dratavo.editor.activity.container

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages component's state kept across recreation: focused tool, page, open drawer and to-do
 * list, selected toolbar item.
 */
class PagesComponentContainer() : Parcelable {
    var toolId: Long = -1L
    var pageIndex: Int = 0
    var isPagesOpened: Boolean = false
    var isTodoOpened: Boolean = false
    var selectedToolbarItemIndex: Int = 0

    private constructor(parcel: Parcel) : this() {
        toolId = parcel.readLong()
        pageIndex = parcel.readInt()
        isPagesOpened = parcel.readInt() == 1
        isTodoOpened = parcel.readInt() == 1
        selectedToolbarItemIndex = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(toolId)
        dest.writeInt(pageIndex)
        dest.writeInt(if (isPagesOpened) 1 else 0)
        dest.writeInt(if (isTodoOpened) 1 else 0)
        dest.writeInt(selectedToolbarItemIndex)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PagesComponentContainer> {
            override fun createFromParcel(parcel: Parcel) = PagesComponentContainer(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PagesComponentContainer>(size)
        }
    }
}
