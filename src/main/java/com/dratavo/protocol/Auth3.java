package com.dratavo.protocol;

/**
 * What the offline sync needs to act for the socket session: the project, the user and the
 * session's hashes.
 */
public class Auth3 {
    public String projectId;
    public String clientId;
    public String token;
    public String systemId;
    public String api_hash;
    public String sessionHash;
}
