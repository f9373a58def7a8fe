/*
 * Replacement for okhttputils' RequestCall (see OkHttpUtils): runs the request asynchronously and
 * hands the outcome to the Callback on the main looper.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        // A null callback throws here, where okhttputils substitutes a do-nothing one; ids are
        // always 0, the library's default when no id is set.
        callback.onBefore(request, 0);
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        deliverError(callback, call, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        deliverError(callback, call, new IOException("request failed , reponse's code is : " + response.code()));
                    } else {
                        final Object result = callback.parseNetworkResponse(response, 0);
                        OkHttpUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                                callback.onAfter(0);
                            }
                        });
                    }
                } catch (Exception e) {
                    deliverError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Callback callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
                callback.onAfter(0);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
