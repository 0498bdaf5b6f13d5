package com.rd.net;

import com.rd.http.AsyncHttpResponseHandler;

/**
 * The handler of RdHttpClient's asyncPost with a list of form fields.
 */
public class HttpResHandler extends AsyncHttpResponseHandler {
}
