/*
 * Binds a home-feed section title and routes taps on its "more" label or its arrow. convert copies
 * the HomeTitleBean flags onto the views and attaches one listener to both views; the listener
 * calls openMore with the bean's action. openMore either starts the topic list screen or posts a
 * HomeTabChange with a tab index on the default EventBus. It logs an analytics event in every
 * case.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussListActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页分区标题："更多"按 moreAction 打开专题列表（more_topic），或切到资讯页（more_info）、大厅（more_active）。
 */
public class HomeTitleItemView extends MultiItemView<HomeTitleBean> {

    private Context context;

    public HomeTitleItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull HomeTitleBean bean, int position) {
        holder.setText(R.id.title_name, bean.getTitle());
        holder.setVisible(R.id.title_divider, bean.isShowDivider());
        holder.setVisible(R.id.title_space, bean.isSpaceVisible());
        holder.setVisible(R.id.title_more, bean.isShowMore());
        // The arrow shows when either flag is set. For example, showMore false and arrowVisible
        // true still shows the arrow and keeps it clickable.
        holder.setVisible(R.id.title_arrow, bean.isShowMore() || bean.isArrowVisible());
        // The lambda captures this bind's bean, so a recycled row always acts on the action of its
        // current title.
        View.OnClickListener moreListener = v -> openMore(bean.getMoreAction());
        holder.setOnClickListener(R.id.title_more, moreListener);
        holder.setOnClickListener(R.id.title_arrow, moreListener);
    }

    private void openMore(String action) {
        if ("more_topic".equals(action)) {
            context.startActivity(new Intent(context, TopicDiscussListActivity.class));
            MobclickAgent.onEvent(context, "home_topic_more_click");
            return;
        }
        // Any action other than "more_topic" or "more_info", including null, falls through to
        // index "1".
        HomeTabChange tabChange = new HomeTabChange();
        if ("more_info".equals(action)) {
            tabChange.setIndex("2");
            MobclickAgent.onEvent(context, "home_info_more_click");
        } else {
            tabChange.setIndex("1");
            MobclickAgent.onEvent(context, "home_acti_more_click");
        }
        EventBus.getDefault().post(tabChange);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.item_xst_home_title;
    }
}
