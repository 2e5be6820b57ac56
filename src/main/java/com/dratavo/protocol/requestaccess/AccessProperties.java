/*
 * Holds the group, type, subtype and auth properties of an access request.
 */
package com.dratavo.protocol.requestaccess;

import com.dratavo.common_uses.Auth;

public class AccessProperties {
    public String group;
    public String type;
    public String subType;
    public Auth.Properties authProps;
}
