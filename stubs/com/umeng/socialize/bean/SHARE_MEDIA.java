/*
 * Stand-in for Umeng's SHARE_MEDIA (a social service, not rebuilt): the platforms this app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    TWITTER
}
