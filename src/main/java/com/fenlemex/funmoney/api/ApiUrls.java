/*
 * Builds each endpoint address once, when the class is first loaded, by appending a fixed path to
 * the base address read from resources through MyApplication's context. Request code passes these
 * plain strings as the url. Because these static finals are initialised from the application
 * context, nothing may touch this class before MyApplication.onCreate has stored that context.
 */
package com.fenlemex.funmoney.api;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;

/**
 * The server's addresses: one base address, the string resource api_base_url, and a path each.
 */
public class ApiUrls {

    /**
     * getAppContext returns null until MyApplication.onCreate runs, so loading this class earlier
     * fails its initialisation. Paths are appended as they are, so the base must end with a slash:
     * base "x/" plus "accounts/login" gives "x/accounts/login".
     */
    public static final String baseUrl = MyApplication.getAppContext().getString(R.string.api_base_url);

    public static final String signUpUrl = baseUrl + "accounts/signUp";
    public static final String loginUrl = baseUrl + "accounts/login";
    public static final String facebookLoginUrl = baseUrl + "accounts/facebookLogin";
    public static final String userInfoUrl = baseUrl + "accounts/userInfo";
    public static final String forgetPasswordUrl = baseUrl + "accounts/forgetPassword";
    public static final String updateUserOtherInfoUrl = baseUrl + "accounts/updateOtherInfo";
    public static final String updateRecipientUrl = baseUrl + "accounts/updateRecipient";
    public static final String saveMemberInfoUrl = baseUrl + "accounts/saveMemberInfo";
    public static final String saveDeviceTokenUrl = baseUrl + "accounts/saveDeviceToken";
    public static final String deviceReportUrl = baseUrl + "device/report";

    public static final String effectTypeUrl = baseUrl + "missions/effectTypes";
    public static final String recommendedUrl = baseUrl + "missions/recommended";
    public static final String wallListUrl = baseUrl + "missions/wall";
    public static final String programDetailInfoUrl = baseUrl + "missions/detail";
    public static final String effectDetailInternationalizationUrl = baseUrl + "missions/effectDetail";
    public static final String submitUrl = baseUrl + "missions/submit";
    public static final String nextUrl = baseUrl + "missions/next";
    public static final String submitUploadImgUrl = baseUrl + "missions/uploadImage";
    public static final String likeUrl = baseUrl + "pages/like";

    public static final String taskHistoryUrl = baseUrl + "records/history";
    public static final String completedEffectUrl = baseUrl + "records/completedEffects";
    public static final String incomeListUrl = baseUrl + "records/income";

    public static final String newGiftListsUrl = baseUrl + "gifts/list";
    public static final String newPostCashApplyGiftUrl = baseUrl + "gifts/redeem";

    public static final String messagesUrl = baseUrl + "messages/list";
    public static final String noticeInfoUrl = baseUrl + "config/notices";
    public static final String submitFeedbackUrl = baseUrl + "feedback/submit";

    /**
     * Unlike the other paths this one ends with a slash, so it serves as a prefix that callers
     * extend with more path text.
     */
    public static final String loyaltyUrl = baseUrl + "loyalty/user/";
}
