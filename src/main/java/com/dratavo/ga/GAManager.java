/*
 * Wraps Firebase Analytics, plus one AppsFlyer sign-up call, behind a shared instance and a large
 * set of string constants for callers to pass in. getInstance creates the instance on first use,
 * but it is the constructor that stores each new object in the static field. Later getInstance
 * calls therefore return the most recently constructed object and ignore the Context they are
 * given. Each tracking method builds a fresh Bundle, fills the standard Firebase parameters it is
 * given, and logs exactly one event. setUserId and clearUserId change the user id that Firebase
 * attaches to the events logged after them.
 */
package com.dratavo.ga;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics tracking for the app
 */
public class GAManager {
    public static final String KEY_EDITOR_DONE_BTN_CLICK = "editor_done_btn_click";
    public static final String KEY_EDITOR_CHOICE = "editor_choice";
    /**
     * trackAddNewBtnClick always logs under this event name, whatever item name the caller passes.
     */
    public static final String KEY_ADD_NEW_BTN_CLICK = "add_new_btn_click";
    public static final String KEY_ADD_NEW_BTN_CLICK_GUEST = "Guest";
    public static final String KEY_ADD_NEW_BTN_CLICK_MY_DOCS = "My Docs";
    public static final String KEY_MYDOCS_CHOICE = "mydocs_choice";

    /**
     * Nothing in this class checks these strings; whatever a caller passes on reaches Firebase
     * unchanged.
     */
    public static final String ACTION_Save = "Save Action";
    public static final String ACTION_Print = "Print Action";
    public static final String ACTION_Email = "Email Action";
    public static final String ACTION_Share = "Share Action";
    public static final String ACTION_Fax = "Fax Action";
    public static final String ACTION_Pmail = "Pmail Action";
    public static final String ACTION_SendToSign_Status = "SendToSign Status Action";
    public static final String ACTION_SendToSign = "SendToSign Action";
    public static final String ACTION_L2F = "LinkToFill Action";
    public static final String ACTION_SMS = "SMS Action";

    /**
     * KEY_Share, KEY_Print, KEY_Email and KEY_Fax hold the same strings as KEY_SHARE, KEY_PRINT,
     * KEY_EMAIL and KEY_FAX further down, so values sent through either name cannot be told apart
     * in reports.
     */
    public static final String KEY_Share = "Share";
    /**
     * The value differs from the constant's name: KEY_Save carries "Save As", while KEY_SAVE_AS
     * below carries "save_as".
     */
    public static final String KEY_Save = "Save As";
    public static final String KEY_Print = "Print";
    public static final String KEY_Email = "Email";
    public static final String KEY_Fax = "Fax";

    public static final String KEY_LOGIN_FLOW = "Login Flow";
    public static final String KEY_REGISTR = "Registration";
    public static final String KEY_LOGIN = "Login";
    public static final String KEY_GOOGLE = "Google";
    public static final String KEY_FACEBOOK = "Facebook";
    public static final String KEY_GOOGLE_ONE_TAP = "Google One Tap";
    public static final String KEY_GO_MYDOCS = "Go to MY DOCS";
    public static final String KEY_GET_FROM_EMAIL = "Get from Email";
    public static final String KEY_ENTER_URL = "Enter Document URL";
    public static final String KEY_SEARCH_DOCUMENT = "Search Document";
    public static final String KEY_LINK2FILL = "Link2Fill";
    public static final String KEY_SCAN_DOCUMENT = "Scan Your Document";
    public static final String KEY_DOCUMENT_FROM_GALLERY = "Document from Gallery";
    public static final String KEY_DOCUMENT_FROM_CAMERA = "Document from Camera";


