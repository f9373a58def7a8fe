/*
 * Sends form posts to a loyalty server through OkHttpUtils from one process-wide instance, which
 * init creates and getInstance returns. Each of the three post methods builds a fresh form and
 * fires it asynchronously. The form carries device fields read from the Context, TelephonyManager,
 * Build and the default Locale, plus the stored appKey and userId. Responses are discarded and
 * only logged. init must run before getInstance is used, since getInstance returns whatever init
 * last stored and null before that.
 */
package com.dorvono.Loyalty;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Posts events, browse records and gender/birth date data to the loyalty server.
 */
public class LoyaltyReporter {

	/**
	 * Endpoint paths are appended directly to this base with no separator, so the base must supply
	 * any trailing slash itself.
	 */
	private String baseUrl = com.fenlemex.funmoney.api.ApiUrls.loyaltyUrl;
	private String appKey = "";
	private String userId = "";
	private String channel = "";
	private String campaign = "";
	private Context context;
	/**
	 * Read inside the asynchronous callbacks when they run, not when a request is sent, so
	 * changing it also affects logging for requests already in flight.
	 */
	private boolean debugEnabled = false;
	private static LoyaltyReporter instance;

	private LoyaltyReporter(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	/**
	 * Each call replaces the previous instance, dropping its userId, channel, campaign and debug
	 * flag, so those setters must be called again afterwards.
	 */
	public static void init(Context context, String appKey) {
		instance = new LoyaltyReporter(context, appKey);
	}

	public static synchronized LoyaltyReporter getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes the same field as setUserId, so whichever of the two ran last supplies the UserId
	 * form field.
	 */
	public void setAccountId(String accountId) {
		this.userId = accountId;
	}

	public void setUserInfo(String userId, String channel, String campaign) {
		this.userId = userId;
		this.channel = channel;
		this.campaign = campaign;
	}

	/**
	 * Posts to the event endpoint, with type, value and description mapped to the Type, Value and
	 * Description fields; every device field is read fresh on each call.
	 */
	public void postEvent(String type, String value, String description) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PostFormBuilder builder = OkHttpUtils.post().url(baseUrl + "event");
		builder.addParams("DeviceId", tm.getDeviceId());
		builder.addParams("AndroidId", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		builder.addParams("ApiVersion", "v1.0");
		builder.addParams("Platform", "Android");
		builder.addParams("Value", value);
		builder.addParams("Type", type);
		builder.addParams("AppKey", appKey);
		builder.addParams("Description", description);
		// Epoch milliseconds turned into a decimal string by concatenating with an empty string.
		builder.addParams("TimeStamp", System.currentTimeMillis() + "");
		builder.addParams("IDFA", "");
		builder.addParams("UserId", userId);
		builder.addParams("Signature", "Signature");
		builder.addParams("device_brand", Build.BRAND);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by an underscore, e.g. a 1080 by 1920 display gives
		// "1080_1920".
		builder.addParams("Device_Resolution", dm.widthPixels + "_" + dm.heightPixels);
		builder.addParams("Device_Model", Build.MODEL);
		builder.addParams("Language", Locale.getDefault().getLanguage());
		builder.addParams("App_Version", "1");
		builder.addParams("IMIS", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		builder.addParams("Country", Locale.getDefault().getCountry());
		builder.addParams("OS_Version", Build.VERSION.RELEASE);
		// execute runs the request asynchronously; because parseNetworkResponse returns null,
		// onResponse receives null and the response body is never read.
		builder.build().execute(new Callback() {
			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				if(debugEnabled)  {
					Log.e("LoyaltySDK:", "POST EVENTS FAILD" + e.getMessage());
				}
			}

			@Override
			public void onResponse(Object response, int id) {
				if(debugEnabled)  {
					Log.e("LoyaltySDK:", "POST EVENTS SUCCEED");
				}
			}
		});
	}

	/**
	 * Builds the same device form as postEvent but sends it to the browse endpoint, with pageTitle
	 * in Value and eventName in Name instead of a Type field; unlike postEvent, its onError prints
	 * no stack trace.
	 */
	public void postBrowse(String eventName, String pageTitle, String description) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PostFormBuilder builder = OkHttpUtils.post().url(baseUrl + "browse");
		builder.addParams("DeviceId", tm.getDeviceId());
		builder.addParams("AndroidId", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		builder.addParams("ApiVersion", "v1.0");
		builder.addParams("Platform", "Android");
		builder.addParams("Value", pageTitle);
		builder.addParams("Name", eventName);
		builder.addParams("Description", description);
		builder.addParams("IDFA", "");
		builder.addParams("UserId", userId);
		builder.addParams("Signature", "Signature");
		builder.addParams("TimeStamp", System.currentTimeMillis() + "");
		builder.addParams("device_brand", Build.BRAND);
		builder.addParams("AppKey", appKey);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		builder.addParams("Device_Resolution", dm.widthPixels + "_" + dm.heightPixels);
		builder.addParams("Device_Model", Build.MODEL);
		Configuration config = context.getResources().getConfiguration();
		Locale systemLocale = config.locale;
		builder.addParams("Language", Locale.getDefault().getLanguage());
		builder.addParams("App_Version", "1");
		builder.addParams("OS_Version", Build.VERSION.RELEASE);
		builder.addParams("IMIS", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		builder.addParams("Country", Locale.getDefault().getCountry());
		builder.build().execute(new Callback() {
			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				if(debugEnabled)  {
					Log.e("LoyaltySDK:", "POST BORROWES FAILD" + e.getMessage());
				}
			}

			@Override
			public void onResponse(Object response, int id) {
				if(debugEnabled)  {
					Log.e("LoyaltySDK:", "POST BORROWES SUCCEED");
				}
			}
		});

	}

	public void postAgeSex(String sex, String dateBorn) {
		// Skips the request only when userId is null; the initial empty string still passes, so an
		// unset user posts with an empty UserId.
		if (userId == null) return;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike the other two endpoints, this path ends with a slash, and the form leaves out the
		// screen, locale, carrier and OS fields.
		PostFormBuilder builder = OkHttpUtils.post().url(baseUrl + "age_sex/");
		builder.addParams("DeviceId", tm.getDeviceId());
		builder.addParams("AndroidId", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		builder.addParams("ApiVersion", "v1.0");
		builder.addParams("Platform", "Android");
		builder.addParams("IDFA", "");
		builder.addParams("UserId", userId);
		builder.addParams("Signature", "Signature");
		builder.addParams("TimeStamp", System.currentTimeMillis() + "");
		builder.addParams("device_brand", Build.BRAND);
		builder.addParams("AppKey", appKey);
		builder.addParams("Gender", sex);
		builder.addParams("BornDate", dateBorn);
		// These callbacks ignore debugEnabled: an error always prints its stack trace and a
		// success always logs.
		builder.build().execute(new Callback() {
			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Object response, int id) {
				Log.e("ERROR", "FUCK");
			}
		});
	}
}
