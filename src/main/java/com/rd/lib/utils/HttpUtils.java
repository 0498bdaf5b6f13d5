/*
 * Opens an HTTP connection object for a URL.
 */
package com.rd.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * An unconnected connection to the URL.
     */
    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        // A URL of another scheme, such as file, makes this cast throw ClassCastException.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
