/*
 * Holds the full detail of one task within a program in a single flat set of fields. It covers
 * target links, page follows, sharing, video, app details, voting answer bounds, claims and
 * rewards, plus the server's response code and message. The class only stores and returns these
 * values; nothing here checks which fields are filled. Three public lists carry nested entries:
 * list of EList items, directionalCrowdData and customQuestion. None of the three is initialised
 * here, so each stays null until it is set.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 单一任务详情
 *
 */
public class MissionEffectsDetail implements Serializable {

	/**
	 * response_code is a String, so compare it with equals, not as a number.
	 */
	String response_msg;
	String response_code;
	String approval_duration;
	String effect_description;
	/**
	 * effect_id and effect_module_code are ints here, while program_id below is a String.
	 */
	int effect_id;
	int effect_module_code;
	String limit_size;
	String program_duration;
	String program_id;
	String task_reward;
	String target_url;
	String attention_type;
	String facebook_pages_name;
	String facebook_pages_url;
	String sina_account;
	String weixin_account;
	String share_content;
	String share_img;
	String share_url;
	String share_title;
	String video_path;
	String prompt;
	String app_package;
	String rule;
	String app_price;
	String app_url;
	String app_size;
	String app_icon;
	String app_introduction;
	String app_name;
	/**
	 * answer_min and answer_max are strings, so compared as text "10" sorts before "9". Convert
	 * them to numbers before comparing.
	 */
	String answer_min;
	String answer_max;
	String vote_type;
	String share_type;
	String link_desc;
	String task_name;
	/**
	 * currentLevel, videoSource and target_type are ints and stay 0 when never set.
	 */
	int currentLevel;
	int videoSource;
	int target_type;
	String reward_description;
	String currency;
	String task_unit;
	/**
	 * Unlike its neighbours, is_cps is private, so even same-package code must go through is_cps()
	 * and setIs_cps.
	 */
	private boolean is_cps;
	boolean double_optin;

	/**
	 * getClaimList and setClaimList pass the array itself, so a caller that changes an element
	 * changes this object's array.
	 */
	String[] claimList;
	public List<EList> list;
	public List<DirectionalCrowdData> directionalCrowdData;
	public List<CustomQuestion> customQuestion ;


	public String getTask_unit() {
		return task_unit;
	}

	public void setTask_unit(String task_unit) {
		this.task_unit = task_unit;
	}

	public String[] getClaimList() {
		return claimList;
	}

	public String getResponse_code() {
		return response_code;
	}

	public String getResponse_msg() {
		return response_msg;
	}

	public void setClaimList(String[] claimList) {
		this.claimList = claimList;
	}

	public String getApproval_duration() {
		return approval_duration;
	}

	public String getEffect_description() {
		return effect_description;
	}

	public int getEffect_id() {
		return effect_id;
	}

	public int getEffect_module_code() {
		return effect_module_code;
	}

	public String getLimit_size() {
		return limit_size;
	}

	public String getProgram_duration() {
		return program_duration;
	}

	public String getProgram_id() {
		return program_id;
	}

	public String getTarget_url() {
		return target_url;
	}

	public String getTask_reward() {
		return task_reward;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public String getAttention_type() {
		return attention_type;
	}

	public String getFacebook_pages_name() {
		return facebook_pages_name;
	}

	public String getFacebook_pages_url() {
		return facebook_pages_url;
	}

	public String getSina_account() {
		return sina_account;
	}

	public String getWeixin_account() {
		return weixin_account;
	}

	public String getShare_content() {
		return share_content;
	}

	public String getShare_img() {
		return share_img;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getVideo_path() {
		return video_path;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getApp_package() {
		return app_package;
	}

	public int getTarget_type() {
		return target_type;
	}

	public String getRule() {
		return rule;
	}

	public String getApp_price() {
		return app_price;
	}

	public String getApp_url() {
		return app_url;
	}

	public String getApp_size() {
		return app_size;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public String getApp_introduction() {
		return app_introduction;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getShare_type() {
		return share_type;
	}

	public void setShare_type(String share_type) {
		this.share_type =share_type;
	}

	public String getLink_desc() {
		return link_desc;
	}

	public String getTask_name(){
		return task_name;
	}

	public String getVote_type() {
		return vote_type;
	}

	public String getAnswer_min() {
		return answer_min;
	}

	public String getAnswer_max() {
		return answer_max;
	}

	public int getVideoSource() {
		return videoSource;
	}

	public List<EList> getList() {
		return list;
	}

	public List<DirectionalCrowdData> getDirectionalCrowdData() {
		return directionalCrowdData;
	}

	public List<CustomQuestion> getCustomQuestion() {
		return customQuestion;
	}

	public String getReward_description() {
		return reward_description;
	}

	public void setReward_description(String reward_description) {
		this.reward_description = reward_description;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean is_cps() {
		return is_cps;
	}

	public void setIs_cps(boolean is_cps) {
		this.is_cps = is_cps;
	}

	public boolean isDouble_optin() {
		return double_optin;
	}

	public void setDouble_optin(boolean double_optin) {
		this.double_optin = double_optin;
	}

	/**
	 * EList is a non-static inner class, so each entry keeps a reference to its
	 * MissionEffectsDetail, and serializing it also serializes that object. Its fields mix place
	 * data (name, code, picture, longitude, latitude, range value, map type), answer data (vote
	 * effect id, answer, type, count) and reward data (external award, finished, level name,
	 * rebate, rebate description, reward description).
	 */
	public class EList implements Serializable {
		String id;
		String place_name;
		String place_code;
		String picture;
		/**
		 * Longitude, latitude and range_value are kept as text and must be parsed before any
		 * numeric use.
		 */
		String longitude;
		String latitude;
		String range_value;
		String remark;
		String status;
		String vote_effect_id;
		String answer;
		String answer_type;
		String answer_count;
		String map_type;
        String external_award;
        /**
         * finished stays false unless something sets it.
         */
        boolean finished;
		String level_name;
		String rebate;
		String rebate_des;
		String reward_description;

		public String getReward_description() {
			return reward_description;
		}

		public void setReward_description(String reward_description) {
			this.reward_description = reward_description;
		}

		public String getRebate_des() {
			return rebate_des;
		}

		public void setRebate_des(String rebate_des) {
			this.rebate_des = rebate_des;
		}

		public String getRebate() {
			return rebate;
		}

		public void setRebate(String rebate) {
			this.rebate = rebate;
		}

		public String getLevel_name() {
			return level_name;
		}

		public void setLevel_name(String level_name) {
			this.level_name = level_name;
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}

		public String getExternal_award() {
			return external_award;
		}

		public void setExternal_award(String external_award) {
			this.external_award = external_award;
		}

		public String getId() {
			return id;
		}

		public String getPlace_name() {
			return place_name;
		}

		public String getPlace_code() {
			return place_code;
		}

		public String getPicture() {
			return picture;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getRange_value() {
			return range_value;
		}

		public String getRemark() {
			return remark;
		}

		public String getStatus() {
			return status;
		}

		public String getVote_effect_id() {
			return vote_effect_id;
		}

		public String getAnswer() {
			return answer;
		}

		public String getAnswer_type() {
			return answer_type;
		}

		public String getAnswer_count() {
			return answer_count;
		}

		public String getMap_type() {
			return map_type;
		}
	}
}
