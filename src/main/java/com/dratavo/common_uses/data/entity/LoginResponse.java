package com.dratavo.common_uses.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The login answer kept by UserDataPreferenceHelper.storeUserData.
 */
public class LoginResponse {
    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("email")
    public String email;

    /** A user who has not registered yet (his "Done" goes to the app's onDone). */
    @Expose
    @SerializedName("isBlankUser")
    public boolean isBlankUser;

    @Expose
    @SerializedName("l2f_info")
    public L2fInfo l2f_info;

    public static class L2fInfo {
        /** 0: signatures are placed without the date stamp. */
        @Expose
        @SerializedName("signature_stamp")
        public int signature_stamp;
    }
}
