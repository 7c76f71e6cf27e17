/*
 * Shows news search results for a keyword and opens the news detail screen when one is tapped. It
 * follows the same lifecycle as the other search fragments. onCreateView calls initAdapter to
 * create the single result row view. search fetches posts and fills one titled section plus a
 * bottom row, and openDetail records the chosen post through recordSearch. The empty-state button
 * here opens an upload guide page in a web view rather than a dialog.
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
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.SearchInformationBean;
import com.nortator.xst.databean.SearchTitleBean;
import com.nortator.xst.fragment.infomation.InfoItemBean;
import com.nortator.xst.itemview.search.SearchBottomView;
import com.nortator.xst.itemview.search.SearchInfoItemView;
import com.nortator.xst.itemview.search.SearchTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchInformationFragment extends SearchBaseFragment implements View.OnClickListener{
	private List<Object> items = new ArrayList<>();
	private MultiTypeAdapter adapter;
	private SearchInfoItemView infoView = null;
	/**
	 * Set only in onActivityCreated; the failure callback checks it for null before showing a
	 * toast.
	 */
	private ProjectSearchActivity activity;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_content, container, false);
		RecyclerView recyclerView = view.findViewById(R.id.base_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Must run before setAdapter, because initAdapter assigns both adapter and infoView.
		initAdapter();
		recyclerView.setAdapter(adapter);
		AppCompatButton bottomBtn = view.findViewById(R.id.base_bottom);
		bottomBtn.setText(R.string.search_information_empty_uploadbtn);
		bottomBtn.setOnClickListener(this);
		AppCompatTextView centerText = view.findViewById(R.id.base_tip);
		centerText.setText(R.string.search_information_empty_tip);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the host to be a ProjectSearchActivity, the same assumption the bottom row
		// registration makes.
		activity = (ProjectSearchActivity) getActivity();
	}

	private void openDetail(String id, String title){
		Intent intent = new Intent(getActivity(), ResearchInfoActivity.class);
		// The detail screen takes the id under "news_info_id", not "project_id" as in the other
		// search fragments.
		intent.putExtra("news_info_id", id);
		startActivity(intent);
		// infoView holds the keyword last set by search. "4" is used for both the server type and
		// the local history type.
		recordSearch(infoView.getKeyword(), "4", id, title, "4");
	}

	private void initAdapter() {
		adapter = new MultiTypeAdapter();
		adapter.register(SearchTitleBean.class, new SearchTitleView());

		// The only result row view; it keeps the current keyword for openDetail and forwards taps
		// through its listener.
		infoView = new SearchInfoItemView(getActivity());
		infoView.setListener(new PerformItemListener<InfoItemBean.PostListsBean.DataBean>() {
			@Override
			public void onItem(int position, InfoItemBean.PostListsBean.DataBean data) {
				openDetail(data.getId(), data.getTitle());
			}
		});
		adapter.register(InfoItemBean.PostListsBean.DataBean.class, infoView);

		SearchBottomView bottomView = new SearchBottomView();
		bottomView.setActivity((ProjectSearchActivity) getActivity());
		adapter.register(Integer.class, bottomView);
	}

	@Override
	public void search(String keywords, String typeId) {
		// Removes any task still registered under this fragment's key before starting the request
		// for the new keyword.
		HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
		infoView.setKeyword(keywords);
		RequestParams requestParams = ConstantApi.createRequestParams(this);
		requestParams.addFormDataPart("keyword", keywords);
		HttpRequest.get(ConstantApi.POST_SEARCH_URL, requestParams, new ApiResponseCallback("搜索资讯") {
			@Override
			public void handleJson(JSONObject jsonObject) {
				if (ConstantApi.isSuccess(jsonObject)) {
					SearchInformationBean bean = JSON.toJavaObject(jsonObject.getJSONObject("data"), SearchInformationBean.class);
					// A null posts list is treated the same as an empty one, showing the
					// empty-state bar and hiding the list.
					if(bean.posts == null || bean.posts.size() == 0){
						getView().findViewById(R.id.base_bar).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.GONE);
					}else {
						getView().findViewById(R.id.base_bar).setVisibility(View.GONE);
						getView().findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
						items.clear();
						// Single title whose text carries the post count, formatted with the
						// default locale, while its num is fixed at 1. Example: 3 posts gives the
						// title, 3 post rows and the bottom marker, five rows in all.
						SearchTitleBean bar = new SearchTitleBean();
						bar.setTitle(String.format(Locale.getDefault(), "相关资讯 (%d)", bean.posts.size()));
						bar.setNum(1);
						items.add(bar);
						items.addAll(bean.posts);
						// 底部条目，以搜索类型区分
						items.add(4);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String payload) {
				// RESPONSE_CODE_DEFAULT failures are ignored silently; other codes show a
				// server-failure toast once the activity is known.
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
		// The empty-state button opens a fixed guide page in WebViewActivity, passed under
		// "display_url".
		if (R.id.base_bottom == view.getId()) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("display_url", "http://papers.example/paper/upload-guide");
			startActivity(intent);
		}
	}
}
