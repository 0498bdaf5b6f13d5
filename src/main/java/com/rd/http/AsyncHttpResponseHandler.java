package com.rd.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hears an asynchronous request: onStart before it goes out, then on the main thread onSuccess
 * with the body of a 2xx answer, or onFailure with the error and the body of any other answer
 * (null when no answer came).
 */
public class AsyncHttpResponseHandler implements Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onStart() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e, null);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final int code = response.code();
        final String content;
        try {
            content = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code >= 200 && code < 300) {
                    onSuccess(content);
                } else {
                    onFailure(new IOException("ResponseCode:" + code), content);
                }
            }
        });
    }
}
