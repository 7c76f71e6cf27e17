package com.nortator.xst.punchin_lottery.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片组件生产者接口
 */

public interface PunchItemFactory {

    /**
     * View-type codes a factory returns from getViewType.
     */
    int TYPE_SPAN=1;

    int TYPE_PUNCH=2;

    int TYPE_INFO=3;

    /**
     * 获取视图类型
     *
     * @return 视图类型
     */
    int getViewType();

    /**
     * 获取视图
     *
     * @param layoutInflater 加载器
     * @param container      父视图
     * @return 可被添加的视图
     */
    View createView(LayoutInflater layoutInflater, ViewGroup container);

    /**
     * 获取图标
     *
     * @return 图标位图
     */
    Bitmap getIconBitmap();

}
