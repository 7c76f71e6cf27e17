/*
 * A search-history entry made of a type code, an id and a title. It counts two entries as equal
 * when their type and id match, and it opens the matching detail screen for its type. Equality
 * ignores title, so entries with the same target but different titles compare equal.
 */
package com.nortator.xst.databean;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;

@Keep
public class SearchHistoryBean {
    /**
     * 1项目2讲座3竞赛4资讯
     */
    public String type;
    public String id;
    public String title;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // SearchHistoryBean.
        if (o == null || o.getClass() != getClass()) return false;
        SearchHistoryBean h = (SearchHistoryBean) o;
        // Both comparisons are null-tolerant, so two entries with null type and null id are equal.
        return TextUtils.equals(type, h.type) && TextUtils.equals(id, h.id);
    }

    /**
     * 根据 type 判断跳转到哪里去
     */
    public void onTurningTo(Context context) {
        // Types "1" through "3" pass id under the extra key "project_id"; only type "4" uses
        // "news_info_id".
        if ("1".equals(type)) {
            Intent intent = new Intent(context, ProjectDetailShareActivity.class);
            intent.putExtra("project_id", id);
            context.startActivity(intent);
        } else if ("2".equals(type)) {
            Intent intent = new Intent(context, ConferenceDetailShareActivity.class);
            intent.putExtra("project_id", id);
            context.startActivity(intent);
        } else if ("3".equals(type)) {
            Intent intent = new Intent(context, CompetitionDetailShareActivity.class);
            intent.putExtra("project_id", id);
            context.startActivity(intent);
        } else if ("4".equals(type)) {
            Intent intent = new Intent(context, ResearchInfoActivity.class);
            intent.putExtra("news_info_id", id);
            context.startActivity(intent);
        }
    }
}
