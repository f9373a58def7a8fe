/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): a login signs in at
 * once as the user whose id is the system property "facebook.user.id" (default "100000000000001").
 * As with the SDK, the result reaches the host's onActivityResult (on the main looper), which hands
 * it to its CallbackManager; that sets the current token and gives the callback a LoginResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = loginData();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = loginData();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private Intent loginData() {
        return new Intent().putExtra("user_id", System.getProperty("facebook.user.id", "100000000000001"));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
