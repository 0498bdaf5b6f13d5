/*
 * Host-only stand-in for the platform's URL handlers: on Android, java.net.URL opens http and https
 * through the platform's OkHttp (com.android.okhttp, which android-all holds), while the host JDK's
 * own HttpURLConnection acts otherwise (it refuses, for one, a request set to chunked streaming
 * that writes no body, as DownLoadUtils and RdUrlClient set theirs). Installed once for the JVM
 * from inside the sandbox, so every URL connection there behaves as on a device.
 */
package stubs;

import java.net.URL;

public class AndroidUrlHandlers {

    public static void install() {
        synchronized (URL.class) {
            if (System.getProperty("stubs.androidUrlHandlers") == null) {
                URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler()
                        : "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
                System.setProperty("stubs.androidUrlHandlers", "installed");
            }
        }
    }
}
