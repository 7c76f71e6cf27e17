/*
 * Base for search tabs. It holds the result callback that the host sets, the per-user search
 * history that subclasses load and save, and recordSearch, which reports a chosen result to the
 * server.
 */
package com.nortator.xst.fragment.search;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.callback.FilterCallback;
import com.nortator.xst.itemview.search.SearchHistoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchBaseFragment extends BaseFragment {


    FilterCallback callback;

    /**
     * Maps a user key to that user's history list; subclasses may replace both this map and
     * historyList when they load stored history.
     */
    Map<String, List<SearchHistoryBean>> historyMap = new HashMap<>();

    List<SearchHistoryBean> historyList = new ArrayList<>();

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * @param key 搜索的关键字
     */
    public abstract void search(String key, String resultOpen);

    /**
     * 记录搜索
     */
    public void recordSearch(String keyword, String type, String objectId) {
        // Each call sends the keyword, the type code and the object id as form data.
        RequestParams requestParams = ConstantApi.createParams(this);
        requestParams.addFormDataPart("keywords", keyword);
        requestParams.addFormDataPart("type", type);
        requestParams.addFormDataPart("object_id", objectId);

        // This is the only request here made with HttpRequest.post; the others use HttpRequest.get.
        HttpRequest.post(ConstantApi.URL_RECORD_SEARCH, requestParams, new RequestCallback("") {

        });
    }

}
