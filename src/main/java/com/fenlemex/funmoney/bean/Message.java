/*
 * Holds one message record made of twelve string fields, among them id, title, content, status,
 * message type, device and member identifiers, and create and last-update times. Only the getters
 * are public.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

/**
 * 消息
 *
 */
public class Message implements Serializable {

	String id;
	String title;
	String osType;
	String content;
	String deviceToken;
	String msgType;
	String status;
	String deviceKey;
	String memberId;
	String websiteId;
	String createTime;
	String lastUpdateTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getOsType() {
		return osType;
	}

	public String getContent() {
		return content;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getStatus() {
		return status;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getWebsiteId() {
		return websiteId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

}
