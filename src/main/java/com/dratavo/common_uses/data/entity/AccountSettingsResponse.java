/*
 * Gson model of an account settings reply with a user part and a time part; the time part's zone
 * and date-format lists reuse UserSettings' nested classes. UserSettings.create flattens both
 * parts into one object. A generic helper maps a list to a new list, one element at a time,
 * through a supplied function.
 */
package com.dratavo.common_uses.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsResponse {

    /**
     * Turns one element into another type; cloneListToRoomEntities applies it to each element in
     * turn.
     */
    public interface CloneFunction<T, E> {
        E clone(T hostInstance);
    }

    @Expose
    @SerializedName("user")
    public User user;
    @Expose
    @SerializedName("time")
    public Time time;

    public static class User {

        @Expose
        @SerializedName("id")
        public Integer id;
        @Expose
        @SerializedName("email")
        public String email;
        @Expose
        @SerializedName("emailVerified")
        public Integer emailVerified;
        @Expose
        public Integer userVerified;
        @Expose
        @SerializedName("phoneVerified")
        public Integer phoneVerified;
        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("passModified")
        public String passModified;
        @Expose
        @SerializedName("withoutPasswd")
        public Integer withoutPasswd;
        @Expose
        @SerializedName("hipaa")
        public Integer hipaa;
        @Expose
        @SerializedName("timeZone")
        public Integer timeZone;
        @Expose
        @SerializedName("timeFormat")
        public Integer timeFormat;
        @Expose
        @SerializedName("dateFormat")
        public Integer dateFormat;
    }

    public static class Time {

        @Expose
        @SerializedName("current")
        public String current;
        /**
         * Stays null when the JSON has no "zones" key; UserSettings.create copies this reference
         * as is.
         */
        @Expose
        @SerializedName("zones")
        public List<UserSettings.Zone> zones = null;
        @Expose
        @SerializedName("formats")
        public List<String> formats = null;
        @Expose
        @SerializedName("dateFormats")
        public List<UserSettings.DateFormat> dateFormats = null;

    }

    /**
     * Builds a new list of the same size and order by applying function to each element by index,
     * e.g. [a, b] gives [f(a), f(b)]; no state of this response is used.
     */
    public <T, E> List<E> cloneListToRoomEntities(List<T> list, CloneFunction<T, E> function) {
        List<E> resultList = new ArrayList<>();
        int max = list.size();
        for (int i = 0; i < max; i++) {
            resultList.add(function.clone(list.get(i)));
        }

        return resultList;
    }
}
