/*
 * Declares a fragment base whose subclasses must implement submit() and report a page value
 * through the callback stored by setCallback().
 */
package com.nortator.xst.home.homefilter;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.xst.listener.PageChangeListener;

public abstract class FilterBaseFragment extends BaseFragment {

    PageChangeListener callback;

    public abstract void submit();

    public void setCallback(PageChangeListener callback) {
        this.callback = callback;
    }

}
