/*
 * Gson model of a password-reset reply: the fields of ResponseStatus plus an exposed login string.
 */
package com.dratavo.common_uses.data.entity;

import com.google.gson.annotations.Expose;

public class ResponseResetPassword extends ResponseStatus  {
    @Expose
    public String login;
}
