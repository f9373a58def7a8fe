/*
 * Stand-in for Umeng's WXCallbackActivity (WeChat share callbacks, a social service, not rebuilt):
 * a plain Activity.
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
