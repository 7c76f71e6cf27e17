/*
 * Competition search tab. Before any search, the list shows the stored history for the logged-in
 * user or the guest key, between a title row and a clear-history row. A search replaces that with
 * a going group and an ended group, each headed by a title row with its count, followed by one
 * bottom row. Opening a result starts the detail screen, puts the pick at the front of historyList
 * and reports it through recordSearch. onDestroyView writes historyList back into historyMap and
 * stores the whole map as JSON.
 */
package com.nortator.xst.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchHistoryBean;
import com.nortator.xst.itemview.search.SearchHistoryView;
import com.nortator.xst.itemview.search.SearchItemBottomView;
import com.nortator.xst.itemview.search.SearchItemClearHistoryView;
import com.nortator.xst.itemview.search.SearchItemEndView;
import com.nortator.xst.itemview.search.SearchItemGoingView;
import com.nortator.xst.itemview.search.SearchItemTitleView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 竞赛搜索
 */

public class SearchCompetitionFragment extends SearchBaseFragment implements View.OnClickListener {

    private MultiTypeAdapter adapter;
    /**
     * One list feeds every state of the tab (history, results, cleared history); the adapter
     * chooses each row's view from the item's class.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Assigned in onActivityCreated, so it is null during onCreateView; onFailure checks it before
     * use.
     */
    private ProjectSearchActivity activity;
    /**
     * The last searched text, sent with recordSearch when a result is opened.
     */
    private String keyword;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_content, container, false);
        RecyclerView baseRecycler = view.findViewById(R.id.base_recycler);
        baseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before loadHistory, which hands it the history rows.
        setupAdapter();
        loadHistory();
        baseRecycler.setAdapter(adapter);

        AppCompatButton bottom = view.findViewById(R.id.base_bottom);
        bottom.setText(R.string.serach_competition_empty_uploadbtn);
        bottom.setOnClickListener(this);

        AppCompatTextView textView = view.findViewById(R.id.base_tip);
        textView.setText(R.string.search_competition_empty_tip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProjectSearchActivity) getActivity();
    }

    private void setupAdapter() {
        adapter = new MultiTypeAdapter();

        SearchItemTitleView titleView = new SearchItemTitleView();
        adapter.register(SearchTitleBean.class, titleView);

        SearchItemGoingView goingView = new SearchItemGoingView();
        goingView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.GoingBean>() {
            @Override
            public void onPerform(int position, SearchResultBean.SubjectsBean.GoingBean content) {
                /**跳转竞赛详情*/
                openCompetition(content.getId(), content.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.GoingBean.class, goingView);

        SearchItemEndView endView = new SearchItemEndView();
        endView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.EndBean>() {
            @Override
            public void onPerform(int position, SearchResultBean.SubjectsBean.EndBean content) {
                /**跳转竞赛详情*/
                openCompetition(content.getId(), content.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.EndBean.class, endView);

        SearchItemBottomView bottomView = new SearchItemBottomView();
        // The cast throws ClassCastException if the host is not a ProjectSearchActivity.
        bottomView.setActivity((ProjectSearchActivity) getActivity());
        // Integer items are drawn by the bottom view, so the Integer appended after search results
        // becomes the bottom row.
        adapter.register(Integer.class, bottomView);

        SearchHistoryView searchHistoryView = new SearchHistoryView();
        searchHistoryView.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onPerform(int position, Integer content) {
                /**移除该项*/
                historyList.remove(content.intValue());
                // content + 1 unboxes to an int, so this also removes by position, one past the
                // index because the title row comes first.
                items.remove(content + 1);
                adapter.notifyItemRemoved(content + 1);
                adapter.notifyItemRangeChanged(content + 1, items.size() - 1);
            }
        });
        // The listener set below replaces the one set above if setListener keeps a single
        // listener.
        searchHistoryView.setActivity((BaseActivity) getActivity());
        searchHistoryView.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onPerform(int position, Integer content) {
                /**移除该项*/
                historyList.remove(content.intValue());
                // History entry content sits at row content+1, after the title row, so the list
                // and the notify call use the same row.
                items.remove(content + 1);
                adapter.notifyItemRemoved(content + 1);
                adapter.notifyItemRangeChanged(content + 1, items.size() - 1);
            }
        });

        adapter.register(SearchHistoryBean.class, searchHistoryView);

        SearchItemClearHistoryView searchItemClearHistoryView = new SearchItemClearHistoryView();
        searchItemClearHistoryView.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onPerform(int position, Integer content) {
                // historyList is cleared in place, so onDestroyView later saves an empty list for
                // this user.
                historyList.clear();
                items.clear();
                SearchTitleBean searchTitleBean = new SearchTitleBean();
                searchTitleBean.setTitle("竞赛历史搜索");
                searchTitleBean.setColor(R.color.base_gray_9e);
                items.add(searchTitleBean);
                // The String item is drawn by the clear-history view registered for String.class.
                items.add(getString(R.string.search_clear_history));
                adapter.notifyDataSetChanged();
            }
        });
        adapter.register(String.class, searchItemClearHistoryView);
    }

    /**
     * 打开具体的竞赛
     */
    private void openCompetition(String projectId, String titile) {
        Intent intent = new Intent(getActivity(), CompetitionDetailShareActivity.class);
        intent.putExtra("project_id", projectId);
        startActivity(intent);

        // Keeps at most six entries when the list starts with six or fewer. For example, with
        // [a,b,c,d,e,f], opening g drops f and gives [g,a,b,c,d,e]. Entries are not checked for
        // duplicates, so opening the same competition twice records it twice.
        if (historyList != null) {
            /**保证历史记录只有6次*/
            if (historyList.size() == 6) historyList.remove(historyList.size() - 1);
            SearchHistoryBean history = new SearchHistoryBean();
            history.setHistoryType("type_competition");
            history.setId(projectId);
            history.setTitle(titile);
            historyList.add(0, history);
        }

        /**Type【竞赛】, 记录搜索*/
        recordSearch(keyword, "2", projectId);
    }

    /**
     * 加载或者创建历史搜索
     */
    private void loadHistory() {
        String json = UmengDeviceUtil.getInstance().getSearchHistory();
        // With nothing stored, historyMap and historyList keep their initial empty values and no
        // rows are set.
        if (TextUtils.isEmpty(json)) return;
        // The map is keyed by user id for logged-in users and by the fixed guest key otherwise.
        historyMap = JSON.parseObject(json, new TypeReference<Map<String, List<SearchHistoryBean>>>(String.class, List.class) { }, new Feature[0]);
        if (MemberManager.getInstance().isLogin()) {
            historyList = historyMap.get(MemberManager.getInstance().getUserId());
        } else {
            historyList = historyMap.get("学者");
        }
        // A missing or empty list is replaced by a new LinkedList so later inserts and the save in
        // onDestroyView still work; in that case no history rows are shown.
        if (historyList == null || historyList.isEmpty()) {
            historyList = new LinkedList<>();
        } else {
            items.clear();
            SearchTitleBean searchTitleBean = new SearchTitleBean();
            searchTitleBean.setTitle("竞赛历史搜索");
            searchTitleBean.setColor(R.color.base_gray_9e);
            items.add(searchTitleBean);
            items.addAll(historyList);
            items.add(getString(R.string.search_clear_history));
            adapter.setItems(items);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (historyMap == null || historyList == null) return;
        // The key is chosen from the login state at the time the view is destroyed, so the list is
        // stored under whichever user is logged in then.
        if (MemberManager.getInstance().isLogin()) {
            historyMap.put(MemberManager.getInstance().getUserId(), historyList);
        } else {
            historyMap.put("学者", historyList);
        }
        UmengDeviceUtil.getInstance().setSearchHistory(JSON.toJSONString(historyMap));
    }

    /**
     * 搜索
     */
    @Override
    public void search(String key, String openType) {
        this.keyword = key;
        RequestParams requestParams = ConstantApi.createParams(this);
        requestParams.addFormDataPart("keyword", key);

        HttpRequest.get(ConstantApi.URL_SEARCH_COMPETITION, requestParams, new RequestCallback("搜索竞赛") {
            @Override
            public void onSuccess(JSONObject object) {
                // The host hears 1 for any response, successful or not; onFailure reports 0 unless
                // the error code is the silent one, which reports nothing.
                if (callback != null) callback.onSearchResult(1);
                if (ConstantApi.isSuccess(object)) {
                    SearchResultBean projectSearchResultBean = JSON.toJavaObject(object.getJSONObject("data"), SearchResultBean.class);

                    /**结果为空*/
                    if (projectSearchResultBean.getCompetitions().getGoing().size() == 0 &&
                            projectSearchResultBean.getCompetitions().getEnd().size() == 0) {
                        getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
                        getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                        // History rows are dropped from the list here, but historyList itself is
                        // kept. For example, 2 going and 1 ended result give six rows: title(2),
                        // two going items, title(1), one ended item, and the bottom Integer row.
                        items.clear();
                        SearchTitleBean searchTitleBean1 = new SearchTitleBean();
                        int goning = projectSearchResultBean.getCompetitions().getGoing().size();
                        searchTitleBean1.setNum(goning);
                        searchTitleBean1.setTitle(String.format(getString(R.string.search_competition_goning_title), goning));
                        items.add(searchTitleBean1);
                        items.addAll(projectSearchResultBean.getCompetitions().getGoing());


                        SearchTitleBean searchTitleBean2 = new SearchTitleBean();
                        int end = projectSearchResultBean.getCompetitions().getEnd().size();
                        searchTitleBean2.setNum(end);
                        searchTitleBean2.setTitle(String.format(getString(R.string.search_competition_end_title), end));
                        items.add(searchTitleBean2);
                        items.addAll(projectSearchResultBean.getCompetitions().getEnd());

                        items.add(3);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode == ConstantApi.SILENT_ERROR_CODE) return;
                if (callback != null) callback.onSearchResult(0);
                if (activity != null) activity.showResToast(R.string.network_server_failure,R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        /**上传竞赛*/
        if (R.id.base_bottom == v.getId()) {
            // The bottom button on the empty screen opens the dialog for offering a competition.
            OfferProjectDialog offerProjectDialog = new OfferProjectDialog();
            showDialog(offerProjectDialog);
        }
    }
}
