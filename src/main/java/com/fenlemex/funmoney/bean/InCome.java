/*
 * Holds one income record: email, gift id, status, task data, title, unit, a float task_integral
 * and an int type id. The fields are package-private and have only getters.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

public class InCome implements Serializable {

	String email;
	String gift_id;
	int status;
	String task_data;
	String task_title;
	String task_unit;
	float task_integral;
	int type_id;

	public String getEmail() {
		return email;
	}

	public String getGift_id() {
		return gift_id;
	}

	public int getStatus() {
		return status;
	}

	public String getTask_data() {
		return task_data;
	}

	public float getTask_integral() {
		return task_integral;
	}

	public String getTask_title() {
		return task_title;
	}

	public String getTask_unit() {
		return task_unit;
	}

	public int getType_id() {
		return type_id;
	}

}
