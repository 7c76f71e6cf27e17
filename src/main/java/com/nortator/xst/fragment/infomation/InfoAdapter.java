/*
 * Feeds a RecyclerView with a news list made of an optional header, one row per post and a
 * trailing load-more row. The header exists only while headerJson is non-empty, and its JSON is
 * parsed at bind time for title, cover, participant count and topic id. getItemViewType returns
 * layout resource ids, createItemHolder inflates them and picks the holder class, and
 * bindViewHolder applies the same position split to choose header, post or footer binding. Post
 * taps go to an external PerformItemListener, while header taps are handled by the adapter's own
 * onClick, which opens topic activities.
 */
package com.nortator.xst.fragment.infomation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.activity.TopicDiscussListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class InfoAdapter extends BaseRecyclerAdapter<InfoItemBean.PostListsBean.DataBean, RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Post thumbnails show the placeholder drawable while loading, on failure and for an empty
     * URI, and are cached in memory and on disk.
     */
    private DisplayImageOptions thumbnailOptions =
            new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.ic_info_placeholder)
                    .showImageForEmptyUri(R.drawable.ic_info_placeholder)
                    .showImageOnLoading(R.drawable.ic_info_placeholder)
                    .cacheOnDisk(true).cacheInMemory(true)
                    .build();

    /**
     * The header cover has no placeholder in any state and is cached neither in memory nor on
     * disk, so each bind fetches it again.
     */
    private DisplayImageOptions headerImageOptions =
            new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(null)
                    .showImageOnLoading((Drawable) null)
                    .showImageOnFail((Drawable) null)
                    .cacheOnDisk(false).cacheInMemory(false)
                    .build();

    /**
     * Controls only whether the last row is shown; the row is still counted by getFooterCount
     * while hidden.
     */
    private boolean loadMoreVisible;

    /**
     * Receives the data index of a tapped post, with the header already subtracted, and is then
     * triggered with perform(1).
     */
    private PerformItemListener<Integer> itemClickListener;

    /**
     * Author titles in this array are suppressed by filterTitle; it is read once in the
     * constructor from a string-array resource.
     */
    private String[] hiddenTitles;

    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built by createItemHolder extends ItemHolder, so this cast holds for
        // header, post and load-more rows alike.
        bindViewHolder((ItemHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Used only by insertHeader to scroll back to the top; when it is null the scroll is skipped.
     */
    private LinearLayoutManager layoutManager;

    InfoAdapter(Context context, LinearLayoutManager layoutManager) {
        super(context);
        hiddenTitles = context.getResources().getStringArray(R.array.research_news_hide_titles);
        this.context = context;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getHeaderCount() {
        // A null or empty headerJson means no header row, so post rows start at adapter position
        // 0; otherwise they start at 1.
        return TextUtils.isEmpty(headerJson) ? 0 : 1;
    }

    @Override
    public int getFooterCount() {
        // The load-more row is always counted, even when hidden, so the last adapter position is
        // always the footer.
        return 1;
    }

    public String getHeaderJson() {
        return headerJson;
    }

    public void setHeaderJson(String headerJson) {
        // Only stores the JSON; the list learns about a new or changed header through insertHeader
        // or refreshHeader.
        this.headerJson = headerJson;
    }

    private String headerJson;

    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type doubles as the layout resource id from getItemViewType, so the inflated
        // layout and the holder class follow from one value; any id other than the header or item
        // layout yields a LoadMoreHolder.
        View view = inflateView(viewType, parent, false);
        if (viewType == R.layout.adapter_xst_info_header) {
            return new HeaderHolder(view);
        } else if (viewType == R.layout.adapter_xst_info_item) {
            return new ItemHolder(view);
        } else {
            return new LoadMoreHolder(view);
        }
    }

    public void setItemClickListener(PerformItemListener<Integer> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isLoadMoreVisible() {
        return loadMoreVisible;
    }

    public void setLoadMoreVisible(boolean loadMoreVisible) {
        this.loadMoreVisible = loadMoreVisible;
    }

    public void bindViewHolder(@NonNull ItemHolder holder, int position) {
        // Same split as getItemViewType: with a header, position 0 binds the header, position 3
        // binds post index 2, and the last position is the footer.
        if (position < getHeaderCount()) {
            bindHeader(holder);
        } else if (position != getItemCount() - 1) {
            bindItem(holder, position - getHeaderCount());
        } else {
            // The footer has no content to bind; only its visibility follows loadMoreVisible.
            holder.itemView.setVisibility(loadMoreVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void bindHeader(ItemHolder holder) {
        // The header JSON is parsed again on every bind and must be an object carrying title,
        // cover, join_count and id.
        JSONObject object = (JSONObject) JSON.parse(headerJson);
        holder.headTitle.setText(object.getString("title"));
        ImageLoader.getInstance().displayImage(
                object.getString("cover"), holder.headImage, headerImageOptions);
        // join_count fills the people_are_discussing format string; fastjson's getIntValue gives 0
        // when the key is absent.
        holder.headRightText.setText(String.format(
                holder.itemView.getResources().getString(R.string.people_are_discussing),
                object.getIntValue("join_count")));

        // The adapter itself handles these clicks in onClick, telling the targets apart by view
        // id.
        holder.headMoreText.setOnClickListener(this);
        holder.headMoreArrow.setOnClickListener(this);
        holder.headImage.setOnClickListener(this);

        // onClick reads this tag back as the topic id for TopicDiscussActivity.
        holder.headImage.setTag(object.getString("id"));
    }

    private void bindItem(ItemHolder holder, final int position) {
        // position here is already the data index, not the adapter position.
        holder.titleView.setText(((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getTitle());
        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Clears text left from a recycled row before the posted check below fills it.
        holder.descText.setText("");
        // the description is only shown when the title takes less than two lines
        holder.titleView.post(() -> {
            if (holder.titleView.getLineCount() == 2) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getDesc());
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                holder.descText.setVisibility(View.VISIBLE);
            }
        });

        ImageLoader.getInstance().displayImage(((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getThumbnail_url(), holder.imageView, thumbnailOptions);
        ImageLoader.getInstance().displayImage(((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getAuthor().getAvatar(), holder.avatarView);
        // A title found in hiddenTitles becomes empty, which selects the nickname-only line below;
        // a null title is also treated as empty.
        String title = filterTitle(((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getAuthor().getTitles());
        if (!TextUtils.isEmpty(title)) {
            // Nickname and title are joined with no separator and combined with the school name
            // through the home_hall_news_provider format.
            holder.centerText.setText(String.format(
                    ProApplication.getContext().getString(R.string.home_hall_news_provider),
                    ((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getAuthor().getNickname() + title,
                    ((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getAuthor().getSchoolName()));
        } else {
            holder.centerText.setText(String.format("%s 推荐", ((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getAuthor().getNickname()));
        }
        holder.centerText.setEllipsize(TextUtils.TruncateAt.END);
        // A null read count is shown as "0"; any other value is shown as received.
        holder.rightText.setText((((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getRead_count()) == null ? "0"
                : (((InfoItemBean.PostListsBean.DataBean) getItems().get(position)).getRead_count()));

        // The lambda keeps the data index from this bind; with no listener set the tap does
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.setItem(Integer.valueOf(position));
                itemClickListener.perform(1);
            }
        });
    }

    private String filterTitle(String title) {
        // A null hidden list yields an empty string, as does a title found in the list; any other
        // title passes through.
        if (hiddenTitles == null) {
            return "";
        } else {
            return Arrays.asList(hiddenTitles).contains(title) ? "" : title;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids serve as view types so createItemHolder can inflate them directly.
        if (position < getHeaderCount()) {
            return R.layout.adapter_xst_info_header;
        } else if (position != getItemCount() - 1) {
            return R.layout.adapter_xst_info_item;
        } else {
            return R.layout.adapter_item_loadmore;
        }
    }

    /**
     * Expects the header count to be 1 already: announces a new row at position 0, asks for the
     * two rows after it to be rebound, then scrolls to the top so the header is in view.
     */
    public void insertHeader() {
        notifyItemInserted(0);
        notifyItemRangeChanged(1, 2);

        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    public void refreshHeader() {
        // Rebinds position 0 when the header JSON changes while a header is already shown.
        notifyItemChanged(0);
    }

    /**
     * One holder class serves every row type: it looks up both post and header views, findViewById
     * leaves fields null for ids absent from the inflated layout, and each bind method touches
     * only the fields of its own layout.
     */
    static class ItemHolder extends BaseViewHolder {
        private TitleTextView titleView;
        private AppCompatImageView imageView;
        private AppCompatTextView centerText;
        private AppCompatTextView rightText;
        private CircleImage avatarView;
        private AppCompatTextView descText;

        AppCompatImageView headImage;
        AppCompatTextView headRightText, headTitle;
        AppCompatTextView headMoreText;
        AppCompatImageView headMoreArrow;

        ItemHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.adapter_item_title);
            imageView = itemView.findViewById(R.id.adapter_image);
            centerText = itemView.findViewById(R.id.adapter_item_center);
            rightText = itemView.findViewById(R.id.adapter_item_right);
            avatarView = itemView.findViewById(R.id.adapter_item_left);
            descText = itemView.findViewById(R.id.adapter_item_desc);

            headImage = itemView.findViewById(R.id.info_head_pic);
            headRightText = itemView.findViewById(R.id.info_head_right);
            headTitle = itemView.findViewById(R.id.info_head_title);
            headMoreText = itemView.findViewById(R.id.info_head_more);
            headMoreArrow = itemView.findViewById(R.id.info_head_more_arrow);
        }
    }

    static class HeaderHolder extends ItemHolder {

        HeaderHolder(View view) {
            super(view);
        }
    }

    static class LoadMoreHolder extends ItemHolder {

        LoadMoreHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onClick(View view) {
        // The "more" text and its arrow both open the topic list and log the same analytics event.
        if (R.id.info_head_more == view.getId() || R.id.info_head_more_arrow == view.getId()) {
            Intent intent = new Intent(context, TopicDiscussListActivity.class);
            context.startActivity(intent);

            MobclickAgent.onEvent(context, "info_topic_more_click");
        } else if (R.id.info_head_pic == view.getId()) {
            Intent intent = new Intent(context, TopicDiscussActivity.class);
            intent.putExtra("topic_id", (String) view.getTag());
            context.startActivity(intent);
        }
    }
}