    public static final String KEY_UPLOAD_DOCUMENT = "Upload Document";
    public static final String KEY_REQUEST_DOCUMENT = "Request Document";
    public static final String KEY_NEW_FOLDER = "New Folder";
    public static final String KEY_NEW_SMART_FOLDER = "New Smart Folder";
    public static final String KEY_FOLDER_TRASH_BIN = "Trash Bin";
    public static final String KEY_NATIVE_SHARE = "Native Share";
    public static final String KEY_GOOGLE_DRIVE = "Google Drive";
    public static final String KEY_ONE_DRIVE = "One Drive";
    public static final String KEY_DROPBOX = "Dropbox";
    public static final String KEY_BOX = "Box";
    public static final String KEY_DEVICE = "Device";
    public static final String KEY_WHATS_APP = "Whats app";
    public static final String KEY_MESSENGER = "Messenger";
    public static final String KEY_VIBER = "Viber";
    public static final String KEY_SMS = "SMS";
    public static final String KEY_MYFORMS = "myforms";
    public static final String KEY_POPULAR_FORMS = "Popular Forms";
    public static final String KEY_SHARE_TEMPLATE = "Share Template";
    public static final String KEY_L2F = "LinkToFill";
    public static final String KEY_S2S = "SendToSign";
    public static final String KEY_FAX = "Fax";
    public static final String KEY_PDF = "PDF";
    public static final String KEY_EXCEL = "EXCEL";
    public static final String KEY_WORD = "WORD";
    public static final String KEY_PPT = "PPT";
    public static final String KEY_SIGN_NOW = "Sign Now";
    public static final String KEY_BACK_TO_EDIT = "Back to edit document";

    public static final String KEY_CATEGORY_INBOX = "inbox";
    public static final String KEY_INBOX_GET_FAX_NUMBER_EVENT = "get_fax_number";
    public static final String KEY_INBOX_COPY_TO_CLIPBOARD_EVENT = "copy_to_clipboard_email";

    public static final String KEY_ONBOARDING_OLD = "onboarding_old";
    public static final String KEY_ONBOARDING_V1 = "onboarding_v1";
    public static final String KEY_ONBOARDING_V2 = "onboarding_v2";

    public static final String KEY_ONBOARDING_SELECT_PAGE = "select_page";

    public static final String KEY_TRIAL_BANNER_ADAPTER_ITEM = "trial_banner";
    public static final String KEY_TRIAL_BANNER_MY_DOCS = "my_docs";
    public static final String KEY_TRIAL_BANNER_RECENT = "recents";

    public static final String KEY_NOT_NOW = "not_now";
    public static final String KEY_UPGRADE_NOW = "upgrade_now_banner";

    public static final String KEY_RATE_BOX = "rate_box";
    public static final String KEY_RATING_SEND = "rating";
    public static final String KEY_REVIEW_SEND = "review";
    public static final String KEY_PAGES = "pages";

    /**
     * Category constants here are plain strings; trackEventWith2Parametrs is the only method in
     * this class that sends a value under ITEM_CATEGORY.
     */
    public static final String KEY_CATEGORY_SUBSCRIPTION = "subscription";
    public static final String KEY_MANAGE_SUBSCRIPTION_BTN_PRESSED_EVENT = "manage_supscription_button_pressed";
    public static final String KEY_PAYMENT_ACTIVITY_SHOW = "payment_screen";
    public static final String KEY_EDITOR = "editor";
    public static final String KEY_OFFLINE_EDITOR = "offline_editor";
    public static final String KEY_SAVE_AS = "save_as";
    public static final String KEY_SAVE_CHANGES = "Save changes";

    public static final String ITEM_SYNC_MY_DOCS = "sync_from_my_docs";
    public static final String ITEM_SYNC_EDITOR = "sync_from_editor";
    public static final String ITEM_OFFLINE_START = "start_offline";

    public static final String CATEGORY_SIGN_IN_MAIN = "sign_in_main";
    public static final String CATEGORY_SIGN_UP_MAIN = "sign_up_main";
    public static final String CATEGORY_SIGN_IN_GUEST = "sign_in_guest";
    public static final String CATEGORY_SIGN_UP_GUEST = "sign_up_guest";

    //Editor

    public static final String KEY_CATEGORY_EDITOR_EVENT = "editor_event";
    public static final String EDITOR_ACTION_Search = "editor_search";

    //Support, Help

    public static final String KEY_CATEGORY_MAIN_SETTINGS = "settings_main";
    public static final String KEY_SUPPORT = "support";
    public static final String KEY_HELP = "help";


    public static final String KEY_CATEGORY_MYDOCS_RIGHT_MENU = "mydocs_right_menu";
    public static final String KEY_PRINT = "Print";
    public static final String KEY_SHARE = "Share";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_FIND_PDF = "Main Find PDF";

