/*
 * Holds one task in the task hall list: ids, title, logo path, status, type, website, sign-in
 * fields and reward fields. getMissionsImage asks ApiClient for the bitmap at task_logo the first
 * time and keeps it in a transient field. Later calls return that bitmap without loading it again,
 * and the bitmap is never written when the object is serialized.
 */
package com.fenlemex.funmoney.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenlemex.funmoney.api.ApiClient;
import com.fenlemex.funmoney.api.ResultCallback;

import java.io.Serializable;

/**
 * 任务大廳
 *
 */
public class Missions implements Serializable {

	int task_id;
	String task_integral;
	String task_logo;
	int task_status;
	String task_title;
	String task_type_id;
	String task_unit;
	String type_name;
	String website_name;
	String effect_type_id;
	String detail_url;
	String pro_detail;
	/**
	 * is_sign is a String, while leaveSignDay is an int.
	 */
	String is_sign;
	String prompt;
	String startTime;
	int leaveSignDay;
	String reward_description;
	boolean is_cps;
	String currency;

	public String getDetail_url() {
		return detail_url;
	}

	public String getEffect_type_id() {
		return effect_type_id;
	}

	public String getIs_sign() {
		return is_sign;
	}

	public int getLeaveSignDay() {
		return leaveSignDay;
	}

	public String getPro_detail() {
		return pro_detail;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getStartTime() {
		// The dot is escaped because split takes a regular expression. Example: "10:05:00.0"
		// becomes "10:05:00", and a value with no dot is unchanged. The trimmed text is written
		// back, so repeat calls return the same value.
		startTime = startTime.split("\\.")[0];
		return startTime;
	}

	public String getReward_description() {
		return reward_description;
	}

	public void setReward_description(String reward_description) {
		this.reward_description = reward_description;
	}

	public boolean is_cps() {
		return is_cps;
	}

	public void setIs_cps(boolean is_cps) {
		this.is_cps = is_cps;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getTask_id() {
		return task_id;
	}

	public String getTask_integral() {
		return task_integral;
	}

	public String getTask_logo() {
		return task_logo;
	}

	public int getTask_status() {
		return task_status;
	}

	public String getTask_title() {
		return task_title;
	}

	public String getTask_type_id() {
		return task_type_id;
	}

	public String getTask_unit() {
		return task_unit;
	}

	public String getType_name() {
		return type_name;
	}

	public String getWebsite_name() {
		return website_name;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	/**
	 * Because the field is transient, it is null after deserialization, so the next
	 * getMissionsImage call loads the bitmap again.
	 */
	private transient Bitmap bitmap;

	/** 獲取Image */
	public void getMissionsImage(Context context, final ResultCallback callback){
			if (bitmap!=null){
				callback.onSuccess(bitmap);
			}else {
				ApiClient.getInstance(context).loadBitmap(task_logo, new ResultCallback() {
					@Override
					public void onSuccess(Object object) {
						// The bitmap is stored before it is forwarded, so later calls return it
						// straight from the field.
						bitmap = (Bitmap) object;
						callback.onSuccess(bitmap);
					}

					@Override
					public void onError(Object object) {
						// Errors are passed on without storing anything, so the next call tries to
						// load again.
						callback.onError(object);
					}
				});
			}
	}

}
