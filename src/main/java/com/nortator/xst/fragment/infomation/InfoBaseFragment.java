/*
 * Shows a paginated list of information posts for one category in a RecyclerView, with
 * pull-to-refresh, scroll-triggered paging and a skeleton placeholder shown until the first
 * response arrives. lazyLoad starts the placeholder animation and the first request. onRefresh
 * resets paging and requests again. LoadMoreScrollListener increments page and calls loadMore,
 * which appends rows. The paths share categoryId, page and hasMore, plus the adapter's item list,
 * which the EventBus handlers also change by position. Category "-1" sends item taps to the review
 * screen and lets RefreshInfoListEvent replace the whole list.
 */
package com.nortator.xst.fragment.infomation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.admin.AdminInfoReviewActivity;
import com.nortator.xst.admin.RefreshInfoListEvent;
import com.nortator.xst.event.InfoItemRefreshEvent;
import com.nortator.xst.itemview.ListDividerDecoration;
import com.nortator.xst.moments.ScrollingEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfoBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The four skeleton stripes that tryLazyLoad animates and hideLoadingAnimation stops.
     */
    public View translateViewTop, translateViewCenter, translateViewBottom, translateViewLast;

    /**
     * Root of the inflated hierarchy; every child view below is looked up from it.
     */
    private View contentView;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ScrollView loadingView;

    private InfoAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;

    /**
     * Sent as category_id with every list request and compared with event channels; "-1" and "0"
     * select different tap and analytics behavior.
     */
    private String categoryId;
    /**
     * One-based page index, incremented before loadMore sends it and decremented again when that
     * page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Cleared only when loadMore receives an empty page and reset by onRefresh; while false, the
     * scroll listener requests no more pages.
     */
    private boolean hasMore = true;
    /**
     * Backing list handed to adapter.setItems on every full load; it is cleared and refilled
     * rather than replaced.
     */
    private List<InfoItemBean.PostListsBean.DataBean> dataList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // for the fragment's whole lifetime, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without arguments the category defaults to "1".
        categoryId = getArguments() == null ? "1" : getArguments().getString("param");

        // Only the first call inflates and wires views; later calls return the same contentView,
        // so listeners and the adapter are set up once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_info_single_page, container, false);

            recyclerView = contentView.findViewById(R.id.base_recycler);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // An event is posted on every scroll callback with nonzero dy, not only when
                    // the direction changes, so subscribers get many events per gesture; a dy of 0
                    // posts nothing.
                    if (dy < 0) { //向上滚动
                        ScrollingEvent event = new ScrollingEvent();
                        event.information = "双击回到顶部";
                        EventBus.getDefault().post(event);
                    }
                    if (dy > 0) { //向下滚动
                        ScrollingEvent event = new ScrollingEvent();
                        event.information = "学术资讯";
                        EventBus.getDefault().post(event);
                    }
                }
            });

            emptyView = contentView.findViewById(R.id.base_empty);
            contentView.findViewById(R.id.info_empty_btn).setOnClickListener(this);

            loadingView = contentView.findViewById(R.id.skeleton_loading);
            // Consumes every touch, so while loading the skeleton overlay blocks interaction with
            // the views beneath it.
            loadingView.setOnTouchListener((v, event) -> true);

            translateViewTop = contentView.findViewById(R.id.translate_view_top);
            translateViewCenter = contentView.findViewById(R.id.translate_view_center);
            translateViewBottom = contentView.findViewById(R.id.translate_view_bottom);
            translateViewLast = contentView.findViewById(R.id.translate_view_last);

            refreshLayout = contentView.findViewById(R.id.base_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
            // The 120dp pull distance is converted to pixels for the screen density, e.g. 360px at
            // density 3.
            refreshLayout.setDistanceToTriggerSync(CharUtils.dpToPx(getActivity(), 120.0F));
            refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);  //底色白色
            refreshLayout.setOnRefreshListener(this);

            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            adapter = new InfoAdapter(getActivity(), layoutManager);
            adapter.setItemClickListener(new PerformItemListener<Integer>() {
                @Override
                public void onItem(int layoutRes, Integer data) {
                    // The adapter reports the tapped item's position; category "-1" opens the
                    // review screen, and every other category opens the article detail.
                    if ("-1".equals(categoryId)) {
                        openReviewDetail(data);
                    } else {
                        openDetail(data);
                    }
                }
            });

            // The "headers" argument count goes to the divider decoration; the same argument later
            // decides whether loadTopics runs.
            recyclerView.addItemDecoration(new ListDividerDecoration(10,
                    getArguments() != null ? getArguments().getInt("headers") : 0));
            recyclerView.addOnScrollListener(new LoadMoreScrollListener());
            recyclerView.setAdapter(adapter);
        }

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10000 scrolls the list back to the top whatever the result code.
        if (requestCode == 10000) {
            recyclerView.scrollToPosition(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openReviewDetail(int position) {
        Intent intent = new Intent(getActivity(), AdminInfoReviewActivity.class);
        // The whole current item list is serialized into preferences before opening, while only
        // the tapped item's id travels in the intent.
        PreferenceUtils.getInstance().setInfoReviewList(JSON.toJSONString(adapter.getItems()));
        intent.putExtra("news_info_id", adapter.getItems().get(position).getId());
        startActivity(intent);
    }

    private void openDetail(int position) {
        Intent intent = new Intent(getActivity(), ResearchInfoActivity.class);
        // The full item goes as a JSON string, together with the position and channel that
        // onInfoItemRefresh later compares with categoryId and uses as a list index.
        intent.putExtra("artical_display_url", JSON.toJSONString(adapter.getItems().get(position)));
        intent.putExtra("news_position", position);
        intent.putExtra("news_info_channel", categoryId);
        intent.putExtra("news_info_id", adapter.getItems().get(position).getId());
        startActivity(intent);

        //友盟打点
        if ("0".equals(categoryId)) {
            // Category "0" and every other category except "-1" log different analytics events;
            // the review category logs none.
            MobclickAgent.onEvent(getActivity(), "detail_info_expand");
        } else if (!"-1".equals(categoryId)) {
            MobclickAgent.onEvent(getActivity(), "info_detail_info_expand");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception thrown here does not escape onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // The skeleton is shown before the request is made, so it stays visible until handleJson
        // or onFailure calls hideLoadingAnimation.
        tryLazyLoad();
        loadData();
    }

    @Override
    public void onRefresh() {
        // Reset before loadData so page 1 is requested and paging can resume after an earlier
        // empty page.
        page = 1;
        hasMore = true;
        loadData();
    }

    /**
     * Replaces the whole list with the response for the current page value; onRefresh sets page to
     * 1 first, while lazyLoad and the retry button send it unchanged.
     */
    private void loadData() {
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("category_id", categoryId);
        requestParams.addFormDataPart("page", page);

        HttpRequest.get(ConstantApi.POST_LISTS_URL, requestParams, new ApiResponseCallback("(InfoBaseFragment)加载资讯") {
            @Override
            public void handleJson(JSONObject json) {
                // Both the spinner and the skeleton are stopped before the result is checked, so
                // neither stays visible after an error response.
                refreshLayout.setRefreshing(false);
                hideLoadingAnimation();
                if (ConstantApi.isSuccess(json)) {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    InfoItemBean infoItemBean =
                            JSON.toJavaObject(json.getJSONObject("data"), InfoItemBean.class);

                    //布局动画
                    LayoutAnimationController controller =
                            AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                    // The layout animation is set on each successful full load and played by
                    // scheduleLayoutAnimation once the items are in place.
                    recyclerView.setLayoutAnimation(controller);

                    if (dataList == null) dataList = new ArrayList<>();
                    // Latest posts come first, then the page's regular posts; e.g. 2 latest and 10
                    // regular give 12 items, with the latest at positions 0 and 1.
                    dataList.clear();
                    if (infoItemBean.getLatest_posts() != null && infoItemBean.getLatest_posts().size() > 0) {
                        dataList.addAll(infoItemBean.getLatest_posts());
                    }
                    dataList.addAll(infoItemBean.getPost_lists().getData());
                    adapter.setItems(dataList);
                    recyclerView.scheduleLayoutAnimation();

                    int headersCount = getArguments() != null ? getArguments().getInt("headers") : 0;
                    // The topic header is fetched after each successful full load, but only when
                    // the headers argument is positive.
                    if (headersCount > 0) loadTopics();
                } else {
                    // A non-success response swaps the list for the empty view, whose button calls
                    // loadData again.
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The empty view is shown, and hideLoadingAnimation then makes the refresh layout
                // visible as well.
                showToast("获取资讯失败，请检查网络");
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
                hideLoadingAnimation();
            }
        });
    }

    /**
     * Fetches topic data and stores it in the adapter as a JSON string for the header row.
     */
    private void loadTopics() {
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.TOPIC_NEW_URL, requestParams, new ApiResponseCallback("话题") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    String topicsJson = JSON.toJSONString(json.getJSONObject("data"));
                    // Empty header JSON means no header row exists yet, so insertHeader adds one;
                    // otherwise the existing row is refreshed in place.
                    if (TextUtils.isEmpty(adapter.getHeaderJson())) {
                        adapter.setHeaderJson(topicsJson);
                        adapter.insertHeader();
                    } else {
                        adapter.setHeaderJson(topicsJson);
                        adapter.refreshHeader();
                    }
                }
            }
        });
    }

    /**
     * Sends the same request as loadData but appends rows instead of replacing them; the scroll
     * listener has already incremented page before calling this.
     */
    private void loadMore() {
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("category_id", categoryId);
        requestParams.addFormDataPart("page", page);

        HttpRequest.get(ConstantApi.POST_LISTS_URL, requestParams, new ApiResponseCallback("(InfoBaseFragment)上拉加载") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    InfoItemBean infoItemBean =
                            JSON.toJavaObject(json.getJSONObject("data"), InfoItemBean.class);

                    // Hides the load-more row and notifies the last adapter position, the same
                    // position that was notified when the row was shown.
                    adapter.setLoadMoreVisible(false);
                    // New rows are reported as inserted from this position; e.g. an item count of
                    // 21 gives 20.
                    int itemPosition = adapter.getItemCount() - 1;
                    adapter.notifyItemChanged(itemPosition);

                    // An empty page ends paging: page rolls back to the last loaded page, and
                    // hasMore stays false until a refresh.
                    if (infoItemBean.getPost_lists().getData().size() == 0) {
                        page--;
                        hasMore = false;
                        return;
                    }
                    // Appends to the list the adapter returns, then reports exactly that many
                    // inserted rows.
                    adapter.getItems().addAll(infoItemBean.getPost_lists().getData());
                    adapter.notifyItemRangeInserted(itemPosition,
                            infoItemBean.getPost_lists().getData().size());
                } else {
                    // A non-success response goes through onFailure, so the footer is hidden and
                    // page is rolled back the same way as on a network error.
                    onFailure(0, "");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                adapter.setLoadMoreVisible(false);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                // Rolling page back makes the next scroll to the bottom request the same page
                // again.
                page--;
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read in onViewStateRestored, which runs after onCreateView, so the
        // restored value replaces the one taken from the arguments.
        outState.putString("categoryId", categoryId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("categoryId");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending refresh indicator; the view hierarchy itself stays in contentView for
        // reuse.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view's retry button is routed here.
        switch (v.getId()) {
            case R.id.info_empty_btn:
                loadData();
                break;
        }
    }

    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Direction of the most recent scroll delta, checked when scrolling settles.
         */
        boolean scrollingDown;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingDown = (dy > 0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The next page is loaded only when scrolling settles after downward movement with the
            // last row visible. The load-more row must not already be showing, which limits
            // loading to one request at a time, and hasMore must still be true.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollingDown) {
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Stops if the fragment is no longer attached to an activity.
                    if (getActivity() == null) return;
                    if (!adapter.isLoadMoreVisible() && hasMore) {
                        adapter.setLoadMoreVisible(true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        page++;
                        loadMore();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInfoItemRefresh(InfoItemRefreshEvent event) {
        //过滤无关的
        if (!categoryId.equals(event.getChannel())) return;

        // Only events whose channel equals categoryId get this far; position indexes the adapter's
        // items directly.
        int position = event.getPosition();

        // Type 23 copies read_count from the JSON item in the event data onto the item at that
        // position.
        if (event.getOprationType() == 23) {
            InfoItemBean.PostListsBean.DataBean temp = JSON.toJavaObject((JSONObject) JSON.parse(event.getData()),
                    InfoItemBean.PostListsBean.DataBean.class);

            adapter.getItems().get(position).setRead_count(temp.getRead_count());
            adapter.notifyItemChanged(position);
            adapter.notifyDataSetChanged();
        } else if (event.getOprationType() == 22) {
            //删除item
            adapter.getItems().remove(position);
            // Type 22 removes the item at that position and notifies the removal, then the shifted
            // range after it.
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItems().size() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInfoListRefresh(RefreshInfoListEvent event) {
        // Only the review category "-1" accepts a whole-list replacement; other categories ignore
        // the event.
        if (categoryId.equals("-1")) {
            adapter.setItems(event.getInfoList());
        }
    }

    /**
     * Hides both the list and the empty view and shows the skeleton overlay before a request
     * starts.
     */
    public void tryLazyLoad() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        //移动骨架动画
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f,
                Animation.RELATIVE_TO_PARENT, 1.2f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        // One animation moves each stripe horizontally from -20% to 120% of the parent width once
        // per second, restarting until cleared; the vertical offset stays 0.
        translate.setDuration(1000);
        translate.setRepeatMode(Animation.RESTART);
        translate.setRepeatCount(Animation.INFINITE);
        translateViewTop.setVisibility(View.VISIBLE);
        translateViewCenter.setVisibility(View.VISIBLE);
        translateViewBottom.setVisibility(View.VISIBLE);
        translateViewLast.setVisibility(View.VISIBLE);
        // The same animation instance is started on all four stripes, so they move in step.
        translateViewTop.startAnimation(translate);
        translateViewCenter.startAnimation(translate);
        translateViewBottom.startAnimation(translate);
        translateViewLast.startAnimation(translate);
    }

    public void hideLoadingAnimation() {
        // Makes the list visible even after a failure, and clears the repeating animations before
        // hiding the overlay.
        refreshLayout.setVisibility(View.VISIBLE);
        //隐藏骨架动画
        translateViewTop.clearAnimation();
        translateViewCenter.clearAnimation();
        translateViewBottom.clearAnimation();
        translateViewLast.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}
