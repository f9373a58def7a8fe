/*
 * Stand-in for Umeng's UMImage (a social service, not rebuilt): an image to share, by URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
