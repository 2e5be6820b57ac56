/*
 * Stores login data, user info and account settings through the helper, then reads them back
 * through new helpers on the same context. This shows they persist and are not kept only in one
 * instance. It ends by showing that storing a null login clears it.
 */
package com.dratavo.common_uses.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.AppsFlyerProperties;
import com.dratavo.common_uses.data.entity.AccountSettingsResponse;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.data.entity.UserInfo;
import com.dratavo.common_uses.data.entity.UserSettings;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataPreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userDataUserInfoAndSettingsSurviveARestart() {
        LoginResponse login = new Gson().fromJson("{\"userId\":\"501\",\"token\":\"t-1\",\"isBlankUser\":false,"
                + "\"l2f_info\":{\"signature_stamp\":0}}", LoginResponse.class);
        // color_id 2 and is_system 1 are converted when read back below.
        UserInfo info = UserInfo.build("{\"id\":\"501\",\"email\":\"ann@example.org\",\"isPaid\":true,"
                + "\"timeZone\":{\"id\":5,\"time_offset\":\"+02:00\",\"utc_offset\":\"7200\"},"
                + "\"tags\":{\"catalog\":[{\"id\":9,\"name\":\"Taxes\",\"color_id\":2,\"is_system\":1}]}}");
        UserDataPreferenceHelper helper = new UserDataPreferenceHelper(context);
        helper.storeUserData(login);
        helper.storeUserInfo(info);
        // Storing the login also sets the attribution library's user id to its userId.
        assertEquals("501", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

        // A new helper must read from storage, like one made after an app restart.
        UserDataPreferenceHelper restarted = new UserDataPreferenceHelper(context);
        assertEquals("501", restarted.getUserData().userId);
        assertEquals("t-1", restarted.getUserData().token);
        // The signature stamp comes from l2f_info of the stored login.
        assertEquals(0, restarted.getSignatureStamp());
        UserInfo read = restarted.getUserInfo();
        assertEquals("ann@example.org", read.email);
        assertEquals("+02:00", read.timeZone.timeOffset);
        UserInfo.Tag.Catalog tag = read.tags.catalog[0];
        // The single JSON id fills both tag_id and id.
        assertEquals(9, tag.tag_id);
        assertEquals(9, tag.id);
        assertEquals("Taxes", tag.name);
        // The colour is looked up from colors by color_id, here index 2.
        assertEquals(UserInfo.Tag.colors[2], tag.color);
        // An is_system of 1 reads as true.
        assertEquals(true, tag.is_system);
        // The tag read back equals the one originally parsed.
        assertEquals(info.tags.catalog[0], tag);

        AccountSettingsResponse account = new Gson().fromJson("{\"user\":{\"id\":501,\"email\":\"ann@example.org\","
                + "\"timeZone\":2,\"dateFormat\":1},\"time\":{\"zones\":[{\"id\":1,\"name\":\"UTC\"},"
                + "{\"id\":2,\"name\":\"Kyiv\"}],\"dateFormats\":[{\"name\":\"MM/DD/YYYY\",\"value\":0},"
                + "{\"name\":\"DD.MM.YYYY\",\"value\":1}]}}", AccountSettingsResponse.class);
        restarted.storeUserProfile(UserSettings.create(account));
        UserSettings settings = new UserDataPreferenceHelper(context).getUserProfile(UserSettings.class);
        // The user's timeZone 2 and dateFormat 1 resolve through the lists held in the stored
        // settings.
        assertEquals("Kyiv", settings.getZoneById(2).name);
        assertEquals("DD.MM.YYYY", settings.getDateFormatByValue(1).name);

        // Storing null removes the login, after which the signature stamp reads -1.
        restarted.storeUserData(null);
        assertNull(new UserDataPreferenceHelper(context).getUserData());
        assertEquals(-1, restarted.getSignatureStamp());
    }
}
