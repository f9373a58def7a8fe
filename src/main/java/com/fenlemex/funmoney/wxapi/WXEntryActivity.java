/*
 * Declares no members of its own; all behaviour comes from the inherited WXCallbackActivity.
 */
package com.fenlemex.funmoney.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
