package com.fenlemex.funmoney.api;

/**
 * Result of an ApiService or ApiClient call, delivered on the main thread: the parsed result on
 * success, an ErrorMessage (or what ApiClient hands on) on failure.
 */
public interface ResultCallback {

    void onSuccess(Object object);

    void onError(Object object);
}
