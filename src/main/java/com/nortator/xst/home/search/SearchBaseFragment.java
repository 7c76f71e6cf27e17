/*
 * Shared base for the search result fragments: subclasses implement search to load results and
 * call recordSearch when the user opens a result. recordSearch does two independent things. It
 * reports the keyword and the chosen object to the server without using the response. It then
 * updates a local history, newest first and capped at ten entries, stored as a JSON array in
 * preferences.
 */
package com.nortator.xst.home.search;

import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.databean.SearchHistoryBean;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBaseFragment extends BaseFragment {

	/**
	 * 上报搜索记录并保存到本地搜索历史
	 * @param target 2：会议；3：竞赛；4：资讯
	 * @param object_id 对象id
	 */
	public void recordSearch(String keywords, String target, String object_id, String title, String type){
		RequestParams requestParams = ConstantApi.createRequestParams(this);
		requestParams.addFormDataPart("keywords", keywords);
		requestParams.addFormDataPart("type", target);
		requestParams.addFormDataPart("object_id", object_id);
		HttpRequest.post(ConstantApi.SUBMIT_SEARCH_HISTORY_URL, requestParams, new ApiResponseCallback("") {});

		SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
		searchHistoryBean.id = object_id;
		searchHistoryBean.title = title;
		searchHistoryBean.type = type;
		// The whole history is one JSON string under "searching_history_item", and an empty or
		// missing value starts a fresh one-entry list. Only id, title and type are stored locally,
		// not the keyword.
		String result = PreferenceUtils.getInstance().getString("searching_history_item");
		List<SearchHistoryBean> dataList;
		if(TextUtils.isEmpty(result)){
			dataList = new ArrayList<>();
			dataList.add(searchHistoryBean);
			PreferenceUtils.getInstance().setString("searching_history_item", JSON.toJSONString(dataList));
			return;
		}

		dataList = JSON.parseArray(result, SearchHistoryBean.class);
		// 最新的放在最前面，最多保留10条
		dataList.remove(searchHistoryBean);
		dataList.add(0, searchHistoryBean);
		while (dataList.size() > 10){
			dataList.remove(10);
		}
		PreferenceUtils.getInstance().setString("searching_history_item", JSON.toJSONString(dataList));
	}

	public abstract void search(String keywords, String typeId);
}
