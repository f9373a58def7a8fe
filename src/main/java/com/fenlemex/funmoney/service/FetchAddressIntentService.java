package com.fenlemex.funmoney.service;

import android.app.IntentService;
import android.content.Intent;

public class FetchAddressIntentService extends IntentService {


    /**
     * @param name Used to name the worker thread.
     */
    public FetchAddressIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
