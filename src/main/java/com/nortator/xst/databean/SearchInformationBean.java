/*
 * Wraps a list of posts from a search, each reusing InfoItemBean's nested post data type.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import com.nortator.xst.fragment.infomation.InfoItemBean;

import java.util.List;

@Keep
public class SearchInformationBean {
    public List<InfoItemBean.PostListsBean.DataBean> posts;
}
