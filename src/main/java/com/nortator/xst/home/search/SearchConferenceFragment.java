/*
 * Shows conference search results for a keyword and opens a conference's detail screen when a row
 * is tapped. onCreateView inflates the shared search layout and calls initAdapter, which creates
 * the ongoing and ended row views that search and openDetail depend on. Calling search before the
 * view is built would therefore find those views null. On a successful response, search either
 * shows the empty-state bar or rebuilds the rows under two counted section titles plus a bottom
 * marker. Row taps go through openDetail, which starts the detail screen and records the search
 * through the base class.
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
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchBottomView;
import com.nortator.xst.itemview.search.SearchConferenceActiveView;
import com.nortator.xst.itemview.search.SearchConferenceFinishView;
import com.nortator.xst.itemview.search.SearchTitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchConferenceFragment extends SearchBaseFragment implements View.OnClickListener{
	/**
	 * Reused row list; cleared and refilled on each successful search, then handed to the adapter
	 * again.
	 */
	private List<Object> items = new ArrayList<>();
	private MultiTypeAdapter adapter;
	private SearchConferenceActiveView activeView = null;
	private SearchConferenceFinishView finishView = null;
	/**
	 * Assigned only in onActivityCreated, so it is null until then; the failure callback guards
	 * against that.
	 */
	private ProjectSearchActivity activity;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_content, container, false);
		RecyclerView recyclerView = view.findViewById(R.id.base_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Has to come before setAdapter, since the adapter field is created inside initAdapter.
		initAdapter();
		recyclerView.setAdapter(adapter);
		AppCompatButton bottomBtn = view.findViewById(R.id.base_bottom);
		bottomBtn.setText(R.string.serach_conference_empty_uploadbtn);
		bottomBtn.setOnClickListener(this);
		AppCompatTextView centerText = view.findViewById(R.id.base_tip);
		centerText.setText(R.string.search_conference_empty_tip);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is a ProjectSearchActivity, as the bottom row registration in
		// initAdapter also does.
		activity = (ProjectSearchActivity) getActivity();
	}

	private void openDetail(String id, String title){
		Intent intent = new Intent(getActivity(), ConferenceDetailShareActivity.class);
		intent.putExtra("project_id", id);
		startActivity(intent);
		// Both row views receive the same keyword in search, so activeView supplies it for taps on
		// either section. "2" serves as both the server type and the local history type.
		recordSearch(activeView.getKeyword(), "2", id, title, "2");
	}

	private void initAdapter() {
		adapter = new MultiTypeAdapter();
		// Each row's view is chosen by the item's class: titles, ongoing conferences, ended items,
		// and an Integer for the bottom row.
		adapter.register(SearchTitleBean.class, new SearchTitleView());
		activeView = new SearchConferenceActiveView();
		activeView.setListener(new PerformItemListener<SearchResultBean.ConferenceBean.ConfGoingBean>() {
			@Override
			public void onItem(int position, SearchResultBean.ConferenceBean.ConfGoingBean data) {
				openDetail(data.getId(), data.getTitle());
			}
		});
		adapter.register(SearchResultBean.ConferenceBean.ConfGoingBean.class, activeView);

		finishView = new SearchConferenceFinishView();
		finishView.setListener(new PerformItemListener<SearchResultBean.SubjectsBean.EndBean>() {
			@Override
			public void onItem(int position, SearchResultBean.SubjectsBean.EndBean data) {
				openDetail(data.getId(), data.getTitle());
			}
		});
		adapter.register(SearchResultBean.SubjectsBean.EndBean.class, finishView);

		SearchBottomView bottomView = new SearchBottomView();
		bottomView.setActivity((ProjectSearchActivity) getActivity());
		adapter.register(Integer.class, bottomView);
	}

	@Override
	public void search(String keywords, final String typeId) {
		activeView.setKeyword(keywords);
		finishView.setKeyword(keywords);
		// Drops any task still registered under this fragment's key before sending a new request
		// for the latest keyword.
		HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
		RequestParams requestParams = ConstantApi.createRequestParams(this);
		requestParams.addFormDataPart("keyword", keywords);
		HttpRequest.get(ConstantApi.CONFERENCE_SEARCH_URL, requestParams, new ApiResponseCallback("搜索会议") {
			@Override
			public void handleJson(JSONObject jsonObject) {
				if (ConstantApi.isSuccess(jsonObject)) {
					SearchResultBean resultBean = JSON.toJavaObject(jsonObject.getJSONObject("data"), SearchResultBean.class);
					// Only when both lists are empty does the empty-state bar replace the list,
					// showing the tip text and the upload button.
					if(resultBean.getConferences().getGoing().size() == 0 && resultBean.getConferences().getEnd().size() == 0){
						getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
					}else {
						getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
						items.clear();
						// Rows go ongoing title, ongoing items, ended title, ended items, then the
						// bottom marker. Example: 0 ongoing and 3 ended gives six rows, with the
						// ongoing title showing 0.
						SearchTitleBean titleGoning = new SearchTitleBean();
						int goningNum = resultBean.getConferences().getGoing().size();
						titleGoning.setNum(goningNum);
						titleGoning.setTitle(String.format(getString(R.string.search_conference_goning_title), goningNum));
						items.add(titleGoning);
						items.addAll(resultBean.getConferences().getGoing());

						SearchTitleBean titleEnd = new SearchTitleBean();
						int endNum = resultBean.getConferences().getEnd().size();
						titleEnd.setNum(endNum);
						titleEnd.setTitle(String.format(getString(R.string.search_conference_end_title), endNum));
						items.add(titleEnd);
						items.addAll(resultBean.getConferences().getEnd());
						// 底部条目，以搜索类型区分
						items.add(2);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String payload) {
				// RESPONSE_CODE_DEFAULT failures show nothing. Other failures toast a server error
				// when the activity reference is available.
				if(errorCode == ConstantApi.RESPONSE_CODE_DEFAULT){
					return;
				}
				if(activity != null){
					activity.showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The empty-state button opens the project offer dialog.
		if(R.id.base_bottom == view.getId()){
			showDialog(new OfferProjectDialog());
		}
	}
}
