/*
 * A Gson-exposed record of a user action: its group, type, subtype, point and timestamp.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.annotations.Expose;

public class UserTrackingProperties {
    @Expose
    public String group;
    @Expose
    public String type;
    @Expose
    public String subType;
    @Expose
    public String point;
    @Expose
    public long timestamp;
}
