/*
 * Runs a combined search across four content kinds (projects, conferences, competitions and posts)
 * and shows them in one list grouped by section. setupAdapter registers a section title view and
 * one row view per kind, and every row tap goes through openDetail, which opens the matching
 * detail screen and records the search. search() passes the keyword to all four row views,
 * requests the combined results and rebuilds the shared items list with a title plus rows for each
 * kind the server reports as non-empty. Tapping a section title posts an IntHolder event that
 * names the section.
 */
package com.nortator.xst.home.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.event.IntHolder;
import com.nortator.xst.fragment.infomation.InfoItemBean;
import com.nortator.xst.itemview.homepage.HomeTitleBean;
import com.nortator.xst.itemview.search.SearchCompetitionActiveView;
import com.nortator.xst.itemview.search.SearchConferenceActiveView;
import com.nortator.xst.itemview.search.SearchInfoItemView;
import com.nortator.xst.itemview.search.SearchProjectActiveView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 全部搜索
 */
public class SearchTotalsFragment extends SearchBaseFragment implements View.OnClickListener {

    /**
     * Rows are matched to item views by element class: HomeTitleBean for titles and one bean class
     * per content kind.
     */
    private MultiTypeAdapter adapter;
    /**
     * Reused across searches and cleared at the start of each successful response.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set in onActivityCreated; while it is null, the failure toast is skipped.
     */
    private ProjectSearchActivity activity;
    /**
     * The four row views are fields so search can update their keywords. openDetail reads the
     * keyword back from projectView, which holds the same value as the other three after search.
     */
    private SearchProjectActiveView projectView = null;
    private SearchConferenceActiveView conferenceView = null;
    private SearchCompetitionActiveView competitionView = null;
    private SearchInfoItemView postView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Each call inflates a fresh layout and builds a new adapter and new row views, replacing
        // the fields set by any earlier call.
        View rootView = inflater.inflate(
                R.layout.fragment_search_content, container, false);
        RecyclerView recycler = rootView.findViewById(R.id.base_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupAdapter();
        recycler.setAdapter(adapter);

        // The button and tip texts are set here, and the button's click is handled by onClick.
        AppCompatButton bottomBtn = rootView.findViewById(R.id.base_bottom);
        bottomBtn.setText(R.string.search_totals_empty_uploadbtn);
        bottomBtn.setOnClickListener(this);
        AppCompatTextView tipText = rootView.findViewById(R.id.base_tip);
        tipText.setText(R.string.search_totals_empty_tip);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProjectSearchActivity) getActivity();
    }


    /**
     * 打来项目并记录搜索记录
     *
     * @param id     项目id
     * @param title  标题
     */
    private void openDetail(String id, String title, String key, Class<?> activityCls, String flag) {

        //保存记录
        Intent intent = new Intent(getActivity(), activityCls);
        // key is the extra name the target screen reads: "project_id" for projects, conferences
        // and competitions, and "news_info_id" for posts.
        intent.putExtra(key, id);
        startActivity(intent);
        // Every record from this screen uses the fixed type "10", while flag tells the kind, as
        // passed by the listeners in setupAdapter: "1" project, "2" conference, "3" competition,
        // "4" post.
        recordSearch(projectView.getKeyword(), "10", id, title, flag);
    }


    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        // Section titles use the nested TotalsTitleItemView, whose arrow and more buttons post
        // section events.
        adapter.register(HomeTitleBean.class, new TotalsTitleItemView());
        projectView = new SearchProjectActiveView();
        projectView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.GoingBean>() {
            @Override
            public void onItem(int position, SearchResultBean.SubjectsBean.GoingBean bean) {
                openDetail(bean.getId(), bean.getTitle(), "project_id",
                        ProjectDetailShareActivity.class, "1");
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.GoingBean.class, projectView);

        conferenceView = new SearchConferenceActiveView();
        conferenceView.setListener(new PerformItemListener<SearchResultBean.ConferenceBean.ConfGoingBean>() {
            @Override
            public void onItem(int position, SearchResultBean.ConferenceBean.ConfGoingBean bean) {
                openDetail(bean.getId(), bean.getTitle(), "project_id",
                        ConferenceDetailShareActivity.class, "2");
            }

        });
        adapter.register(SearchResultBean.ConferenceBean.ConfGoingBean.class, conferenceView);

        competitionView = new SearchCompetitionActiveView();
        competitionView.setListener(new PerformItemListener<SearchResultBean.CompetitionsBean.CompGoingBean>() {
            @Override
            public void onItem(int position, SearchResultBean.CompetitionsBean.CompGoingBean bean) {
                openDetail(bean.getId(), bean.getTitle(), "project_id",
                        CompetitionDetailShareActivity.class, "3");
            }

        });
        adapter.register(SearchResultBean.CompetitionsBean.CompGoingBean.class, competitionView);


        // Unlike the other row views, this one is built with the host activity.
        postView = new SearchInfoItemView(getActivity());
        postView.setListener(new PerformItemListener<InfoItemBean.PostListsBean.DataBean>() {
            @Override
            public void onItem(int position, InfoItemBean.PostListsBean.DataBean bean) {
                openDetail(bean.getId(), bean.getTitle(), "news_info_id",
                        ResearchInfoActivity.class, "4");
            }
        });
        adapter.register(InfoItemBean.PostListsBean.DataBean.class, postView);

    }


    @Override
    public void search(String key, String word) {
        // All four row views get the same keyword before the request goes out.
        projectView.setKeyword(key);
        conferenceView.setKeyword(key);
        competitionView.setKeyword(key);
        postView.setKeyword(key);
        // Removes any task still registered under this fragment's key before the new request is
        // built.
        cn.finalteam.okhttpfinal.HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("keyword", key);
        HttpRequest.get(ConstantApi.INDEX_SEARCH_URL, requestParams,
                new com.nortator.share.JsonRequestCallback("全部搜索") {

                    @Override
                    public void handleJson(JSONObject response) {
                        // Here an unsuccessful response shows base_bar at once, without clearing
                        // the old items.
                        if (!ConstantApi.isSuccess(response)) {
                            getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                            return;
                        }
                        // The data object must hold subject, conference, competition and post
                        // objects, each with a count and a lists array. The four blocks below read
                        // them in that order, which is also the order of the sections on screen.
                        JSONObject data = response.getJSONObject("data");
                        items.clear();
                        JSONObject goingJson = data.getJSONObject("subject");
                        //课题
                        int count = goingJson.getIntValue("count");
                        // Counts the non-empty sections, from 0 to 4; after the adapter is
                        // refreshed it decides between base_bar and the list.
                        int totalsCount = 0;
                        if (count > 0) {
                            HomeTitleBean titleBean = new HomeTitleBean();
                            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
                            // The title is the keyword in a fixed highlight color followed by the
                            // section label and count; for example, keyword "ai" with count 5
                            // gives "ai-课题 (5)".
                            builder.append(key, Color.parseColor("#1F8EFA"));
                            builder.append(String.format(Locale.getDefault(), "-课题 (%d)", count));
                            titleBean.setTitle(builder.build());
                            // The more tag must match a string checked in TotalsTitleItemView's
                            // listener, or tapping the title does nothing.
                            titleBean.setMoreTag("subject");
                            items.add(titleBean);
                            items.addAll(goingJson.getJSONArray("lists").toJavaList(SearchResultBean.SubjectsBean.GoingBean.class));
                            totalsCount++;
                        }

                        //会议
                        JSONObject conferenceJson = data.getJSONObject("conference");
                        count = conferenceJson.getIntValue("count");
                        if (count > 0) {
                            HomeTitleBean titleBean = new HomeTitleBean();
                            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
                            builder.append(key, Color.parseColor("#1F8EFA"));
                            builder.append(String.format(Locale.getDefault(), "-会议 (%d)", count));
                            titleBean.setTitle(builder.build());
                            titleBean.setMoreTag("conference");
                            items.add(titleBean);
                            items.addAll(conferenceJson.getJSONArray("lists").toJavaList(SearchResultBean.ConferenceBean.ConfGoingBean.class));
                            totalsCount++;
                        }

                        //竞赛
                        JSONObject competitionsJson = data.getJSONObject("competition");
                        count = competitionsJson.getIntValue("count");
                        if (count > 0) {
                            HomeTitleBean titleBean = new HomeTitleBean();
                            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
                            builder.append(key, Color.parseColor("#1F8EFA"));
                            builder.append(String.format(Locale.getDefault(), "-竞赛 (%d)", count));
                            titleBean.setTitle(builder.build());
                            titleBean.setMoreTag("competition");
                            items.add(titleBean);
                            items.addAll(competitionsJson.getJSONArray("lists").toJavaList(SearchResultBean.CompetitionsBean.CompGoingBean.class));
                            totalsCount++;
                        }

                        //资讯
                        JSONObject postJson = data.getJSONObject("post");
                        count = postJson.getIntValue("count");
                        if (count > 0) {
                            HomeTitleBean titleBean = new HomeTitleBean();
                            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
                            builder.append(key, Color.parseColor("#1F8EFA"));
                            builder.append(String.format(Locale.getDefault(), "-资讯 (%d)", count));
                            titleBean.setTitle(builder.build());
                            // The post section uses the tag "course", which the title listener
                            // maps to section 4.
                            titleBean.setMoreTag("course");
                            items.add(titleBean);
                            items.addAll(postJson.getJSONArray("lists").toJavaList(InfoItemBean.PostListsBean.DataBean.class));
                            totalsCount++;
                        }
                        // The adapter is refreshed even when every section is empty, so stale rows
                        // are dropped behind base_bar. Example: counts 2, 0, 1, 0 with matching
                        // lists give a subject title, 2 rows, a competition title and 1 row, and
                        // totalsCount 2, so the list is shown.
                        adapter.setItems(items).notifyDataSetChanged();
                        if (totalsCount == 0) {
                            getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                        } else {
                            getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Failures with RESPONSE_CODE_DEFAULT end silently; other codes show a
                        // failure toast when the activity is known.
                        if (errorCode == ConstantApi.RESPONSE_CODE_DEFAULT) {
                            return;
                        }
                        if (activity != null) {
                            activity.showIconToastResource(R.string.network_server_failure,
                                    R.drawable.ic_toast_failed);
                        }
                    }


                });

    }

    @Override
    public void onClick(View v) {
        // Only the base_bottom button is wired to this listener.
        if (R.id.base_bottom == v.getId()) {
            //上传
            showDialog(new OfferProjectDialog());
        }
    }

    /**
     * 标题列表
     */
    private static class TotalsTitleItemView extends MultiItemView<HomeTitleBean> {

        @NonNull
        @Override
        public int getLayoutId() {
            return R.layout.adapter_search_totals_title;
        }

        /**
         * The same more tag is stored on both the arrow and the more view, so the shared listener
         * can tell the section from whichever one was tapped. Because rows are recycled, the tag
         * is reset on every bind.
         */
        @Override
        public void convert(@NonNull MultiTypeViewHolder holder, @NonNull HomeTitleBean bean, int position) {
            holder.setText(R.id.title_name, bean.getTitle());
            holder.setOnClickListener(R.id.title_arrow, clickListener);
            holder.setOnClickListener(R.id.title_more, clickListener);
            holder.setTag(R.id.title_arrow, bean.getMoreTag());
            holder.setTag(R.id.title_more, bean.getMoreTag());
        }

        /**
         * A single listener instance serves every title row. It maps the tag to 1 for subject, 2
         * for conference, 3 for competition and 4 for course, posts that number as an IntHolder on
         * the default EventBus, and ignores any other tag, including null.
         */
        private View.OnClickListener clickListener = view -> {
            String tag = (String) view.getTag();
            if ("subject".equals(tag)) {
                EventBus.getDefault().post(new IntHolder(1));
            } else if ("conference".equals(tag)) {
                EventBus.getDefault().post(new IntHolder(2));
            } else if ("competition".equals(tag)) {
                EventBus.getDefault().post(new IntHolder(3));
            } else if ("course".equals(tag)) {
                EventBus.getDefault().post(new IntHolder(4));
            }
        };

    }

}
