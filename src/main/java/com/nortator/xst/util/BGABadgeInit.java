package com.nortator.xst.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.annotation.BGABadge;

/**
 * 为这些 View 类生成徽章支持
 */
@BGABadge({View.class, ImageView.class, TextView.class, LinearLayout.class})
public class BGABadgeInit {
}
