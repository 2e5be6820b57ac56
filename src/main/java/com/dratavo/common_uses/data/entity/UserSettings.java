/*
 * Flat view of account settings, built from an AccountSettingsResponse by copying its user and
 * time parts into one object. Lookups find a zone by id and a date format by value, and both fall
 * back to the first list entry when nothing matches. UserInfo holds one of these through
 * setUserSettings.
 */
package com.dratavo.common_uses.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserSettings {

    public String email;

    public Integer emailVerified;

    public Integer phoneVerified;
    public String phone;
    public String passModified;
    public Integer withoutPasswd;
    public Integer hipaa;

    public String currentTime;
    public Integer timeZone;
    public Integer timeFormat;
    public Integer dateFormat;

    public List<Zone> zones = null;
    public List<String> formats = null;
    public List<DateFormat> dateFormats = null;

    /**
     * response.user and response.time must be non-null; the three lists are assigned by reference,
     * not copied, so a change through either object shows in both.
     */
    public static UserSettings create(AccountSettingsResponse response) {
        UserSettings userSettings = new UserSettings();

        userSettings.email           = response.user.email;
        userSettings.emailVerified   = response.user.emailVerified;
        userSettings.phoneVerified   = response.user.phoneVerified;
        userSettings.phone           = response.user.phone;
        userSettings.passModified    = response.user.passModified;
        userSettings.withoutPasswd   = response.user.withoutPasswd;
        userSettings.hipaa           = response.user.hipaa;
        userSettings.timeZone        = response.user.timeZone;
        userSettings.timeFormat      = response.user.timeFormat;
        userSettings.dateFormat      = response.user.dateFormat;
        userSettings.currentTime     = response.time.current;
        userSettings.zones           = response.time.zones;
        userSettings.dateFormats     = response.time.dateFormats;
        userSettings.formats         = response.time.formats;

        return userSettings;
    }

    /**
     * Linear search by id; with no match it returns the first zone, e.g. ids [1, 2] and id 9
     * return the zone with id 1, so zones must be non-null and non-empty.
     */
    public Zone getZoneById(int id) {
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).id == id) {
                return zones.get(i);
            }
        }
        return zones.get(0);
    }

    /**
     * Each entry's Integer value is unboxed for the numeric comparison, so entries need non-null
     * values; it uses the same first-entry fallback as getZoneById.
     */
    public DateFormat getDateFormatByValue(int value) {
        for (int i = 0; i < dateFormats.size(); i++) {
            if (dateFormats.get(i).value == value) {
                return dateFormats.get(i);
            }
        }
        return dateFormats.get(0);
    }

    /**
     * Same shape as the zone entries that AccountSettingsResponse.Time parses into this class.
     */
    public static class Zone {

        @Expose
        public String identifier;
        @Expose
        public String name;
        @Expose
        public String utcOffset;
        @Expose
        public String abbr;
        @Expose
        public String timeOffset;
        @Expose
        public String description;
        @Expose
        public String country;
        @Expose
        public Integer useDaylightTime;
        @Expose
        public int id;

    }

    public static class DateFormat {

        @Expose
        public String name;
        @Expose
        public Integer value;

    }
}
