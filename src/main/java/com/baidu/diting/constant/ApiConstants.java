/*
 * Holds the base addresses of the app's services and two URL helpers. redirect swaps the server in
 * a URL for one given by a system property, and buildUrl joins a base and a path.
 */
package com.baidu.diting.constant;

/**
 * Server addresses used by the app. The system property dxbb.server sends every request to
 * another server (see {@link #redirect(String)}).
 */
public class ApiConstants {

    public static final String SEARCH_HOST = "search.example";

    public static final int SEARCH_PORT = 80;

    /** Base of the yellow-page, search and feedback-default services: http://SEARCH_HOST:SEARCH_PORT */
    public static final String SEARCH_BASE_URL = "http://" + SEARCH_HOST + ":" + SEARCH_PORT;

    /** Base of the JSON services (feedback chat). */
    public static final String BASE_URL = "http://api.example";

    /** Timeline sync: callers append /unlike (dismissed recommendations) or /calls (deleted calls). */
    public static final String TIMELINE_URL = BASE_URL + "/timeline";

    /** Click statistics beacon; callers append "?" and the query. */
    public static final String CLICK_STAT_URL = "http://click.stats.example/app.gif";

    /** App update check. */
    public static final String UPDATE_INFO_URL = "http://tls.update.example/2.0/update";

    /**
     * Sends a request to the server named by the system property dxbb.server (for example
     * http://127.0.0.1:8080) instead of the host in the URL: scheme, host and port are replaced,
     * path and query are kept. Without the property the URL is returned as it is.
     */
    public static String redirect(String url) {
        String server = System.getProperty("dxbb.server");
        // Only http and https URLs are redirected; other schemes, null, and an unset or empty
        // property pass through unchanged.
        if (server == null || server.length() == 0 || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = start;
        // The host part ends at the first '/', '?' or '#', so the port goes with the host. A URL
        // with none of these characters is replaced by the server alone.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        // One trailing slash is dropped, so a server ending in '/' does not double the slash
        // before the kept path.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    /**
     * Joins a base URL and a path with exactly one slash between them.
     */
    public static String buildUrl(String baseUrl, String path) {
        // Examples: a base ending in '/' joined with "/x" loses one slash; a base without one
        // joined with "x" gains one; other pairs are joined as they are.
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        } else if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }
}
