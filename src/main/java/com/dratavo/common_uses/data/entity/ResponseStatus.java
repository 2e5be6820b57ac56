package com.dratavo.common_uses.data.entity;

import com.google.gson.annotations.Expose;

/**
 * The status part of the service's answers.
 */
public class ResponseStatus {
    @Expose
    public String status;

    @Expose
    public String message;
}
