package com.fenlemex.funmoney.bean;

import android.content.Context;

import com.fenlemex.funmoney.util.SharedPrefs;
import com.google.gson.Gson;

/**
 * The logged-in user, parsed from the login reply kept in the "LOGININFO" pref, and the shape of
 * the user-info reply.
 */
public class User {

    public static User instance;

    private transient String loginInfo;

    private String user_id;
    private String account;
    private String wow_count;
    private String total;
    private String uic;
    private String referee_uic;
    private int rewardNumber;
    private String recipient;
    private String email;
    private String addr;

    /**
     * The user of the stored login, or null when it is blank (logged out).
     */
    public static User getInstance(Context context) {
        String info = SharedPrefs.getStringOrDefault(context, "LOGININFO", "");
        if (info.equals("")) {
            instance = null;
        } else if (instance == null || !info.equals(instance.loginInfo)) {
            instance = new Gson().fromJson(info, User.class);
            instance.loginInfo = info;
        }
        return instance;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getWow_count() {
        return wow_count;
    }

    public String getTotal() {
        return total;
    }

    public String getUic() {
        return uic;
    }

    public String getReferee_uic() {
        return referee_uic;
    }

    public int getRewardNumber() {
        return rewardNumber;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getEmail() {
        return email;
    }

    public String getAddr() {
        return addr;
    }
}
