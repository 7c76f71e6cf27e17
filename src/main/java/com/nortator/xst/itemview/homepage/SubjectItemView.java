/*
 * Binds a project card showing the title, deadline, description, join count, avatars of joined
 * people and a marker for subject level "2". The card container and the join button both carry the
 * project id as a tag and share this class's onClick. That handler starts the project detail
 * screen with the id taken from whichever view was tapped.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 项目卡片
 */
public class SubjectItemView extends MultiItemView<ItemSubjectBean> implements View.OnClickListener{
    private Context context;

    public SubjectItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull ItemSubjectBean bean, int position) {
        holder.setText(R.id.adapter_item_title, (CharSequence) bean.getData().getTitle());
        // The deadline is formatted into the apply_dead_line resource, which must hold a matching
        // placeholder.
        holder.setText(R.id.adapter_item_time, (CharSequence) String.format(holder.itemView.getResources().getString(R.string.apply_dead_line), bean.getData().getDeadline()));
        holder.setText(R.id.adapter_item_desc, (CharSequence) bean.getData().getDesc());
        holder.setText(R.id.adapter_item_right, (CharSequence) String.format(holder.itemView.getResources().getString(R.string.home_people_join_num), bean.getData().getJoined_peoples_count()));
        // onClick casts the tag to String, so both tags must hold the id as a String.
        holder.itemView.findViewById(R.id.rl_container).setTag(bean.getData().getId());
        holder.setTag(R.id.adapter_item_button,bean.getData().getId());
        holder.setOnClickListener(R.id.adapter_item_button,this);
        holder.itemView.findViewById(R.id.rl_container).setOnClickListener(this);

        // The button's background and label are set on every bind, so a recycled holder always
        // shows the join state.
        holder.setBackgroundRes(R.id.adapter_item_button, R.drawable.selector_button_takein);
        holder.setText(R.id.adapter_item_button, (CharSequence) holder.itemView.getResources().getString(R.string.project_join_));
        // The joined people's list is handed to AvatarListView, which draws the avatars on the
        // left.
        List<String> joined_peoples = bean.getData().getJoined_peoples();

        AvatarListView listView = holder.getView(R.id.adapter_item_left);
        listView.setAvatars(joined_peoples);

        // Both branches set the visibility so a recycled row never keeps the marker; "2".equals
        // also treats a null level as hidden.
        if ("2".equals(bean.getData().getSubject_level())) {
            holder.setVisible(R.id.iv_perfect, true);
        } else {
            holder.setVisible(R.id.iv_perfect, false);
        }
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_xst_index_subject;
    }

    @Override
    public void onClick(View v) {
        // The container and the button reach this same handler and open the same detail screen,
        // differing only in which view's tag supplies the id.
        Intent intent = new Intent(context, ProjectDetailShareActivity.class);
        intent.putExtra("project_id", (String) v.getTag());
        context.startActivity(intent);
        MobclickAgent.onEvent(context,"home_detail_proj_expand");
    }
}
