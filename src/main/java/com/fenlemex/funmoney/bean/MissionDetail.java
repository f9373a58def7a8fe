/*
 * Holds one program's detail: descriptive text, end date, participation count, reward fields,
 * flags such as effective and is_cps, and two lists, effects of MissionEffects and images of the
 * inner Images class. Scalar fields are package-private with getters. effects and images are
 * public and start as empty ArrayLists.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 *
 */
public class MissionDetail implements Serializable {

	String advertiser_description;
	String category_name;
	boolean effective;
	String end_date;
	String response_msg;
	boolean memberInfoFlag;
	int participate_number;
	String prize;
	String program_description;
	String program_difficulty;
	int program_id;
	String program_introduction;
	String program_logo;
	String program_name;
	String task_progress;
	String task_reward;
	String reward_description;
	boolean is_cps;
	String currency;


	public String getResponse_msg() {
		return response_msg;
	}

	public String getAdvertiser_description() {
		return advertiser_description;
	}

	public String getCategory_name() {
		return category_name;
	}

	public boolean isEffective() {
		return effective;
	}

	public String getEnd_date() {
		return end_date;
	}

	public boolean isMemberInfoFlag() {
		return memberInfoFlag;
	}

	public int getParticipate_number() {
		return participate_number;
	}

	public String getPrize() {
		return prize;
	}

	public String getProgram_description() {
		return program_description;
	}

	public String getProgram_difficulty() {
		return program_difficulty;
	}

	public int getProgram_id() {
		return program_id;
	}

	public String getProgram_introduction() {
		return program_introduction;
	}

	public String getProgram_logo() {
		return program_logo;
	}

	public String getProgram_name() {
		return program_name;
	}

	public String getTask_progress() {
		return task_progress;
	}

	public String getTask_reward() {
		return task_reward;
	}

	public List<Images> getImages() {
		return images;
	}

	public List<MissionEffects> getEffects() {
		return effects;
	}

	/**
	 * Initialised here so getEffects and getImages return an empty list, not null, unless
	 * something replaces the field.
	 */
	public List<MissionEffects> effects = new ArrayList<MissionEffects>();

	public List<Images> images = new ArrayList<Images>();

	public String getReward_description() {
		return reward_description;
	}

	public void setReward_description(String reward_description) {
		this.reward_description = reward_description;
	}

	/**
	 * This getter keeps the field name is_cps, unlike the isX form used by isEffective and
	 * isMemberInfoFlag.
	 */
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

	/**
	 * Images类
	 *
	 */
	public class Images implements Serializable {

		/**
		 * Images is a non-static inner class, so each instance keeps a reference to its
		 * MissionDetail. Serializing an Images therefore also serializes that outer object.
		 */
		String screenshotPath;

		public String getScreenshotPath() {
			return screenshotPath;
		}

	}

}
