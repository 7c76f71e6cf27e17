/*
 * Draws a "view more" row with the bean's text. A tap posts a HomeTabChange on the default
 * EventBus so that a subscriber can switch the home tab. The bean's action picks both the tab
 * index and the analytics event.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看更多
 */
public class ViewMoreItemView extends MultiItemView<ViewMoreBean> {

    private Context context;

    public ViewMoreItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull ViewMoreBean bean, int position) {
        holder.setText(R.id.viewmore_title, (CharSequence) bean.getText());
        holder.itemView.setOnClickListener(v -> {
            HomeTabChange tabChange = new HomeTabChange();
            // Only TYPE_INFO selects index "2"; any other action, including TYPE_ACTIVE or null,
            // falls through to index "1", and calling equals on the constant avoids a null
            // dereference.
            if(TYPE_INFO.equals(bean.getAction())){
                tabChange.setIndex("2");
                MobclickAgent.onEvent(context,"home_info_more_click");
            }else{
                tabChange.setIndex("1");
                MobclickAgent.onEvent(context,"home_acti_more_click");
            }
            EventBus.getDefault().post(tabChange);
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.item_xst_home_view_more;
    }
    /**
     * These are the two action values a bean is expected to carry, but convert only checks
     * TYPE_INFO.
     */
    public static final String TYPE_INFO = "view_more_info";
    public static final String TYPE_ACTIVE = "view_more_active";
}
