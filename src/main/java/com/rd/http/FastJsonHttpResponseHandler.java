package com.rd.http;

/**
 * The handler type RdHttpClient.asyncPost(url, callback, params) takes.
 */
public class FastJsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
}
