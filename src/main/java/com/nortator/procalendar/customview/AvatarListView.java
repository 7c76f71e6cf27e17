package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.R;

import java.util.List;

/**
 * Shows up to five circular avatars in a row, overlapping when spacing is less than their width.
 * Each avatar is a square of 2 × avatarSize, offset by startMargin + i × spacing. Images load
 * through the Universal Image Loader singleton.
 */
public class AvatarListView extends RelativeLayout {

    private Context context;
    private float spacing;
    private int avatarCount;
    private int avatarSize;
    private int startMargin;

    public AvatarListView(Context context) {
        this(context, null);
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes are read by index into R.styleable.AvatarListView, with defaults in pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarListView, defStyleAttr, 0);
        avatarCount = a.getInteger(2, 5);
        spacing = a.getDimension(3, 10);
        avatarSize = (int) a.getDimension(1, 20);
        startMargin = (int) a.getDimension(0, 18);
        a.recycle();
    }

    public void setAvatars(List<String> avatars) {
        // Clears earlier avatars so that each call replaces the row rather than appending to it.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        try {
            // The row is capped at five no matter how many URLs are given.
            int count = 5;
            if(avatars.size()<=5){
                count = avatars.size();
            }else{
                count=5;
            }
            for (int i = 0; i < count; i++) {
                CircleImage imageView = new CircleImage(context);
                LayoutParams params = new LayoutParams(avatarSize * 2, avatarSize * 2);
                params.addRule(RelativeLayout.CENTER_VERTICAL, imageView.getId());
                if (i == 0) {   // 第一个头像不需要动态调节左边距
                    params.leftMargin = startMargin;
                } else {
                    // For example, spacing 10 and startMargin 18 put the third avatar (i = 2) at
                    // 38 px. For i = 0 this formula gives the same value as the branch above.
                    params.leftMargin = (int)(i * spacing + startMargin);
                }
                imageView.setLayoutParams(params);
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(CharUtils.dpToPx(context, 2.0F));
                ImageLoader.getInstance().displayImage(avatars.get(i), imageView);
                // Later avatars are added after earlier ones, so they draw on top where they
                // overlap.
                addView(imageView);
            }
        } catch (Exception e) {
            // Any failure, such as a null list, is only logged, and the row keeps whatever avatars
            // were already added.
            e.printStackTrace();
        }
    }

}
