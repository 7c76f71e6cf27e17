/*
 * Shows the project tab of the search screen, a RecyclerView listing saved project history and,
 * after search, the ongoing and ended subjects the server returns. Rows live in one items list
 * that a MultiTypeAdapter renders by element class: titles, result rows, history entries, a
 * clear-history String row and a trailing Integer row. History is loaded once per fragment
 * instance from a JSON map kept through UmengDeviceUtil and keyed by user id or a guest key.
 * Deleting, clearing and opening rows change it in memory, and onDestroyView writes it back. The
 * inflated view is cached, so the adapter and history are set up only on the first onCreateView.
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
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchHistoryBean;
import com.nortator.xst.itemview.search.SearchHistoryView;
import com.nortator.xst.itemview.search.SearchItemBottomView;
import com.nortator.xst.itemview.search.SearchItemClearHistoryView;
import com.nortator.xst.itemview.search.SearchItemProjectEndView;
import com.nortator.xst.itemview.search.SearchItemProjectGoingView;
import com.nortator.xst.itemview.search.SearchItemTitleView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchProjectFragment extends SearchBaseFragment implements View.OnClickListener {
    /**
     * Binders are chosen by element class, so every element type put into items must be registered
     * in initAdapter first.
     */
    private MultiTypeAdapter adapter;
    /**
     * Host activity, set in onActivityCreated and null before that; onFailure checks it before
     * showing a toast.
     */
    private ProjectSearchActivity activity;
    /**
     * Holds either the history rows or the search result rows; each rebuild clears it first, so
     * results replace history and the clear action replaces results.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set by search and passed to recordSearch in openDetail; the result rows that reach
     * openDetail exist only after a search.
     */
    private String keyword;

    /**
     * Keeps the inflated view across onCreateView calls, so inflation, adapter setup and
     * loadHistory happen once per fragment instance.
     */
    private View rootView;

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is created again the cached rootView is returned as it was; historyList
        // keeps its in-memory changes and items keeps the rows last built.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_content, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.base_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // initAdapter must precede loadHistory, because loadHistory calls adapter.setItems.
            initAdapter();
            loadHistory();
            recyclerView.setAdapter(adapter);
            AppCompatButton btn = rootView.findViewById(R.id.base_bottom);
            btn.setText(R.string.serach_project_empty_uploadbtn);
            btn.setOnClickListener(this);
            AppCompatTextView tv = rootView.findViewById(R.id.base_tip);
            tv.setText(R.string.search_project_empty_tip);
        }
        return rootView;
    }

    /**
     * Registers one binder per element class: SearchTitleBean for titles, GoingBean and EndBean
     * for result rows that open the project detail page, Integer for the trailing row,
     * SearchHistoryBean for history entries and String for the clear-history row.
     */
    private void initAdapter() {
        adapter = new MultiTypeAdapter();
        adapter.register(SearchTitleBean.class, new SearchItemTitleView());

        SearchItemProjectGoingView going = new SearchItemProjectGoingView();
        going.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.GoingBean>() {
            @Override
            public void onItemPerform(int id, SearchResultBean.SubjectsBean.GoingBean item) {
                openDetail(item.getId(), item.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.GoingBean.class, going);

        SearchItemProjectEndView end = new SearchItemProjectEndView();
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
                // position indexes historyList, but items starts with the title row, so entry 0
                // sits at items[1]; removing entry 3 removes items[4] and notifies row 4.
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
                // Clears the stored list too, so onDestroyView later saves it empty; the rows
                // become just the title and the clear-history row.
                historyList.clear();
                items.clear();

                SearchTitleBean title = new SearchTitleBean();
                title.setTitle("课题历史搜索");
                title.setColor(R.color.base_gray_9e);
                items.add(title);

                items.add(getString(R.string.search_clear_history));
                adapter.notifyDataSetChanged();
            }
        });
        adapter.register(String.class, clearHistoryView);
    }

    /**
     * Opens the project detail page and records the pick; because loadHistory runs only once per
     * instance here, the new entry is not shown in this fragment's rows.
     */
    private void openDetail(String id, String title) {
        Intent intent = new Intent(getActivity(), ProjectDetailShareActivity.class);
        intent.putExtra("project_id", id);
        startActivity(intent);
        // historyList is still null if nothing was stored when loadHistory ran, and then the pick
        // is not kept in history.
        if (historyList != null) {
            // history holds at most six entries, newest first
            if (historyList.size() == 6) {
                historyList.remove(historyList.size() - 1);
            }
            SearchHistoryBean bean = new SearchHistoryBean();
            bean.setHistoryType("type_subject");
            bean.setId(id);
            bean.setTitle(title);
            // No duplicate check is made, so reopening a project adds another entry; with six
            // already stored, the last one was removed above, so the count stays at six.
            historyList.add(0, bean);
        }
        // Tags the record with "1", where SearchConferenceFragment passes "3".
        recordSearch(keyword, "1", id);
    }

    /**
     * Builds the history rows from stored JSON: title, each saved entry in stored order, then the
     * clear-history String row.
     */
    private void loadHistory() {
        String data = UmengDeviceUtil.getInstance().getProjectHistory();
        // With nothing stored, historyMap and historyList keep their current values and the
        // adapter gets no items.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Parses the stored string as a map from user key to that user's history list.
        historyMap = JSON.parseObject(data, new TypeReference<Map<String, List<SearchHistoryBean>>>(String.class, List.class) {
        }, new Feature[0]);
        // Logged-in users are keyed by user id and guests share "学者"; onDestroyView picks the key
        // the same way.
        if (MemberManager.getInstance().isLogin()) {
            historyList = historyMap.get(MemberManager.getInstance().getUserId());
        } else {
            historyList = historyMap.get("学者");
        }
        // An empty LinkedList lets openDetail and onDestroyView work on a list while no history
        // rows are shown.
        if (historyList == null || historyList.isEmpty()) {
            historyList = new LinkedList<>();
            return;
        }
        items.clear();
        SearchTitleBean title = new SearchTitleBean();
        title.setTitle("课题历史搜索");
        title.setColor(R.color.base_gray_9e);
        items.add(title);
        items.addAll(historyList);

        items.add(getString(R.string.search_clear_history));

        adapter.setItems(items);
    }

    /**
     * Each time the view is destroyed, the current list goes back under the current user's key and
     * the whole map is stored as JSON; it runs only once loadHistory has parsed a map.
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
            UmengDeviceUtil.getInstance().setProjectHistory(JSON.toJSONString(historyMap));
        }
    }

    /**
     * Caches the host for the failure toast in search.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProjectSearchActivity) getActivity();
    }

    /**
     * Sends the keyword to the subject search endpoint and on success rebuilds the rows as two
     * titled sections plus a trailing Integer row.
     */
    @Override
    public void search(String keyword, String tab) {
        this.keyword = keyword;
        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("keyword", keyword);
        HttpRequest.get(ConstantApi.SEARCH_SUBJECT, params,
                new RequestCallback("搜索会议") {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Finishing is reported with 1 before the response is checked, so a failed
                        // reply from the server still reports 1.
                        if (callback != null) {
                            callback.onSearchFinished(1);
                        }

                        if (!ConstantApi.isSuccess(json)) {
                            return;
                        }

                        // The reply can arrive after the view is gone; getView() is then null and
                        // the result is dropped.
                        if (getView() == null) {
                            return;
                        }

                        SearchResultBean resultBean = JSON.toJavaObject(json.getJSONObject("data"), SearchResultBean.class);

                        // Only when both lists are empty is the empty state shown; items and the
                        // adapter keep their previous rows.
                        if (resultBean.getSubjects().getGoing().size() == 0 &&
                                resultBean.getSubjects().getEnd().size() == 0) {
                            getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                            return;
                        }
                        getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
                        getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                        // Clearing also removes the history rows, and loadHistory does not run
                        // again for this instance.
                        items.clear();
                        //正在举办title
                        SearchTitleBean goingTitle = new SearchTitleBean();
                        int goingNum = resultBean.getSubjects().getGoing().size();
                        goingTitle.setNum(goingNum);
                        goingTitle.setTitle(String.format(getString(R.string.search_project_goning_title), goingNum));
                        items.add(goingTitle);
                        items.addAll(resultBean.getSubjects().getGoing());

                        SearchTitleBean endTitle = new SearchTitleBean();
                        // The ended section title is added even when no subject has ended, with a
                        // count of 0.
                        int endNum = resultBean.getSubjects().getEnd().size();
                        endTitle.setNum(endNum);
                        endTitle.setTitle(String.format(getString(R.string.search_project_end_title), endNum));
                        items.add(endTitle);
                        items.addAll(resultBean.getSubjects().getEnd());

                        // bottom item
                        items.add(Integer.valueOf(1));
                        // Example: 1 ongoing and 3 ended give title(1), one ongoing row, title(3),
                        // three ended rows and the Integer 1 row, seven items.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        // Logs code and reason before any filtering, so ignored failures are
                        // logged too.
                        LoggerUtils.debug(code + "----" + reason);
                        // The ignored code returns before the callback, so the caller gets no
                        // finish signal and no toast.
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
        // Clicks come only from base_bottom, labelled in onCreateView; it hands a new
        // OfferProjectDialog to setCallback.
        int id = v.getId();
        if (R.id.base_bottom == id) {
            setCallback(new OfferProjectDialog());
        }
    }
}
