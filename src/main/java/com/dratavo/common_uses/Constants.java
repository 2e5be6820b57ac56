package com.dratavo.common_uses;

/**
 * The service endpoints. BASE_URL and WS_URL are set from the "server_url" preferences by
 * ServiceSettingsDialog.initEndPoints; reInit then derives the scheme and the full URLs.
 */
public class Constants {
    public static final String DEFAULT_BASE_URL = "www.docs-host.example";
    public static final String DEFAULT_WS_URL = "wss://app1-websocket.docs-host.example/";

    public static String BASE_URL_SCHEME = "https";
    /** API/web host without scheme, may carry a port ("127.0.0.1:8080"). */
    public static String BASE_URL = DEFAULT_BASE_URL;
    public static String WS_URL = DEFAULT_WS_URL;
    /** BASE_URL_SCHEME + "://" + BASE_URL */
    public static String WEB_URL;
    /** Root of the REST API, ends with "/". */
    public static String API_URL;

    static {
        reInit(false);
    }

    /**
     * Recomputes the derived URLs from BASE_URL. toDefaults first puts back the default host and
     * socket URL. A loopback host (the local server) is spoken to over plain http.
     */
    public static void reInit(boolean toDefaults) {
        if (toDefaults) {
            BASE_URL = DEFAULT_BASE_URL;
            WS_URL = DEFAULT_WS_URL;
        }
        BASE_URL_SCHEME = BASE_URL.startsWith("127.") || BASE_URL.startsWith("localhost") ? "http" : "https";
        WEB_URL = BASE_URL_SCHEME + "://" + BASE_URL;
        API_URL = WEB_URL + "/api/v1/";
    }
}
