package com.fenlemex.funmoney.bean;

import java.io.Serializable;

/**
 * 成功消息
 *
 */
@SuppressWarnings("serial")
public class SuccessMessage extends ErrorMessage implements Serializable {

}
