/*
 * Holds one task within a program: ids, description, reward text, end time, finished status, an
 * immediate flag, vote type, answer description, CPS flag, currency, and a list of MyList answer
 * entries. effectId and effectModuleCode can be set as well as read, while most other fields only
 * have getters.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 单一任务
 *
 */
public class MissionEffects implements Serializable {

	int effectId;
	int effectModuleCode;
	String effect_description;
	String effect_reward;
	String endTime;
	String finished_status;
	boolean immediate;
	/**
	 * Not initialised, so getList returns null until something sets the field.
	 */
	List<MyList> list;
	String voteType;
	String answerDescription;
	String reward_description;
	boolean is_cps;
	String currency;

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

	public int getEffectId() {
		return effectId;
	}

	public int getEffectModuleCode() {
		return effectModuleCode;
	}

	public String getEffect_description() {
		return effect_description;
	}

	public String getEffect_reward() {
		return effect_reward;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getFinished_status() {
		return finished_status;
	}

	public void setEffectId(int effectId) {
		this.effectId = effectId;
	}

	public void setEffectModuleCode(int effectModuleCode) {
		this.effectModuleCode = effectModuleCode;
	}

	/**
	 * MyList is a non-static inner class holding one answer entry: its id, the vote effect id it
	 * belongs to, and the answer text, type and count. All of these are strings, so answer_count
	 * must be parsed before any arithmetic.
	 */
	public class MyList implements Serializable {

		String id;
		String vote_effect_id;
		String answer;
		String answer_type;
		String answer_count;

		public String getId() {
			return id;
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

	}

	public String getVoteType() {
		return voteType;
	}

	public String getAnswerDescription() {
		return answerDescription;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public List<MyList> getList() {
		return list;
	}

}
