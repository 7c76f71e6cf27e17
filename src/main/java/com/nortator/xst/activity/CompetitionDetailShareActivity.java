/*
 * Extends the competition detail screen with joining, alarm display, menu actions and screenshot
 * sharing. loadData fetches the detail JSON into detailBean, and initViews binds it to the header,
 * alarm row, bottom button and stage list. Joining opens a JoinProjectDialog and posts the join
 * request. When that dialog is closed or a share from it returns, playShrinkAnimation,
 * loadRelatedNews and playPathAnimation run in turn to fly a circle into the project box button,
 * then switch the screen to the joined state. Sharing either captures the detail container
 * (shareToPlatform, then shareImageFile) or renders an off-screen punch-in card; shareRequestCode
 * tells the shared listener which pending flag to set, so that onResume can report the share.
 */
package com.nortator.xst.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.callback.AnimatorListenerImpl;
import com.nortator.procalendar.customview.AnimateImageView;
import com.nortator.procalendar.customview.AnimatorPath;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.customview.PathEvaluator;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.CancelJoinedProDialog;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.util.BezierInterpolator;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.dialog.JoinProjectDialog;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.customview.DetailWebView;
import com.nortator.xst.databean.CompetitionDetailBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.moments.MomentsRelease;
import com.nortator.xst.moments.MomentsReleaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class CompetitionDetailShareActivity extends CompetitionDetailActivity implements DetailWebView.WebContentHeightListener {

    /**
     * Stored in shareRequestCode just before shareImageFile starts a share. shareListener then
     * sets or clears sharePending, which onResume turns into a reportShareRecord call.
     */
    public static final int SHARE_NORMAL_CODE = 1321;

    /**
     * Stored in shareRequestCode by shareAsPunchInImage. A result with this code sets
     * momentsSharePending, which onResume reports through reportAwardRecord after 2500 ms.
     */
    public static final int SHARE_PUNCH_IN_CODE = 1322;

    /**
     * Overlay that hosts the join animation. playShrinkAnimation shows it and the end of
     * playPathAnimation hides it again, so it is visible only while the animation runs.
     */
    private FrameLayout animFrame;

    /**
     * Rectangle whose width shrinks from 180dp to 38dp before it is hidden. Its width is put back
     * to 180dp after the flight, so the next run starts from the same size.
     */
    private View animRecView;

    /**
     * Circle that takes the rectangle's place and is scaled and moved along the path to the box
     * button. Its scale is reset to 1 and its translation to 0 afterwards.
     */
    private AnimateImageView animCircleView;

    /**
     * Created on the thread that builds the activity, so posted steps run on the UI thread. Every
     * delayed step in this class goes through it, and onDestroy removes all of its pending
     * callbacks.
     */
    private Handler uiHandler = new Handler();

    private static final String JOIN_DIALOG_TAG = "join_dialog";

    /**
     * Non-null while a join dialog flow is in progress. refreshBindInfo returns early while it is
     * visible, every dismissal sets it back to null, and shareListener.onResult uses a non-null
     * value as the signal to play the join animation.
     */
    private JoinProjectDialog joinProjectDialog;

    /**
     * Holds at most one tip popup, because showBoxTipPopup returns early while this is set. It is
     * cleared by the 3-second timer in playPathAnimation or by onPause.
     */
    private PopupWindow boxTipPopup;

    /**
     * Fetched lazily the first time a share is built, in shareAsPunchInImage or shareImageFile.
     */
    private UMShareAPI shareApi;

    /**
     * Screenshot captured by shareToPlatform and read later by shareImageFile, which does nothing
     * while this is null.
     */
    private Bitmap shareBitmap;

    /**
     * One of 1001 to 1005, chosen in handleMoreOption and passed through scrollToTop. In
     * shareImageFile, 1005 opens the system chooser and 1001 to 1004 select WEIXIN, WEIXIN_CIRCLE,
     * QQ and SINA.
     */
    private int shareTarget;

    /**
     * Set when a screenshot share returns a result, or already when it starts on QQ. It is cleared
     * on error or cancel, or once reportShareRecord gets a success response; until then, each
     * onResume reports the share again.
     */
    private boolean sharePending = false;

    /**
     * Set when a punch-in share returns a result. It is cleared on error or cancel, or by onResume
     * after it has reported the award.
     */
    private boolean momentsSharePending = false;

    /**
     * Set just before each share() call so the shareListener callbacks know which flag to update.
     * It keeps the last value until the next share.
     */
    private int shareRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The box button must be visible, because loadRelatedNews reads its window position as the
        // end point of the flight.
        projectBoxButton.setVisibility(View.VISIBLE);
        animRecView = findViewById(R.id.view_anim_rec);
        animCircleView = findViewById(R.id.view_anim_circle);
        animFrame = findViewById(R.id.frame_anim);
        titleView.setText("竞赛详情");
    }

    @Override
    void refreshBindInfo() {
        // Repeat calls are ignored while the join dialog is showing, so a second tap opens no new
        // dialog and sends no second join request.
        if (joinProjectDialog != null) {
            if (joinProjectDialog.isVisible()) return;
        }
        // The dialog is shown before the request returns. On success it is told to reveal its
        // result; on failure it is marked finished and dismissed.
        refreshStatus();

        // Clears the CacheUtils cache before joining. loadData asks for cached responses, so an
        // older detail response could otherwise be reused after the join.
        CacheUtils.clearCache(this, null);

        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("competition_id", projectId);

        HttpRequest.post(ConstantApi.COMPETITION_JOIN_URL, params, new ApiResponseCallback(
                "加入竞赛") {
            @Override
            public void handleJson(JSONObject result) {
                // On success, the alarm list is replaced with the server's copy. The join is
                // flagged through joinStateChanged, and the bottom button stays unclickable until
                // playPathAnimation makes it clickable again.
                if (ConstantApi.isSuccess(result)) {
                    // The alarm array arrives as a JSON string inside data, so it is read as a
                    // string and parsed into AlarmBean objects.
                    detailBean.setAlarm(JSON.parseArray(result.getJSONObject("data").getString("alarm"),
                            CompetitionDetailBean.AlarmBean.class));
                    if (joinProjectDialog != null) joinProjectDialog.scheduleReveal();
                    joinStateChanged = true;
                    bottomButton.setClickable(false);
                    MobclickAgent.onEvent(CompetitionDetailShareActivity.this, "detail_comp_join_click");
                    CacheUtils.clearCache(CompetitionDetailShareActivity.this, null);
                    JoinOrCancelEvent joinEvent = new JoinOrCancelEvent();
                    // This join path posts type 3 on EventBus; any subscribers read the type.
                    joinEvent.setType(3);
                    EventBus.getDefault().post(joinEvent);
                } else {
                    // The dialog is looked up by JOIN_DIALOG_TAG in the fragment manager.
                    // dismissAllowingStateLoss avoids the IllegalStateException that a normal
                    // dismiss throws after the activity state has been saved.
                    DialogFragment joinDialog = (DialogFragment) getSupportFragmentManager()
                            .findFragmentByTag(JOIN_DIALOG_TAG);
                    if (joinProjectDialog != null) joinProjectDialog.markFinished();
                    if (joinDialog != null) {
                        joinDialog.dismissAllowingStateLoss();
                    }
                    joinProjectDialog = null;
                    // An expired session logs the user out and shows the login-expired toast. Any
                    // other error shows the server's message field.
                    if (ConstantApi.isSessionExpired(result)) {
                        logout();
                        showToastResource(R.string.login_state_expire);
                    } else {
                        showIconToast(result.getString("message"), R.drawable.ic_toast_failed);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A transport failure cleans up the dialog in the same way as a server error, but
                // it always shows the generic network toast.
                super.onFailure(errorNo, strMsg);
                DialogFragment joinDialog = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(JOIN_DIALOG_TAG);
                if (joinProjectDialog != null) joinProjectDialog.markFinished();
                if (joinDialog != null) {
                    joinDialog.dismissAllowingStateLoss();
                }
                joinProjectDialog = null;
                showIconToast(getString(R.string.network_server_failure),
                        R.drawable.ic_toast_failed);
            }

        });
    }

    @Override
    public void refreshStatus() {
        // Builds a new dialog on each call and shows it under JOIN_DIALOG_TAG. That tag is how the
        // other paths find and dismiss it.
        joinProjectDialog = new JoinProjectDialog();
        joinProjectDialog.setProjectName(getString(R.string.type_is_competition));
        joinProjectDialog.setJoinInfo("的竞赛", 5);
        // Updates the header locally without reloading. The count goes up by one and the member's
        // avatar is placed first, so refreshDetail shows it in the first slot. Any exception from
        // refreshDetail is printed and ignored, so updateJoinSwitch still runs.
        joinProjectDialog.setCallback(() -> {
            detailBean.setJoined_peoples_count(detailBean.getJoined_peoples_count() + 1);
            detailBean.getJoined_peoples().add(0, MemberManager.getInstance().getMember().avatar);
            frameText.setText(String.format(getResources().getString(R.string.project_detail_people_joined), detailBean.getJoined_peoples_count()));
            try {
                refreshDetail();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateJoinSwitch();
        });
        // When the back key is released, the shrink animation is queued for 500 ms later.
        // Returning false leaves the key unconsumed, so the dialog still handles back itself.
        joinProjectDialog.setKeyListener( (dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                uiHandler.postDelayed(() -> playShrinkAnimation(), 500);
            }
            return false;
        });
        // Result id -20000 makes the punch-in image once the storage permissions are present. Id
        // -30000 opens the moments editor with the joined text. Id -10000 dismisses the dialog and
        // starts the join animation after 500 ms.
        joinProjectDialog.setResultListener(id -> {
            if (id == -20000) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                // Runtime permissions exist only from API 23. Below that, the image is made
                // directly; from API 23 with a permission missing, showAuthorizedDialog is shown
                // instead and no image is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && !EasyPermissions.hasPermissions(this, permissions)) {
                    showAuthorizedDialog();
                } else {
                    shareAsPunchInImage();
                }
            }
            if (id == -30000) {
                openMomentsRelease(true);
            }
            if (id == -10000) {
                DialogFragment joinDialog = (DialogFragment) getSupportFragmentManager()
                                .findFragmentByTag(JOIN_DIALOG_TAG);
                if (joinDialog != null) {
                    joinDialog.dismissAllowingStateLoss();
                }
                joinProjectDialog = null;
                uiHandler.postDelayed(() -> playShrinkAnimation(), 500);
            }
        });
        joinProjectDialog.show(getSupportFragmentManager(), JOIN_DIALOG_TAG);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_xst_competition_detail, parent, false);
    }

    /**
     * Binds the current detailBean to every part of the screen; loadData calls it after each
     * successful load.
     */
    void initViews() {
        deadlineText.setText(String.format(getResources().getString(R.string.hall_competition_deadline), detailBean.getDead_time()));
        DetailWebView webView = findViewById(R.id.base_end);
        refreshLayout.setWebView(webView);
        webView.setScrollListener(this);
        webView.loadUrl(detailBean.getSource());
        // For competition_status 2, showTipPopup is called one second after the title view is
        // posted to.
        if (detailBean.getCompetition_status() == 2) {
            topTitle.postDelayed(this::showTipPopup, 1000);
        }
        topTitle.setText(detailBean.getTitle());
        barText.setText(String.format(getResources().getString(R.string.project_detail_recog_num), detailBean.getId()));
        try {
            // A non-empty author_id shows the author's avatar and nickname. Names longer than five
            // characters are cut to five plus "...", so a 7-character name becomes 8 characters.
            // The colour is then applied from index 5 to name.length() + 5, here 5 to 13, of the
            // formatted text.
            if (!TextUtils.isEmpty(detailBean.getAuthor_id())) {
                ImageLoader.getInstance().displayImage(detailBean.getAuthor_avatar(), avatarProvider);
                String name = detailBean.getAuthor_nickname();
                if (name.length() > 5) {
                    name = name.substring(0, 5) + "...";
                }
                CharSequence sequence = TextStyleUtils.foregroundColorRange(String.format(getString(R.string.detail_competition_provider), name),
                                getResources().getColor(R.color.base_black33), 5, name.length() + 5);
                nameProvider.setText(sequence);
            } else {
                avatarProvider.setImageResource(R.drawable.ic_default_uploader_avatar);
                CharSequence sequence = TextStyleUtils.foregroundColorRange(String.format(getString(R.string.detail_competition_provider), "课题秘书"),
                                getResources().getColor(R.color.base_black33), 5, 9);
                nameProvider.setText(sequence);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // now_status is used as a 1-based stage number: stage 1 reads alarm index 0, stage 5 reads
        // index 4.
        int tempStatus = detailBean.getNow_status();
        List<CompetitionDetailBean.AlarmBean> alarmBeanList = detailBean.getAlarm();
        String alarmTime = alarmBeanList.get(tempStatus - 1).getAlarm_time();
        if (!TextUtils.isEmpty(alarmTime)) {
            // The alarm time is split on its first space into a date part and a time part. The
            // time part is cut at its last ':', so "X 10:30:00" shows "X" and "10:30".
            String[] times = alarmTime.split(" ");
            alarmDateView.setText(times[0]);
            try {
                // If the value has no space, times[1] throws. The exception is caught, so the time
                // view keeps its previous text but the switch is still set.
                String time = times[1].substring(0, times[1].lastIndexOf(':'));
                alarmTimeView.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setAlarmSwitch(detailBean.getAlarm().get(tempStatus - 1).getIs_subscribed() == 1);
        }
        // At stage 5, a missing publish URL or an empty stage-5 alarm time shows the not-public
        // label and hides the time, the switch and the divider. Otherwise the stage-5 alarm and
        // its subscription state are shown.
        if (detailBean.getNow_status() == 5 && (TextUtils.isEmpty(detailBean.getPublish_url())
                || TextUtils.isEmpty(detailBean.getAlarm().get(4).getAlarm_time()))) {
            alarmDateView.setText(getString(R.string.project_detail_not_public));
            alarmTimeView.setVisibility(View.INVISIBLE);
            alarmSwitch.setVisibility(View.INVISIBLE);
            findViewById(R.id.view_alarm_divide).setVisibility(View.INVISIBLE);
        } else if (detailBean.getNow_status() == 5 && !TextUtils.isEmpty(detailBean.getPublish_url())) {
            String[] times = detailBean.getAlarm().get(4).getAlarm_time().split(" ");
            alarmDateView.setText(times[0]);
            try {
                String time = times[1].substring(0, times[1].lastIndexOf(':'));
                alarmTimeView.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
            setAlarmSwitch(detailBean.getAlarm().get(4).getIs_subscribed() == 1);
        }
        // Starts from the ended state with tag "offer_publish_link". Status 0 shows an
        // already-joined, disabled button; status 1 shows an enabled join button; both clear the
        // tag. A non-empty publish URL overrides every status, puts the URL in the tag and
        // switches to the result-publicity style.
        bottomButton.setText(getResources().getString(R.string.project_state_end));
        bottomButton.setEnabled(true);
        bottomButton.setTag("offer_publish_link");
        int status = detailBean.getCompetition_status();
        bottomButton.setOnClickListener(this);
        if (status == 0) {
            bottomButton.setTag("");
            bottomButton.setText(getResources().getString(R.string.project_state_join_already));
            bottomButton.setEnabled(false);
        } else if (1 == status) {
            bottomButton.setTag("");
            bottomButton.setText(getResources().getString(R.string.detail_join_competition));
            bottomButton.setEnabled(true);
        } else if (2 == status) {
            bottomButton.setText(getResources().getString(R.string.project_state_end));
            bottomButton.setEnabled(true);
        }
        if (!TextUtils.isEmpty(detailBean.getPublish_url())) {
            bottomButton.setTag(detailBean.getPublish_url());
            bottomButton.setText(bottomButton.getResources().getString(
                            R.string.project_state_result_publicity));
            bottomButton.setBackgroundResource(R.drawable.selector_publish_result_btn);
            bottomButton.setEnabled(true);
        }
        View view = findViewById(R.id.adapter_item_left);
        // The left item is visible only for competition_status 2 and above.
        view.setVisibility(status >= 2 ? View.VISIBLE : View.GONE);
        // alarm_num is turned into a string so that CharUtils.formatNumber can format it.
        alarmCountText.setText(String.format(getResources().getString(R.string.project_detail_alarm_num), CharUtils.formatNumber(detailBean.getAlarm_num() + "")));
        frameText.setText(String.format(getResources().getString(R.string.project_detail_people_joined), detailBean.getJoined_peoples_count()));
        refreshDetail();
        // The stage list is 0-based, so the selected and recent positions are now_status minus
        // one; minVisibleStatus keeps the 1-based value.
        minVisibleStatus = detailBean.getNow_status();
        listAdapter.setSelectedPosition(detailBean.getNow_status() - 1);
        listAdapter.setRecentPosition(detailBean.getNow_status() - 1);
        listAdapter.setItems(detailBean.getAlarm());
        // The scroll to the current stage is posted 500 ms after setItems has received the alarm
        // list.
        recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(detailBean.getNow_status() - 1), 500);
    }

    /**
     * First step of the join animation. The bottom button is hidden and the overlay is shown, then
     * the rectangle shrinks from 180dp to 38dp over 300 ms. At the end the circle replaces it, and
     * loadRelatedNews starts the flight 200 ms later.
     */
    private void playShrinkAnimation() {
        bottomButton.setVisibility(View.GONE);
        animFrame.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(CharUtils.dp2px(this, 180),CharUtils.dp2px(this, 38));
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            int size = (int) animation.getAnimatedValue();
            // The width must be written back through setLayoutParams, because that call requests
            // the new layout for each frame.
            ViewGroup.LayoutParams param = animRecView.getLayoutParams();
            param.width = size;
            animRecView.setLayoutParams(param);
        });

        animator.addListener(new AnimatorListenerImpl() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animRecView.setVisibility(View.INVISIBLE);
                animCircleView.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(() -> loadRelatedNews(),200);
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void refreshDetail() {
        //刷新参加者头像
        for (int i = 0; i < baseLinear.getChildCount() - 1; i++) {
            baseLinear.getChildAt(i).setVisibility(View.GONE);
        }
        // Shows one slot per joined avatar, up to the number of slots. With five children and six
        // avatars, four avatars are shown and the rest dropped, while the count text still shows
        // the full joined_peoples_count.
        for (int i = 0; i < detailBean.getJoined_peoples().size(); i++) {
            if (i < baseLinear.getChildCount() - 1) {
                baseLinear.getChildAt(i).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailBean.getJoined_peoples().get(i), (CircleImage) baseLinear.getChildAt(i));
            }
        }
        ((AppCompatTextView) baseLinear.getChildAt(baseLinear.getChildCount() - 1)).setText(
                        String.format(getResources().getString(R.string.project_detail_num), detailBean.getJoined_peoples_count()));
    }

    @Override
    void onJoinClicked() {
        // Asks for confirmation before cancelling participation. Result -20000 passes the cancel
        // URL to showBindPhoneTip, and every result closes the dialog through dismissDialog.
        CancelJoinedProDialog dialog = new CancelJoinedProDialog();
        dialog.setTitleAndDetail(R.string.dialog_cancel_joincompetition_title, R.string.dialog_cancel_joincompetition_tip);
        dialog.setResultListener( id -> {
            if (id == -20000) {
                showBindPhoneTip(ConstantApi.COMPETITION_CANCEL_JOIN_URL);
            }
            dismissDialog();
        });
        showDialog(dialog);
    }

    @Override
    public void loadData(final boolean needSkeleton) {
        // needSkeleton chooses between a full skeleton placeholder and the pull-to-refresh
        // spinner. Both callbacks clear whichever one was used.
        if (!needSkeleton) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }

        RequestParams params = ConstantApi.createRequestParams(this);
        // Allows a cached response, using the value 10 * 60 * 60 = 36000 passed to
        // withCacheControl.
        ConstantApi.withCacheControl(params, 10 * 60 * 60);
        params.addFormDataPart("competition_id", projectId);

        HttpRequest.get(ConstantApi.COMPETITION_DETAIL_URL, params, new ApiResponseCallback(
                        "竞赛详情") {
            @Override
            public void handleJson(JSONObject result) {
                if (needSkeleton) {
                    hideSkeleton();
                }
                // 标记首次数据已处理
                firstShown = false;
                refreshLayout.setRefreshing(false);
                // On success the content is shown and a new detailBean is built from data,
                // replacing the old one. updateJoinSwitch and initViews both read the new bean, so
                // it must be assigned before they run.
                if (ConstantApi.isSuccess(result)) {
                    scrollView.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_container).setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    JSONObject dataJson = result.getJSONObject("data");
                    detailBean = JSON.toJavaObject(dataJson, CompetitionDetailBean.class);
                    updateJoinSwitch();
                    initViews();
                } else {
                    // On a server error the content and buttons are hidden, the empty layout is
                    // shown, and the server's message appears as a toast.
                    scrollView.setVisibility(View.GONE);
                    findViewById(R.id.button_container).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    showIconToast(result.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (needSkeleton) {
                    hideSkeleton();
                }
                // 标记首次数据已处理
                firstShown = false;
                refreshLayout.setRefreshing(false);
                scrollView.setVisibility(View.GONE);
                findViewById(R.id.button_container).setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Shared by both share paths; shareRequestCode decides whether sharePending or
     * momentsSharePending changes.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
            // For a screenshot share on QQ, sharePending is already set when the share starts, not
            // only when it returns a result.
            if (shareRequestCode == SHARE_NORMAL_CODE
                    && SHARE_MEDIA.QQ.toString().equals(shareMedia.toString())) {
                sharePending = true;
            }

            if (LoggerUtils.isDebugEnabled()) LoggerUtils.logRaw("开始分享");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // If the share began from the join dialog, the result closes that dialog and starts
            // the join animation 300 ms later, as the -10000 result does.
            if (joinProjectDialog != null) {
                DialogFragment joinDialog = (DialogFragment) getSupportFragmentManager()
                                .findFragmentByTag(JOIN_DIALOG_TAG);
                if (joinDialog != null) {
                    joinDialog.dismissAllowingStateLoss();
                }
                joinProjectDialog = null;
                uiHandler.postDelayed(() -> playShrinkAnimation(), 300);
            }

            if (shareRequestCode == SHARE_NORMAL_CODE) {
                sharePending = true;
            } else if (shareRequestCode == SHARE_PUNCH_IN_CODE){
                momentsSharePending = true;
            }
            if (LoggerUtils.isDebugEnabled()) LoggerUtils.logRaw("分享结果");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // An error clears the flag for the current request code and shows the share-failed
            // toast.
            if (shareRequestCode == SHARE_NORMAL_CODE) {
                sharePending = false;
            } else if (shareRequestCode == SHARE_PUNCH_IN_CODE){
                momentsSharePending = false;
            }
            showToastResource(R.string.share_project_failed);
            if (LoggerUtils.isDebugEnabled() && throwable != null) LoggerUtils.logRaw("throw:"+throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // A cancel clears the flag for the current request code without showing a toast.
            if (shareRequestCode == SHARE_NORMAL_CODE) {
                sharePending = false;
            } else if (shareRequestCode == SHARE_PUNCH_IN_CODE){
                momentsSharePending = false;
            }
            if (LoggerUtils.isDebugEnabled()) LoggerUtils.logRaw("分享取消");
        }
    };

    public void loadRelatedNews() {
        // Builds a quadratic curve relative to the circle's own window position, because the
        // translation it drives is an offset from where the view sits. With the circle at (300,
        // 1500) and the box at (900, 100), the control point is (150 - 300, 100 - 1500 - 480) =
        // (-150, -1880) and the end point is (600, -1400).
        AnimatorPath path = new AnimatorPath();
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        animCircleView.getLocationInWindow(startLoc);
        projectBoxButton.getLocationInWindow(endLoc);
        path.moveTo(0, 0);
        path.quadTo((150 - startLoc[0]), (endLoc[1] - startLoc[1] - 480), (endLoc[0] - startLoc[0]),
                (endLoc[1] - startLoc[1]));
        playPathAnimation(animCircleView, path);
        // The box button grows to 1.4 after 900 ms over 200 ms, near the end of the 1000 ms
        // flight. At 1120 ms its scale is set back to 1.0 without animation.
        ViewCompat.animate(projectBoxButton).scaleX(1.4f).scaleY(1.4f).setDuration(200).setStartDelay(900).start();
        uiHandler.postDelayed(
                () -> {
                    projectBoxButton.setScaleX(1.0f);
                    projectBoxButton.setScaleY(1.0f);
                }, 1120);
    }

    private void playPathAnimation(View animateView, AnimatorPath path) {
        // Scales the view from 1 to 0.4 while moving it along the path, all over 1000 ms.
        // ObjectAnimator calls a setter named after the property, so the view passed in must have
        // a setTranslate method that accepts PathEvaluator's output; animCircleView is an
        // AnimateImageView.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(animateView, "scaleX", 1f, 0.4f)
                        .setDuration(1000);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(animateView, "scaleY", 1f, 0.4f)
                        .setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofObject(animateView, "translate",
                        new PathEvaluator(), path.getPoints().toArray());
        anim3.setInterpolator(new BezierInterpolator(.62f, .99f, .84f, .88f));
        anim1.setInterpolator(new DecelerateInterpolator());
        anim2.setInterpolator(new DecelerateInterpolator());
        anim3.setDuration(1000);
        animatorSet.playTogether(anim1, anim2, anim3);
        // 20 ms after the animation ends, the overlay views are reset for the next run. The bean
        // is then marked joined with competition_status 0, and the bottom button becomes a
        // disabled already-joined label that is clickable again.
        animatorSet.addListener(new AnimatorListenerImpl() {
            @Override
            public void onAnimationEnd(Animator animation) {
                uiHandler.postDelayed(() -> {
                    ViewGroup.LayoutParams param = animRecView.getLayoutParams();
                    param.width = CharUtils.dp2px(CompetitionDetailShareActivity.this, 180);
                    animRecView.setLayoutParams(param);
                    animRecView.setVisibility(View.VISIBLE);
                    animCircleView.setScaleX(1f);
                    animCircleView.setScaleY(1f);
                    animCircleView.setTranslationX(0);
                    animCircleView.setTranslationY(0);
                    animFrame.setVisibility(View.GONE);
                    animCircleView.setVisibility(View.INVISIBLE);
                    detailBean.setIs_joined(1);
                    detailBean.setCompetition_status(0);
                    bottomButton.setEnabled(false);
                    bottomButton.setClickable(true);
                    bottomButton.setText(getResources().getString(R.string.project_state_join_already));
                    bottomButton.setVisibility(View.VISIBLE);
                    try {
                        // switchListening is turned off around setChecked so the switch's listener
                        // ignores this change. It is turned back on in both branches, so an index
                        // error cannot leave listening off.
                        switchListening = false;
                        alarmSwitch.setChecked(detailBean.getAlarm().get(detailBean.getNow_status() - 1).getIs_subscribed() == 1);
                        switchListening = true;
                    } catch (Exception e) {
                        switchListening = true;
                    }
                    updateJoinSwitch();
                    // The box tip appears only when the preference counter allows one more
                    // reminder. Whether or not it was shown, any popup is dismissed and cleared 3
                    // seconds later.
                    if (PreferenceUtils.getInstance().tryIncrementTipRemindCount()) {
                        showBoxTipPopup();
                    }
                    uiHandler.postDelayed(() -> {
                        if (boxTipPopup != null) {
                            boxTipPopup.dismiss();
                            boxTipPopup = null;
                        }
                    }, 3000);
                }, 20);
                // 3 seconds after the animation ends, a notice is shown if the app's notifications
                // are disabled.
                uiHandler.postDelayed(() -> {
                    if (!NotificationManagerCompat.from(CompetitionDetailShareActivity.this).areNotificationsEnabled()) {
                       showAuthorizedDialog();
                    }
                }, 3000);
            }
        });
        animatorSet.start();
    }

    @SuppressLint("InflateParams")
    private void showBoxTipPopup() {
        // Creates a 200 x 55 dp popup and places it 138dp left of the box button's screen x and
        // 15dp below its bottom edge.
        if (boxTipPopup != null) return;
        boxTipPopup = new PopupWindow(this);
        boxTipPopup.setWidth(CharUtils.dp2px(this, 200));
        boxTipPopup.setHeight(CharUtils.dp2px(this, 55));
        ImageTextView contentView = (ImageTextView) LayoutInflater.from(this).inflate(R.layout.popup_detail_box_tip, null);
        contentView.setText(getString(R.string.dilaog_detail_competition_box_tip));
        boxTipPopup.setContentView(contentView);
        boxTipPopup.setOutsideTouchable(false);
        boxTipPopup.setFocusable(false);
        boxTipPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        int[] location = new int[2];
        projectBoxButton.getLocationOnScreen(location);
        // Returns without showing if the button is not attached (isAttachedToWindow exists from
        // API 19) or the activity is finishing. In that case boxTipPopup stays set, so further
        // calls return early until the timer or onPause clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !projectBoxButton.isAttachedToWindow()) return;
        if (isFinishing()) return;
        boxTipPopup.showAtLocation(projectBoxButton, Gravity.NO_GRAVITY,
                        location[0] - CharUtils.dp2px(this, 138),
                        location[1] + projectBoxButton.getHeight() + CharUtils.dp2px(this, 15));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the tip when the screen pauses so it does not outlive the visible activity.
        // The field is nulled so a later showBoxTipPopup can build a new one.
        if (boxTipPopup != null && boxTipPopup.isShowing()) {
            boxTipPopup.dismiss();
            boxTipPopup = null;
        }
    }

    @Override
    public void showMenuPopup(View target, boolean verticalMode, boolean publicMode) {
        // Without a loaded bean, only feedback is offered. Otherwise the first item depends on
        // status: 0 or 1 and not joined offers join, 0 or 1 and joined offers cancel, 2 offers a
        // result link, and any other status opens the result link. Upload, copy link and feedback
        // follow.
        List<BottomMoreOptionsDialog.ItemOption> options = new ArrayList<>();
        if (detailBean == null) {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("建议反馈")
                    .setIconRes(R.drawable.icon_detail_feedback)
                    .setAction("feedback"));
        } else {
            if (detailBean.getCompetition_status() <= 1 && detailBean.getIs_joined() == 0) {
                options.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("参加竞赛")
                        .setIconRes(R.drawable.icon_detail_join_activity)
                        .setAction("join_competition"));
            } else if (detailBean.getCompetition_status() <= 1 && detailBean.getIs_joined() == 1) {
                options.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("取消参加竞赛")
                        .setIconRes(R.drawable.icon_detail_cancel_activity)
                        .setAction("cancel_competition"));
            } else if (detailBean.getCompetition_status() == 2) {
                options.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("提供公示链接")
                        .setIconRes(R.drawable.icon_detail_offer_result)
                        .setAction("offer_result"));
            } else {
                options.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("查看公示链接")
                        .setIconRes(R.drawable.icon_detail_view_result)
                        .setAction("view_result"));
            }
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("上传竞赛")
                    .setIconRes(R.drawable.icon_detail_upload)
                    .setAction("upload_activity"));
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("复制原文链接")
                    .setIconRes(R.drawable.icon_detail_copy_link)
                    .setAction("detail_copy_link"));
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("建议反馈")
                    .setIconRes(R.drawable.icon_detail_feedback)
                    .setAction("feedback"));
        }
        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        dialog.setShareFlags(true, false, true);
        dialog.setOptions(options);
        // Only actionId -20000 is handled. handleMoreOption is called only from here, so the
        // shareTo_ actions, which are not in this option list, also come from this dialog.
        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int actionId, String action) {
                if (actionId == -20000) {
                    handleMoreOption(action);
                }
            }
        });
        showDialog(dialog);
    }

    private void handleMoreOption(String action) {
        // The five screenshot shares go through scrollToTop with target codes 1001 to 1005, which
        // then calls shareToPlatform. Sharing to moments skips the screenshot.
        switch (action) {
            case "feedback" :
                openTopicDiscuss();
                break;
            case "join_competition" :
                refreshBindInfo();
                break;
            case "cancel_competition":
                onJoinClicked();
                break;
            case "offer_result":
                routeIfRefreshNeeded();
                break;
            case "view_result":
                Intent getInfoIntent = new Intent(this, WebViewActivity.class);
                getInfoIntent.putExtra("display_url", detailBean.getPublish_url());
                getInfoIntent.putExtra("webview_title", getResources().getString(
                                R.string.project_state_result_publicity));
                startActivity(getInfoIntent);
                break;
            case "detail_copy_link":
                CharUtils.copyToClipboard(this, detailBean.getSource());
                showToast("已复制到剪贴板");
                MobclickAgent.onEvent(this, "detail_comp_more_copy_click");
                break;
            case "upload_activity":
                showOfferProjectDialog();
                break;
            case "shareTo_wx":
                scrollToTop(1001);
                break;
            case "shareTo_wxcircle":
                scrollToTop(1002);
                break;
            case "shareTo_qq":
                scrollToTop(1003);
                break;
            case "shareTo_wb":
                scrollToTop(1004);
                break;
            case "shareTo_more":
                scrollToTop(1005);
                break;
            case "shareTo_moments":
                shareToMoments();
                break;
            default:break;
        }
    }

    private void openMomentsRelease(boolean alreadyJoined) {
        // Stops at once if requireLogin returns false. The post links to the competition page for
        // projectId, uses the title and a fixed thumbnail, and presets the text only for a joined
        // user; the editor receives it as JSON in the "data" extra.
        if (!MemberManager.getInstance().requireLogin(this, null)) return;
        MomentsRelease release = new MomentsRelease();
        release.link = ConstantApi.API_BASE_URL + "/m/competition?id=" + projectId;
        release.link_title = detailBean.getTitle();
        if (alreadyJoined) {
            release.content = "我参加了一个竞赛，快来围观吧！";
        }
        release.thumbnail = "http://img.example/usercontent/moment/moment_shareinfo_comp_W94_H92_G0";
        Intent releaseIntent = new Intent(this, MomentsReleaseActivity.class);
        releaseIntent.putExtra("data", JSON.toJSONString(release));
        startActivity(releaseIntent);
    }

    private void shareToMoments() {
        // Joined is worked out with the same rule that shows the cancel item in the menu: status 0
        // or 1 and is_joined 1.
        boolean alreadyJoined = detailBean.getCompetition_status() <= 1 &&
                detailBean.getIs_joined() == 1;
        openMomentsRelease(alreadyJoined);
    }

    private void shareAsPunchInImage() {
        // Renders an off-screen card with the member's avatar and the title in the punch font,
        // then shares it as a bitmap to WEIXIN_CIRCLE under SHARE_PUNCH_IN_CODE. The progress
        // dialog stays up until the bitmap has been drawn.
        DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        progressDialog.setMessage("正在生成打卡图..");
        showDialog(progressDialog);
        View shareView = View.inflate(this, R.layout.view_xst_join_project_punchin_pic, null);
        AppCompatTextView leftText = shareView.findViewById(R.id.view_left);
        leftText.setText(String.format(getString(R.string.punchin_join_xst_title),
                        getString(R.string.type_is_competition)));
        // A view inflated with a null parent has no LayoutParams; on API 18 and below,
        // WRAP_CONTENT params are set before measuring.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            shareView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View windowView = getWindow().getDecorView();

        CircleImage avatarImage = shareView.findViewById(R.id.view_avatar);
        AppCompatTextView topTextView = shareView.findViewById(R.id.view_top);
        AppCompatTextView bottomTextView = shareView.findViewById(R.id.view_bottom);
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar,
                        avatarImage);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/punch_font.ttf");
        bottomTextView.setTypeface(typeface);
        topTextView.setTypeface(typeface);
        bottomTextView.setText(detailBean.getTitle());
        topTextView.setText(detailBean.getTitle());
        // The card is measured and laid out at the decor view's exact size so that getLineCount,
        // which is valid only after layout, can choose the title container.
        shareView.measure(View.MeasureSpec.makeMeasureSpec(windowView.getWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(windowView.getHeight(),
                        View.MeasureSpec.EXACTLY));
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

        // A title of three or more lines is shown in the top container and the bottom one is
        // hidden. A shorter title uses the bottom container and hides the top one.
        if (bottomTextView.getLineCount() >= 3) {
            shareView.findViewById(R.id.view_container_top).setVisibility(View.VISIBLE);
            shareView.findViewById(R.id.view_container_bottom).setVisibility(View.GONE);
        } else {
            shareView.findViewById(R.id.view_container_top).setVisibility(View.GONE);
        }

        uiHandler.postDelayed(() -> {
            // The bitmap is sized from the display metrics, not from the decor view used for
            // measuring, and is drawn 300 ms after the layout.
            Bitmap bitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
            shareView.draw(new Canvas(bitmap));
            dismissDialog();
            if (bitmap == null) {
                showIconToast("抱歉,生成打卡图失败!", R.drawable.ic_toast_failed);
                return;
            }
            if (shareApi == null) shareApi = UMShareAPI.get(CompetitionDetailShareActivity.this);
            UMImage image = new UMImage(this, bitmap);
            ShareAction shareAction = new ShareAction(CompetitionDetailShareActivity.this)
                    .withMedia(image)
                    .setCallback(shareListener)
                    .withText(getString(R.string.project_detail_share_tip));
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareRequestCode = SHARE_PUNCH_IN_CODE;
            shareAction.share();
        }, 300);
    }

    private void shareToPlatform(int target) {
        // Sharing mode swaps the toolbar and buttons for the share header and footer. After 600
        // ms, only the detail container is drawn, on white, and the screen's normal mode is
        // restored.
        setSharingMode(true);
        scrollView.postDelayed(() -> {
            View windowView = getWindow().getDecorView();
            Rect rect = new Rect();
            windowView.getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            FrameLayout containerLayout = findViewById(R.id.detail_container);

            // The target and the bitmap are kept in fields, and shareImageFile reads them from
            // there.
            shareTarget = target;
            // Height is the window height, minus the navigation bar when one exists, minus the
            // visible frame's top. For a 2340 px window with a 126 px bar and a top of 72, the
            // bitmap is 1080 x 2142 on a 1080 px wide window.
            int totalHeight = CharUtils.hasNavigationBar(CompetitionDetailShareActivity.this) ?
                    windowView.getHeight() - CharUtils.getNavigationBarHeight(CompetitionDetailShareActivity.this) : windowView.getHeight();
            shareBitmap = Bitmap.createBitmap(windowView.getWidth(), totalHeight - top, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            canvas.drawColor(Color.WHITE);
            containerLayout.draw(canvas);
            setSharingMode(false);
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // If the storage permissions are missing on API 23 and above, showAuthorizedDialog is
            // shown and the image is not saved or shared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
                showAuthorizedDialog();
            } else {
                shareImageFile();
            }
        }, 600);
    }

    private void shareImageFile() {
        if (shareBitmap == null) return;
        // Saves the bitmap under the cache root in the shared-images folder, named by the current
        // time in seconds.
        String imagePath = CacheUtils.saveBitmap(CacheUtils.getRootDir() + "分享的图片/",
                (System.currentTimeMillis() / 1000) + "", shareBitmap);

        // Target 1005 hands the PNG to the system chooser and skips the share SDK and its pending
        // flag.
        if (shareTarget == 1005) {
            if (imagePath == null) return;
            Uri uri = Uri.fromFile(new File(imagePath));
            if (uri == null) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
            } else {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this,
                                getPackageName() + ".fileProvider", new File(imagePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/png");
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
            return;
        }
        // Other targets go through the share SDK with the saved file. If the needed app is not
        // installed, a toast is shown and the method returns without sharing or setting any flag.
        if (shareApi == null) shareApi = UMShareAPI.get(this);
        if (TextUtils.isEmpty(imagePath)) return;
        UMImage image = new UMImage(this, new File(imagePath));
        ShareAction shareAction = new ShareAction(CompetitionDetailShareActivity.this)
                .withMedia(image)
                .setCallback(shareListener)
                .withText(getString(R.string.project_detail_share_tip));

        switch (shareTarget) {
            case 1001:
                //判断微信是否安装
                if (!shareApi.isInstall(CompetitionDetailShareActivity.this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                } else {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;
            case 1002:
                if (!shareApi.isInstall(CompetitionDetailShareActivity.this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                } else {
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            case 1003:
                if (!shareApi.isInstall(CompetitionDetailShareActivity.this, SHARE_MEDIA.QQ)) {
                    showToastResource(R.string.share_uninstall_tencent);
                    return;
                } else {
                    shareAction.setPlatform(SHARE_MEDIA.QQ);
                }
                break;
            case 1004:
                if (!shareApi.isInstall(CompetitionDetailShareActivity.this, SHARE_MEDIA.SINA)) {
                    showToastResource(R.string.share_uninstall_weibo);
                    return;
                } else {
                    shareAction.setPlatform(SHARE_MEDIA.SINA);
                }
                break;
            default:break;
        }
        // The request code is set before share() so that shareListener's callbacks, including
        // onStart, see it. An analytics event is then logged.
        shareRequestCode = SHARE_NORMAL_CODE;
        shareAction.share();
        MobclickAgent.onEvent(this, "user_share_project");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 2500 ms, a pending punch-in share is reported for its award and the flag is
        // cleared at once.
        uiHandler.postDelayed(() -> {
            if (momentsSharePending) {
                reportAwardRecord("xst_share_competition_card", getString(R.string.reward_share_join_competition));
                momentsSharePending = false;
            }
        }, 2500);
        // After 1000 ms, a pending screenshot share is reported. The flag is cleared only when the
        // report succeeds, so a failed report is sent again on the next resume.
        uiHandler.postDelayed(() -> {
            if (sharePending) {
                reportShareRecord();
            }
        }, 1000);
    }

    private void reportShareRecord() {
        // Sends one event record for this projectId with a timestamp in seconds. A positive
        // award_total in the response is shown in a toast.
        JSONArray records = new JSONArray();
        JSONObject extraObject = new JSONObject();
        extraObject.fluentPut("object_id", projectId);
        records.add(ConstantApi.buildEvent("xst_share_competition", System.currentTimeMillis() / 1000, extraObject));
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("records", JSON.toJSONString(records));
        HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL, params,
                new ApiResponseCallback("分享竞赛") {
                    @Override
                    public void handleJson(JSONObject result) {
                        super.handleJson(result);
                        if (ConstantApi.isSuccess(result)) {
                            int awardTotal = result.getJSONObject("data").getInteger("award_total");
                            if (awardTotal > 0) {
                                showToast(String.format(getString(R.string.reward_share_competition),
                                        awardTotal));
                            }
                            sharePending = false;
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        showIconToast(getString(R.string.network_server_failure),
                                R.drawable.ic_toast_failed);
                    }
                });
    }

    @Override
    void scrollToTop(int target) {
        // The superclass handles the scroll first, then shareToPlatform captures the page.
        super.scrollToTop(target);
        shareToPlatform(target);
    }

    @Override
    protected void onDestroy() {
        // Pending handler steps are removed first, so delayed animation and share code does not
        // touch views after destroy. The share API instance is then released.
        uiHandler.removeCallbacksAndMessages(null);
        UMShareAPI shareAPI = UMShareAPI.get(this);
        shareAPI.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The box button needs a logged-in member and a passing bind-phone check before the box
        // screen opens.
        if (R.id.toolbar_project_box == v.getId()) {
            if (!MemberManager.getInstance().requireLogin(this, "enter_mine_box")) return;
            if (checkBindPhone("enter_mine_box")) {
                startActivity(new Intent(this, MyProjectBoxActivity.class));
            }
            return;
        }
        // A tag on expandFrame holds the URL stored by onContentHeight, and in that case the page
        // opens in WebViewActivity. Without a tag, the container expands in place.
        if (R.id.expand_frame == v.getId()) {
            if (expandFrame.getTag() != null) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("display_url", expandContainer.getWebView().getUrl());
                startActivity(intent);
            } else {
                expandContainer.expand();
                MobclickAgent.onEvent(this, "competition_detail_expand");
            }
            return;
        }
        super.onClick(v);
    }

    void setSharingMode(boolean sharingMode) {
        // Share mode hides the toolbar and the button container and shows the share footer, plus
        // the member header only for a valid member. It fills in the member's avatar and nickname.
        // Leaving share mode reverses each visibility change.
        if (sharingMode) {
            toolbar.setVisibility(View.GONE);
            if (MemberManager.getInstance().isMemberValid()) {
                findViewById(R.id.share_top_container).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.share_bottom).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar,
                            (AppCompatImageView) findViewById(R.id.share_avatar));
            ((AppCompatTextView) findViewById(R.id.share_name)).setText(MemberManager.getInstance().getMember().nickname);
            findViewById(R.id.button_container).setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.share_top_container).setVisibility(View.GONE);
            findViewById(R.id.share_bottom).setVisibility(View.GONE);
            findViewById(R.id.button_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onContentHeight(int contentHeight) {
        // Content of 800dp or more is capped at 800dp with the expand frame shown, and the method
        // returns true. On a 3x screen, 3000 px of content becomes 2400 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandContainer.getLayoutParams();
        LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams) expandContainer.getWebView().getLayoutParams();
        if (contentHeight >= CharUtils.dp2px(this, 800)) {
            params.height = CharUtils.dp2px(this, 800);
            expandContainer.setLayoutParams(params);
            webParams.height = CharUtils.dp2px(this, 800);
            expandContainer.getWebView().setLayoutParams(webParams);
            findViewById(R.id.expand_frame).setVisibility(View.VISIBLE);
            return true;
        } else {
            int height;
            boolean handled = true;
            // Below the cap, the web view's own getContentHeight is used, not the argument.
            // Exactly 120dp gives a 400dp box, shows the expand frame, stores the URL in its tag
            // and returns false. Any other value fits the box to the content and hides the frame
            // with no tag.
            if (expandContainer.getWebView().getContentHeight() == CharUtils.dp2px(this, 120)) {
                height = CharUtils.dp2px(this, 400);
                findViewById(R.id.expand_frame).setVisibility(View.VISIBLE);
                expandFrame.setTag(expandContainer.getWebView().getUrl());
                handled = false;
            } else {
                height = expandContainer.getWebView().getContentHeight();
                findViewById(R.id.expand_frame).setVisibility(View.GONE);
                expandFrame.setTag(null);
            }
            params.height = height;
            expandContainer.setLayoutParams(params);
            webParams.height = height;
            expandContainer.getWebView().setLayoutParams(webParams);
            return handled;
        }
    }
}
