/*
 * Stand-in for Umeng's UMWeb (a social service, not rebuilt): a web link to share.
 */
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }
}
