package com.nortator.xst.callback;

/**
 * 过滤和搜索页面把结果交给所在的 Activity
 */
public interface FilterCallback {

    /**
     * 订阅的结果：1 成功，0 失败
     */
    void onSubscribeResult(int result);

    /**
     * 搜索的结果：1 成功，0 失败
     */
    void onSearchResult(int result);

    /**
     * 搜索结束：1 有应答，0 失败
     */
    void onSearchFinished(int result);
}
