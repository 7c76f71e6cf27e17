/*
 * Shows the user's courses in a RecyclerView, filtered by a status of 0 or 1 that the user
 * switches through a popup menu, and reacts to app events with dialogs gated by
 * MemberManager.markOnce. loadData sends one GET to the course endpoint with course_status set and
 * parses the data object into a BoxCourseBean. It then either shows an empty layout with
 * status-specific text, or fills the adapter with an optional correction item, the courses and an
 * Integer footer. The loading flag, set in lazyLoad2 and cleared in every callback, keeps reloads
 * started on resume from overlapping. The parsed courseBean is kept so onTipsEvent can read its
 * correct_info later.
 */
package com.nortator.xst.minebox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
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
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.EditWorkSiteActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.course.CorrectingTimeActivity;
import com.nortator.xst.course.CourseCorrectTimeDialog;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.home.HomeInviteCourseDialog;
import com.nortator.xst.itemview.box.BoxItemCorrectView;
import com.nortator.xst.itemview.box.BoxItemCourseView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxCourseFragment extends BoxBaseFragment {

    /**
     * Intent extra key, set to true when checkSchoolInfo sends the user to EditWorkSiteActivity
     * from the missing-school dialog.
     */
    public static final String SET_SCHOOLINFO_BEFORE_ADDCOURSE = "set_schoolinfo_before_addcourse";
    public static final int REQUEST_CODE = 100;
    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * True from the moment lazyLoad2 starts a request until handleJson, onFailure or onFinish
     * runs; while it is true, further lazyLoad2 calls do nothing.
     */
    private boolean loading = false;
    private int courseStatus = 0; // 0进行中 1已结束
    /**
     * Last successfully parsed response; stays null until the first load succeeds, and is read
     * again by onTipsEvent and by the delayed dialog callback.
     */
    private BoxCourseBean courseBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscriber methods live for
        // the whole fragment lifetime, even while it is not visible, which is why several handlers
        // check isVisible first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void tryLazyLoad() {
        BoxItemCourseView boxItemCourseView = new BoxItemCourseView();
        boxItemCourseView.setup((BaseMenuActivity) getActivity(), adapter);

        BoxItemCorrectView boxItemCorrectView = new BoxItemCorrectView();
        boxItemCorrectView.setFragment(this);
        adapter.register(Member.CorrectInfo.class, boxItemCorrectView);

        adapter.register(BoxCourseBean.CourseList.class, boxItemCourseView);
        adapter.register(Integer.class,
                new com.nortator.xst.itemview.box.SearchBottomItemView((BaseMenuActivity) getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData(final boolean isRefresh) {
        // Without a refresh layout there is no view to fill, so the flag is cleared to let a later
        // lazyLoad2 try again instead of staying blocked.
        if (refreshLayout == null){
            loading = false;
            return;
        }
        if (!isRefresh) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }

        RequestParams params = ConstantApi.createRequestParams(this);

        // Cache-control value 36000 (10 * 60 * 60) handed to the request helper; lazyLoad2 clears
        // the cache with CacheUtils before the loads it starts.
        ConstantApi.withCacheControl(params, 10 * 60 * 60);

        // The server filters by this value, so a status switch in onClick has to reload for the
        // list to match the label.
        params.addFormDataPart("course_status", courseStatus);
        HttpRequest.get(ConstantApi.MY_COURSE_URL, params,
                new ApiResponseCallback("课程箱") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        if (isRefresh) {
                            hideSkeleton();
                        }
                        // Cleared before any early return below, so an empty or malformed response
                        // still frees the next reload.
                        loading = false;
                        resetTopAndRefresh();
                        if (ConstantApi.isSuccess(jsonObject)) {
                            // A ClassCastException from reading data or converting it is handled
                            // like an empty result, and courseBean keeps its previous value.
                            try {
                                JSONObject data = jsonObject.getJSONObject("data");
                                courseBean = JSON.toJavaObject(data,
                                        BoxCourseBean.class);
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                adapter.setItems(new ArrayList()).notifyDataSetChanged();
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                return;
                            }
                            // A null or empty course list clears the adapter and shows
                            // status-specific empty text. With status 0 the join button is shown
                            // and relabelled, with status 1 it is hidden, and either way the title
                            // count is set to 0.
                            if (courseBean.course_lists == null || courseBean.course_lists.size() == 0) {
                                adapter.setItems(new ArrayList()).notifyDataSetChanged();
                                emptyLayout.setVisibility(View.VISIBLE);
                                // The response can arrive after the fragment is detached, when
                                // getView would return null.
                                if (!isAdded() || getView() == null) {
                                    return;
                                }
                                AppCompatTextView textView = getView().findViewById(R.id.empty_tip);
                                AppCompatButton button = getView().findViewById(R.id.box_empty_join);

                                if (courseStatus == 0) {
                                    getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                                    textView.setText(R.string.box_empty_going_course_title);
                                    button.setText(R.string.box_empty_going_course_btn);
                                } else {
                                    getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                                    textView.setText(R.string.box_empty_end_course_title);
                                }
                                recyclerView.setVisibility(View.GONE);
                                if (courseStatus == 0) {
                                    titleBar.setText(String.format(getString(R.string.box_course_going_num), 0));
                                } else {
                                    titleBar.setText(String.format(getString(R.string.box_course_end_num), 0));
                                }
                                return;
                            }
                            // The list is filled only while attached, because getString and the
                            // layout animation need the activity; when detached, the method still
                            // goes on to the dialog checks below.
                            if (getActivity() != null) {
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation
                                        (getActivity(), R.anim.layout_animation_alpha);
                                recyclerView.setLayoutAnimation(animationController);
                                if (courseStatus == 0) {
                                    titleBar.setText(String.format(getString(R.string.box_course_going_num),
                                            courseBean.course_lists.size()));
                                } else {
                                    titleBar.setText(String.format(getString(R.string.box_course_end_num),
                                            courseBean.course_lists.size()));
                                }

                                recyclerView.scheduleLayoutAnimation();
                                // Adapter order: the correction card first (only for status 0 and
                                // when the server sent one), then every course, then the Integer
                                // footer. For example, 3 ongoing courses with correction info give
                                // 5 items, while the title shows 3.
                                List data = new ArrayList<>();
                                if (courseStatus == 0 && courseBean.correct_info != null) {
                                    data.add(courseBean.correct_info);
                                }
                                for (BoxCourseBean.CourseList courseList : courseBean.course_lists) {
                                    // Every course is stamped with the current status, 0 or 1, for
                                    // the row view to read.
                                    courseList.isGoing = courseStatus;
                                }
                                data.addAll(courseBean.course_lists);
                                // trailing footer item
                                data.add(4);
                                adapter.setItems(data).notifyDataSetChanged();
                            }
                            // The correction-time dialog is considered only when correction info
                            // exists, markOnce passes for box_course_correct_dialog, and the
                            // fragment is visible; onTipsEvent checks the same key.
                            if (courseBean == null || courseBean.correct_info == null) {
                                return;
                            }
                            if (!MemberManager.getInstance().markOnce("box_course_correct_dialog")) {
                                return;
                            }
                            if (!isVisible()) {
                                return;
                            }
                            // An is_corrected of "0" schedules the dialog 5000 ms later, and
                            // visibility is checked again inside because the user may switch tabs
                            // meanwhile. Only result code -20000 opens CorrectingTimeActivity with
                            // the term id.
                            if ("0".equals(courseBean.correct_info.is_corrected)) {
                                recyclerView.postDelayed(() -> {
                                    if (!isVisible()) {
                                        return;
                                    }
                                    CourseCorrectTimeDialog dialog = new CourseCorrectTimeDialog();
                                    dialog.setResultListener((resultCode) -> {
                                        if (-20000 != resultCode) {
                                            return;
                                        }
                                        Intent intent = new Intent(
                                                BoxCourseFragment.this.getActivity(), CorrectingTimeActivity.class);
                                        intent.putExtra("extra.Correcting.TERM",
                                                courseBean.correct_info.term_id);
                                        startActivity(intent);
                                    });
                                    showDialog(dialog);
                                }, 5000);
                            }
                        } else if (ConstantApi.isSessionExpired(jsonObject) && !DoubleUtils.isDoubleClick()
                                && getActivity() != null) {
                            ((BaseMenuActivity) getActivity()).logout();
                            // Reached when the response failed with an expired session,
                            // DoubleUtils.isDoubleClick returned false and an activity is
                            // attached; the hosting BaseMenuActivity logs out before the toast.
                            showToast(R.string.login_state_expire);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A network or server failure repeats the success-path cleanup (skeleton,
                        // flag, top and refresh state) and shows a failure toast only while
                        // attached.
                        super.onFailure(code, msg);
                        if (isRefresh) {
                            hideSkeleton();
                        }
                        loading = false;
                        resetTopAndRefresh();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showIconToast
                                    (getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Clears the flag once more whatever the outcome.
                        loading = false;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for a reload; lazyLoad2 drops the request when one is already running.
        lazyLoad2();
    }

    @Override
    public void lazyLoad2() {
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                CacheUtils.clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    /**
     * Passes true, so this load shows the skeleton instead of the refresh spinner and does not go
     * through the loading flag.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // The empty-state join button opens course creation and records a tracking event.
        if (R.id.box_empty_join == v.getId() && getActivity() != null) {
            startActivity(new Intent(getActivity(), CourseCreateActivity.class));
            LoggerUtils.trackEvent(getActivity(), "box_course_add_click");
        } else if (R.id.popup_top == v.getId()) {
            // Choosing the status that is already active only closes the popup; a different one
            // updates the label and reloads with the spinner.
            if (courseStatus != 0) {
                courseStatus = 0;
                statusSwitch.setTextOnly("进行中");
                loadData(false);
            }
            if (popupWindow != null){
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            if (courseStatus != 1) {
                courseStatus = 1;
                statusSwitch.setTextOnly("已结束");
                loadData(false);
            }
            if (popupWindow != null){
                popupWindow.dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Returns true when the member has a school name or no activity is attached. Otherwise it
     * shows a two-choice dialog and returns false, and result code -20000 opens
     * EditWorkSiteActivity with SET_SCHOOLINFO_BEFORE_ADDCOURSE set to true.
     */
    private boolean checkSchoolInfo() {
        if (TextUtils.isEmpty(MemberManager.getInstance().getMember().school_name)
                && getActivity() != null) {
            TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
            dialog.setResourceStyle(R.string.dialog_ensure_name_leftbutton,
                    R.string.dialog_ensure_go_setting,
                    R.string.create_course_school_description,
                    R.string.dialog_set_school_title,
                    getResources().getColor(R.color.base_black21),
                    getResources().getColor(R.color.base_blue),
                    getResources().getColor(R.color.base_black21));
            dialog.setResultListener((resultCode) -> {
                if (resultCode == -20000) {
                    Intent intent = new Intent(getActivity(),
                            EditWorkSiteActivity.class);
                    intent.putExtra(BoxCourseFragment.SET_SCHOOLINFO_BEFORE_ADDCOURSE,
                            true);
                    startActivity(intent);
                }
            });
            BaseActivity _activity = (BaseActivity) getActivity();
            if (_activity != null) {
                _activity.showDialog(dialog);
            }
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent userStateChangeEvent) {
        // Reloads the list on a user state change, but only while MemberManager reports a valid
        // member.
        if (MemberManager.getInstance().isMemberValid()) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvitingFriends(InviteFriendsEvent friendsEvent) {
        // The invite dialog needs the fragment visible and markOnce to pass for
        // course_invite_friends.
        if (!isVisible()) {
            return;
        }
        if (!MemberManager.getInstance().markOnce("course_invite_friends")) {
            return;
        }
        HomeInviteCourseDialog dialog = new HomeInviteCourseDialog();
        dialog.setImageResId(R.drawable.course_invite_picture);
        List<Member.CoAuthor> coAuthors = MemberManager.getInstance().getMember().co_author_lists;
        // With co-authors, the title names the first one, plus the second when there are two or
        // more, in a highlight colour; otherwise a fixed text is used.
        if (coAuthors != null && coAuthors.size() > 0) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            colorBuilder.append("邀请").append(coAuthors.get(0).realname, Color.parseColor("#FFFC7019"));
            if (coAuthors.size() > 1) {
                colorBuilder.append("、" + coAuthors.get(1).realname, Color.parseColor("#FFFC7019"));
            }
            colorBuilder.append("等好友使用「学术通」，领取300元奖励");
            dialog.setTitleAndTip("邀请好友", colorBuilder.build());
        } else {
            dialog.setTitleAndTip("邀请好友", "邀请好友使用「学术通」，帮助他们轻松上课，领取300元奖励");
        }
        dialog.setEnsureText("立即邀请");
        dialog.setResultListener((resultCode) -> {
            // Result code -20000 opens the invite page in WebViewActivity and logs a click event.
            if (-20000 == resultCode) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("display_url", ConstantApi.INVITE_URL);
                startActivity(intent);
                LoggerUtils.trackEvent(getActivity(), "alert_invite_friend_click");
            }
        });
        // The dialog is shown 300 ms later, posted through the fragment's root view.
        getView().postDelayed(() -> showDialog(dialog), 300);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTipsEvent(CourseTipEvent courseTipEvent) {
        if (!isVisible()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // With notifications disabled, the event only offers the authorization dialog 3000 ms
        // later and returns; the check inside covers the fragment leaving during the delay.
        if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() && getView() != null) {
            getView().postDelayed(() -> {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                AuthorizedDialog dialog = new AuthorizedDialog();
                dialog.setResultListener((resultCode -> {
                    if (resultCode == -20000) {
                        startActivity(new Intent(getActivity(),
                                AuthorizedActivity.class));
                    }
                }));
                showDialog(dialog);
            }, 3000);
            return;
        }
        MemberManager memberManager = MemberManager.getInstance();
        // The first event that gets this far only stores box_course_correct_time and returns, so
        // the correction dialog can appear from the second such event onward.
        if (TextUtils.isEmpty(memberManager.getString2("box_course_correct_time"))) {
            memberManager.putString2("box_course_correct_time", "1");
            return;
        }

        // Uses the same markOnce key as the check in loadData's callback.
        if (!memberManager.markOnce("box_course_correct_dialog")) {
            return;
        }
        // Needs a loaded courseBean whose correction info has is_corrected "0", and a member with
        // is_create_course equal to 1; this dialog is made non-cancelable.
        Member.CorrectInfo correctInfo = courseBean == null ? null : courseBean.correct_info;
        if (correctInfo != null && memberManager.getMember().is_create_course == 1
                && "0".equals(correctInfo.is_corrected)) {
            CourseCorrectTimeDialog dialog = new CourseCorrectTimeDialog();
            dialog.setResultListener((resultCode) -> {
                if (-20000 != resultCode) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        CorrectingTimeActivity.class);
                intent.putExtra("extra.Correcting.TERM",
                        correctInfo.term_id);
                startActivity(intent);
            });
            dialog.setCancelable(false);
            showDialog(dialog);
        }
    }
}
