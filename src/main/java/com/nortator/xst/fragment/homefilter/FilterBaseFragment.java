/*
 * Base for the filter-page fragments: each subclass implements subscribe() and reports its outcome
 * through the listener given to setListener, which may stay null.
 */
package com.nortator.xst.fragment.homefilter;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.xst.callback.FilterCallback;

/**
 * 过滤界面的 Fragments 基类，以及一些公用的变量和方法声明
 */

public abstract class FilterBaseFragment extends BaseFragment {

    FilterCallback listener;

    public abstract void subscribe();

    public void setListener(FilterCallback listener) {
        this.listener = listener;
    }
}
