/*
 * Shows competition search results for a keyword in a multi-type list and opens a competition's
 * detail screen when a row is tapped. onCreateView builds the list and calls initAdapter, which
 * creates the row views that search and openDetail use, so search must not run before the view
 * exists. search sends a GET request. On success it either shows the empty-state bar or rebuilds
 * the rows with section titles and a trailing bottom row. Row taps go through openDetail, which
 * also records the search through the base class.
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
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.SearchResultBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.itemview.search.SearchBottomView;
import com.nortator.xst.itemview.search.SearchCompetitionActiveView;
import com.nortator.xst.itemview.search.SearchCompetitionFinishView;
import com.nortator.xst.itemview.search.SearchTitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchCompetitionFragment extends SearchBaseFragment implements View.OnClickListener{

	/**
	 * Backing list given to the adapter; each successful search clears and refills it in place.
	 */
	private List<Object> items = new ArrayList<>();
	private MultiTypeAdapter adapter;
	private SearchCompetitionActiveView activeView = null;
	private SearchCompetitionFinishView finishView = null;
	/**
	 * Host activity, assigned only in onActivityCreated; it stays null before that, which the
	 * failure callback checks.
	 */
	private ProjectSearchActivity activity;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_content, container, false);
		RecyclerView recyclerView = view.findViewById(R.id.base_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Must run before setAdapter, because initAdapter is what assigns the adapter field.
		initAdapter();
		recyclerView.setAdapter(adapter);
		AppCompatButton bottomBtn = view.findViewById(R.id.base_bottom);
		bottomBtn.setText(R.string.serach_competition_empty_uploadbtn);
		bottomBtn.setOnClickListener(this);
		AppCompatTextView centerText = view.findViewById(R.id.base_tip);
		centerText.setText(R.string.search_competition_empty_tip);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a ProjectSearchActivity; initAdapter makes the same
		// assumption for the bottom row.
		activity = (ProjectSearchActivity) getActivity();
	}

	private void openDetail(String id, String title){
		Intent intent = new Intent(getActivity(), CompetitionDetailShareActivity.class);
		intent.putExtra("project_id", id);
		startActivity(intent);
		// search gives both row views the same keyword, so reading it from activeView also covers
		// taps on ended rows. "3" is sent to the server as the type and is also saved as the local
		// history type.
		recordSearch(activeView.getKeyword(), "3", id, title, "3");
	}

	private void initAdapter() {
		adapter = new MultiTypeAdapter();
		// Rows are dispatched by item class: title beans, ongoing items, ended items, and Integer
		// for the bottom marker row appended after each result list.
		adapter.register(SearchTitleBean.class, new SearchTitleView());
		activeView = new SearchCompetitionActiveView();
		activeView.setListener(new PerformItemListener<SearchResultBean.CompetitionsBean.CompGoingBean>() {
			@Override
			public void onItem(int position, SearchResultBean.CompetitionsBean.CompGoingBean data) {
				openDetail(data.getId(), data.getTitle());
			}
		});
		adapter.register(SearchResultBean.CompetitionsBean.CompGoingBean.class, activeView);

		finishView = new SearchCompetitionFinishView();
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
		// Removes any task still registered under this fragment's key before sending the new
		// request, so only the latest keyword's request stays tracked under that key.
		HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
		RequestParams requestParams = ConstantApi.createRequestParams(this);
		requestParams.addFormDataPart("keyword", keywords);
		HttpRequest.get(ConstantApi.COMPETITION_SEARCH_URL, requestParams, new ApiResponseCallback("搜索竞赛") {
			@Override
			public void handleJson(JSONObject jsonObject) {
				if (ConstantApi.isSuccess(jsonObject)) {
					SearchResultBean resultBean = JSON.toJavaObject(jsonObject.getJSONObject("data"), SearchResultBean.class);
					// Counts as empty only when both the ongoing and ended lists are empty; the
					// layout's empty-state bar (tip text and upload button) then replaces the
					// list.
					if(resultBean.getCompetitions().getGoing().size() == 0 && resultBean.getCompetitions().getEnd().size() == 0){
						getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
					}else {
						getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
						items.clear();
						// Row order: ongoing title, ongoing rows, ended title, ended rows, bottom
						// marker. Example: 2 ongoing and 0 ended gives five rows, and the ended
						// title still appears with a count of 0.
						SearchTitleBean titleGoning = new SearchTitleBean();
						int goningNum = resultBean.getCompetitions().getGoing().size();
						titleGoning.setNum(goningNum);
						titleGoning.setTitle(String.format(getString(R.string.search_competition_goning_title), goningNum));
						items.add(titleGoning);
						items.addAll(resultBean.getCompetitions().getGoing());

						SearchTitleBean titleEnd = new SearchTitleBean();
						int endNum = resultBean.getCompetitions().getEnd().size();
						titleEnd.setNum(endNum);
						titleEnd.setTitle(String.format(getString(R.string.search_competition_end_title), endNum));
						items.add(titleEnd);
						items.addAll(resultBean.getCompetitions().getEnd());
						// 底部条目，以搜索类型区分
						items.add(3);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String payload) {
				// Failures with RESPONSE_CODE_DEFAULT are ignored silently. Any other code shows a
				// server-failure toast, but only once the activity reference has been set.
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
