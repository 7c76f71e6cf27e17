/*
 * Carries the remaining review queue from AdminInfoReviewActivity to EventBus subscribers as the
 * list object the activity set.
 */
package com.nortator.xst.admin;

import com.nortator.xst.fragment.infomation.InfoItemBean;

import java.util.List;

public class RefreshInfoListEvent {

    private List<InfoItemBean.PostListsBean.DataBean> infoList;

    public List<InfoItemBean.PostListsBean.DataBean> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InfoItemBean.PostListsBean.DataBean> infoList) {
        this.infoList = infoList;
    }
}
