/*
 * Wraps the app's server calls behind one shared instance. Each public method builds a map of
 * string form fields, passes it to ApiClient's request with a URL from ApiUrls, and parses the
 * reply text as JSON in an anonymous ResultCallback. Most replies are judged by an integer
 * "response_code", where 1 means success. The parsed result (a bean, a list of beans or a
 * SuccessMessage) goes to the caller's onSuccess, and other codes become an ErrorMessage carrying
 * the server's "response_msg". In the parsing callbacks a JSONException becomes an ErrorMessage
 * with code 3, so callers learn of failures through onError rather than a thrown exception. Some
 * calls chain others: signUp continues into login, and submitEffect into loadNextEffect and then
 * loadMissionEffectDetail.
 */
package com.fenlemex.funmoney.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.EffectType;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Gitfs;
import com.fenlemex.funmoney.bean.InCome;
import com.fenlemex.funmoney.bean.Message;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.bean.Recommended;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Every method reaches the server through ApiClient.getInstance(context)
 * and reports back only through the ResultCallback it was given, so callers never get a value back
 * directly.
 */
public class ApiService {

    private static ApiService instance;
    /**
     * Captured once by the first getInstance call and used for ApiClient and SharedPrefs by every
     * later request; context arguments passed to later getInstance calls are ignored.
     */
    private Context context;
    private String email;

