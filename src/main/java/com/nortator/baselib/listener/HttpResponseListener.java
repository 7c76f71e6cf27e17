package com.nortator.baselib.listener;

import com.nortator.share.ApiResponseCallback;

/**
 * 接口应答: 整个应答交给 onSuccess, 失败走 onFailure (同 ApiResponseCallback).
 */
public class HttpResponseListener extends ApiResponseCallback {

    public HttpResponseListener(String tag) {
        super(tag);
    }
}
