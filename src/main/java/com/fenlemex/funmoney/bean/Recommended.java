/*
 * Holds one recommended item: an int content type, a detail URL, an image path and text content,
 * exposed through getters only.
 */
package com.fenlemex.funmoney.bean;

import java.io.Serializable;

/**
 * 裂變數據
 *
 */
public class Recommended implements Serializable {

	int content_type;
	String detail_url;
	String img_path;
	String content;

	public int getContent_type() {
		return content_type;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public String getImg_path() {
		return img_path;
	}

	public String getContent() {
		return content;
	}

}
