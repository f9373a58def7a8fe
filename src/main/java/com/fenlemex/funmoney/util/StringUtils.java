package com.fenlemex.funmoney.util;

import android.content.Context;
import android.util.Patterns;

import com.fenlemex.funmoney.application.MyApplication;

import org.json.JSONObject;

/**
 * Text helpers: resource strings, checks, lenient number parsing and the server's notice texts.
 */
public class StringUtils {

    public static String getResString(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * The number in the text, or 0 when there is none.
     */
    public static float toFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The notice text the server gives for a key (cached under "NOTICES" by MainActivity), or the
     * key itself when there is none.
     */
    public static String getNoticeField(Context context, String key) {
        try {
            JSONObject notices = new JSONObject(SharedPrefs.getStringOrDefault(context, "NOTICES", ""))
                    .getJSONObject("content_msg");
            return notices.optString(key, key);
        } catch (Exception e) {
            return key;
        }
    }
}
