/*
 * Robolectric test that drives GAManager's tracking calls and checks what reaches Firebase
 * Analytics, by shadowing FirebaseAnalytics.logEvent and setUserId so each call appends a
 * {"firebase", name, payload} row to the static events list instead of logging. The package is
 * listed in instrumentedPackages so Robolectric instruments it and the shadow takes effect.
 * AppsFlyer is checked only through the user id left in AppsFlyerProperties.
 */
package com.dratavo.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GAManagerTest.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.google.firebase.analytics"})
public class GAManagerTest {
    // Static so the shadow's methods can reach it, and it outlives each test in the class, so the
    // test clears it first.
    static final List<Object[]> events = new ArrayList<>();

    /** Where Firebase Analytics takes the events over from the app (its sending is the device's part). */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(new Object[]{"firebase", name, params});
        }

        @Implementation
        protected void setUserId(String id) {
            events.add(new Object[]{"firebase", "user", id});
        }
    }

    @Test
    public void eventsReachFirebaseAnalyticsAndAppsFlyer() {
        events.clear();
        GAManager ga = new GAManager(RuntimeEnvironment.getApplication());
        ga.setUserId("ann@example.org");
        ga.eventActionItemName(GAManager.KEY_CATEGORY_EDITOR_EVENT, "pages");
        ga.sendAction("help");
        ga.trackPurchase("premium", "USD", "p1", 9.99, "monthly");
        ga.trackSignUpAppsFlyer(false, "u1", "email");
        ga.trackSignUpAppsFlyer(true, "u1", "email");

        // Six calls give four rows in call order: the user id, the editor event, the help action
        // and the purchase; the two AppsFlyer sign-up calls log nothing here.
        assertEquals(4, events.size());
        assertEquals("ann@example.org", events.get(0)[2]);
        assertEquals(GAManager.KEY_CATEGORY_EDITOR_EVENT, events.get(1)[1]);
        assertEquals("pages", ((Bundle) events.get(1)[2]).getString(FirebaseAnalytics.Param.ITEM_NAME));
        // Unlike eventActionItemName, sendAction puts no ITEM_NAME into its bundle.
        assertFalse(((Bundle) events.get(2)[2]).containsKey(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals(FirebaseAnalytics.Event.ADD_TO_CART, events.get(3)[1]);
        assertEquals(9.99, ((Bundle) events.get(3)[2]).getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("u1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }
}
