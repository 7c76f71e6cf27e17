/*
 * Extends BaseFragment with pull-to-refresh state kept in the SwipeRefreshLayout's tag, and with
 * optional empty-state views made of an image, a description and an action button. A true tag
 * marks a load in progress. onRefresh and refresh call loadData only while the tag is not true,
 * onRefresh sets it to true first, and finishRefresh sets it back to false, so subclasses call
 * finishRefresh when loadData's work ends. onDestroyView drops all view references.
 */
package com.nortator.baselib.fragment;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.nortator.baselib.R;
import com.nortator.baselib.widget.NavigationImageView;
import com.nortator.baselib.widget.NavigationTextView;

/**
 * Adds pull-to-refresh and an empty-state view; setRefreshLayout must be called before the refresh
 * methods, which, apart from finishRefresh, use refreshLayout without a null check.
 */
public class BaseRefreshFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private NavigationTextView descriptionView;
    private NavigationTextView operateView;
    private NavigationImageView imageView;

    /** SwipeRefreshLayout -- START **/
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.base_blue),
                getResources().getColor(R.color.base_status_bar)
        );
        refreshLayout.setDistanceToTriggerSync(120);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void onRefresh() {
        // The tag works as a busy flag, where null or false means idle. For example, a second
        // swipe while the first load runs finds true and does not call loadData again.
        if (!(this.refreshLayout.getTag() != null && (boolean) this.refreshLayout.getTag())) {
            this.refreshLayout.setTag(true);
            loadData();
        }
    }

    public void loadData() {/** RESERVED **/}

    /**
     * forceOp shows the spinner from code. loadData is called when idle, but unlike onRefresh this
     * method does not set the busy tag, so two refresh calls before finishRefresh both load.
     */
    public void refresh(boolean forceOp) {
        if (forceOp)
            this.refreshLayout.setRefreshing(true);
        if (!(this.refreshLayout.getTag() != null && (boolean) this.refreshLayout.getTag()))
            loadData();
    }

    public void finishRefresh() {
        // This check lets the method run safely after onDestroyView has cleared refreshLayout.
        if (this.refreshLayout == null)
            return;
        this.refreshLayout.setRefreshing(false);
        this.refreshLayout.setTag(false);
    }

    public boolean isLoading() {
        return this.refreshLayout.getTag() != null && (boolean) this.refreshLayout.getTag();
    }
    /** -- END **/

    /** Empty Support -- START **/
    public void bindEmptyViews(View view) {
        // All three ids are optional. Missing ones stay null, and the methods below skip them.
        imageView = view.findViewById(R.id.empty_image);
        descriptionView = view.findViewById(R.id.empty_description);
        operateView = view.findViewById(R.id.empty_operate);
        if (operateView != null)
            operateView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click hides the empty views and passes imageView.getResourceId() to
        // onEmptyOperateClick. Nothing happens if no empty_image was bound.
        if (imageView != null) {
            setEmptyViewVisibility(View.GONE);
            onEmptyOperateClick(imageView.getResourceId());
        }
    }

    public void onEmptyOperateClick(int rsvId) {/** RESERVED **/}

    /**
     * Each id is applied only to a view that was bound.
     */
    public void setEmptyViewContent(int mImageId, int mDescId, int mOpRId) {
        if (imageView != null)
            imageView.setImageResource(mImageId);
        if (descriptionView != null)
            descriptionView.setNavigationText(mDescId);
        if (operateView != null)
            operateView.setNavigationText(mOpRId);
    }

    public void setEmptyViewVisibility(int visibility) {
        if (descriptionView != null)
            descriptionView.setVisibility(visibility);
        if (operateView != null)
            operateView.setVisibility(visibility);
        if (imageView != null)
            imageView.setVisibility(visibility);
    }
    /** -- END **/

    @Override
    public void onDestroyView() {
        // Cleared so the fragment holds no views after its view is gone. setRefreshLayout and
        // bindEmptyViews must be called again for a new view.
        this.refreshLayout = null;
        this.descriptionView = null;
        this.operateView = null;
        this.imageView = null;
        super.onDestroyView();
    }
}
