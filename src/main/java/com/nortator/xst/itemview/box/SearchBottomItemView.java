/*
 * Renders the footer row at the end of a search or box list, where the Integer content selects a
 * type from 1 to 4. The type sets the tip text and the button caption, and it is also stored as
 * the button's tag. When the button is clicked, the tag decides the action. Types 1 to 3 post a
 * tab-change event to the home page over EventBus. Type 4 opens course creation. Any other value
 * shows a project-offer dialog. The host activity is captured weakly at construction, so no attach
 * step is needed.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.course.CourseCreateActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class SearchBottomItemView extends MultiItemView<Integer> {

    /**
     * These values match the literals compared in convert; changing one here without changing the
     * matching literal would split the caption from the click action.
     */
    public static final int TYPE_DECLARE_PROJECT = 1;
    public static final int TYPE_MEETING = 2;
    public static final int TYPE_COMPETITION = 3;
    public static final int TYPE_COURSE = 4;

    /**
     * Weak so the footer never retains the activity; clicks do nothing once it is cleared.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    public SearchBottomItemView(BaseMenuActivity baseMenuActivity) {
        activityRef = new WeakReference<>(baseMenuActivity);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Integer content, int position) {
        // A value outside 1 to 4 sets no text, so a recycled holder keeps the tip and caption from
        // its previous binding.
        if (content == 1) {
            holder.setText(R.id.adapter_upload_tip, "没有更多课题了\n您可以点此去申报更多课题");
            holder.setText(R.id.adapter_upload__btn, "申报课题");
        } else if (content == 2) {
            holder.setText(R.id.adapter_upload_tip, "没有更多会议了\n您可以点此去查找更多会议");
            holder.setText(R.id.adapter_upload__btn, "查找会议");
        } else if (content == 3) {
            holder.setText(R.id.adapter_upload_tip, "没有更多竞赛了\n您可以点此去搜索更多竞赛");
            holder.setText(R.id.adapter_upload__btn, "搜索竞赛");
        } else if (content == 4) {
            holder.setText(R.id.adapter_upload_tip, "没有更多课程了\n您可以点此去创建更多课程");
            holder.setText(R.id.adapter_upload__btn, "新增课程");
        }
        // The type is read back from the tag at click time rather than captured, so the listener
        // stays correct when the holder is rebound with another type.
        holder.setTag(R.id.adapter_upload__btn, content);
        holder.setOnClickListener(R.id.adapter_upload__btn, v -> {
            if (activityRef == null || activityRef.get() == null)
                return;
            Integer type = (Integer) v.getTag();
            if (type != null && type == TYPE_DECLARE_PROJECT) {
                // Types 1, 2 and 3 each post index "1" with child tab "0", "1" and "2"
                // respectively. The posted event selects that home tab and child tab.
                HomeTabChange eventFinish = new HomeTabChange();
                eventFinish.setIndex("1");
                eventFinish.setChildTab("0");
                EventBus.getDefault().post(eventFinish);

                BaseMenuActivity baseActivity = activityRef.get();
                // Only from the project box screen is the home page started explicitly. Other
                // hosts rely on the posted event alone.
                if (baseActivity instanceof MyProjectBoxActivity) {
                    baseActivity.startActivity(new Intent(baseActivity, HomePageActivity.class));
                }
            } else if (type != null && type == TYPE_MEETING) {
                HomeTabChange eventFinish = new HomeTabChange();
                eventFinish.setIndex("1");
                eventFinish.setChildTab("1");
                EventBus.getDefault().post(eventFinish);

                BaseMenuActivity baseActivity = activityRef.get();
                if (baseActivity instanceof MyProjectBoxActivity) {
                    baseActivity.startActivity(new Intent(baseActivity, HomePageActivity.class));
                }
            } else if (type != null && type == TYPE_COMPETITION) {
                HomeTabChange eventFinish = new HomeTabChange();
                eventFinish.setIndex("1");
                eventFinish.setChildTab("2");
                EventBus.getDefault().post(eventFinish);

                BaseMenuActivity baseActivity = activityRef.get();
                if (baseActivity instanceof MyProjectBoxActivity) {
                    baseActivity.startActivity(new Intent(baseActivity, HomePageActivity.class));
                }
            } else if (type != null && type == TYPE_COURSE) {
                BaseMenuActivity baseMenuActivity = activityRef.get();
                // Course creation opens with no extras, unlike the recreate path, so the form
                // starts empty. The event is tracked under the name "search_publish_information".
                baseMenuActivity.startActivity(new Intent(baseMenuActivity, CourseCreateActivity.class));
                LoggerUtils.trackEvent(baseMenuActivity, "search_publish_information");
            } else {
                // Reached for any tag outside 1 to 4. This includes a null tag, which each branch
                // above guards with its null check.
                activityRef.get().showDialog(new OfferProjectDialog());
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_bottom;
    }
}
