/*
 * Wraps OkHttpUtils. Every form post goes through addCommonParams, which adds user_id and
 * device_id, and each reply or transport failure becomes exactly one ResultCallback call. The
 * questionnaire overload builds the step fields, turns the answers into JSON with Gson and sends
 * them through the same post. loadBitmap does a GET, decodes the body into a Bitmap in
 * parseNetworkResponse and hands it on as the success value. One instance, built on the first
 * getInstance, holds the application context.
 */
package com.fenlemex.funmoney.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.SystemUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Posts forms to the server with the common parameters added, and hands the reply string to
 * onSuccess, or an ErrorMessage with the transport error to onError, on the main thread.
 */
public class ApiClient {

    /**
     * Lazily created singleton; getInstance is synchronized so two threads cannot each build one.
     */
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * The parameters with the logged-in user's id and the device id added; null values are left out.
     */
    public Map<String, String> addCommonParams(Map<String, String> parameters) {
        // The common values go in first, so a caller entry with the same key and a non-null value
        // replaces them: passing user_id "9" sends 9, whatever the stored login says.
        Map<String, String> data = new HashMap<>();
        User user = User.getInstance(context);
        // When logged out (User.getInstance gives null) or the user has no id, user_id is left out
        // entirely rather than sent empty.
        if (user != null && user.getUser_id() != null) {
            data.put("user_id", user.getUser_id());
        }
        data.put("device_id", SystemUtils.getDeviceId(context));
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Null values are dropped, so callers may leave optional fields unset and the posted
            // form simply lacks them.
            if (entry.getValue() != null) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    public void request(final String url, Map<String, String> parameters, final ResultCallback callback) {
        OkHttpUtils.post().url(url).params(addCommonParams(parameters)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures end up here. onResponse does not inspect the reply string, so
                // a refusal written in the body reaches onSuccess as text for the caller to parse.
                Logger.printLine(url + " failed: " + e.getMessage());
                ErrorMessage errorMessage = new ErrorMessage();
                // The error code stays at its default 0 here, and e.getMessage() may be null.
                errorMessage.setMessage(e.getMessage());
                callback.onError(errorMessage);
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.printLine(url + " -> " + response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * A step submit with a questionnaire's answers (question id to the chosen option ids), sent as
     * JSON in the "answers" parameter.
     */
    public void request(String url, String effectId, String effectModuleCode, String programId,
                        HashMap<String, HashMap<String, String>> answers, ResultCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("effect_id", effectId);
        parameters.put("effect_module_code", effectModuleCode);
        parameters.put("program_id", programId);
        // The nested map is sent as one JSON string: answers {"12" -> {"3" -> "a"}} becomes the
        // parameter value {"12":{"3":"a"}}.
        parameters.put("answers", new Gson().toJson(answers));
        request(url, parameters, callback);
    }

    public void loadBitmap(String url, final ResultCallback callback) {
        OkHttpUtils.get().url(url).build().execute(new Callback<Bitmap>() {
            @Override
            public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
                // decodeStream gives null for data it cannot decode, and that null is passed to
                // onSuccess as is.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.setMessage(e.getMessage());
                callback.onError(errorMessage);
            }

            @Override
            public void onResponse(Bitmap bitmap, int id) {
                callback.onSuccess(bitmap);
            }
        });
    }
}
