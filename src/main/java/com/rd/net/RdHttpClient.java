/*
 * Static HTTP helper that builds one merged, signed header list and sends GET, form, JSON and
 * multipart requests. Synchronous calls block on one shared OkHttp client; async posts go through
 * one shared AsyncHttpClient. Callers set the key, secret and header lists first through init,
 * setCustomHeaders or setHeaderList. After that, getHeaders merges custom headers, freshly signed
 * Appkey/Timestamp/Nonce/Signature pairs and common headers on each call. Every field is static,
 * so a header change affects every later request from any caller. Most synchronous methods report
 * failure through their returned value rather than by throwing.
 */
package com.rd.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rd.http.AsyncHttpClient;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.FastJsonHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.rd.http.RdRequstHttp;
import com.rd.http.RdUriRequest;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RdHttpClient {

    public static final String TAG = "com.rd.net.RdHttpClient";
    /**
     * Set by init(appkey, secrets). buildCommonParams sends appKey as it stands, even when null,
     * and adds Nonce and Signature only when secret is non-empty.
     */
    public static String appKey;
    public static String secret;
    public static AsyncHttpClient mHttpClient;
    public static OkHttpClient mSyncHttpClient;
    /**
     * Filled by setHeaderList; these headers come last in every merged list.
     */
    public static ArrayList<NameValuePair> commonHeaders = new ArrayList<NameValuePair>();
    /**
     * Filled by init or setCustomHeaders; these headers come first in every merged list, and
     * ShutDown clears them.
     */
    public static ArrayList<NameValuePair> customHeaders = new ArrayList<NameValuePair>();
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Returns a seven-digit decimal string: nextInt(9000000) yields 0..8999999, so the sum spans
     * 1000000..9999999. For example, a draw of 42 gives "1000042".
     */
    private static String createNonce() {
        return Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
    }

    /**
     * Lazily creates a single shared instance; synchronized so that two concurrent first callers
     * cannot each create one.
     */
    public static synchronized AsyncHttpClient getAsyncClient() {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        return mHttpClient;
    }

    /**
     * Lazily builds the shared OkHttp client used by both get overloads, the synchronous posts and
     * checkUrlByGetMethod, with 20-second connect, read and write timeouts.
     */
    public static synchronized OkHttpClient getSyncKXHttpClient() {
        if (mSyncHttpClient == null) {
            OkHttpClient.Builder builer = new OkHttpClient().newBuilder();

            builer.connectTimeout(20, TimeUnit.SECONDS);
            builer.readTimeout(20, TimeUnit.SECONDS);
            builer.writeTimeout(20, TimeUnit.SECONDS);
            mSyncHttpClient = builer.build();
        }
        return mSyncHttpClient;
    }

    public static void setCustomHeaders(ArrayList<NameValuePair> headers) {
        // Replaces rather than appends; a null list makes addAll throw after the clear has already
        // emptied the list.
        customHeaders.clear();
        customHeaders.addAll(headers);
        applyHeaders();
    }

    /**
     * Installs custom and then common headers as the async client's default set. The signed pairs
     * are not part of it, so each async post passes getHeaders itself.
     */
    public static void applyHeaders() {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (int i = 0, len = customHeaders.size(); i < len; ++i) {
            pairs.add(customHeaders.get(i));
        }

        for (int i = 0, len = commonHeaders.size(); i < len; ++i) {
            pairs.add(commonHeaders.get(i));
        }
        getAsyncClient().setHeader(pairs);
    }

    public static void init(NameValuePair... headers) {
        customHeaders.clear();
        // With no arguments or a null array, this leaves customHeaders empty before reapplying.
        if (null != headers && headers.length > 0) {
            int size = headers.length;
            for (int i = 0; i < size; ++i)
                customHeaders.add(headers[i]);
        }
        applyHeaders();
    }

    public static void setHeaderList(List<NameValuePair> headers) {
        // Same replace-then-reapply pattern as init, but for commonHeaders; a null or empty list
        // just clears them.
        commonHeaders.clear();
        if (headers != null && headers.size() > 0) {
            int size = headers.size();
            for (int i = 0; i < size; ++i)
                commonHeaders.add(headers.get(i));
        }

        applyHeaders();
    }

    /**
     * Init appkey and secret, which getHeaders signs every request with; resets the custom headers.
     */
    public static void init(String appkey, String secrets) {
        appKey = appkey;
        secret = secrets;
        // No signed pairs are stored here, where they would go stale: getHeaders makes a fresh set
        // from both fields on every call.
        setCustomHeaders(new ArrayList<NameValuePair>());
    }

    /**
     * Builds a new list on each call in the order custom headers, signed params, common headers.
     * Timestamp and Nonce are regenerated here, so each request should call this rather than reuse
     * an older list.
     */
    public static ArrayList<NameValuePair> getHeaders() {
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

        for (int i = 0, len = customHeaders.size(); i < len; ++i) {
            headers.add(customHeaders.get(i));
        }

        // auto apply all common params
        ArrayList<NameValuePair> commParams = buildCommonParams();
        for (int i = 0, len = commParams.size(); i < len; ++i) {
            headers.add(commParams.get(i));
        }

        for (int i = 0, len = commonHeaders.size(); i < len; ++i) {
            headers.add(commonHeaders.get(i));
        }

        return headers;
    }

    /**
     * 获得请求header
     */
    public static ArrayList<NameValuePair> buildCommonParams() {
        // One millisecond timestamp is both sent and signed, so the Timestamp header always
        // matches the signed value.
        String timeStamp = Long.toString(System.currentTimeMillis());
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new NameValuePair("Appkey", appKey));
        headers.add(new NameValuePair("Timestamp", timeStamp));
        if (!TextUtils.isEmpty(secret)) {
            String nonce = createNonce();
            // Signing input is secret, nonce and timestamp concatenated in that order. For
            // example, secret "s", nonce "1000042" and timestamp "123" sign "s1000042123".
            String src = secret + nonce + timeStamp;
            String signatue = SHA1.toSHA1(src);
            headers.add(new NameValuePair("Nonce", nonce));
            headers.add(new NameValuePair("Signature", signatue));
        }
        return headers;
    }

    /**
     * addHeader keeps duplicates, so a key present in both the custom and common lists is sent
     * twice.
     */
    public static Request.Builder createRequestBuilder() {
        ArrayList<NameValuePair> headers = getHeaders();
        Request.Builder builer = new Request.Builder();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; ++i) {
                NameValuePair pair = headers.get(i);
                builer.addHeader(pair.getKey(), pair.getValue());
            }
        }
        return builer;
    }

    /**
     * Blocks the calling thread. On a 2xx it returns the body text, or "" when there is no body.
     * Otherwise it returns one of two fixed error strings: one for a non-2xx status and one for
     * any exception.
     */
    public static String get(String url, NameValuePair... params) {
        try {
            OkHttpClient client = getSyncKXHttpClient();
            Request.Builder builer = createRequestBuilder();
            builer.url(buildUrl(url, params));
            Request request = builer.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null)
                    return body.string();

                return "";
            } else {
                // The body is never read on this path, so closing the response releases its
                // connection.
                response.close();
                return "返回值异常ResponseCode!=200";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "返回值异常ResponseCode:-200";
        }
    }

    public static String buildUrl(String url, NameValuePair... params) {
        StringBuffer sb = new StringBuffer();
        if (params != null && params.length > 0) {
            sb.append(url + "?");
            boolean isfist = true;
            for (NameValuePair param : params) {
                if (isfist == false) {
                    sb.append("&" + param.getKey() + "=" + param.getValue());
                } else {
                    sb.append(param.getKey() + "=" + param.getValue());
                    isfist = false;
                }
            }
        } else {
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * onStart runs on the caller's thread before enqueue, and the result callbacks run on OkHttp's
     * background thread. If building the request throws, for example on a malformed URL, the
     * exception is printed and no callback method runs.
     */
    public static void get(String url, AsyncHttpResponseHandler callback,
                           NameValuePair... params) {
        try {
            OkHttpClient client = getSyncKXHttpClient();
            Request.Builder builer = createRequestBuilder();
            builer.url(buildUrl(url, params));
            Request request = builer.build();
            Call call = client.newCall(request);
            if (callback != null)
                callback.onStart();
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null)
                        callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (callback != null)
                        callback.onResponse(call, response);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String post(String url, NameValuePair... params) {
        return post(url, false, params);
    }

    /**
     * Sends the pairs through RdRequstHttp.doMake with the shared client and a fresh signed header
     * list; any exception yields "".
     */
    public static String post(String url, boolean isLastNonce,
                              NameValuePair... params) {
        RdUriRequest req = new RdUriRequest(url, params);
        ArrayList<NameValuePair> headers = getHeaders();
        try {
            OkHttpClient client = getSyncKXHttpClient();
            return RdRequstHttp.doMake(null, client, headers, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the pairs as a single JSON object built by toJson, with the same signed headers and
     * the same "" on exception.
     */
    public static String PostJson(String url, NameValuePair... params) {
        try {
            return RdRequstHttp.doMake(null, getSyncKXHttpClient(),
                    getHeaders(), new RdUriRequest(url, toJson(params)), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts postData as given, without converting it.
     */
    public static String post(String url, String postData) {
        try {
            return RdRequstHttp.doMake(null, getSyncKXHttpClient(),
                    getHeaders(), new RdUriRequest(url, postData), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void asyncPost(String url,
                                 FastJsonHttpResponseHandler<?> callback, NameValuePair... params) {
        asyncPost(null, url, callback, params);
    }

    public static void asyncPost(Context context, String url,
                                 AsyncHttpResponseHandler handler, NameValuePair... params) {
        // getHeaders is evaluated at call time, so the signed pairs belong to this request.
        getAsyncClient().AsyncPost(context, url, handler, getHeaders(), params);
    }

    public static void asyncPost(String url, HttpResHandler handler, ArrayList<NameValuePair> params) {
        getAsyncClient().AsyncPost(null, url, handler, getHeaders(), params);
    }

    /**
     * Builds a flat JSON object of string values. A repeated key keeps its last value because put
     * replaces it, and null or no params give "{}".
     */
    public static String toJson(NameValuePair... params) {
        JSONObject obj = new JSONObject();
        try {
            if (params != null && params.length > 0) {
                for (NameValuePair param : params) {
                    obj.put(param.getKey(), param.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static void asyncPostJson(String url,
                                     AsyncHttpResponseHandler handler, NameValuePair... params) {
        getAsyncClient().AsyncPostJson(null, url, getHeaders(), handler,
                toJson(params));
    }

    public static void cancelAsyncPost(Activity activity) {
        getAsyncClient().cancelRequests(activity, true);
    }

    public static void asyncPost(String url, AsyncHttpResponseHandler handler,
                                 NameValuePair... params) {
        getAsyncClient().AsyncPost(null, url, handler, getHeaders(), params);
    }

    public static void asyncPost(String url, AsyncHttpResponseHandler handler,
                                 HashMap<String, String> map) {
        getAsyncClient().AsyncPost(null, url, handler, getHeaders(), map);
    }

    /**
     * A non-null headers list is sent instead of getHeaders, so it carries no Appkey or Signature
     * unless the caller added them.
     */
    public static void asyncPost(String url, AsyncHttpResponseHandler handler,
                                 ArrayList<NameValuePair> headers, NameValuePair... params) {
        if (headers == null) {
            headers = getHeaders();
        }
        getAsyncClient().AsyncPost(null, url, handler, headers, params);
    }

    /**
     * Sends a bare GET with none of the shared headers.
     */
    public static boolean checkUrlByGetMethod(String url) {
        try {
            OkHttpClient client = getSyncKXHttpClient();
            Request.Builder builder = new Request.Builder();
            Request request = builder.url(url).build();
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                // OkHttp reports -1 when the length is unknown, so a 2xx without a positive
                // Content-Length still returns false.
                long length = body.contentLength();
                body.close();
                return (length > 0) ? true : false;
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only the async client is shut down and customHeaders cleared. commonHeaders, appKey, secret
     * and the OkHttp client stay, and mHttpClient keeps the same instance.
     */
    public static void ShutDown() {
        getAsyncClient().shutdown();
        if (customHeaders != null) {
            customHeaders.clear();
        }
    }

    public static String postFile(IUploadProgress progress, String url, List<NameValuePair> file) {
        return postFile(progress, url, file, null);
    }

    public static Request.Builder buildRequest(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // These two fixed headers are added before the merged list, so they precede the signed
        // pairs.
        builder.addHeader("Connection", "Keep-Alive");
        builder.addHeader("Charset", "UTF-8");
        ArrayList<NameValuePair> headers = getHeaders();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; ++i) {
                NameValuePair pair = headers.get(i);
                builder.addHeader(pair.getKey(), pair.getValue());
            }
        }
        return builder;
    }

    /**
     * Each file pair maps a form field name to a file path; any params become plain text parts
     * ahead of the files.
     */
    public static String postFile(final IUploadProgress progress, String url, List<NameValuePair> file, NameValuePair... params) {
        try {
            Request.Builder requestBuilder = buildRequest(url);
            if (requestBuilder == null)
                return "";

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    NameValuePair pair = params[i];
                    builder.addFormDataPart(pair.getKey(), pair.getValue());
                }
            }
            for (int i = 0, len = file.size(); i < len; ++i) {
                NameValuePair pair = file.get(i);
                File fileItem = new File(pair.getValue());
                // The part's filename is the last path segment, and no content type is set on it.
                builder.addFormDataPart(pair.getKey(), fileItem.getName(), RequestBody.create(null, fileItem));
            }
            RequestBody requestBody = builder.build();
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            // A separate client per upload, with longer connect and read timeouts than the shared
            // one.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(50, TimeUnit.SECONDS);
            clientBuilder.readTimeout(50, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

            OkHttpClient client = clientBuilder.build();
            Response response = client.newCall(request).execute();


            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null)
                    return body.string();
                return "";
            } else {
                if (response != null)
                    response.close();
                // A non-2xx status returns this fixed failure string, while an exception falls
                // through to "".
                return "上传失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public interface IUploadProgress {
        void onProgress(int progress);
    }

}
