/*
 * Holds a response code and a response message, both strings, and exposes them through getters
 * only.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

public class PostCashApplyGift implements Serializable {

	String response_code;
	String response_msg;

	public String getResponse_code() {
		return response_code;
	}

	public String getResponse_msg() {
		return response_msg;
	}

}
