/*
 * Stand-in for the Facebook SDK's LikeView (a social service, not rebuilt): holds one LikeButton
 * (private field likeButton) whose click likes or unlikes, toggling its selected state. The style
 * and alignment settings change nothing in this plain view.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.share.internal.LikeButton;

public class LikeView extends FrameLayout {

    public enum ObjectType {
        DEFAULT
    }

    public enum Style {
        STANDARD
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    public enum HorizontalAlignment {
        LEFT
    }

    private final LikeButton likeButton;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        likeButton = new LikeButton(context);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
            }
        });
        addView(likeButton);
    }

    public void setFragment(Fragment fragment) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
    }
}
