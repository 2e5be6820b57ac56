/*
 * Keeps a current Serializable item and a stack of earlier ones, and is itself Serializable so the
 * whole history can be stored. size counts the stack plus the current item when there is one.
 */
package com.dratavo.common_uses.utils;

import java.io.Serializable;
import java.util.Stack;

public class SerializableBackStackHandler<T extends Serializable> implements Serializable {
    private Class<T> clazz;
    private T currentItem;
    private Stack<T> backStack = new Stack<>();

    public SerializableBackStackHandler() {
    }

    public SerializableBackStackHandler(T fragmentSet) {
        setCurrentItem(fragmentSet);
    }

    public void setCurrentItem(T item) {
        if (currentItem != null) {
            backStack.push(currentItem);
        }
        currentItem = item;
    }

    public T getCurrentItem() {
        return currentItem;
    }

    public T popPreviousItem() {
        // With only a current item left, that item is returned and cleared. Otherwise the top of
        // the stack replaces the current item and is returned, and an empty handler gives null.
        if (backStack.size() == 0 && currentItem != null) {
            T retVal = currentItem;
            currentItem = null;
            return retVal;
        }

        if (backStack.size() != 0) {
            currentItem = backStack.pop();
            return currentItem;
        }
        return null;
    }

    public T getPreviousItem() {
        try {
            // Looks at the top without removing it; an empty stack throws EmptyStackException,
            // which becomes null.
            return backStack.peek();
        } catch (Exception ignored) {
            return null;
        }
    }

    public boolean hasItemsInStack() {
        return backStack.size() != 0;
    }

    public boolean isEmpty() {
        return !hasItemsInStack() && currentItem == null;
    }

    public void clear() {
        backStack.clear();
        currentItem = null;
    }

    public int size() {
        int count = backStack.size();
        if (currentItem != null) {
            count++;
        }
        return count;
    }
}
