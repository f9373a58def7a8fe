/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): keeps the session
 * state this app reads.
 */
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
