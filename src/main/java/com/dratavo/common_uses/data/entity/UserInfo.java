/*
 * Gson model of a user's profile, with nested types for subscription, contacts, addresses, time
 * zone, mobile flags and tags, plus checks derived from plan and trial state. build parses JSON
 * with the Catalog adapter registered explicitly. serialize and the preference helper's plain Gson
 * reach the same CatalogTypeAdapter through Catalog's @JsonAdapter annotation. The trial checks
 * combine isPaid, subscribtion fields and the mobile flag, and canShowNativeTrialBanner also reads
 * a participation flag from UserDataPreferenceHelper. equals and hashCode cover only a few profile
 * fields and tags.
 */
package com.dratavo.common_uses.data.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dratavo.common_uses.data.UserDataPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class UserInfo {
    /**
     * Plan names that the checks below match against subscribtion.plan, ignoring case.
     */
    public static final String PREMIUM_USER_TYPE_KEY = "premium";
    public static final String BASIC_USER_TYPE_KEY = "basic";
    public static final String PLUS_USER_TYPE_KEY = "plus";
    public static final String FREE_USER_TYPE_KEY = "free";
    public static final String AIR_SLATE_CLOUD_USER_TYPE_KEY = "airSlate Business Cloud";

    public static String serialize(UserInfo info) {
        return new Gson().toJson(info, UserInfo.class);
    }

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("isPaid")
    public Boolean isPaid;

    @Expose
    @SerializedName("attribution")
    public String attribution;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("internalEmail")
    public String internalEmail;

    @Expose
    @SerializedName("addresses")
    public Addresses addresses;

    @Expose
    @SerializedName("subscribtion")
    public Subscribtion subscribtion;

    @Expose
    @SerializedName("contacts")
    public Contacts contacts;

    @Expose
    @SerializedName("isTrial")
    public Boolean isTrial;

    @Expose
    @SerializedName("editorType")
    public Integer editorType;

    @Expose
    @SerializedName("timeZone")
    public TimeZone timeZone;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("googleCalendarPopup")
    public Boolean googleCalendarPopup;

    @Expose
    public Tag tags;

    @Expose
    @SerializedName("is_dropbox")
    public Boolean isDropbox;

    @Expose
    @SerializedName("isFamilyMaster")
    public Boolean isFamilyMaster;

    @Expose
    @SerializedName("isSignNow")
    public Boolean isSignNow;

    @Expose
    @SerializedName("inboundFax")
    public String inboundFax;

    private UserSettings userSettings;

    @Expose
    public Mobile mobile;

    /**
     * Primitive, so a missing key leaves it false.
     */
    @Expose
    public boolean isTrialMobile;

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Requires subscribtion and its plan to be non-null. True only outside trial when the plan is
     * none of premium, free or the airSlate cloud plan, e.g. plan "Plus" gives true and "PREMIUM"
     * gives false.
     */
    public boolean canShowUpgradePlanBanner(Context context){
        return !isWithTrial(context) && !subscribtion.plan.equalsIgnoreCase(PREMIUM_USER_TYPE_KEY)
                && !subscribtion.plan.equalsIgnoreCase(FREE_USER_TYPE_KEY)
                && !isAirSlateCloudPlan();
    }

    public boolean isAirSlateCloudPlan() {
        return subscribtion.plan.equalsIgnoreCase(AIR_SLATE_CLOUD_USER_TYPE_KEY);
    }

    /**
     * The cloud plan also counts as premium; both comparisons ignore case.
     */
    public boolean hasPremium() {
        return subscribtion.plan.equalsIgnoreCase(PREMIUM_USER_TYPE_KEY) || isAirSlateCloudPlan();
    }

    /**
     * Convert json data like string to entity object
     *
     * @param responseJson string containing json data
     * @return {@link UserInfo} object
     * @throws JsonSyntaxException
     */
    public static UserInfo build(String responseJson) throws JsonSyntaxException {
        GsonBuilder builder = new GsonBuilder();
        // The same adapter class that @JsonAdapter names on Catalog, so both routes parse tags
        // alike.
        builder.registerTypeAdapter(UserInfo.Tag.Catalog.class, new CatalogTypeAdapter());

        Gson gson = builder.create();

        return gson.fromJson(responseJson, UserInfo.class);
    }

    /**
     * Joins first and last name with a space, e.g. "Ann" and "Lee" give "Ann Lee", while only
     * "Ann" gives "Ann " with a trailing space. With neither set it falls back to email, which may
     * itself be null.
     */
    public String getName() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName).append(" ");
        }
        if (!TextUtils.isEmpty(lastName)) {
            builder.append(lastName);
        }

        if (builder.length() != 0) {
            return builder.toString();
        } else {
            return email;
        }
    }

    /**
     * Prefers the contacts fax number, then inboundFax, and returns "" when both are null or
     * empty.
     */
    public String getFax() {
        if (contacts != null && !TextUtils.isEmpty(contacts.faxNumber)) {
            return contacts.faxNumber;
        } else if (!TextUtils.isEmpty(inboundFax)){
            return inboundFax;
        }

        return "";
    }

    public boolean isNativeTrialAvailable() {
        return mobile != null && mobile.nativeTrial;
    }

    /**
     * Adds one condition to isNativeTrialAvailable: the user must not yet be recorded in
     * preferences as a trial participant.
     */
    public boolean canShowNativeTrialBanner(Context context) {
        return mobile != null
                && mobile.nativeTrial
                && !UserDataPreferenceHelper.getInstance(context).hasParticipatedInGoogleNativeTrial();
    }

    /**
     * A missing subscribtion counts as open. Because of short-circuiting, isPaid is only unboxed
     * when the banner check passes and the subscription is missing or open, and at that point it
     * must be non-null.
     */
    public boolean isWithTrial(Context context){
        return canShowNativeTrialBanner(context)
                && (subscribtion == null || !subscribtion.hasClosedSubscription)
                && !isPaid;
    }

    /**
     * Unboxes isPaid and reads subscribtion without null checks, so both must be set; it is true
     * for an unpaid user whose subscription is closed.
     */
    public boolean isTrialExpired() {
        return !isPaid && subscribtion.hasClosedSubscription;
    }

    /**
     * For a paid user, 3 native trial days left gives true and 0 gives false; a null subscribtion
     * gives false, but isPaid must be non-null.
     */
    public boolean isInNativeTrial() {
        return isPaid && subscribtion != null && subscribtion.trialDaysRemainingMobileNative > 0;
    }

    public class TimeZone {
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("abbr")
        public String abbr;
        @Expose
        @SerializedName("time_offset")
        public String timeOffset;

        @Expose
        @SerializedName("identifier")
        public String identifier;
        @Expose
        @SerializedName("utc_offset")
        public String utcOffset;
        @Expose
        @SerializedName("use_daylight_time")
        public Integer useDaylightTime;
    }

    /**
     * Only nativeTrial is read, by the trial checks above.
     */
    public class Mobile {
        @Expose
        public boolean nativeTrial;
    }

    public class Contacts {
        @Expose
        @SerializedName("faxNumber")
        public String faxNumber;

        @Expose
        @SerializedName("smsNumber")
        public String smsNumber;

        @Expose
        @SerializedName("phoneCarrier")
        public String phoneCarrier;

        /**
         * Adds a leading "+" unless one appears anywhere in smsNumber, e.g. "123" gives "+123";
         * smsNumber must be non-null.
         */
        public String getCorrectNumber() {
            if (smsNumber.contains("+")) {
                return smsNumber;
            } else {
                return "+" + smsNumber;
            }
        }
    }

    public class Addresses {
        @Expose
        @SerializedName("city")
        public String city;

        @Expose
        @SerializedName("country")
        public String country;

        @Expose
        @SerializedName("streetAddress")
        public String streetAddress;

        @Expose
        @SerializedName("zip")
        public String zip;

        @Expose
        @SerializedName("state")
        public String state;
    }

    public class Subscribtion {
        @Expose
        @SerializedName("currency")
        public String currency;

        @Expose
        public String plan;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("duration")
        public String duration;

        @Expose
        @SerializedName("purchaseAmount")
        public String purchaseAmount;

        @Expose
        @SerializedName("created")
        public String created;

        @Expose
        @SerializedName("expires")
        public String expires;

        /**
         * Primitive ints default to 0 when absent; of these, only trialDaysRemainingMobileNative
         * is read in this class.
         */
        @Expose
        public int trialDaysRemaining;

        @Expose
        public int trialDaysRemainingMobile;

        @Expose
        public int trialDaysRemainingMobileNative;

        /**
         * Defaults to false when absent; isWithTrial and isTrialExpired both read it.
         */
        @Expose
        public boolean hasClosedSubscription;
    }

    public static class Tag {
        /**
         * Parallel to colorNames, so index i names colors[i]; Catalog's no-arg constructor takes
         * index 0 of both.
         */
        public static String[] colors = {"#e6e6e6", "#ef5350", "#ffa726",
                "#ffee58", "#9ccc65", "#42a5f5", "#5c6bc0", "#7e57c2", "#8d6e63", "#7c909b"};
        public static String[] colorNames = {"Light Gray", "Red", "Orange",
                "Yellow", "Green", "Blue", "Dark Blue", "Purple", "Brown", "Gray"};

        @Expose
        public Catalog[] catalog;

        @Expose
        public Catalog[] catalogFull;

        /**
         * Compares both arrays element by element with Catalog.equals; hashCode mixes the same two
         * arrays.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Tag tag = (Tag) o;
            return Arrays.equals(catalog, tag.catalog) && Arrays.equals(catalogFull, tag.catalogFull);
        }

        @Override
        public int hashCode() {
            return 31 * Arrays.hashCode(catalog) + Arrays.hashCode(catalogFull);
        }

        /**
         * Returns the first entry whose name equals name exactly, or null if none does; entries
         * must have non-null names.
         */
        public static Catalog getTagByName(List<Catalog> tagList, String name) {
            for (Catalog tag : tagList) {
                if (tag.name.equals(name)) {
                    return tag;
                }
            }
            return null;
        }

        /**
         * Iterates over a copy so tagList can be modified inside the loop. Only the first name
         * match is removed, and the method returns true, or false when nothing matches. remove
         * goes by Catalog.equals, and every earlier entry has a different name, so the matched
         * entry itself is the one removed.
         */
        public static boolean removeTagByName(List<Catalog> tagList, String name) {
            for (Catalog tag : new ArrayList<>(tagList)) {
                if (tag.name.equals(name)) {
                    tagList.remove(tag);
                    return true;
                }
            }
            return false;
        }

        /**
         * Orders by name with String.compareTo; a null first argument sorts before, and a null
         * second argument after, the other.
         */
        public static class TagComparator implements Comparator<UserInfo.Tag.Catalog> {
            @Override
            public int compare(UserInfo.Tag.Catalog t, UserInfo.Tag.Catalog t1) {

                if (t == null) {
                    return -1;
                }

                if (t1 == null) {
                    return 1;
                }

                if (t.equals(t1)) {
                    return 0;
                } else {
                    return t.name.compareTo(t1.name);
                }
            }
        }

        @JsonAdapter(CatalogTypeAdapter.class)
        public static class Catalog implements Cloneable, Parcelable {
            /**
             * These fields carry no Gson annotations; CatalogTypeAdapter handles their JSON
             * mapping.
             */
            public long tag_id;
            public long id;
            public boolean is_system;
            public String name;
            public int color_id;
            public String color;

            public Catalog() {
                this.name = Tag.colorNames[0];
                this.color = Tag.colors[0];
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                Catalog catalog = (Catalog) o;

                // tag_id may match either the other's tag_id or its id, e.g. a with tag_id 5
                // equals b with tag_id 0 and id 5 when color_id and name also match; name must be
                // non-null.
                return (tag_id == catalog.tag_id || tag_id == catalog.id) && (color_id == catalog.color_id && name.equals(catalog.name));
            }

            @Override
            public int hashCode() {
                // Equal catalogs may differ in tag_id, so the hash uses only color_id and name.
                return Objects.hash(color_id, name);
            }

            /**
             * Object.clone gives a shallow field copy, so the String fields are shared with the
             * original.
             */
            @Override
            public Object clone() {
                try {
                    return super.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The field order here must match the Parcel constructor exactly (long, long, byte,
             * string, int, string); is_system travels as 1 or 0.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.tag_id);
                dest.writeLong(this.id);
                dest.writeByte(this.is_system ? (byte) 1 : (byte) 0);
                dest.writeString(this.name);
                dest.writeInt(this.color_id);
                dest.writeString(this.color);
            }

            protected Catalog(Parcel in) {
                this.tag_id = in.readLong();
                this.id = in.readLong();
                this.is_system = in.readByte() != 0;
                this.name = in.readString();
                this.color_id = in.readInt();
                this.color = in.readString();
            }

            /**
             * Android's Parcelable machinery uses this field to rebuild single Catalogs and arrays
             * of them.
             */
            public static final Parcelable.Creator<Catalog> CREATOR = new Parcelable.Creator<Catalog>() {
                @Override
                public Catalog createFromParcel(Parcel source) {
                    return new Catalog(source);
                }

                @Override
                public Catalog[] newArray(int size) {
                    return new Catalog[size];
                }
            };
        }
    }

    /**
     * Only email, isPaid, the names, avatar, tags and inboundFax take part; id, subscription and
     * the rest do not, and hashCode uses the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserInfo userInfo = (UserInfo) o;
        return isPaid == userInfo.isPaid &&
                Objects.equals(email, userInfo.email) &&
                Objects.equals(lastName, userInfo.lastName) &&
                Objects.equals(firstName, userInfo.firstName) &&
                Objects.equals(avatar, userInfo.avatar) &&
                Objects.equals(tags, userInfo.tags)&&
                Objects.equals(inboundFax, userInfo.inboundFax);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, isPaid, lastName, firstName, avatar, tags, inboundFax);
    }
}
