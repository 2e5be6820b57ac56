/*
 * Holds the credentials a socket session opens with, as one nested Properties object whose public
 * fields callers fill in; device starts as "android".
 */
package com.dratavo.common_uses;

/**
 * The first message of a socket session: {"auth":{...}}.
 */
public class Auth {
    public Properties auth;

    public Auth(Properties auth) {
        this.auth = auth;
    }

    public static class Properties {
        public String projectId;
        public String clientId;
        public String token;
        public String systemId;
        public String api_hash;
        public String sessionHash;
        public String device = "android";
    }
}
