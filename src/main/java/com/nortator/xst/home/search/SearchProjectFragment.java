/*
 * Shows project search results for a keyword that arrives through search(). The view is inflated
 * once and kept, and setupAdapter registers one item view per row type: section titles, ongoing
 * projects, finished projects and an Integer footer. search() gives the keyword to both project
 * views, fetches the results and rebuilds the shared items list as a title, the ongoing rows, a
 * title, the finished rows and the footer. Tapping a project row opens its detail screen and
 * records the search with the keyword held by activeView.
 */
package com.nortator.xst.home.search;

import android.content.Intent;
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
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchBottomView;
import com.nortator.xst.itemview.search.SearchProjectActiveView;
import com.nortator.xst.itemview.search.SearchProjectFinishView;
import com.nortator.xst.itemview.search.SearchTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目搜索
 */
public class SearchProjectFragment extends SearchBaseFragment implements View.OnClickListener {

    /**
     * Rows are matched to item views by the class of each element in items, so the list mixes
     * title beans, project beans and an Integer footer.
     */
    private MultiTypeAdapter adapter;
    /**
     * Reused across searches: it is cleared before each rebuild and handed back to the adapter.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Set in onActivityCreated and null before that; while it is null, failure toasts are skipped.
     */
    private ProjectSearchActivity activity;

    /**
     * Kept as a field because openProjectDetail reads the current keyword back from it, so search
     * must set the keyword before a row tap can record it.
     */
    private SearchProjectActiveView activeView = null;
    private SearchProjectFinishView finishView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned on later calls, so the adapter and
        // item views are built only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_search_content, container, false);
            RecyclerView recycler = rootView.findViewById(R.id.base_recycler);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            setupAdapter();
            recycler.setAdapter(adapter);

            // The button and tip texts are set here, and the button's click is handled by onClick.
            AppCompatButton bottomBtn = rootView.findViewById(R.id.base_bottom);
            bottomBtn.setText(R.string.serach_project_empty_uploadbtn);
            bottomBtn.setOnClickListener(this);
            AppCompatTextView tipText = rootView.findViewById(R.id.base_tip);
            tipText.setText(R.string.search_project_empty_tip);
        }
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
     * @param id    项目id
     * @param title 标题
     */
    private void openProjectDetail(String id, String title) {
        Intent intent = new Intent(getActivity(), ProjectDetailShareActivity.class);
        intent.putExtra("project_id", id);
        startActivity(intent);
        // The keyword comes from activeView, which holds the same value search() gave both project
        // views; the two fixed "1" arguments are passed to recordSearch as they stand.
        recordSearch(activeView.getKeyword(), "1",
                id, title,
                "1");
    }


    /**
     * 初始化adatper
     */
    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        adapter.register(SearchTitleBean.class, new SearchTitleView());

        // Both project row types send taps to openProjectDetail with the row's id and title, so
        // ongoing and finished projects open the same detail screen.
        activeView = new SearchProjectActiveView();
        activeView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.GoingBean>() {
            @Override
            public void onItem(int position, SearchResultBean.SubjectsBean.GoingBean bean) {
                openProjectDetail(bean.getId(), bean.getTitle());
            }

        });
        adapter.register(SearchResultBean.SubjectsBean.GoingBean.class, activeView);
        finishView = new SearchProjectFinishView();
        finishView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.EndBean>() {
            @Override
            public void onItem(int position, SearchResultBean.SubjectsBean.EndBean bean) {
                openProjectDetail(bean.getId(), bean.getTitle());
            }
        });
        adapter.register(SearchResultBean.SubjectsBean.EndBean.class, finishView);

        // Registered for Integer so the literal 1 appended at the end of items renders as the
        // footer row; it gets the host activity, which is already attached when onCreateView runs.
        SearchBottomView bottomView = new SearchBottomView();
        bottomView.setActivity((ProjectSearchActivity) getActivity());
        adapter.register(Integer.class, bottomView);
    }


    @Override
    public void search(String key, String word) {
        //更新关键字
        activeView.setKeyword(key);
        finishView.setKeyword(key);
        // Removes any task still registered under this fragment's key before the new request is
        // built.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("keyword", key);
        HttpRequest.get(ConstantApi.SUBJECT_NEW_SEARCH_URL, requestParams,
                new com.nortator.share.JsonRequestCallback("搜索会议") {

                    @Override
                    public void handleJson(JSONObject response) {
                        // An unsuccessful response leaves the screen as it was, with the previous
                        // rows and visibility untouched.
                        if (!ConstantApi.isSuccess(response)) {
                            return;
                        }
                        SearchResultBean searchResultBean = JSON.toJavaObject(response.getJSONObject("data"),
                                SearchResultBean.class);
                        // The base_bar state is shown only when both lists are empty; items is not
                        // cleared here, so the adapter keeps its old rows behind the hidden list.
                        if (searchResultBean.getSubjects().getGoing().size() == 0
                                && searchResultBean.getSubjects().getEnd().size() == 0) {
                            //为空
                            getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
                            return;
                        }

                        getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
                        getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                        // Each section gets a title even when its own list is empty. For example,
                        // 3 ongoing and 0 finished projects give a title with 3, three project
                        // rows, a title with 0 and the footer, 6 rows in all.
                        items.clear();
                        SearchTitleBean titleBean = new SearchTitleBean();
                        int going = searchResultBean.getSubjects().getGoing().size();
                        titleBean.setNum(going);
                        titleBean.setTitle(String.format(getString(R.string.search_project_goning_title), going));
                        items.add(titleBean);
                        items.addAll(searchResultBean.getSubjects().getGoing());

                        SearchTitleBean endTitleBean = new SearchTitleBean();
                        int end = searchResultBean.getSubjects().getEnd().size();
                        endTitleBean.setNum(end);
                        endTitleBean.setTitle(String.format(getString(R.string.search_project_end_title), end));
                        items.add(endTitleBean);
                        items.addAll(searchResultBean.getSubjects().getEnd());
                        // Footer row, matched to SearchBottomView by its Integer class; it always
                        // comes last.
                        items.add(1);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Failures with RESPONSE_CODE_DEFAULT end silently; any other code shows a
                        // failure toast if the activity is known.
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
        if (R.id.base_bottom == v.getId()) {
            //上传
            showDialog(new OfferProjectDialog());
        }
    }
}
