/*
 * Holds one effect type: a name, an id, a second "_hk" name and two tab image values, all strings.
 * EffectTypesManager builds these with Gson from the JSON cached under "EFFECTTYPE", matching JSON
 * keys to field names.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

public class EffectType implements Serializable {

	/**
	 * The fields are named after the JSON keys, so renaming one stops Gson from filling it.
	 */
	String task_effect_name ;
	String task_effect_id ;
	String task_effect_name_hk;
	String mobile_tab_img_hk;
	String mobile_tab_img;

	public String getTask_effect_name() {
		return task_effect_name;
	}

	public String getTask_effect_id() {
		return task_effect_id;
	}

	public String getTask_effect_name_hk() {
		return task_effect_name_hk;
	}

	public String getMobile_tab_img_hk() {
		return mobile_tab_img_hk;
	}

	public String getMobile_tab_img() {
		return mobile_tab_img;
	}

	public void setTask_effect_name(String task_effect_name) {
		this.task_effect_name = task_effect_name;
	}

	public void setTask_effect_id(String task_effect_id) {
		this.task_effect_id = task_effect_id;
	}

	public void setTask_effect_name_hk(String task_effect_name_hk) {
		this.task_effect_name_hk = task_effect_name_hk;
	}

	public void setMobile_tab_img_hk(String mobile_tab_img_hk) {
		this.mobile_tab_img_hk = mobile_tab_img_hk;
	}

	public void setMobile_tab_img(String mobile_tab_img) {
		this.mobile_tab_img = mobile_tab_img;
	}
}
