package com.rd.http;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RdRequstHttp {

    /**
     * Sends the request with the headers through the client and gives the body of a 2xx answer;
     * any other answer throws. The context and the last argument are not read (callers pass null).
     */
    public static String doMake(Context context, OkHttpClient client, List<NameValuePair> headers,
                                RdUriRequest request, Object extra) throws IOException {
        Response response = client.newCall(request.build(headers)).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("ResponseCode:" + response.code());
        }
        return response.body().string();
    }
}
