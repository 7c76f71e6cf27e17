/*
 * Shows the conference tab of the search screen as one RecyclerView that first lists saved
 * conference history and, after search runs, the ongoing and ended conferences returned by the
 * server. A single items list feeds a MultiTypeAdapter that picks a row binder by each element's
 * class, so section titles, result rows, history entries, the clear-history String row and a
 * trailing Integer row can share the list. History is read through UmengDeviceUtil as a JSON map
 * keyed by user id, or by a fixed guest key when nobody is logged in. It is then edited in memory
 * as rows are deleted, cleared or opened, and written back in onDestroyView.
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
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchHistoryBean;
import com.nortator.xst.itemview.search.SearchHistoryView;
import com.nortator.xst.itemview.search.SearchItemBottomView;
import com.nortator.xst.itemview.search.SearchItemClearHistoryView;
import com.nortator.xst.itemview.search.SearchItemTitleView;
import com.nortator.xst.itemview.search.SearchItemconferenceEndView;
import com.nortator.xst.itemview.search.SearchItemconferenceGoingView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchConferenceFragment extends SearchBaseFragment implements View.OnClickListener {
    /**
     * Binders are chosen by element class, so every element type put into items must be registered
     * in initAdapter first.
     */
    private MultiTypeAdapter adapter;
    /**
     * Host activity, set in onActivityCreated; onFailure checks it for null before showing a
     * toast.
     */
    private ProjectSearchActivity activity;
    /**
     * Holds either the history rows or the search result rows; each rebuild clears it first, so
     * results replace history and the clear action replaces results.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set by search and passed to recordSearch in openDetail; result rows that call openDetail
     * exist only after search has run.
     */
    private String keyword;

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_content, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.base_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // initAdapter must come before loadHistory, because loadHistory calls adapter.setItems and
        // would otherwise find no adapter.
        initAdapter();
        loadHistory();
        recyclerView.setAdapter(adapter);
        AppCompatButton btn = root.findViewById(R.id.base_bottom);
        btn.setText(R.string.serach_conference_empty_uploadbtn);
        btn.setOnClickListener(this);
        AppCompatTextView tv = root.findViewById(R.id.base_tip);
        tv.setText(R.string.search_conference_empty_tip);
        return root;
    }

    /**
     * Registers one binder per element class: SearchTitleBean for section titles, GoingBean and
     * EndBean for result rows that open the detail page, Integer for the trailing row,
     * SearchHistoryBean for history entries and String for the clear-history row.
     */
    private void initAdapter() {
        adapter = new MultiTypeAdapter();
        adapter.register(SearchTitleBean.class, new SearchItemTitleView());

        SearchItemconferenceGoingView going = new SearchItemconferenceGoingView();
        going.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.GoingBean>() {
            @Override
            public void onItemPerform(int id, SearchResultBean.SubjectsBean.GoingBean item) {
                openDetail(item.getId(), item.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.GoingBean.class, going);

        SearchItemconferenceEndView end = new SearchItemconferenceEndView();
        end.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.EndBean>() {
            @Override
            public void onItemPerform(int id, SearchResultBean.SubjectsBean.EndBean item) {
                openDetail(item.getId(), item.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.EndBean.class, end);

        SearchItemBottomView bottomView = new SearchItemBottomView();
        bottomView.setActivity((ProjectSearchActivity) getActivity());
        adapter.register(Integer.class, bottomView);

        SearchHistoryView searchHistoryView = new SearchHistoryView();
        searchHistoryView.setActivity((BaseActivity) getActivity());
        searchHistoryView.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onItemPerform(int id, Integer position) {
                // position indexes historyList, while items has the title at index 0, hence the
                // +1; deleting history entry 2 removes items[3] and notifies row 3.
                historyList.remove(position.intValue());
                items.remove(position.intValue() + 1);
                adapter.notifyItemRemoved(position + 1);
                adapter.notifyItemRangeChanged(position + 1, items.size() - 1);
            }
        });
        adapter.register(SearchHistoryBean.class, searchHistoryView);

        SearchItemClearHistoryView clearHistoryView = new SearchItemClearHistoryView();
        clearHistoryView.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onItemPerform(int id, Integer itemId) {
                // Clears the stored list too, so onDestroyView saves it empty, then rebuilds the
                // rows as just the title and the clear-history row.
                historyList.clear();
                items.clear();

                SearchTitleBean title = new SearchTitleBean();
                title.setTitle("会议历史搜索");
                title.setColor(R.color.base_gray_9e);
                items.add(title);

                items.add(getString(R.string.search_clear_history));
                adapter.notifyDataSetChanged();
            }
        });
        adapter.register(String.class, clearHistoryView);
    }

    /**
     * Opens the conference detail page and records the pick in history and through recordSearch;
     * the visible rows are not rebuilt here, so a new history entry shows only when loadHistory
     * runs again.
     */
    private void openDetail(String id, String title) {
        Intent intent = new Intent(getActivity(), ConferenceDetailShareActivity.class);
        intent.putExtra("project_id", id);
        startActivity(intent);
        // historyList stays null when loadHistory found no stored data, and then the pick is not
        // added to history.
        if (historyList != null) {
            // history holds at most six entries, newest first
            if (historyList.size() == 6) {
                historyList.remove(historyList.size() - 1);
            }
            SearchHistoryBean bean = new SearchHistoryBean();
            bean.setHistoryType("type_conference");
            bean.setId(id);
            bean.setTitle(title);
            // Entries are not checked for duplicates, so opening the same conference twice gives
            // two entries; with six already stored, the oldest was dropped above, keeping the
            // count at six.
            historyList.add(0, bean);
        }
        // Tags the record with "3", where SearchProjectFragment passes "1".
        recordSearch(keyword, "3", id);
    }

    /**
     * Builds the history rows from the stored JSON: a title, then each saved entry in stored
     * order, then the clear-history String row.
     */
    private void loadHistory() {
        String data = UmengDeviceUtil.getInstance().getConferenceHistory();
        // With nothing stored, historyMap and historyList keep their current values and the
        // adapter gets no items.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Parses the stored string as a map from user key to that user's history list.
        historyMap = JSON.parseObject(data, new TypeReference<Map<String, List<SearchHistoryBean>>>(String.class, List.class) {
        }, new Feature[0]);
        // Logged-in users are keyed by user id and guests share the key "学者"; onDestroyView makes
        // the same choice when saving.
        if (MemberManager.getInstance().isLogin()) {
            historyList = historyMap.get(MemberManager.getInstance().getUserId());
        } else {
            historyList = historyMap.get("学者");
        }
        // A fresh LinkedList is put in place so openDetail can record new picks and onDestroyView
        // can save them, but no history rows are shown.
        if (historyList == null || historyList.isEmpty()) {
            historyList = new LinkedList<>();
            return;
        }
        items.clear();
        SearchTitleBean title = new SearchTitleBean();
        title.setTitle("会议历史搜索");
        title.setColor(R.color.base_gray_9e);
        items.add(title);
        items.addAll(historyList);

        items.add(getString(R.string.search_clear_history));

        adapter.setItems(items);
    }

    /**
     * Puts the current list back under the current user's key and stores the whole map as JSON, so
     * other users' lists survive; it runs only when loadHistory parsed a map.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (historyMap != null && historyList != null) {
            if (MemberManager.getInstance().isLogin()) {
                historyMap.put(MemberManager.getInstance().getUserId(), historyList);
            } else {
                historyMap.put("学者", historyList);
            }
            UmengDeviceUtil.getInstance().setConferenceHistory(JSON.toJSONString(historyMap));
        }
    }

    /**
     * Caches the host cast to ProjectSearchActivity for the failure toast; until this runs,
     * activity is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProjectSearchActivity) getActivity();
    }

    /**
     * Sends the keyword to the conference search endpoint and, on success, replaces the rows with
     * two titled sections and a trailing Integer row.
     */
    @Override
    public void search(String keyword, String tab) {
        this.keyword = keyword;
        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("keyword", keyword);
        HttpRequest.get(ConstantApi.SEARCH_CONFERENCE, params,
                new RequestCallback("搜索会议") {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The caller is told the search finished with 1 before the response is
                        // checked, so a reply the server marks as failed still reports 1.
                        if (callback != null) {
                            callback.onSearchFinished(1);
                        }

                        if (!ConstantApi.isSuccess(json)) {
                            return;
                        }

                        // The reply can arrive after the view is destroyed; getView() is then null
                        // and the result is dropped.
                        if (getView() == null) {
                            return;
                        }

                        SearchResultBean resultBean = JSON.toJavaObject(json.getJSONObject("data"), SearchResultBean.class);

                        // Only when both lists are empty is the empty state shown instead of the
                        // list; items and the adapter keep their previous rows.
                        if (resultBean.getConferences().getGoing().size() == 0 &&
                                resultBean.getConferences().getEnd().size() == 0) {
                            getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                            return;
                        }

                        getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
                        getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                        // This also drops the history rows, which return only through loadHistory.
                        items.clear();

                        //正在举办title
                        SearchTitleBean goingTitle = new SearchTitleBean();
                        int goingNum = resultBean.getConferences().getGoing().size();
                        goingTitle.setNum(goingNum);
                        goingTitle.setTitle(String.format(getString(R.string.search_conference_goning_title), goingNum));
                        items.add(goingTitle);
                        items.addAll(resultBean.getConferences().getGoing());

                        SearchTitleBean endTitle = new SearchTitleBean();
                        // The ended section title is added even when no conference has ended,
                        // showing a count of 0.
                        int endNum = resultBean.getConferences().getEnd().size();
                        endTitle.setNum(endNum);
                        endTitle.setTitle(String.format(getString(R.string.search_conference_end_title), endNum));
                        items.add(endTitle);
                        items.addAll(resultBean.getConferences().getEnd());

                        // bottom item
                        items.add(Integer.valueOf(2));
                        // Example: 2 ongoing and 1 ended give title(2), two ongoing rows,
                        // title(1), one ended row and the Integer 2 row, six items in all.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        // The ignored code returns before the callback, so the caller gets no
                        // finish signal and no toast is shown.
                        if (code == ConstantApi.IGNORED_ERROR_CODE) {
                            return;
                        }
                        if (callback != null) {
                            callback.onSearchFinished(0);
                        }

                        if (activity != null) {
                            activity.showToast(R.string.network_server_failure, R.drawable.ic_toast_failed);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive only from base_bottom, the button labelled in onCreateView; it hands a new
        // OfferProjectDialog to setCallback.
        int id = v.getId();
        if (R.id.base_bottom == id) {
            setCallback(new OfferProjectDialog());
            return;
        }
    }
}