    //Other Apps
    public static final String KEY_OTHER_APPS = "other_apps";
    public static final String KEY_OTHER_APP_MARKET = "play_market_open_app";
    public static final String KEY_OTHER_APP_OPEN = "device_open_app";

    //Fillable fields
    public static final String KEY_CATEGORY_EDITOR_TOOL_SELECTED_FILLABLE_PREFIX = "FILLABLE_";
    public static final String KEY_CATEGORY_EDITOR_TOOL_SELECTED_EVENT = "editor_tool_selected";
    public static final String KEY_PREVIOUS_FILLABLE_TOOL = "previous_fillable_tool";
    public static final String KEY_NEXT_FILLABLE_TOOL = "next_fillable_tool";

    //My Account
    public static final String KEY_CATEGORY_MYACCOUNT = "my_account";
    public static final String KEY_CATEGORY_ACCOUNT_INFO = "my_account_account_info";

    public static final String KEY_CATEGORY_PROJECT_CLICK = "project_click";
    public static final String KEY_CATEGORY_FOLDER_CLICK = "folder_click";
    public static final String KEY_CATEGORY_UPLOAD_DOCUMENT = "upload_document";
    public static final String KEY_CATEGORY_SORT = "sort";
    public static final String KEY_SORT_CLICK = "Sort Clicked";
    public static final String KEY_CATEGORY_SEARCH = "search";
    public static final String KEY_ADD_NEW = "add_new";

    /**
     * It starts with a space, so appending it to KEY_LOGIN yields "Login Guest".
     */
    public static final String GUEST_SUFFIX = " Guest";
    public static final String KEY_CATEGORY_MANAGED_ACTIONS = "managed_actions";

    public static final String KEY_CATEGORY_TRIAL_SUBSCRIPTION = "trial_subscription";

    public static final String KEY_SETTINGS_PUSH_SWITCH = "push_switch";
    public static final String KEY_SETTINGS_DO_NOT_DISTURB = "do_not_disturb";
    public static final String KEY_SETTINGS_FINGERPRINT_SWITCH = "fingerprint_switch";
    public static final String KEY_SETTINGS_CONNECTED_SERVICES = "connected_services";
    public static final String KEY_SETTINGS_CLEAR_CACHE = "clear_cache";
    public static final String KEY_SETTINGS_AUTO_LOGOUT = "auto_logout";

    /**
     * It holds a literal "%" where the other screen names hold a word, and this class never
     * substitutes anything into it.
     */
    public static final String SCREEN_WebPlaceholder = "Web % Screen";
    public static final String SCREEN_Web = "Web Screen";
    public static final String SCREEN_ExportViaSave = "Export via Save Screen";
    public static final String SCREEN_ExportViaFax = "Export via Fax Screen";
    public static final String SCREEN_ExportViaEmail = "Export via Email Screen";
    public static final String SCREEN_ExportViaPrint = "Export via Print Screen";
    public static final String SCREEN_ExportViaShare = "Web Share Screen";
    public static final String SCREEN_Register = "Register Screen";
    public static final String SCREEN_Pmail = "Web Pmail Screen";
    public static final String SCREEN_PictureManager = "Picture Manager Screen";
    public static final String SCREEN_Payment = "Payment Screen";
    public static final String SCREEN_NewDocument = "Add New Form Screen";
    public static final String SCREEN_l2f = "Web Link to Fill Screen";
    public static final String SCREEN_ExportViaSendToSign = "Web SendToSign Screen";
    public static final String SCREEN_Export = "Export Screen";
    public static final String SCREEN_Editor = "Editor Screen";
    public static final String SCREEN_WebReferral = "Web Referral Program Screen";
    public static final String SCREEN_WebTwitter = "Web Twitter Screen";
    public static final String SCREEN_WebTwitterSuccess = "Web Twitter Success Screen";
    public static final String SCREEN_WebPayment = "Web Payment Screen";
    public static final String SCREEN_WebPaymentSuccess = "Web Payment Success Screen";
    public static final String SCREEN_PdfEditorHelp = "PDF Editor Help Screen";
    public static final String SCREEN_PdfSearchEngine = "PDF Search Engine";
    public static final String SCREEN_SignatureManager = "Signature Manager Screen";
    public static final String SCREEN_WebLogin = "Web Login Screen";
    public static final String SCREEN_WebMyAccount = "Web MyAccount Screen";
    public static final String SCREEN_MyAccount = "MyAccount Screen";
    public static final String SCREEN_Login = "Login Screen";
    public static final String SCREEN_About = "About Screen";
    public static final String SCREEN_MyForms = "MyForms Screen";

