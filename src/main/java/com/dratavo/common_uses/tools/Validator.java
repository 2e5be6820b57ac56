/*
 * Plain data holder for a validation rule as parsed by Gson, covering its category, messages,
 * regex, date and picker settings, and number formatting. The two inner classes group the newer
 * format settings and an older format with a nested currency.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Validator {
    @Expose
    @SerializedName("category")
    public String category;
    /**
     * Flags and counts use boxed types, so fields missing from the JSON stay null rather than
     * false or zero.
     */
    @Expose
    @SerializedName("common")
    public Boolean common;
    @Expose
    @SerializedName("dateTimeFieldOrder")
    public Integer dateTimeFieldOrder;
    @Expose
    public FormatSettings formatSettings;
    @Expose
    public OldFormat oldFormat;
    /**
     * The same Data type appears both here at top level and inside oldFormat.
     */
    @Expose
    public OldFormat.Data data;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("disabled")
    public Boolean disabled;
    @Expose
    @SerializedName("errorMessage")
    public String errorMessage;
    @Expose
    @SerializedName("formulaCalculation")
    public Boolean formulaCalculation;
    @Expose
    @SerializedName("momentFormat")
    public String momentFormat;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("regexExpression")
    public String regexExpression;
    @Expose
    @SerializedName("scope")
    public String scope;
    @Expose
    @SerializedName("useDatePicker")
    public Boolean useDatePicker;
    @Expose
    @SerializedName("webDescription")
    public String webDescription;
    @Expose
    @SerializedName("webShortName")
    public String webShortName;

    public class OldFormat {
        @Expose
        public String format;
        @Expose
        public Data data;

        public class Data {
            @Expose
            public String currency;
        }
    }

    public class FormatSettings {
        /**
         * A primitive, so it reads as 0 when the JSON omits it.
         */
        @Expose
        public int decimalPlaces;
        @Expose
        public String decimalSeparator;
        @Expose
        public String delimiter;
        @Expose
        public String currency;
    }
}
