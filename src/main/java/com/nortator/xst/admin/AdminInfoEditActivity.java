/*
 * Admin screen for one information item. It loads the item's detail into a web view and author
 * block, lets the admin pick a category from a grid of server categories, and then either submits
 * that category with an optional thumbnail or deletes the item after confirmation. Categories with
 * children open a second-level picker whose result comes back through onActivityResult. Three ids
 * drive the grid: currentCategoryId is highlighted, previousCategoryId restores the highlight when
 * the picker returns nothing, and selectedCategoryId is what the update sends. Update and delete
 * both end by posting an AdminEditInfoEvent on EventBus and finishing.
 */
package com.nortator.xst.admin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdminInfoEditActivity extends ResearchInfoActivity {
    private AppCompatTextView rightTextView;
    private RecyclerView recyclerView;
    private DisplayImageOptions displayOptions;
    private SingleTypeAdapter categoryAdapter;
    /**
     * Category highlighted in the grid. Tapping a parent that has children moves the highlight
     * there before the second-level choice is confirmed.
     */
    private int currentCategoryId = -1;
    /**
     * Highlight to restore when the second-level picker comes back without a result.
     */
    private int previousCategoryId = -1;
    // -2 means no category has been selected yet
    private int selectedCategoryId = -2;
    /**
     * Name of the parent tapped last. It is shown in the header only once a second-level choice
     * comes back.
     */
    private String selectedCategoryName;

    private AppCompatTextView thumbnailTitle;
    private AppCompatImageView thumbnailImage;
    private CircleImage thumbnailAvatar;
    private AppCompatTextView thumbnailProvider;
    private AppCompatTextView thumbnailCount;

    /**
     * Stays null until a thumbnail fetch succeeds, and is sent with the update only when
     * non-empty.
     */
    private String thumbnailUrl;
    /**
     * Item id read from the launching intent and sent as the id field in the detail, update and
     * delete requests.
     */
    private String newsId;
    /**
     * Intent keys for the item's current parent and child category ids. Missing values default to
     * -2.
     */
    public static final String PARENT_ID_EXTRA = "parent_id";
    public static final String CHILD_ID_EXTRA = "child_id";

    /**
     * Starts true, and each tap on the header text or arrow flips it before the grid is resized.
     */
    private boolean expanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        newsId = getIntent().getStringExtra("news_info_id");
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_info_placeholder)
                .showImageForEmptyUri(R.drawable.ic_info_placeholder).showImageOnLoading(R.drawable.ic_info_placeholder).cacheOnDisk(true).cacheInMemory(true).build();
        int parentId = getIntent().getIntExtra(PARENT_ID_EXTRA, -2);
        int childId = getIntent().getIntExtra(CHILD_ID_EXTRA, -2);
        // A parent id of 0 makes the child id the highlight, rollback and selection at once:
        // parent 0, child 7 gives 7 for all three. Otherwise, with parent 5 and child 12, parent 5
        // is highlighted and 12 is the selection. With no extras, both ids are -2, so nothing
        // counts as selected.
        if(parentId == 0){
            this.selectedCategoryId = childId;
            this.previousCategoryId = this.selectedCategoryId;
            this.currentCategoryId = this.selectedCategoryId;
        }else{
            this.previousCategoryId = parentId;
            this.currentCategoryId = this.previousCategoryId ;
            this.selectedCategoryId = childId;
        }
        // The category ids are assigned before super.onCreate runs, so they are already in place
        // during the base activity's creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        AppCompatButton editButton = findViewById(R.id.base_share);
        AppCompatButton deleteButton = findViewById(R.id.base_bottom);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The share button is labeled delete and the bottom button done. onClick routes them to
        // the delete dialog and the update request respectively.
        editButton.setText("删除");
        deleteButton.setText("完成");

        rightTextView = findViewById(R.id.base_right);
        rightTextView.setOnClickListener(this);
        findViewById(R.id.review_arrow).setOnClickListener(this);
        recyclerView = findViewById(R.id.base_recycler);

        bindThumbnailViews();
        // Categories are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new SingleTypeAdapter<ReviewInfoCategoryBean>(this, ReviewInfoCategoryBean.class, R.layout.adapter_item_info_channel) {
            @Override
            protected void convert(MultiTypeViewHolder multiTypeViewHolder, ReviewInfoCategoryBean o, int i) {
                multiTypeViewHolder.setText(R.id.dialog_top, o.getCate_name());
                multiTypeViewHolder.setTag(R.id.dialog_top, Integer.valueOf(i));
                // Only the item matching currentCategoryId is marked selected, so every state
                // change below ends in a full refresh to move the highlight.
                multiTypeViewHolder.setSelected(R.id.dialog_top, currentCategoryId == o.getId());
                multiTypeViewHolder.setOnClickListener(R.id.dialog_top, v -> {
                    // A category with children defers the choice to the second-level picker, after
                    // saving the old highlight for rollback.
                    if (o.getChild() != null && !o.getChild().isEmpty()) {
                        previousCategoryId = currentCategoryId;
                        currentCategoryId = o.getId();
                        Intent intent = new Intent(AdminInfoEditActivity.this, SelectSecondCategoryActivity.class);
                        intent.putExtra(SECOND_CATEGORY_EXTRA, JSON.toJSONString(o.getChild()));
                        // The last selected child is passed only when a child was already chosen
                        // and the same parent is tapped again. Tapping a different parent opens
                        // the picker with no preselection.
                        if (selectedCategoryId != -2 && previousCategoryId == currentCategoryId) {
                            intent.putExtra(LAST_SELECTED_EXTRA, selectedCategoryId);
                        }
                        selectedCategoryName = o.getCate_name();
                        // Request code 291 links this launch to the result handling in
                        // onActivityResult.
                        startActivityForResult(intent, 291);
                    } else {
                        // A category without children is chosen at once and becomes both the
                        // highlight and the id to submit.
                        rightTextView.setText(o.getCate_name());
                        selectedCategoryId = o.getId();
                        currentCategoryId = o.getId();
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(categoryAdapter);
        openAdminEdit();
    }

    /**
     * Loads the category list and sets the header to whichever top-level category matches the
     * current highlight. Only top-level ids are compared, so the header keeps its text when the
     * highlighted id appears only among children.
     */
    private void openAdminEdit() {
        RequestParams entity = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.ADMIN_INFO_CATEGORIES, entity, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    List<ReviewInfoCategoryBean> readCategories = JSON.parseArray(json.getString("data"), ReviewInfoCategoryBean.class);
                    for (int i = 0; i < readCategories.size(); i++) {
                        if (readCategories.get(i).getId() == currentCategoryId) {
                            rightTextView.setText(readCategories.get(i).getCate_name());
                        }
                    }
                    categoryAdapter.setItems(readCategories);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private static final String LAST_SELECTED_EXTRA = "last_selected_id";
    private static final String SECOND_CATEGORY_EXTRA = "second_category";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 291) {
            // Any result other than a RESULT_OK with data, such as a cancel, rolls the highlight
            // back to the previous category.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The header shows the parent's name, while the submitted id becomes the child
                // returned as cateId, or -2 if the picker set none.
                rightTextView.setText(selectedCategoryName);
                selectedCategoryId = data.getIntExtra("cateId", -2);
                categoryAdapter.notifyDataSetChanged();
            } else {
                currentCategoryId = previousCategoryId;
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initWebAndViews() {
        // Binds the inherited web view and progress bar fields, and routes cancel and menu taps to
        // onClick.
        this.webView = findViewById(R.id.base_display);
        initWebView(webView);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_menu).setOnClickListener(this);
        this.progressBar = findViewById(R.id.base_progress);
    }


    /**
     * Fills the web view and author block from post, so post must already be set, as loadDetail
     * does before calling this.
     */
    @Override
    protected void bindPostData() {
        hideTitles = getResources().getStringArray(R.array.research_news_hide_titles);
        String url = post.getLink();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        AppCompatTextView username = findViewById(R.id.base_top);
        AppCompatTextView school = findViewById(R.id.base_tip);
        AppCompatTextView recommended = findViewById(R.id.base_menu_item);

        username.setText(post.getAuthor().getNickname());
        // The provider line has three cases. Non-empty filtered titles plus a school show both,
        // and the raw titles string is what gets formatted. A school without titles shows only the
        // school. No school hides the line.
        if (!TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles()))
                && !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            school.setText(String.format(getString(R.string.reading_information_provider_desc),
                    post.getAuthor().getTitles(), post.getAuthor().getSchoolName()));
        } else if (TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles()))
                && !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            school.setText(String.format(getString(R.string.reading_information_provider_desc_no_titles),
                    post.getAuthor().getSchoolName()));
        } else {
            school.setVisibility(View.GONE);
        }
        // The first four characters of the recommendation text are colored. The line is shown only
        // when the reason is non-empty and is not the literal text null.
        recommended.setText(TextStyleUtils.foregroundColorRange(String.format(getString(R.string.reading_information_recommend_reason),
                post.getRecommend_reason()), getResources().getColor(R.color.base_black33), 0, 4));
        if (!TextUtils.isEmpty(post.getRecommend_reason()) && !"null".equalsIgnoreCase(post.getRecommend_reason())) {
            recommended.setVisibility(View.VISIBLE);
        } else {
            recommended.setVisibility(View.GONE);
        }
        CircleImage avator = findViewById(R.id.base_image);
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatar(), avator);
        // The repeat marker shows for any non-zero is_repeat.
        findViewById(R.id.repeat_info).setVisibility(post.getIs_repeat() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_select:
                exitPage();
                break;
            case R.id.base_cancel:
                finish();
                break;
            case R.id.base_right:
            // Both the header text and the arrow collapse or expand the category grid.
            case R.id.review_arrow:
                expanded = !expanded;
                toggleRecyclerHeight();
                break;
            case R.id.base_share:
                vote();
                break;
            case R.id.base_bottom:
                reloadAfterEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches a thumbnail from the server, shows it on the thumbnail card and keeps its URL for
     * the next update request.
     */
    private void exitPage() {
        RequestParams entity = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.ADMIN_INFO_THUMBNAIL, entity, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    JSONObject data = object.getJSONObject("data");
                    ImageLoader.getInstance().displayImage(data.getString("thumbnail_url"), thumbnailImage, displayOptions);
                    thumbnailUrl = data.getString("thumbnail_url");
                    findViewById(R.id.thumbnail_rl).setVisibility(View.VISIBLE);
                    // Removing the pending hide first restarts the timer. The card then stays for
                    // 5 seconds after the latest fetch, even if an earlier hide was queued.
                    thumbnailTitle.removeCallbacks(hideThumbnailRunnable);
                    thumbnailTitle.postDelayed(hideThumbnailRunnable, 5000);
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting. Only the choice value -20000 from the dialog starts
     * the delete request.
     */
    private void vote() {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContent(R.string.dialog_delete_info_negative, R.string.dialog_positive,
                R.string.dialog_delete_info_desc, R.string.dialog_delete_info_title,
                getResources().getColor(R.color.base_black33), getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));
        dialog.setOnChoiceListener(which -> {
            if (which == -20000) {
                startRandomRead();
            }
        });
        showDialog(dialog);
    }

    /**
     * Submits the chosen category, plus the fetched thumbnail if any, for this item. Without a
     * selection it shows a warning toast and sends nothing. Success finishes with an update event.
     * A server error shows the server's message and a network failure shows a generic toast, and
     * both leave the page open.
     */
    private void reloadAfterEdit() {
        if (selectedCategoryId == -2) {
            showIconToast("请选择分类", R.drawable.ic_toast_warning);
            return;
        }

        RequestParams entity = ConstantApi.createRequestParams(this);
        entity.addFormDataPart("id", newsId);
        entity.addFormDataPart("cate_id", selectedCategoryId);
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            entity.addFormDataPart("thumbnail_url", thumbnailUrl);
        }
        HttpRequest.post(ConstantApi.ADMIN_INFO_UPDATE, entity, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    showIconToast("修改成功", R.drawable.ic_toast_success);
                    finishWithResult(Operation.UPDATE_INFO);
                } else {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Deletes this item on the server. Success finishes with a deletion event, while errors are
     * reported as in the update request and keep the page open.
     */
    private void startRandomRead() {
        RequestParams entity = ConstantApi.createRequestParams(this);
        entity.addFormDataPart("id", newsId);
        HttpRequest.post(ConstantApi.ADMIN_INFO_DELETE, entity, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    showIconToast("已删除", R.drawable.ic_toast_success);
                    finishWithResult(Operation.DELETE_INFO);
                } else {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    private enum Operation {
        DELETE_INFO, UPDATE_INFO
    }

    /**
     * Listeners receive deleted as true only for a deletion. The event is posted before the
     * activity finishes.
     */
    private void finishWithResult(Operation operation) {
        AdminEditInfoEvent event = new AdminEditInfoEvent();
        event.setDeleted(operation == Operation.DELETE_INFO);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Loads the item detail behind a progress dialog, which is dismissed on every server or
     * network outcome.
     */
    @Override
    protected void loadDetail() {
        DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        progressDialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(progressDialog);
        RequestParams entity = ConstantApi.createRequestParams(this);
        entity.addFormDataPart("id", newsId);
        HttpRequest.get(ConstantApi.INFO_DETAIL, entity, new ApiResponseCallback("ResearchinfoActivity(资讯详情)") {
            @Override
            public void handleJson(JSONObject json) {
                dismissDialog();
                if (ConstantApi.isSuccess(json)) {
                    findViewById(R.id.base_bottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.base_refresh).setVisibility(View.VISIBLE);
                    JSONObject data = json.getJSONObject("data");
                    // The parsed post takes its id from the intent, replacing any id in the
                    // response. bindPostData and the thumbnail card then both read this post.
                    post = com.alibaba.fastjson.JSON.toJavaObject(data, InfoItemBean.PostListsBean.DataBean.class);
                    post.setId(newsId);
                    bindPostData();
                    endLotteryAnimation();
                } else if (json.getInteger("code").intValue() == -1) {
                    status = "EXPIRED";
                    showIconToast("资讯链接已失效", R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissDialog();
            }
        });
    }

    private void bindThumbnailViews() {
        this.thumbnailTitle = findViewById(R.id.thumbnail_title);
        this.thumbnailImage = findViewById(R.id.thumbnail_img);
        this.thumbnailAvatar = findViewById(R.id.thumbnail_left);
        this.thumbnailProvider = findViewById(R.id.thumbnail_center);
        this.thumbnailCount = findViewById(R.id.thumbnail_count);
        findViewById(R.id.base_select).setOnClickListener(this);
    }

    /**
     * Fills the thumbnail card from post, shows it after 1 second and hides it after 6 seconds.
     */
    private void endLotteryAnimation() {
        this.thumbnailTitle.setText(post.getTitle());
        ImageLoader.getInstance().displayImage(post.getThumbnail_url(), thumbnailImage, displayOptions);
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatar(), thumbnailAvatar);
        String titles = filterTitle(post.getAuthor().getTitles());
        // With filtered titles, the nickname plus titles and the school go into the resource
        // format. Without titles but with a school, nickname A and school B give "A 推荐, B".
        // Otherwise the nickname appears alone with 推荐.
        if (!TextUtils.isEmpty(titles)) {
            thumbnailProvider.setText(String.format(getString(R.string.home_hall_news_provider),
                    post.getAuthor().getNickname() + titles, post.getAuthor().getSchoolName()));
        } else if (!TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            thumbnailProvider.setText(String.format("%s 推荐", post.getAuthor().getNickname()) + ", " +
                    post.getAuthor().getSchoolName());
        } else {
            thumbnailProvider.setText(String.format("%s 推荐", post.getAuthor().getNickname()));
        }
        thumbnailProvider.setEllipsize(TextUtils.TruncateAt.END);
        // An empty read count shows as 0.
        thumbnailCount.setText(TextUtils.isEmpty(post.getRead_count()) ? "0" : post.getRead_count());
        thumbnailTitle.postDelayed(() -> findViewById(R.id.thumbnail_rl).setVisibility(View.VISIBLE), 1000);
        thumbnailTitle.postDelayed(hideThumbnailRunnable, 6000);
    }

    /**
     * One shared instance, so removeCallbacks in the thumbnail fetch can cancel a hide queued here
     * or by an earlier fetch.
     */
    private Runnable hideThumbnailRunnable = () -> findViewById(R.id.thumbnail_rl).setVisibility(View.GONE);

    /**
     * Expanding restores wrap-content at once. Collapsing animates from the current height down to
     * 0 over 100 ms, writing each frame into the same layout params object.
     */
    private void toggleRecyclerHeight() {
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams());
        if (expanded) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(lp);
        } else {
            final ValueAnimator animator = ValueAnimator.ofInt(recyclerView.getHeight(), 0);
            animator.setDuration(100);
            animator.addUpdateListener(animation -> {
                int animatedValue = (int) animation.getAnimatedValue();
                lp.height = animatedValue;
                recyclerView.setLayoutParams(lp);
            });
            animator.start();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_info_review;
    }
}
