/*
 * Binds one competition card in the home list and opens that competition's detail page when the
 * card or its button is tapped. convert stores the competition id as the tag of both views, and
 * onClick reads it back, so either tap leads to the same page.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.HallCompetitionBean;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页学术活动里的竞赛卡片，与大厅的竞赛卡片同一布局。
 */
public class CompetitionItemView extends MultiItemView<ItemCompetitionBean> implements View.OnClickListener {

    private Context context;

    public CompetitionItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull ItemCompetitionBean bean, int position) {
        HallCompetitionBean.CompetitionsBean data = bean.getData();
        holder.setText(R.id.adapter_item_title, data.getTitle());
        // Both text lines fill a format string resource with the bean's value, so each resource's
        // placeholder must match that value's type.
        holder.setText(R.id.adapter_item_time, String.format(context.getString(R.string.hall_competition_deadline), data.getDead_time()));
        holder.setText(R.id.adapter_item_right, String.format(context.getString(R.string.home_people_join_num), data.getJoined_peoples_count()));
        ((AvatarListView) holder.getView(R.id.adapter_item_left)).setAvatars(data.getJoined_peoples());

        // Button style and text are set on every bind rather than once, so each card ends up with
        // the same look whatever the row showed before.
        holder.setBackgroundRes(R.id.adapter_item_button, R.drawable.selector_button_takein);
        holder.setTextRes(R.id.adapter_item_button, R.string.hall_competition_join);
        holder.setTag(R.id.adapter_item_button, data.getId());
        holder.setOnClickListener(R.id.adapter_item_button, this);
        holder.setTag(R.id.rl_container, data.getId());
        holder.setOnClickListener(R.id.rl_container, this);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_hall_competition_content;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, CompetitionDetailShareActivity.class);
        // The tag is cast to String; it holds data.getId() as set in convert.
        intent.putExtra("project_id", (String) v.getTag());
        intent.putExtra("activity_type", "home");
        context.startActivity(intent);
        // The analytics event is sent only after the detail activity has been started.
        MobclickAgent.onEvent(context, "home_detail_comp_expand");
    }
}
