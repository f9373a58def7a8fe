/*
 * Stand-in for the Facebook SDK's internal LikeButton (a social service, not rebuilt): the button
 * inside LikeView; it is selected while the object is liked.
 */
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {

    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }
}
