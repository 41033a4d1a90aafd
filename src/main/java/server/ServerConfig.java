/*
 * Process-wide static base URL; getBaseUrl returns null until setBaseUrl has run.
 */
package server;

/** The app's content server. Every app URL is built on this base URL, which ends in "/". */
public class ServerConfig {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
