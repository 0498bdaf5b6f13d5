package com.rd.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends POSTs on OkHttp's threads; the handler hears each answer (see AsyncHttpResponseHandler).
 * The headers set with setHeader go with every request that doesn't name them itself.
 */
public class AsyncHttpClient {
    private final OkHttpClient client = new OkHttpClient();
    private ArrayList<NameValuePair> defaultHeaders = new ArrayList<NameValuePair>();

    public void setHeader(ArrayList<NameValuePair> headers) {
        defaultHeaders = headers;
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, NameValuePair... params) {
        send(context, handler, headers, new RdUriRequest(url, params));
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, HashMap<String, String> map) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        AsyncPost(context, url, handler, headers, params);
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, ArrayList<NameValuePair> params) {
        AsyncPost(context, url, handler, headers, params.toArray(new NameValuePair[0]));
    }

    public void AsyncPostJson(Context context, String url, ArrayList<NameValuePair> headers,
                              AsyncHttpResponseHandler handler, String json) {
        send(context, handler, headers, new RdUriRequest(url, json));
    }

    private void send(Context context, AsyncHttpResponseHandler handler,
                      ArrayList<NameValuePair> headers, RdUriRequest uriRequest) {
        Request request = uriRequest.build(headers);
        Request.Builder builder = request.newBuilder().tag(context);
        for (NameValuePair pair : defaultHeaders) {
            if (request.header(pair.getKey()) == null) {
                builder.addHeader(pair.getKey(), pair.getValue());
            }
        }
        handler.onStart();
        client.newCall(builder.build()).enqueue(handler);
    }

    /**
     * Cancels the queued requests sent with this context (null: those sent without one), and with
     * mayInterruptIfRunning those already under way too; their handlers hear a failure.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Call> calls = new ArrayList<Call>(client.dispatcher().queuedCalls());
        if (mayInterruptIfRunning) {
            calls.addAll(client.dispatcher().runningCalls());
        }
        for (Call call : calls) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every request and closes the idle connections; the client can still be used.
     */
    public void shutdown() {
        client.dispatcher().cancelAll();
        client.connectionPool().evictAll();
    }
}
