/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service, not rebuilt): a button whose click
 * logs in through LoginManager from the fragment set on it, or else from its activity.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        // Each click logs in, even while a token is current, whereas the SDK's button then offers
        // to log out.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.<String>emptyList());
                } else {
                    Context context = getContext();
                    while (!(context instanceof Activity)) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    LoginManager.getInstance().logInWithReadPermissions((Activity) context, Collections.<String>emptyList());
                }
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
