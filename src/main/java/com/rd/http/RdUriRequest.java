package com.rd.http;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST to a URL: form fields, or a body sent as JSON (RdHttpClient's bodies are JSON texts).
 */
public class RdUriRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Request.Builder builder = new Request.Builder();

    public RdUriRequest(String url, NameValuePair... params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair param : params) {
                form.add(param.getKey(), param.getValue());
            }
        }
        builder.url(url).post(form.build());
    }

    public RdUriRequest(String url, String body) {
        builder.url(url).post(RequestBody.create(JSON, body));
    }

    /**
     * The request with these headers added, in order.
     */
    Request build(List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair pair : headers) {
                builder.addHeader(pair.getKey(), pair.getValue());
            }
        }
        return builder.build();
    }
}
