/*
 * Defines a section of the check-in and lottery screen. getSortOrder orders the sections,
 * createViewHolder builds each one, and setItemListener receives button taps.
 */
package com.nortator.xst.punchin_lottery.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

/**
 * 签到抽奖区块
 */

public interface PunchSection {

    /**
     * 获取排序索引
     *
     * @return 排序索引
     */
    int getSortOrder();

    /**
     * 获取视图持有者
     *
     * @param inflater  加载器
     * @param container 父视图
     * @return 视图持有者
     */
    RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container);

    /**
     * 设置按钮监听器
     *
     * @param itemListener 监听器
     */
    void setItemListener(OnItemClickListener<PunchItem> itemListener);

    /**
     * Mission callbacks; PunchInfoSectionView and PunchLotterySpanView leave all three empty.
     */
    void onMissionLoaded(PunchAndMission data);

    void onMissionPunched(PunchAndMission data, boolean needToast);

    void onMissionLotteryChanged(PunchAndMission data, boolean needToast);

}
