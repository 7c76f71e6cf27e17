/*
 * Drives an admin review screen for a queue of news posts. The queue comes from preferences, each
 * post's details are fetched by id and shown in the inherited web view, and the admin assigns a
 * category before approving or confirms a dialog to ignore the post. Categories sit in a
 * three-column grid; a category with children opens SelectSecondCategoryActivity for a result, and
 * the chosen child id becomes selectedCateId. A successful approve or ignore drops the post from
 * infoList, resets the category state and loads the first post left. Leaving by back or cancel
 * posts the remaining queue as a RefreshInfoListEvent before finishing.
 */
package com.nortator.xst.admin;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.customview.BaseWebView;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.mutitype.SingleTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.fragment.infomation.InfoItemBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdminInfoReviewActivity extends ResearchInfoActivity {

    private ScrollView scrollView;
    private AppCompatTextView rightText;
    private RecyclerView recyclerView;

    private SingleTypeAdapter<ReviewInfoCategoryBean> channelAdapter;
    /**
     * Name of the parent category whose child picker is open; it is shown in rightText only once
     * the picker returns RESULT_OK.
     */
    private String selectedCategoryName;
    /**
     * Id of the post under review; it is sent with the detail, approve and ignore requests and
     * moves to the next queued post after each success.
     */
    private String newsInfoId;

    /**
     * Grid positions, with -1 meaning none highlighted; lastSelectedIndex keeps the highlight from
     * before a child picker was opened so a cancelled pick can restore it.
     */
    private int selectedIndex = -1, lastSelectedIndex = -1;
    /**
     * -2 means no category chosen yet; approveNews refuses to send while it holds -2, and a picker
     * result without cateId also falls back to -2.
     */
    private int selectedCateId = -2;
    /**
     * True while the category grid is folded to zero height; base_right and review_arrow flip it
     * before toggleListHeight applies it.
     */
    private boolean listCollapsed = true;
    private LinearLayout repeatInfoLayout;

    private AppCompatTextView thumbnailTitle;
    private AppCompatImageView thumbnailImage;
    private CircleImage thumbnailAvatar;
    private AppCompatTextView thumbnailCenterText;
    private AppCompatTextView thumbnailCount;
    private DisplayImageOptions imageOptions;
    /**
     * Last thumbnail fetched through base_select; the approve request reads the copy written into
     * post, not this field.
     */
    private String thumbnailUrl;
    /**
     * Posts still waiting for review, in stored order; one is removed per successful approve or
     * ignore, and the rest are handed back through RefreshInfoListEvent.
     */
    private List<InfoItemBean.PostListsBean.DataBean> infoList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_info_review;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both assignments come before super.onCreate, so they already hold values if the base
        // class calls into this class's overridden methods from there.
        newsInfoId = getIntent().getStringExtra("news_info_id");
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_info_placeholder)
                .showImageForEmptyUri(R.drawable.ic_info_placeholder)
                .showImageOnLoading(R.drawable.ic_info_placeholder)
                .cacheOnDisk(true).cacheInMemory(true).build();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        // base_share acts as ignore and base_bottom as approve; both are handled in onClick.
        findViewById(R.id.base_share).setOnClickListener(this);
        findViewById(R.id.base_bottom).setOnClickListener(this);
        scrollView = findViewById(R.id.base_refresh);
        rightText = findViewById(R.id.base_right);
        rightText.setOnClickListener(this);
        repeatInfoLayout = findViewById(R.id.repeat_info);
        findViewById(R.id.review_arrow).setOnClickListener(this);
        recyclerView = findViewById(R.id.base_recycler);
        initThumbnailViews();

        // Three columns of first-level categories; the highlighted cell follows selectedIndex.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        channelAdapter = new SingleTypeAdapter<ReviewInfoCategoryBean>(this, ReviewInfoCategoryBean.class, R.layout.adapter_item_info_channel) {

            // Binds one category cell; every cell redraws through notifyDataSetChanged whenever
            // selectedIndex changes, so the highlight moves with it.
            @Override
            protected void convert(final MultiTypeViewHolder holder, final ReviewInfoCategoryBean bean, final int position) {
                holder.setText(R.id.dialog_top, bean.getCate_name());
                holder.setTag(R.id.dialog_top, position);
                holder.setSelected(R.id.dialog_top, selectedIndex == position);
                holder.setOnClickListener(R.id.dialog_top, view -> {
                    // A category without children is final: its id is taken at once and its name
                    // is shown in rightText. A category with children keeps the old highlight in
                    // lastSelectedIndex and opens the child picker with request code 291, the
                    // value onActivityResult checks.
                    if ((bean.getChild() == null || bean.getChild().isEmpty())) {
                        selectedCateId = bean.getId();
                        rightText.setText(bean.getCate_name());
                        selectedIndex = position;
                        channelAdapter.notifyDataSetChanged();
                    } else {
                        lastSelectedIndex = selectedIndex;
                        selectedIndex = position;
                        Intent select = new Intent(AdminInfoReviewActivity.this, SelectSecondCategoryActivity.class);
                        select.putExtra(SelectSecondCategoryActivity.EXTRA_SECOND_CATEGORY, JSON.toJSONString(bean.getChild()));
                        // The earlier child id is passed only when the same parent is tapped again
                        // and a category is already set, so the picker can mark it. Example: pick
                        // child 15 under cell 2, then tap cell 2 again; lastSelectedIndex 2 equals
                        // selectedIndex 2, so 15 is sent, while tapping cell 4 instead sends
                        // nothing.
                        if (selectedCateId != -2 && lastSelectedIndex == selectedIndex) {
                            select.putExtra(SelectSecondCategoryActivity.EXTRA_LAST_SELECTED_ID, selectedCateId);
                        }
                        selectedCategoryName = bean.getCate_name();
                        startActivityForResult(select, 291);
                    }
                });
            }
        };

        // The queue is handed over through preferences and then cleared at once, so a later open
        // cannot pick up a stale list. If the stored value is empty, infoList starts as an empty
        // list so the size checks in onClick still work.
        infoList = JSON.parseArray(PreferenceUtils.getInstance().getInfoReviewList(), InfoItemBean.PostListsBean.DataBean.class);
        if (infoList == null) infoList = new ArrayList<>();
        PreferenceUtils.getInstance().setInfoReviewList("");
        // loadCategories fills the grid asynchronously; until it succeeds the grid has no cells.
        recyclerView.setAdapter(channelAdapter);
        loadCategories();
    }

    private void initThumbnailViews() {
        thumbnailTitle = findViewById(R.id.thumbnail_title);
        thumbnailImage = findViewById(R.id.thumbnail_img);
        thumbnailAvatar = findViewById(R.id.thumbnail_left);
        thumbnailCenterText = findViewById(R.id.thumbnail_center);
        thumbnailCount = findViewById(R.id.thumbnail_count);
        findViewById(R.id.base_select).setOnClickListener(this);
    }

    /**
     * Fills the preview panel from the post just loaded, so post must already be set, as
     * loadDetail ensures. The panel appears after 1000 ms and hideThumbnailTask hides it at 6000
     * ms, leaving it up for about five seconds.
     */
    private void bindThumbnail() {
        thumbnailTitle.setText(post.getTitle());
        ImageLoader.getInstance().displayImage(post.getThumbnail_url(), thumbnailImage, imageOptions);
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatar(), thumbnailAvatar);
        // The author line takes one of three forms. With non-empty filtered titles it uses the
        // provider format with nickname plus titles and the school. Otherwise it shows the
        // nickname with the 推荐 suffix, followed by the school when there is one.
        String titles = filterTitle(post.getAuthor().getTitles());
        if (!TextUtils.isEmpty(titles)) {
            thumbnailCenterText.setText(String.format(getString(R.string.home_hall_news_provider),
                    post.getAuthor().getNickname() + titles, post.getAuthor().getSchoolName()));
        } else if (!TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            thumbnailCenterText.setText(String.format("%s 推荐", post.getAuthor().getNickname()) + ", " + post.getAuthor().getSchoolName());
        } else {
            thumbnailCenterText.setText(String.format("%s 推荐", post.getAuthor().getNickname()));
        }
        thumbnailCenterText.setEllipsize(TextUtils.TruncateAt.END);
        // An empty read count shows as 0.
        thumbnailCount.setText(TextUtils.isEmpty(post.getRead_count()) ? "0" : post.getRead_count());
        thumbnailTitle.postDelayed(() -> findViewById(R.id.thumbnail_rl).setVisibility(View.VISIBLE), 1000);
        thumbnailTitle.postDelayed(hideThumbnailTask, 6000);
    }

    /**
     * Fetches the first-level categories; on success the list replaces the grid's items, and on
     * any other outcome the grid keeps what it had.
     */
    private void loadCategories() {
        RequestParams params = ConstantApi.createParams(this);
        HttpRequest.get(ConstantApi.ADMIN_REVIEW_CATEGORIES, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    List<ReviewInfoCategoryBean> categoryBeans = JSON.parseArray(jsonObject.getString("data"), ReviewInfoCategoryBean.class);
                    channelAdapter.setItems(categoryBeans);
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 291) {
            if (resultCode == RESULT_OK && data != null) {
                // The parent's name is shown while the id comes from the chosen child.
                rightText.setText(selectedCategoryName);
                selectedCateId = data.getIntExtra("cateId", -2);
                channelAdapter.notifyDataSetChanged();
            } else {
                // Any other result, such as a cancel, restores the highlight.
                selectedIndex = lastSelectedIndex;
                channelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the layout's web view and progress bar into the inherited webView and progressBar
     * fields and routes base_cancel and base_menu clicks to onClick.
     */
    @Override
    protected void initWebAndViews() {
        webView = findViewById(R.id.base_display);
        bindWebView(webView);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_menu).setOnClickListener(this);
        progressBar = findViewById(R.id.base_progress);
    }

    @Override
    protected void bindPostData() {
        // hideTitles is set here before filterTitle runs, and loadDetail calls this method before
        // bindThumbnail, which also uses filterTitle.
        hideTitles = getResources().getStringArray(R.array.research_news_hide_titles);
        repeatInfoLayout.setVisibility(post.getIs_repeat() == 1 ? View.VISIBLE : View.GONE);
        String url = post.getLink();
        // A post without a link leaves the web view as it was; with a link, the scroll view
        // returns to the top so the new post starts from its beginning.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            scrollView.scrollTo(0, 0);
        }

        AppCompatTextView textTop = findViewById(R.id.base_top);
        AppCompatTextView textCenter = findViewById(R.id.base_tip);
        AppCompatTextView textRecommend = findViewById(R.id.base_menu_item);
        textTop.setText(post.getAuthor().getNickname());
        // With both titles and school the full provider text is used, with the school alone the
        // shorter text is used, and without a school the line is hidden.
        if (!TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles())) &&
                !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            textCenter.setText(String.format(getString(R.string.reading_information_provider_desc),
                    post.getAuthor().getTitles(), post.getAuthor().getSchoolName()));
        } else if (TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles())) &&
                !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            textCenter.setText(String.format(getString(R.string.reading_information_provider_desc_no_titles),
                    post.getAuthor().getSchoolName()));
        } else {
            textCenter.setVisibility(View.GONE);
        }
        // The first four characters of the formatted reason take the base_black33 colour.
        textRecommend.setText(TextStyleUtils.foregroundColorRange(
                String.format(getString(R.string.reading_information_recommend_reason), post.getRecommend_reason()),
                getResources().getColor(R.color.base_black33), 0, 4));
        // The row is hidden when the reason is empty or equals null in any letter case.
        if (TextUtils.isEmpty(post.getRecommend_reason()) || "null".equalsIgnoreCase(post.getRecommend_reason()))
            textRecommend.setVisibility(View.GONE);
        else
            textRecommend.setVisibility(View.VISIBLE);
        CircleImage image = findViewById(R.id.base_image);
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatar(), image);
        findViewById(R.id.repeat_info).setVisibility(post.getIs_repeat() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Approve and ignore both stop with a toast once the queue is empty, which also keeps
        // removeCurrentAndNext from running on an empty list.
        switch (v.getId()) {
            case R.id.base_cancel:
                finishWithResult();
                break;
            case R.id.base_right:
            case R.id.review_arrow:
                // One flag serves both the header text and the arrow, so either view opens or
                // folds the grid.
                listCollapsed = !listCollapsed;
                toggleListHeight();
                break;
            case R.id.base_share:
                if (infoList.size() == 0) {
                    showToast("当前页已全部审核完毕");
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.base_bottom:
                if (infoList.size() == 0) {
                    showToast("当前页已全部审核完毕");
                    return;
                }
                approveNews();
                break;
            case R.id.base_select:
                fetchThumbnail();
                break;
        }
    }

    /**
     * Requests a thumbnail and, on success, shows it, stores it in post so approveNews sends it as
     * thumbnail_url, and reopens the preview panel. The pending hide is removed before a new one
     * is posted, so the panel stays for five seconds from this result rather than closing on the
     * earlier schedule.
     */
    private void fetchThumbnail() {
        RequestParams params = ConstantApi.createParams(this);
        HttpRequest.get(ConstantApi.ADMIN_REVIEW_THUMBNAIL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    thumbnailUrl = data.getString("thumbnail_url");
                    ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnailImage, imageOptions);
                    post.setThumbnail_url(thumbnailUrl);
                    findViewById(R.id.thumbnail_rl).setVisibility(View.VISIBLE);
                    thumbnailTitle.removeCallbacks(hideThumbnailTask);
                    thumbnailTitle.postDelayed(hideThumbnailTask, 5000);
                }
            }
        });
    }

    /**
     * Kept as a single instance so removeCallbacks in fetchThumbnail can find and cancel the
     * queued hide.
     */
    private Runnable hideThumbnailTask = () -> findViewById(R.id.thumbnail_rl).setVisibility(View.GONE);

    /**
     * Asks for confirmation before ignoring; any result other than the confirming one leaves the
     * post in place.
     */
    private void showDeleteDialog() {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setResourceStyle(R.string.dialog_delete_info_negative,
                R.string.dialog_positive,
                R.string.dialog_ignore_info_desc,
                R.string.dialog_ignore_info_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));
        dialog.setResultListener(result -> {
            // -20000: the confirming button was pressed
            if (result == -20000) {
                rejectNews();
            }
        });
        showDialog(dialog);
    }

    /**
     * Sends the post id, the chosen category id and, when present, the post's thumbnail URL.
     * Nothing is sent while selectedCateId is -2, so a category must first be chosen from the grid
     * or the child picker.
     */
    private void approveNews() {
        if (selectedCateId == -2) {
            showIconToast("请选择分类", R.drawable.ic_toast_warning);
            return;
        }
        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("id", newsInfoId);
        params.addFormDataPart("cate_id", selectedCateId);
        if (!TextUtils.isEmpty(post.getThumbnail_url()))
            params.addFormDataPart("thumbnail_url", post.getThumbnail_url());
        HttpRequest.post(ConstantApi.ADMIN_REVIEW_PASS, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast("已通过", R.drawable.ic_toast_success);
                    thumbnailUrl = "";
                    removeCurrentAndNext();
                } else {
                    // The current post stays in the queue when the server reports failure, so it
                    // can be approved again.
                    showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Marks the current post as ignored by id. On success it advances as an approval does; a
     * non-success response shows nothing, and the post stays current.
     */
    private void rejectNews() {
        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("id", newsInfoId);
        HttpRequest.post(ConstantApi.ADMIN_REVIEW_IGNORE, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast("已忽略", R.drawable.ic_toast_success);
                    thumbnailUrl = "";
                    removeCurrentAndNext();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Removes the current post and loads the first one left, falling back to index 0 when
     * newsInfoId is not in the list. Example: with [a, b, c] and b current, index 1 is removed and
     * a, not c, loads next. The list must not be empty on entry, which the size checks in onClick
     * ensure.
     */
    private void removeCurrentAndNext() {
        rightText.setText("");
        int position = 0;
        for (int i = 0; i < infoList.size(); i++) {
            if (newsInfoId.equals(infoList.get(i).getId())) {
                position = i;
                break;
            }
        }
        infoList.remove(position);
        // When posts remain, the per-post state returns to its start: no category, grid folded, no
        // highlight, and firstLoad set again before loadDetail runs. When the last post is
        // removed, the screen keeps showing it, and later approve or ignore taps only show the
        // finished toast.
        if (infoList.size() > 0) {
            newsInfoId = infoList.get(0).getId();
            selectedCateId = -2;
            listCollapsed = true;
            toggleListHeight();
            firstLoad = true;
            selectedIndex = -1;
            lastSelectedIndex = -1;
            loadDetail();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Hands the remaining queue to EventBus subscribers, then closes; back and base_cancel both
     * come here, so the list is posted either way.
     */
    private void finishWithResult() {
        RefreshInfoListEvent event = new RefreshInfoListEvent();
        event.setInfoList(infoList);
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void loadDetail() {
        // Shows a progress dialog that both the response and the failure callback dismiss.
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(dialog);
        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("id", newsInfoId);
        HttpRequest.get(ConstantApi.ADMIN_REVIEW_DETAIL, params, new ApiResponseCallback("ResearchinfoActivity(资讯详情)") {

            @Override
            public void handleJson(JSONObject jsonObject) {
                dismissDialog();
                if (ConstantApi.isSuccess(jsonObject)) {
                    findViewById(R.id.base_bottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.base_refresh).setVisibility(View.VISIBLE);
                    JSONObject jData = jsonObject.getJSONObject("data");
                    // The parsed post's id is replaced with newsInfoId, so the post carries the id
                    // that was requested. Both views are bound only here, after post is set.
                    post = JSON.toJavaObject(jData, InfoItemBean.PostListsBean.DataBean.class);
                    post.setId(newsInfoId);
                    bindPostData();
                    bindThumbnail();
                } else if (jsonObject.getInteger("code") == -1) {
                    status = "EXPIRED";
                    showIconToast("资讯链接已失效", R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
            }
        });
    }

    /**
     * Opening sets WRAP_CONTENT at once. Folding animates from the current pixel height to 0 in
     * 100 ms, for example from 300 down to 0, updating the same layout params on each frame. The
     * cast needs the grid's parent to be a RelativeLayout.
     */
    private void toggleListHeight() {
        RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (!listCollapsed) {
            recyclerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(recyclerParams);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(recyclerView.getHeight(), 0);
            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                recyclerParams.height = value;
                recyclerView.setLayoutParams(recyclerParams);
            });
            valueAnimator.start();
        }
    }
}
