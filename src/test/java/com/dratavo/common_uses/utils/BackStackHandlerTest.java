/*
 * Parcels a back-stack handler holding three points and restores it through CREATOR. The restored
 * handler must keep the same current item and history order.
 */
package com.dratavo.common_uses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackStackHandlerTest {

    @Test
    public void theStackComesBackFromAParcel() {
        ParcelableBackStackHandler<Point> handler = new ParcelableBackStackHandler<>(Point.class);
        handler.setCurrentItem(new Point(1, 1));
        handler.setCurrentItem(new Point(2, 2));
        handler.setCurrentItem(new Point(3, 3));

        Parcel parcel = Parcel.obtain();
        handler.writeToParcel(parcel, 0);
        // The read must start from the beginning; after writing, the position is at the end.
        parcel.setDataPosition(0);
        @SuppressWarnings("unchecked")
        ParcelableBackStackHandler<Point> restored = ParcelableBackStackHandler.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(new Point(3, 3), restored.getCurrentItem());
        // Each getPreviousItem steps one back from the newest; past the oldest it gives null.
        assertEquals(new Point(2, 2), restored.getPreviousItem());
        assertEquals(new Point(1, 1), restored.getPreviousItem());
        assertNull(restored.getPreviousItem());
    }
}
