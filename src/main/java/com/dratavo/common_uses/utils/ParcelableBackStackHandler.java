/*
 * Keeps a current Parcelable item plus a stack of earlier ones, and is itself Parcelable so the
 * history can be stored in a Bundle or Parcel. setCurrentItem pushes the old current item before
 * replacing it, and getPreviousItem walks back through the stack.
 */
package com.dratavo.common_uses.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Stack;

public class ParcelableBackStackHandler<T extends Parcelable> implements Parcelable {
    /**
     * Written to the parcel first so the reading constructor can get the class loader for the
     * items.
     */
    private Class<T> clazz;
    private T currentItem;
    private Stack<T> backStack = new Stack<>();

    public ParcelableBackStackHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * The read order must match writeToParcel: the item class, the current item, then the stack array.
     */
    protected ParcelableBackStackHandler(Parcel in) {
        clazz = (Class<T>) in.readSerializable();
        currentItem = in.readParcelable(clazz.getClassLoader());
        T[] array = (T[])in.readParcelableArray(clazz.getClassLoader());
        if (array.length == 0) {
            return;
        }
        // Stack.toArray lists the bottom first, so adding in array order rebuilds the original
        // push order.
        backStack.addAll(Arrays.asList(array));
    }

    public void setCurrentItem(T item) {
        // A null current item is not pushed, so the first item set leaves the stack empty.
        if (currentItem != null) {
            backStack.push(currentItem);
        }

        currentItem = item;
    }

    public T getCurrentItem() {
        return currentItem;
    }

    public T getPreviousItem() {
        // With stack [A, B] and current C, B is popped, becomes current and is returned. With
        // stack [A] and current B, A is popped and returned, and current becomes null. With an
        // empty stack, current is returned and cleared.
        if (backStack.size() != 0) {
            currentItem = backStack.pop();
        }

        if (backStack.size() == 0 && currentItem != null) {
            T retVal = currentItem;
            currentItem = null;
            return retVal;
        }

        return currentItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(clazz);
        dest.writeParcelable(currentItem, 1);
        Parcelable[] array = new Parcelable[backStack.size()];
        backStack.toArray(array);
        dest.writeParcelableArray(array, 1);
    }

    public static final Creator<ParcelableBackStackHandler> CREATOR = new Creator<ParcelableBackStackHandler>() {
        @Override
        public ParcelableBackStackHandler createFromParcel(Parcel in) {
            return new ParcelableBackStackHandler(in);
        }

        @Override
        public ParcelableBackStackHandler[] newArray(int size) {
            return new ParcelableBackStackHandler[size];
        }
    };
}
