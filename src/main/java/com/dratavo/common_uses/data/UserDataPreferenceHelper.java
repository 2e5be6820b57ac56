/*
 * Stores login, profile and app state as key/value pairs in two private SharedPreferences files.
 * The "userData" file is wiped by clearUserInfo. The second file holds trial participation, guest
 * credentials and experiment results, which survive that wipe. Objects such as the login response,
 * user info, profile and grant access are stored as Gson JSON strings and rebuilt on each read,
 * while counters, flags and timestamps are stored directly. Callers normally share one lazily
 * built instance from getInstance. storeUserData also keeps the AppsFlyer customer id in step with
 * the stored login.
 */
package com.dratavo.common_uses.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dratavo.common_uses.Utils;
import com.dratavo.common_uses.data.entity.LoginResponse;
import com.dratavo.common_uses.data.entity.UserInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UserDataPreferenceHelper {

    private final String TAG = getClass().getSimpleName();

    /**
     * Public so other code can open the same file; everything in it is what clearUserInfo erases.
     */
    public static final String USER_DATA_PREFERENCES = "userData";
    /**
     * Entries here are never touched by clearUserInfo, so they outlive a clearUserInfo call.
     */
    private static final String GOOGLE_ACCOUNT_PREFERENCES = "googleAccountPreferences";

    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE_KEY";
    private static final String TAG_TRASH_BIN_COUNT = "TAG_TRASH_BIN_COUNT";
    private static final String L2F_CODE = "l2fcode";
    private static final String FIREBASE_TOKEN_KEY = "FIREBASE_TOKEN_KEY";
    private static final String HAS_PARTICIPATED_IN_GOOGLE_NATIVE_TRIAL = "hasParticipatedInNativeTrial";
    private static final String IS_SAMSUNG_MARKETPLACE = "isSamsungMarketplace";
    private static final String USER_INFO_KEY = "USER_INFO_KEY";
    private static final String USER_PROFILE_KEY = "USER_PROFILE_KEY";
    private static final String GRANT_ACCESS_KEY = "GRANT_ACCESS_KEY";
    private static final String GUEST_USER_ID = "guestUserId";
    private static final String GUEST_USER_TOKEN = "guestUserToken";
    private static final String GOOGLE_SMARTLOCK_ONETAP_EXPERIMENT_RESULT = "googleSmartlockOnetapExperimentResult";
    private static final String NEW_DESIGN_EXPERIMENT_RESULT = "newDesignExperimentResult";


    /**
     * Built on the first getInstance call and kept for the rest of the process.
     */
    private static UserDataPreferenceHelper instance;

    private SharedPreferences sharedPreferences;
    private SharedPreferences nonClearablePreferences;
    private Gson gson;
    /**
     * Resolved once in the constructor; storeUserData checks it before each Crashlytics call.
     */
    private boolean isFirebaseAvailable;

    /**
     * Both file names are fixed, so any instance, shared or not, reads and writes the same data.
     */
    public UserDataPreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        nonClearablePreferences = context.getSharedPreferences(GOOGLE_ACCOUNT_PREFERENCES, Context.MODE_PRIVATE);
        gson = new Gson();
        isFirebaseAvailable = Utils.isFirebaseAvailable(context);
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static UserDataPreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataPreferenceHelper(context);
        }
        return instance;
    }

    /**
     * A null argument removes the stored login response and resets the AppsFlyer customer id. The
     * user id, never the tokens, is logged to Crashlytics only when Firebase is available.
     */
    public void storeUserData(LoginResponse userData) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        if (isFirebaseAvailable) {
            String message = "storeUserData " + (userData == null ? null : userData.userId) + sw.toString();
            FirebaseCrashlytics.getInstance().log(message);
        }
        // Returns here, before userId is read, so the null case never touches AppsFlyer
        // properties.
        if (userData == null) {
            AppsFlyerLib.getInstance().setCustomerUserId(null);
            sharedPreferences.edit().remove(LOGIN_RESPONSE_KEY)
                    .commit();

            return;
        }
        // The customer id is only pushed when it differs from AppsFlyer's current one, e.g. a
        // stored "42" and a userId of "42" skip the call.
        String afCustomerId = AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
        if (!userData.userId.equals(afCustomerId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(userData.userId);
        }

        // commit writes synchronously, so the JSON is on disk before this method returns; its
        // boolean result is ignored.
        sharedPreferences.edit().putString(LOGIN_RESPONSE_KEY, gson.toJson(userData))
                .commit();
    }

    /**
     * A plain Gson writes every non-transient field, including UserInfo's private userSettings;
     * commit makes the write synchronous.
     */
    public void storeUserInfo(UserInfo info) {
        sharedPreferences.edit().putString(USER_INFO_KEY, gson.toJson(info))
                .commit();
    }

    /**
     * Gson returns null for a null string, so this yields null when no login response is stored;
     * each call parses a fresh object.
     */
    public LoginResponse getUserData() {
        String userDataString = sharedPreferences.getString(LOGIN_RESPONSE_KEY, null);
        return gson.fromJson(userDataString, LoginResponse.class);
    }

    public UserInfo getUserInfo() {
        String userDataString = sharedPreferences.getString(USER_INFO_KEY, null);
        return gson.fromJson(userDataString, UserInfo.class);
    }

    /**
     * Erases every key in the userData file, including login response, user info, trash count, L2F
     * code, FCM token, Samsung flag, profile, grant access and all cache timestamps. The second
     * file is untouched, and apply writes in the background.
     */
    public void clearUserInfo() {
        sharedPreferences.edit().clear().apply();
    }


    /**
     * Returns l2f_info.signature_stamp from the stored login response, or -1 when there is no
     * login response or no l2f_info; each getUserData call re-parses the JSON.
     */
    public int getSignatureStamp() {
        if (getUserData() != null && getUserData().l2f_info != null) {
            return getUserData().l2f_info.signature_stamp;
        } else {
            return -1;
        }
    }

    public void setTrashbinDocsCount(int count) {
        sharedPreferences.edit().putInt(TAG_TRASH_BIN_COUNT, count).commit();
    }

    public int getTrashbinDocsCount() {
        return sharedPreferences.getInt(TAG_TRASH_BIN_COUNT, 0);
    }

    /**
     * Reads then writes back one less, e.g. a stored 3 becomes 2, and an absent count reads as 0
     * and is stored as -1.
     */
    public void decrementTrashBinDocsCount() {
        int count = getTrashbinDocsCount();
        setTrashbinDocsCount(--count);
    }

    public void storeL2FCode(String l2fCode) {
        sharedPreferences.edit().putString(L2F_CODE, l2fCode).apply();
    }

    public String getL2FCode() {
        return sharedPreferences.getString(L2F_CODE, "");
    }

    public void saveFCMToken(String token) {
        sharedPreferences.edit().putString(FIREBASE_TOKEN_KEY, token).apply();
    }

    public String getFCMToken() {
        return sharedPreferences.getString(FIREBASE_TOKEN_KEY, "");
    }

    /**
     * Kept in the non-clearable file, so once true is saved, UserInfo.canShowNativeTrialBanner
     * stays false even after clearUserInfo.
     */
    public void saveTrialParticipationInfo(boolean hasParticipatedInTrial) {
        nonClearablePreferences.edit().putBoolean(HAS_PARTICIPATED_IN_GOOGLE_NATIVE_TRIAL, hasParticipatedInTrial).apply();
    }

    public boolean hasParticipatedInGoogleNativeTrial() {
        return nonClearablePreferences.getBoolean(HAS_PARTICIPATED_IN_GOOGLE_NATIVE_TRIAL, false);
    }

    public void saveIsSamsungInfo(boolean isSamsung) {
        sharedPreferences.edit().putBoolean(IS_SAMSUNG_MARKETPLACE, isSamsung).apply();
    }

    public boolean isSamsungMarketPlace() {
        return sharedPreferences.getBoolean(IS_SAMSUNG_MARKETPLACE, false);
    }

    /**
     * Accepts any object; it must be read back through getUserProfile with a class whose shape
     * matches the JSON.
     */
    public void storeUserProfile(Object bean) {
        String jsonString = gson.toJson(bean);
        sharedPreferences.edit().putString(USER_PROFILE_KEY, jsonString).apply();
    }

    public void storeGrantAccess(Object bean) {
        String jsonString = gson.toJson(bean);
        sharedPreferences.edit().putString(GRANT_ACCESS_KEY, jsonString).apply();
    }

    /**
     * Parses the stored JSON into the caller's class; the class must match what storeUserProfile
     * wrote.
     */
    public <T> T getUserProfile(Class<T> type) {
        return gson.fromJson(sharedPreferences.getString(USER_PROFILE_KEY, ""), type);
    }

    public <T> T getUserGrantAccess(Class<T> type) {
        return gson.fromJson(sharedPreferences.getString(GRANT_ACCESS_KEY, ""), type);
    }

    /**
     * The key comes from the caller and shares the clearable file with the fixed keys, so a key
     * equal to one of those constants would overwrite that entry; a read of an absent key gives 0.
     */
    public void storeRefreshCacheTime(String key, long timestamp) {
        sharedPreferences.edit().putLong(key, timestamp).apply();
    }

    public long getCacheLastRefreshTime(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Both values go in one edit so id and token are stored together, in the file that
     * clearUserInfo leaves alone.
     */
    public void saveGuestUserData(String userId, String token) {
        nonClearablePreferences.edit()
                .putString(GUEST_USER_ID, userId)
                .putString(GUEST_USER_TOKEN, token)
                .apply();
    }

    /**
     * @return guest user identifier
     */
    public String getGuestUserId() {
        return nonClearablePreferences.getString(GUEST_USER_ID, "");
    }

    /**
     * @return guest user token
     */
    public String getGuestUserToken() {
        return nonClearablePreferences.getString(GUEST_USER_TOKEN, "");
    }

    /**
     * Removes only the two guest keys; the rest of the non-clearable file stays.
     */
    public void clearGuestCredentials() {
        nonClearablePreferences.edit()
                .remove(GUEST_USER_ID)
                .remove(GUEST_USER_TOKEN)
                .apply();
    }

    public void saveGoogleSmartLockOnetapExperimentResult(String result) {
        nonClearablePreferences.edit()
                .putString(GOOGLE_SMARTLOCK_ONETAP_EXPERIMENT_RESULT, result)
                .apply();
    }

    /**
     * Uses contains to tell whether any result was ever saved, which the getter cannot show, since
     * an absent key returns its default.
     */
    public boolean wasGoogleSmartLockOnetapExperimentResult() {
        return nonClearablePreferences.contains(GOOGLE_SMARTLOCK_ONETAP_EXPERIMENT_RESULT);
    }

    public String getGoogleSmartLockOnetapExperimentResult() {
        return nonClearablePreferences.getString(GOOGLE_SMARTLOCK_ONETAP_EXPERIMENT_RESULT, "");
    }

    /**
     * Same presence check as the one-tap result, for the design experiment key.
     */
    public boolean wasNewDesignExperimentResult(){
        return nonClearablePreferences.contains(NEW_DESIGN_EXPERIMENT_RESULT);
    }

    public void saveNewDesignExperimentResult(String result){
        nonClearablePreferences.edit().putString(NEW_DESIGN_EXPERIMENT_RESULT, result).apply();
    }
}
