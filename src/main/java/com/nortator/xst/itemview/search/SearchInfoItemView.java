/*
 * Binds one information post to a search result row: the title with the current keyword
 * highlighted, a thumbnail and the author avatar loaded through the shared image loader, an author
 * line whose form depends on whether the author's titles may be shown, and the read count. The
 * keyword and listener are set from outside and read at bind time, so a row reflects whichever
 * keyword was set when it was last bound. A click hands the item to the listener and then triggers
 * action 1.
 */
package com.nortator.xst.itemview.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.fragment.infomation.InfoItemBean;

import java.util.Arrays;
import java.util.List;

public class SearchInfoItemView extends com.nortator.procalendar.mutitype.MultiItemView<InfoItemBean.PostListsBean.DataBean> {

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private PerformItemListener<InfoItemBean.PostListsBean.DataBean> listener;

    /**
     * Read by convert on each bind; null or empty leaves titles unhighlighted, because
     * highlightKeyword then returns the text unchanged.
     */
    private String keyword;

    /**
     * One placeholder drawable covers loading, failure and an empty URL, and images are cached in
     * memory and on disk; only the thumbnail uses these options, while the avatar uses the
     * loader's defaults.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_info_placeholder)
            .showImageForEmptyUri(R.drawable.ic_info_placeholder)
            .showImageOnLoading(R.drawable.ic_info_placeholder)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();
    /**
     * Author titles that must not appear in the author line, read once from a string array
     * resource in the constructor.
     */
    private String[] hideTitles;

    public SearchInfoItemView(Context context) {
        hideTitles = context.getResources().getStringArray(R.array.research_news_hide_titles);
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setListener(PerformItemListener<InfoItemBean.PostListsBean.DataBean> listener) {
        this.listener = listener;
    }

    /**
     * Returns the titles unchanged unless they exactly equal one hidden entry, in which case the
     * result is empty; an empty result is also returned when no array was loaded. Example: with
     * "X" in the array, titles "X" gives "", which convert treats as having no titles.
     */
    private String filterHiddenTitle(String titles) {
        if (hideTitles == null) {
            return "";
        }
        List<String> list = Arrays.asList(hideTitles);
        return !list.contains(titles) ? titles : "";
    }


    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull InfoItemBean.PostListsBean.DataBean item, int position) {
        holder.setText(R.id.adapter_item_title, SearchTitleUtils.highlightKeyword(item.getTitle(), keyword));
        // The description view is always hidden for these rows.
        holder.setVisible(R.id.adapter_item_desc, false);
        ImageView picture = holder.getView(R.id.adapter_image);
        ImageLoader.getInstance().displayImage(item.getThumbnail_url(), picture, imageOptions);
        ImageView left = holder.getView(R.id.adapter_item_left);
        // The avatar URL is read from the author object without a check, so every bound item needs
        // a non-null author.
        ImageLoader.getInstance().displayImage(item.getAuthor().getAvatar(), left);
        String titles = filterHiddenTitle(item.getAuthor().getTitles());
        // With allowed titles, the author line fills the resource format with nickname plus titles
        // and the school name; otherwise it falls back to the nickname followed by a fixed suffix.
        if (!TextUtils.isEmpty(titles)) {
            holder.setText(R.id.adapter_item_center, String.format(ProApplication.getContext().getString(R.string.home_hall_news_provider), item.getAuthor().getNickname() + titles, item.getAuthor().getSchoolName()));
        } else {
            holder.setText(R.id.adapter_item_center, String.format("%s 推荐", item.getAuthor().getNickname()));
        }
        // A null read count is shown as "0".
        holder.setText(R.id.adapter_item_right, item.getRead_count() == null ? "0" : item.getRead_count());
        // setItem runs before perform so the listener acts on this row's item.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.setItem(item);
                listener.perform(1);
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_xst_search_info_item;
    }
}