    private ApiService(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still share one
     * instance; after that the null check always finds the existing object.
     */
    public static synchronized ApiService getInstance(Context context) {

        if (instance == null) {
            instance = new ApiService(context);
        }

        return instance;
    }

    //Check if user is logged in Or not
    public boolean isLoggedIn() {
        // The login state comes only from User.getInstance: any non-null user counts as logged in,
        // and no server call is made.
        if (User.getInstance(context) == null) {
            return false;
        } else {
            return true;
        }

    }

    //signUp
    public void signUp(final String email, final String password, final String uic, final ResultCallback callback) {

        // Registration uses the same email, password and accounts_type fields as login, plus
        // referee_uic for the referral code supplied by the caller.
        Map<String, String> parameters = new HashMap<>();

        parameters.put("accounts_email", email);
        parameters.put("accounts_password", password);
        // accounts_type is the fixed string "2" here, in login and in loginWithFacebook alike, so
        // all three account calls send the same type.
        parameters.put("accounts_type", "2");
        parameters.put("referee_uic", uic);

        ApiClient.getInstance(context).request(ApiUrls.signUpUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    // On code 1 signUp does not call the caller back itself. It starts login with
                    // the same credentials and passes the caller's callback along, so a successful
                    // sign-up ends with login's result: the User on success, or login's error.
                    if (jsonObject.getInt("response_code") == 1) {

                        login(email, password, callback);


                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    // A reply that is not valid JSON, or that lacks response_code or response_msg,
                    // lands here as a fixed message with code 3. The same pattern repeats in every
                    // method below that parses a reply.
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {

                // The client's error object is not forwarded here; the caller receives a new
                // ErrorMessage with no message or code set.
                ErrorMessage errorMessage = new ErrorMessage();
                callback.onError(errorMessage);
            }
        });
    }

    //login
    public void login(final String email, final String password, final ResultCallback callback) {

        // Email login sends the same three fields as signUp, without the referral code.
        Map<String, String> parameters = new HashMap<>();

        parameters.put("accounts_email", email);
        parameters.put("accounts_password", password);
        parameters.put("accounts_type", "2");

        ApiClient.getInstance(context).request(ApiUrls.loginUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        // On code 1 the raw content_msg text is stored under the LOGININFO key
                        // before User.getInstance builds the value handed to the caller. logout
                        // later resets this same key to an empty string.
                        SharedPrefs.putString(context, "LOGININFO", jsonObject.getString("content_msg"));
                        callback.onSuccess(User.getInstance(context));
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                // Here, unlike in signUp, the client's error object is passed through to the
                // caller unchanged.
                callback.onError(object);
            }
        });
    }

    /**
     * Logs in with identity data taken from a Facebook sign-in. The success path matches email
     * login: content_msg is stored under LOGININFO and the caller receives
     * User.getInstance(context).
     */
    public void loginWithFacebook(final String facebookId, final String userName, final String email, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();

        parameters.put("facebook_id", facebookId);
        parameters.put("user_name", userName);
        parameters.put("accounts_email", email);
        parameters.put("accounts_type", "2");
        ApiClient.getInstance(context).request(ApiUrls.facebookLoginUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);

                    if (jsonObject.getInt("response_code") == 1) {
                        SharedPrefs.putString(context, "LOGININFO", jsonObject.getString("content_msg"));
                        callback.onSuccess(User.getInstance(context));
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    // As in email login, a parse failure here still reaches the caller, as code
                    // 3.
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    /**
     * Logout the app
     */
    public void logout() {

        // Logout is purely local and synchronous, with no server request. It signs out of the
        // Facebook SDK, drops the cached User, empties LOGININFO and clears the device id cache,
        // so isLoggedIn depends on the first three steps together.
        LoginManager.getInstance().logOut();
        User.instance = null;
        SharedPrefs.putString(context, "LOGININFO", "");
        SystemUtils.deviceIdCache =null;
    }


    /**
     * Checks the local login before any request is sent. Without a user, the caller gets an
     * ErrorMessage with a fixed message and no code, and the request map stays empty.
     */
    public void fetchUserInfo(final ResultCallback callback) {

        User user = User.getInstance(context);
        if (user == null) {
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setMessage("用户未登录");
            callback.onError(errorMessage);
            return;
        }
        Map<String, String> parameters = new HashMap<>();

        ApiClient.getInstance(context).request(ApiUrls.userInfoUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        Logger.printLine("====" + jsonObject.getString("content_msg"));
                        String userInfo = jsonObject.getString("content_msg");
                        // The content_msg text is cached under USERINFO and also parsed by Gson
                        // into a new User for the callback. User.instance is not replaced by this
                        // call.
                        SharedPrefs.putString(context, "USERINFO", userInfo);
                        callback.onSuccess(new Gson().fromJson(userInfo, User.class));
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }


    /**
     * Fetches the mission category list. On code 1 the raw viewRecords array text is cached under
     * EFFECTTYPE, and each element is turned into an EffectType; an empty array yields an empty
     * list through onSuccess.
     */
    public void fetchEffectTypes(final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();

        ApiClient.getInstance(context).request(ApiUrls.effectTypeUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("任务分类:  " + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        // The cache is written from the reply text before the list is built, so it
                        // holds the server's array as received rather than the parsed beans.
                        SharedPrefs.putString(context, "EFFECTTYPE", jsonObject.getString("viewRecords"));
                        List<EffectType> effectTypes = new ArrayList<EffectType>();
                        JSONArray jsonArray = jsonObject.getJSONArray("viewRecords");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString on an object element returns that element's JSON text,
                            // which Gson then parses again into the bean. A new Gson is made for
                            // each element.
                            Gson json = new Gson();
                            effectTypes.add(json.fromJson(jsonArray.getString(i), EffectType.class));
                        }
                        callback.onSuccess(effectTypes);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    /**
     * Same flow as fetchEffectTypes for the recommended list, with no caching. The caller receives
     * a List of Recommended, in the server's order.
     */
    public void fetchRecommended(final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();

        ApiClient.getInstance(context).request(ApiUrls.recommendedUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("=====" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        List<Recommended> recommendedList = new ArrayList<Recommended>();
                        JSONArray jsonArray = jsonObject.getJSONArray("viewRecords");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();

                            recommendedList.add(json.fromJson(jsonArray.getString(i), Recommended.class));
                        }
                        callback.onSuccess(recommendedList);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }






    /**
     * Loads one page of the mission list. page_index is sent as text under "pageView", so page 2
     * becomes "2". sort_type is always sent, while effect_type_id is left out entirely when it is
     * null, so that request carries no category key at all.
     */
    public void loadMissions(final String sort_type, String effect_type_id, int page_index, final ResultCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("pageView", page_index + "");
        parameters.put("sort_type", sort_type);
        if (effect_type_id != null) {
            parameters.put("effect_type_id", effect_type_id);
        }


        ApiClient.getInstance(context).request(ApiUrls.wallListUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        // Each viewRecords element becomes a Missions bean; an empty array gives
                        // an empty list through onSuccess rather than an error.
                        List<Missions> missions = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("viewRecords");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();
                            missions.add(json.fromJson(jsonArray.getString(i), Missions.class));

                        }
                        callback.onSuccess(missions);
                    }else {
                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }


            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }


    //load singal mission
    public void loadMissionDetail(Missions mission, final ResultCallback callback) {
        // The mission's task id is sent as program_id. The reply is not checked for response_code:
        // the whole text is parsed by Gson into a MissionDetail, then filled from two arrays.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("program_id", mission.getTask_id() + "");

        ApiClient.getInstance(context).request(ApiUrls.programDetailInfoUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);

                    MissionDetail missionDetail = new Gson().fromJson((String) object, MissionDetail.class);
                    Logger.printLine("MissionActivity：" + (String) object);
                    // Each element of effectReturnDtoList is appended to missionDetail.effects as
                    // a MissionEffects. If either array key is missing, getJSONArray throws and
                    // the caller receives code 3 instead of a partly filled detail.
                    for (int i = 0; i < jsonObject.getJSONArray("effectReturnDtoList").length(); i++) {
                        missionDetail.effects.add(new Gson().fromJson(jsonObject.getJSONArray("effectReturnDtoList").getString(i), MissionEffects.class));
                    }
                    // Screenshots are handled the same way, appended to missionDetail.images as
                    // MissionDetail.Images in the server's order.
                    for (int i = 0; i < jsonObject.getJSONArray("programScreenshotReturnDtoList").length(); i++) {
                        missionDetail.images.add(new Gson().fromJson(jsonObject.getJSONArray("programScreenshotReturnDtoList").getString(i), MissionDetail.Images.class));
                    }

                    callback.onSuccess(missionDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }


            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //load every effect details
    public void loadMissionEffectDetail(Missions mission, MissionEffects effect, final ResultCallback callback) {
        // Sends program_id (taken from the mission's task id), effect_module_code and effect_id,
        // each converted to text. loadNextEffect also calls this method with objects it builds
        // itself.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("program_id", mission.getTask_id() + "");
        parameters.put("effect_module_code", effect.getEffectModuleCode() + "");
        parameters.put("effect_id", effect.getEffectId() + "");
        ApiClient.getInstance(context).request(ApiUrls.effectDetailInternationalizationUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine((String) object);
                    // Both code 1 and code 5 count as success; in either case the whole reply is
                    // parsed into a MissionEffectsDetail. Any other code becomes an error carrying
                    // response_msg.
                    if (jsonObject.getInt("response_code") == 1 || jsonObject.getInt("response_code") == 5) {
                        MissionEffectsDetail effectDetail = new Gson().fromJson((String) object, MissionEffectsDetail.class);
                        callback.onSuccess(effectDetail);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }


            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }


    //load missions history List
    public void loadMissionHistory(int task_status, int pageView, final ResultCallback callback) {
        // The parameter order here is (task_status, pageView), the reverse of loadIncomeRecords.
        // Callers passing two ints must keep them apart, because swapped values still compile.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("pageView", pageView + "");
        parameters.put("task_status", task_status + "");
        ApiClient.getInstance(context).request(ApiUrls.taskHistoryUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {

                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("历史记录：" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        // Each viewRecords element becomes a Missions bean, the same bean type
                        // used by loadMissions.
                        List<Missions> missions = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("viewRecords");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();
                            missions.add(json.fromJson(jsonArray.getString(i), Missions.class));

                        }
                        callback.onSuccess(missions);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setCode(3);
                    errorMessage.setMessage("数据异常");
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }


    /**
     * Uses the key task_id, not program_id, and reads the completed steps from effectReturnDtoList
     * rather than from viewRecords.
     */
    public void loadMissionEffectHistory(Missions mission, final ResultCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("task_id", mission.getTask_id() + "");
        ApiClient.getInstance(context).request(ApiUrls.completedEffectUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("历史任务效果状态" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        List<MissionEffects> missionEffects = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("effectReturnDtoList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();
                            missionEffects.add(json.fromJson(jsonArray.getString(i), MissionEffects.class));
                        }
                        callback.onSuccess(missionEffects);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setCode(3);
                    errorMessage.setMessage("数据异常");
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //load income List
    public void loadIncomeRecords(int pageView, int task_status, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("pageView", pageView + "");
        parameters.put("task_status", task_status + "");

        ApiClient.getInstance(context).request(ApiUrls.incomeListUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("" + jsonObject);
                    if (jsonObject.getInt("response_code") == 1) {
                        // Each viewRecords element becomes an InCome bean; an empty array produces
                        // an empty list.
                        List<InCome> incomeRecords = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("viewRecords");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();
                            incomeRecords.add(json.fromJson(jsonArray.getString(i), InCome.class));
                        }
                        callback.onSuccess(incomeRecords);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setCode(3);
                    errorMessage.setMessage("数据异常");
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //sendEmail
    public void sendResetEmail(String email, final ResultCallback callback) {


        // On code 1 the caller receives the server's own response_msg inside a SuccessMessage, so
        // the text shown comes from the reply.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("accounts_email", email);
        ApiClient.getInstance(context).request(ApiUrls.forgetPasswordUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setCode(3);
                    errorMessage.setMessage("数据异常");
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //update recipient, address and email
    public void sendGiftRecipient(String recipient, String addr, String email, final ResultCallback callback) {

        // Sends recipient, addr and email to updateUserOtherInfoUrl, the same URL redeemInviteCode
        // uses with only the uic field.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("recipient", recipient);
        parameters.put("addr", addr);
        parameters.put("email", email);
        ApiClient.getInstance(context).request(ApiUrls.updateUserOtherInfoUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //submit invite code
    public void redeemInviteCode(String invite_code, final ResultCallback callback) {

        // The invite code is sent under the key "uic" to the same endpoint sendGiftRecipient uses.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uic", invite_code);


        ApiClient.getInstance(context).request(ApiUrls.updateUserOtherInfoUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);

                    // This reply is judged by a "result" field instead of response_code. A result
                    // of 0 gives a fixed error text, and any other integer counts as success with
                    // a fixed text. A reply without "result" throws and ends as code 3.
                    if (jsonObject.getInt("result") == 0) {
                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage("邀請碼無效");
                        callback.onError(errorMessage);

                    } else {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage("提交成功");
                        callback.onSuccess(successMessage);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {

                callback.onError(object);
            }
        });
    }

    //updateProfile
    public void updateProfile(String birthday, int sex, final ResultCallback callback) {

        // sex is sent as text, so 1 becomes "1". On success the caller receives a fixed message
        // rather than the server's response_msg.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("birthday", birthday);
        parameters.put("sex", sex + "");
        ApiClient.getInstance(context).request(ApiUrls.saveMemberInfoUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage("提交成功");
                        callback.onSuccess(successMessage);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //submit recipient
    public void submitRecipient(String recipient, final ResultCallback callback) {

        // Posts only the recipient, to updateRecipientUrl. The outcome is reported like
        // updateProfile: a fixed success text, or the server's message on failure.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("recipient", recipient);
        ApiClient.getInstance(context).request(ApiUrls.updateRecipientUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage("提交成功");
                        callback.onSuccess(successMessage);
                    } else {
                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //submit feedback
    public void submitFeedback(String content, int record_type, int source, String username, String email, String company, String phone, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("content", content);
        parameters.put("source", source + "");
        parameters.put("username", username);
        parameters.put("record_type", record_type + "");
        parameters.put("email", email);
        // Company and phone are added only when record_type is not 1. With record_type 1 five
        // fields are sent (content, source, username, record_type, email); with any other value
        // seven are sent.
        if (record_type != 1) {
            parameters.put("company", company);
            parameters.put("phone", phone);
        }

        ApiClient.getInstance(context).request(ApiUrls.submitFeedbackUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage("提交成功");
                        callback.onSuccess(successMessage);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }

    //load next missions step
    public void loadNextEffect(final MissionDetail missionDetail, MissionEffectsDetail effect, final ResultCallback callback) {
        // Asks the server for the step after the given one, identified by effect_id,
        // effect_module_code and program_id. The caller's onSuccess can receive two different
        // types: a MissionEffectsDetail for the next step, or a SuccessMessage when the server
        // answers code 0. The caller must check which one arrived.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("effect_id", effect.getEffect_id() + "");
        parameters.put("effect_module_code", effect.getEffect_module_code() + "");
        parameters.put("program_id", missionDetail.getProgram_id() + "");

        ApiClient.getInstance(context).request(ApiUrls.nextUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("下一步  missionsEffectNext:" + (String) object);

                    // On code 1 the reply carries the next effect_id and effect_module_code, which
                    // drive a second request through loadMissionEffectDetail with the same
                    // callback.
                    if (jsonObject.getInt("response_code") == 1) {
                        Missions mission = new Missions();
                        // The program id goes into task_id because loadMissionEffectDetail reads
                        // mission.getTask_id() as program_id. Setting another field here would
                        // send the wrong program.
                        mission.setTask_id(missionDetail.getProgram_id());
                        MissionEffects missionEffects = new MissionEffects();
                        missionEffects.setEffectId(jsonObject.getInt("effect_id"));
                        missionEffects.setEffectModuleCode(jsonObject.getInt("effect_module_code"));
                        loadMissionEffectDetail(mission, missionEffects, callback);

                    } else if (jsonObject.getInt("response_code") == 0) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                Logger.printLine("下一步  missionsEffectNext:" + object);
                callback.onError(object);
            }
        });
    }


    /**
     * Gift lists do not use response_code. An empty JSON object {} gives an empty list, and any
     * other object must hold the array under the key "gitfs", spelled as in the code. Without that
     * key the caller gets code 3.
     */
    public void loadGifts(int giftType, final ResultCallback callback) {


        Map<String, String> parameters = new HashMap<>();
        parameters.put("giftType", giftType + "");

        ApiClient.getInstance(context).request(ApiUrls.newGiftListsUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    List<Gitfs> gifts = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.length() == 0) {
                        gifts.clear();
                        callback.onSuccess(gifts);
                    } else if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray("gitfs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();

                            // Each array element becomes a Gitfs bean, in the server's order.
                            gifts.add(json.fromJson(jsonArray.getString(i), Gitfs.class));

                        }
                        callback.onSuccess(gifts);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage("数据异常");
                        errorMessage.setCode(3);
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });

    }

    /**
     * effect_id and effect_module_code are taken from the detail being shown, and program_id from
     * missionDetail. On success, loadNextEffect reuses these same two objects for the follow-up
     * request.
     */
    public void submitEffect(final MissionDetail missionDetail, final MissionEffectsDetail effect, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();

        parameters.put("effect_id", effect.getEffect_id() + "");
        parameters.put("effect_module_code", effect.getEffect_module_code() + "");
        parameters.put("program_id", missionDetail.getProgram_id() + "");

        ApiClient.getInstance(context).request(ApiUrls.submitUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("submitEffect:" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        // A submitted step chains to the next one, as signUp chains login, so the
                        // caller gets the next step's detail or the finished mission's message.
                        loadNextEffect(missionDetail, effect, callback);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });

    }


    //submit questionAnswers
    public void submitQuestionAnswers(final MissionDetail missionDetail, final MissionEffectsDetail effect, HashMap<String, HashMap<String, String>> answers, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("effect_id", effect.getEffect_id() + "");
        parameters.put("effect_module_code", effect.getEffect_module_code() + "");
        parameters.put("program_id", missionDetail.getProgram_id() + "");

        // This call uses an ApiClient overload that takes the three ids as separate strings
        // together with the nested answers map keyed by question.
        ApiClient.getInstance(context).request(ApiUrls.submitUrl, effect.getEffect_id() + "", effect.getEffect_module_code() + "", missionDetail.getProgram_id() + "", answers, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("submitQuestionEffect:" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {

                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        // A rejection here carries code 2, as in submitVote, so callers can tell a
                        // server refusal (2) from an unreadable reply (3). Most other methods
                        // leave the code unset for refusals.
                        errorMessage.setCode(2);
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {

                callback.onError(object);
            }
        });

    }

    //submit like account
    public void submitLikeAccount(final MissionDetail missionDetail, final MissionEffectsDetail effect, final String account, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();

        parameters.put("effect_id", effect.getEffect_id() + "");
        parameters.put("effect_module_code", effect.getEffect_module_code() + "");
        parameters.put("program_id", missionDetail.getProgram_id() + "");
        // String concatenation turns a null account into the text "null", so that field is always
        // present in the request.
        parameters.put("account", account + "");

        ApiClient.getInstance(context).request(ApiUrls.submitUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);

                    Logger.printLine("submitLikeAccount:" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {

                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {

                callback.onError(object);
            }
        });

    }


    //submit mapLocation
    public void submitMapLocation(String effect_id, String program_id, String latitude, String longitude, String place_code, final ResultCallback callback) {

        // The coordinates and place_code arrive as strings and are sent as given. The ids come in
        // as plain strings rather than as bean objects.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("latitude", latitude);
        parameters.put("longitude", longitude);
        parameters.put("place_code", place_code);

        parameters.put("effect_id", effect_id);
        // The module code is fixed at 1012 here instead of being read from an effect object as the
        // other submit methods do.
        parameters.put("effect_module_code", "1012");
        parameters.put("program_id", program_id);


        ApiClient.getInstance(context).request(ApiUrls.submitUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("submitMapLocation:" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {

                callback.onError(object);
            }
        });

    }

    //submit vote
    public void submitVote(final MissionDetail missionDetail, final MissionEffectsDetail effect, LinkedList<String> answerIds, final ResultCallback callback) {

        // Sends the same three id fields as submitEffect, plus answer_id values taken from
        // answerIds.
        Map<String, String> parameters = new HashMap<>();

        parameters.put("effect_id", effect.getEffect_id() + "");
        parameters.put("effect_module_code", effect.getEffect_module_code() + "");
        parameters.put("program_id", missionDetail.getProgram_id() + "");


        int size = answerIds.size();
        for (int i = 0; i < size; i++) {
            String answer_id = answerIds.get(i);
            parameters.put("answer_id", answer_id);
        }

        ApiClient.getInstance(context).request(ApiUrls.submitUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    Logger.printLine("submitVote:" + (String) object);
                    if (jsonObject.getInt("response_code") == 1) {

                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        // A server refusal is marked code 2, matching submitQuestionAnswers.
                        errorMessage.setCode(2);
                        callback.onError(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });

    }

    /**
     * All five values are sent as the caller supplied them, with apply_integral already in text
     * form.
     */
    public void redeemGift(String gift_id, String apply_integral, String recipient, String email, String addr, final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("gift_id", gift_id);
        parameters.put("apply_integral", apply_integral);
        parameters.put("recipient", recipient);
        parameters.put("email", email);
        parameters.put("addr", addr);

        ApiClient.getInstance(context).request(ApiUrls.newPostCashApplyGiftUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject jsonObject = new JSONObject((String) object);

                    if (jsonObject.getInt("response_code") == 1) {
                        SuccessMessage successMessage = new SuccessMessage();
                        successMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onSuccess(successMessage);
                    } else {
                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setMessage(jsonObject.getString("response_msg"));
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }
            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }


        });
    }

    /**
     * Sends a request with no parameters and takes no callback. Success or failure is only written
     * to the log, so callers cannot tell whether the token was saved.
     */
    public void saveToken() {
        Map<String, String> parameters = new HashMap<>();
        ApiClient.getInstance(context).request(ApiUrls.saveDeviceTokenUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                Logger.printLine("保存token成功");
            }

            @Override
            public void onError(Object object) {
                Logger.printLine("保存token失败");
            }
        });

    }

    /**
     * The reply is expected to be a top-level JSON array rather than an object with response_code.
     * The time argument is sent as given under the key "time".
     */
    public void loadMessages(String recordTime, final ResultCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("time", recordTime);

        ApiClient.getInstance(context).request(ApiUrls.messagesUrl, parameters, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // A reply that is a JSON object instead of an array makes this constructor
                    // throw, and the caller receives code 3.
                    JSONArray jsonArray = new JSONArray((String) object);
                    if (jsonArray != null) {
                        List<Message> messages = new ArrayList<Message>();


                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson json = new Gson();
                            // Each element becomes a Message bean; an empty array gives an empty
                            // list.
                            messages.add(json.fromJson(jsonArray.getString(i), Message.class));
                        }
                        callback.onSuccess(messages);

                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setCode(111);

                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }

            }

            @Override
            public void onError(Object object) {

                callback.onError(object);
            }
        });

    }

    /**
     * Only checks that the reply parses as a JSON object. The caller then receives the original
     * reply string, not the parsed object, and must parse it again.
     */
    public void loadConfig(final ResultCallback callback) {

        Map<String, String> parameters = new HashMap<>();
        ApiClient.getInstance(context).request(ApiUrls.noticeInfoUrl, parameters, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject != null) {

                        callback.onSuccess(object);
                    } else {

                        ErrorMessage errorMessage = new ErrorMessage();
                        errorMessage.setCode(111);

                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorMessage errorMessage = new ErrorMessage();
                    errorMessage.setMessage("数据异常");
                    errorMessage.setCode(3);
                    callback.onError(errorMessage);
                }

            }

            @Override
            public void onError(Object object) {
                callback.onError(object);
            }
        });
    }


    /**
     * Collects device and app attributes from Build, the Wi-Fi, window and telephony services, and
     * SystemUtils, then posts them with callbacks that do nothing, so the outcome is never
     * reported. System services come from MyApplication's context, while the request uses the
     * stored context. Exceptions thrown while collecting, such as the SecurityException
     * getSubscriberId raises without phone-state permission, propagate to the caller because of
     * the throws clause.
     */
    public void reportDeviceInfo() throws Exception {
        WifiManager wifi = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        WindowManager windowManager = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Map<String, String> parameters = new HashMap<>();

        String osVersion = Build.VERSION.SDK_INT + "";
        parameters.put("os_version", osVersion);

        String deviceId = SystemUtils.getDeviceId(MyApplication.getAppContext());
        // The device id from SystemUtils is sent under the key device_imei.
        parameters.put("device_imei", deviceId);

        String macAddr = wifiInfo.getMacAddress();
        parameters.put("mac_address", macAddr);


        String deviceName = Build.DEVICE;
        parameters.put("device_name", deviceName);

        String deviceModel = Build.MODEL; // 设备型号
        parameters.put("device_model", deviceModel);

        // "1" means the Wi-Fi radio is switched on, not that the device is connected through it;
        // "0" otherwise.
        String internetType = wifi.isWifiEnabled() ? "1" : "0";
        parameters.put("connection_type", internetType);

        // Built as width, "x", then height of the default display, so a 1080 by 1920 screen gives
        // "1080x1920".
        String resolution = windowManager.getDefaultDisplay().getWidth() + "x" + windowManager.getDefaultDisplay().getHeight();
        parameters.put("device_resolution", resolution);

        String versionName = SystemUtils.getVersionName();
        parameters.put("app_version", versionName);

        String versionCode = SystemUtils.getVersionCode() + "";
        parameters.put("version_code", versionCode);

        String manufacturer = Build.MANUFACTURER;
        parameters.put("device_manufacturer", manufacturer);

        String packageName = MyApplication.getAppContext().getPackageName();
        parameters.put("package_name", packageName);

        String cpuabi = Build.CPU_ABI;
        parameters.put("device_cpu", cpuabi);

        String brand = Build.BRAND;
        parameters.put("device_brand", brand);

        // The value sent is the default locale's country code, so a device set to en_US sends
        // "US".
        String country = Locale.getDefault().getCountry();
        parameters.put("device_language", country);

        TelephonyManager telephonyManager = (TelephonyManager)MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        parameters.put("android_imsi", imsi);
        // api_version is filled from the same SystemUtils.getVersionCode() as version_code, so
        // both fields carry the same number.
        String api_version = SystemUtils.getVersionCode() + "";
        parameters.put("api_version", api_version);

        // The simulator flag is always sent as "0", with no check of the device.
        String is_simulator = "0";
        parameters.put("simulator", is_simulator);

        ApiClient.getInstance(context).request(ApiUrls.deviceReportUrl, parameters, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(Object object) {

            }
        });

    }
}
