/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): the token a
 * stand-in login hands out, holding the signed-in user's id, and the current token.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;

    public AccessToken(String token, String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
