/*
 * Base support Fragment that adds lazy loading, page analytics, HTTP task cleanup, centered custom
 * toasts and single-dialog management keyed by a per-instance tag. lazyLoad runs at most once per
 * instance, on whichever of onActivityCreated or setUserVisibleHint first sees both a view and a
 * true visible hint. onResume and onPause report page start and end to MobclickAgent under the
 * class's simple name. onDestroy removes the HTTP tasks filed under getHttpTaskKey. Dialogs shown
 * through showDialog share dialogTag, so showing one first dismisses the previous one.
 */
package com.nortator.baselib.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.nortator.baselib.R;
import com.nortator.baselib.utils.CharUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements HttpCycleContext, BackPressInterceptor {

    /**
     * Prefix for the HTTP task key; getHttpTaskKey appends the instance hash code to it.
     */
    private static final String HTTP_CYCLE_TAG = "fragment_http_cycle";

    /**
     * Tag for dialogs shown by this fragment. It is set in onCreate and is null before then.
     */
    private String dialogTag;
    /**
     * Set to true once lazyLoad has run and never reset, so lazyLoad does not run a second time on
     * this instance.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Class name plus hash code. For example, a class HomeFragment with hash 12345 gets the
        // tag HomeFragment12345, so instances in one FragmentManager get different tags unless
        // their hash codes match.
        this.dialogTag = getClass().getSimpleName() + this.hashCode();
    }

    /**
     * Inserts a view as tall as the status bar at index 0 of the child of container with id
     * base_top_container. container must hold a ViewGroup with that id.
     */
    protected void addFakeStatusBar(View container) {
        int statusBarHeight = CharUtils.getStatusBarHeight((Context) getActivity());
        View fakeStatusBar = new View(getActivity());
        Drawable backDrawable = new ColorDrawable(getResources().getColor(R.color.base_status_bar));
        // Uses a mutated copy made from the drawable's constant state, so changing this background
        // leaves other drawables sharing that state alone. It falls back to the original when
        // there is no constant state.
        fakeStatusBar.setBackground(backDrawable.getConstantState() != null ?
                backDrawable.getConstantState().newDrawable().mutate() : backDrawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.topMargin = 0;
        fakeStatusBar.setPadding(0, 0, 0, 0);
        fakeStatusBar.setId(R.id.base_fake_bar);
        fakeStatusBar.setLayoutParams(params);
        ViewGroup top = container.findViewById(R.id.base_top_container);
        top.addView(fakeStatusBar, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the root view take system window insets as padding.
        view.setFitsSystemWindows(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lazy loading is tried here and in setUserVisibleHint. When the hint is set before the
        // view exists, this later call is the one that performs the load.
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // Requires both a created view and a true visible hint. For example, a hint of true with
        // no view yet does nothing, and the load then happens in onActivityCreated.
        if (getView() != null && getUserVisibleHint()) {
            if (!dataLoaded) {
                lazyLoad();
                // The flag is set only after lazyLoad returns, so if lazyLoad throws, a later call
                // tries again.
                dataLoaded = true;
            }
        }
    }

    /**
     * Empty hook; override it to load data the first time the fragment both is visible and has a
     * view.
     */
    public void lazyLoad() {/** RESERVED **/}

    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void onDestroy() {
        // Passes this fragment's tag to HttpTaskHandler.removeTask on destroy; the tag matches the
        // value getHttpTaskKey() returns.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        // For example, a hash code of 42 gives the key fragment_http_cycle42.
        return HTTP_CYCLE_TAG + this.hashCode();
    }

    public void showToast(int msgId) {
        if (isAdded()) {
            // The layout's root must be a TextView, or this cast fails.
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.toast_layout_center, null);
            textView.setText(msgId);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(textView);
            toast.show();
        }
    }

    public void showToast(String msg) {
        if (isAdded()) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.toast_layout_center, null);
            textView.setText(msg);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(textView);
            toast.show();
        }
    }

    public void showPictureToast(@StringRes int msgId, @DrawableRes int resId) {
        if (isAdded()) {
            // The layout must contain dialog_top as an AppCompatImageView and dialog_bottom as a
            // TextView.
            View view = getLayoutInflater().inflate(R.layout.toast_layout_with_picture, null);
            AppCompatImageView topView = view.findViewById(R.id.dialog_top);
            TextView textView = view.findViewById(R.id.dialog_bottom);
            topView.setImageResource(resId);
            textView.setText(msgId);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }

    public void showPictureToast(String msg, @DrawableRes int resId) {
        if (isAdded()) {
            View view = getLayoutInflater().inflate(R.layout.toast_layout_with_picture, null);
            AppCompatImageView topView = view.findViewById(R.id.dialog_top);
            TextView textView = view.findViewById(R.id.dialog_bottom);
            topView.setImageResource(resId);
            textView.setText(msg);
            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }

    public void showDialog(DialogFragment dialog) {
        // Any dialog already shown under dialogTag is dismissed first, so the new dialog replaces
        // the old one under the same tag.
        dismissDialog();
        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;
        try {
            // Exceptions from show are swallowed, such as showing after state has been saved. In
            // that case the dialog simply does not appear.
            dialog.show(fm, this.dialogTag);
        } catch (Exception ignored) {
        }
    }

    public void dismissDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;
        // Assumes that whatever is registered under dialogTag is a DialogFragment.
        DialogFragment frag = (DialogFragment) fm.findFragmentByTag(this.dialogTag);
        if (frag != null)
            frag.dismissAllowingStateLoss();
    }

    public DialogFragment getDialog() {
        FragmentManager fm = getFragmentManager();
        return fm == null ? null : (DialogFragment) fm.findFragmentByTag(this.dialogTag);
    }

    public boolean isDialogShowing() {
        FragmentManager fm = getFragmentManager();
        // With no FragmentManager, the result is true.
        if (fm != null)
            return (DialogFragment) fm.findFragmentByTag(this.dialogTag) != null;
        else
            return true;
    }

    public boolean isFakeBarEnabled() {
        return true;
    }

    @Override
    public boolean interceptBackPress() {
        // Default answer for every subclass is true; subclasses override this method to change it.
        return true;
    }
}
