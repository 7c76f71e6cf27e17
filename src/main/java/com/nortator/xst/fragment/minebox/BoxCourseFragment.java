/*
 * Lists the user's course competitions in a box, filtered by status 0 (in progress) or 1 (ended).
 * initView sets up the adapter, whose item action opens a share-detail screen. loadData sends the
 * current status as competition_status, parses the response's data into a BoxCompetitionBean, and
 * then shows either a status-specific empty state or the list with a count. lazyLoad guards
 * against overlapping loads with the loading flag, and the popup filter in onClick switches status
 * and reloads. The bean and status are saved with the instance state, and the list is refilled
 * when the view state is restored.
 */
package com.nortator.xst.fragment.minebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.EditWorkSiteActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.fragment.course.AddCourseFirstStepActivity;

/**
 * @description 课程包中正在进行和结束的
 */
public class BoxCourseFragment extends BoxBaseFragment {
    public static final String EXTRA_SET_SCHOOLINFO = "set_schoolinfo_before_addcourse";

    private BoxCompetitionBean competitionBean;
    private BoxCourseAdapter adapter;
    private int status = 0;         //0:进行中的课程，1：结束的课程
    /**
     * Set in lazyLoad and cleared in both request callbacks, so a second lazyLoad is ignored until
     * the pending request answers.
     */
    private boolean loading = false;