    /**
     * The shared instance is null until the first GAManager is built, and each later constructor
     * call overwrites it.
     */
    private static GAManager manager;

    /**
     * FirebaseAnalytics.getInstance returns the app-wide analytics object, so every GAManager logs
     * through the same one.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Only trackSignUpAppsFlyer reads this field; it is the Context given when this instance was
     * created.
     */
    private Context ctx;

    /**
     * Registers itself as the shared instance, so calling new directly also replaces what
     * getInstance returns.
     */
    public GAManager(Context ctx) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        manager = this;
        this.ctx = ctx;
    }

    /**
     * On the first call the new object itself is discarded, because the constructor has already
     * stored it in manager. After that, ctx is not used at all.
     */
    public static GAManager getInstance(Context ctx) {
        if (manager == null) {
            new GAManager(ctx);
        }
        return manager;
    }

    /**
     * Passes a null item name, so eventActionItemName logs the action as the event name with an
     * empty Bundle.
     */
    public void sendAction(String action){
        eventActionItemName(action, null);
    }

    // Send click event.
    public void eventActionItemName(String event, String str) {
        // Only a non-empty str is added under ITEM_NAME; for null or "" the event is still logged,
        // just without parameters. For example, (KEY_EDITOR_CHOICE, "Save") logs editor_choice
        // with item_name=Save.
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(str))
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, str);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Works the same way as eventActionItemName, but the optional value goes under Firebase's
     * CONTENT_TYPE parameter.
     */
    public void eventActionContentType(String event, String str) {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(str))
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, str);
        mFirebaseAnalytics.logEvent(event, params);
    }


    /**
     * The optional value goes under METHOD; for example, (CATEGORY_SIGN_IN_MAIN, KEY_GOOGLE) logs
     * sign_in_main with method=Google, and an empty method sends no parameter.
     */
    public void trackLoginAngRegistrFlow(String event, String str) {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(str))
            params.putString(FirebaseAnalytics.Param.METHOD, str);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Unlike the one-parameter methods, both values are always put with no emptiness check, so a
     * null or empty category or name reaches Firebase as is.
     */
    public void trackEventWith2Parametrs(String event, String itemCategory, String itemName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Logs Firebase's ADD_TO_CART event with price written to both PRICE and VALUE. For example,
     * price 4.99 with currency "USD" sends price=4.99, value=4.99 and currency=USD together with
     * the item name, id and variant.
     */
    public void trackPurchase(String itemName, String currency, String itemId, double price, String itemVariant){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * The event name is fixed; itemName goes under ITEM_NAME even when it is null or empty.
     */
    public void trackAddNewBtnClick(String itemName){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        mFirebaseAnalytics.logEvent(KEY_ADD_NEW_BTN_CLICK, bundle);
    }

    /**
     * The email itself becomes the Firebase user id and stays attached to later events until
     * clearUserId or another call replaces it.
     */
    public void setUserId(String email) {
        mFirebaseAnalytics.setUserId(email);
    }

    /**
     * Passing null removes the user id from the events logged after this call.
     */
    public void clearUserId() {
        mFirebaseAnalytics.setUserId(null);
    }

    //Tracking Sign Up event for AppsFlyer SDK
    public void trackSignUpAppsFlyer(boolean isSuccess, String userId, String method) {
        // A failed sign-up sends nothing to AppsFlyer and leaves its customer user id as it was.
        if (!isSuccess) return;
        // The customer id is set before logEvent, so this registration event is tied to userId.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        Map<String, Object> eventValue = new HashMap<>();
        // These are AppsFlyer's standard registration parameter and event names; method carries
        // the caller's sign-up method string.
        eventValue.put("af_registration_method", method);
        // Uses the Context kept from construction, not one supplied with this call.
        AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", eventValue);
    }
}