    public BoxCourseFragment() {

    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the status at creation time, and loadData pushes the current
        // status again because a filter click or a restore can change it later.
        adapter = new BoxCourseAdapter(getActivity(), status, new PerformItemListener<String>() {
            @Override
            public void onPerformItem(int action_type, String competition_id) {
                // Only action type 127 is handled, and only while attached. The host activity's
                // startActivityForResult is used, so request code 2222 comes back to the
                // activity's onActivityResult, not the fragment's.
                if (action_type == 127 && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), CompetitionDetailShareActivity.class);
                    intent.putExtra("project_id", competition_id);
                    getActivity().startActivityForResult(intent, 2222);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelable needs BoxCompetitionBean to be Parcelable; the bean is null until the
        // first successful load.
        outState.putParcelable("boxbean", competitionBean);
        outState.putInt("status", status);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // 恢复状态
        if (savedInstanceState != null) {
            // The adapter is filled only when both it and a saved bean exist, so a fragment saved
            // before any data arrived restores just its status.
            competitionBean = savedInstanceState.getParcelable("boxbean");
            status = savedInstanceState.getInt("status");
            if (adapter != null && competitionBean != null) {
                adapter.setData(competitionBean.getCompetitions());
            }
        }
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        loadData(true);
    }

    @Override
    public void loadData(boolean isFirst) {
        // Returns when the base layout is not ready. Past this point the adapter is used directly,
        // so initView must have run before any loadData call.
        if (refreshLayout == null) return;
        adapter.setStatus(status);
        // A non-first load shows the spinner over the old rows. A first load clears the shown data
        // instead, and its callbacks hide the refresh tip.
        if (!isFirst) {
            refreshLayout.setRefreshing(true);
        } else {
            clearCompetitionData();
        }
        RequestParams params = ConstantApi.createParams(BoxCourseFragment.this);
        ConstantApi.setCacheTime(params, 36000);
        params.addFormDataPart("competition_status", status);
        HttpRequest.get(ConstantApi.COMPETITION_BOX_URL, params, new RequestCallback("活动箱total:") {
            @Override
            public void onSuccess(JSONObject result) {
                if (isFirst) {
                    hideRefreshTip();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isRequestSuccess(result)) {
                    // The adapter is emptied before parsing, so a parse failure or an empty result
                    // leaves no stale rows from the other status.
                    adapter.setData(null);
                    try {
                        JSONObject jsonObject = result.getJSONObject("data");
                        competitionBean = JSON.toJavaObject(jsonObject, BoxCompetitionBean.class);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }

                    if (competitionBean.getCompetitions().size() == 0) {
                        // A detached fragment has no view to update, so the empty state is
                        // skipped.
                        if (getActivity() == null || getView() == null) return;
                        emptyLayout.setVisibility(View.VISIBLE);
                        AppCompatTextView emptyText = getView().findViewById(R.id.empty_tip);
                        AppCompatButton goJoin = getView().findViewById(R.id.box_empty_join);
                        // Only the in-progress state offers the join button, whose click opens
                        // AddCourseFirstStepActivity; the ended state hides it and sets just the
                        // title.
                        if (status == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.box_empty_going_course_title);
                            goJoin.setText(R.string.box_empty_going_course_btn);
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            emptyText.setText(R.string.box_empty_end_course_title);
                        }
                        recyclerView.setVisibility(View.GONE);
                        // Each status has its own count format, filled with 0 here.
                        if (status == 0) {
                            countText.setText(String.format(getString(R.string.box_course_going_num), 0));
                        } else {
                            countText.setText(String.format(getString(R.string.box_course_end_num), 0));
                        }
                        return;
                    }
                    if (getActivity() != null) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The animation is attached before setData and started by
                        // scheduleLayoutAnimation after it, so the new rows animate in.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                        recyclerView.setLayoutAnimation(controller);
                        if (status == 0) {
                            // For example, three competitions in progress format
                            // box_course_going_num with 3.
                            countText.setText(String.format(getString(R.string.box_course_going_num), competitionBean.getCompetitions().size()));
                        } else {
                            countText.setText(String.format(getString(R.string.box_course_end_num), competitionBean.getCompetitions().size()));
                        }
                        adapter.setData(competitionBean.getCompetitions());
                        recyclerView.scheduleLayoutAnimation();
                    }
                } else {
                    // Other failed results leave the screen unchanged. On expiry, nothing happens
                    // when DoubleUtils.isDoubleClick reports true; otherwise the host, which must
                    // be a BaseMenuActivity for the cast to hold, clears login info and opens
                    // login.
                    if (ConstantApi.isLoginExpired(result)) {
                        if (DoubleUtils.isDoubleClick()) return;
                        if (getActivity() != null) {
                            BaseMenuActivity menuActivity = (BaseMenuActivity) getActivity();
                            menuActivity.clearLoginInfo();
                            menuActivity.gotoLogin();
                            showToast(R.string.login_state_expire);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int httpStatus, String errorString) {
                super.onFailure(httpStatus, errorString);
                if (isFirst) {
                    hideRefreshTip();
                }
                // Failure resets loading and the spinner like success does, so a later lazyLoad is
                // not blocked.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        // 正在加载时不重复加载
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                // The cache is cleared only while attached, then a non-first load runs, keeping
                // the current rows visible under the spinner.
                CacheUtils. clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    /**
     * 检查用户学校信息
     */
    private boolean checkSchoolInfo() {
        String schoolName = MemberManager.getInstance().getUser().school_name;
        if (!TextUtils.isEmpty(schoolName)) {
            return true;
        }
        if (getActivity() != null) {
            TwoChoiceEnsureDialog ensureDialog = new TwoChoiceEnsureDialog();
            ensureDialog.setDialogContent(R.string.dialog_ensure_name_leftbutton, R.string.dialog_ensure_go_setting, R.string.course_set_schoolinfo_desc, R.string.dialog_set_school_title, getResources().getColor(R.color.base_black21), getResources().getColor(R.color.base_blue), getResources().getColor(R.color.base_black21));
            ensureDialog.setOnChoiceListener(which -> {
                if (which == -20000) {
                    Intent it = new Intent(getActivity(), EditWorkSiteActivity.class);
                    it.putExtra(EXTRA_SET_SCHOOLINFO, true);
                    startActivity(it);
                }
            });
            ((BaseActivity) getActivity()).showDialog(ensureDialog);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (R.id.box_empty_join == v.getId() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), AddCourseFirstStepActivity.class);
            startActivity(intent);
        } else if (R.id.popup_top == v.getId()) {
            // Choosing the status already shown skips the reload but still closes the popup.
            if (status != 0) {
                status = 0;
                filterView.setTextOnly("进行中");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            if (status != 1) {
                status = 1;
                filterView.setTextOnly("已结束");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else {
            // Any other view, such as the filter trigger, falls through to the base handling.
            super.onClick(v);
        }
    }
}
