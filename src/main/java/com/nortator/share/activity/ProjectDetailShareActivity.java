/*
 * Extends the project detail screen with a join flow, several share paths and reward reporting.
 * Joining shows a join dialog and sends the join request; a share result or a dismiss from that
 * dialog starts an animation chain (hideSkeleton, then initViews, then playPathAnimation) that
 * shrinks the bottom bar into a circle, flies it onto the project box button and rebuilds the
 * joined state. Share menu actions capture the detail container as a bitmap, or build a punch-in
 * card bitmap off screen, and hand it to the UM share SDK or the system chooser. The share
 * listener sets the projectShared and punchCardShared flags, and onResume turns them into reward
 * requests; one Handler schedules all the delayed steps and onDestroy clears it.
 */
package com.nortator.share.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import com.nortator.procalendar.callback.AnimatorListenerImpl;
import com.nortator.procalendar.customview.AnimateImageView;
import com.nortator.procalendar.customview.AnimatorPath;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.customview.PathEvaluator;
import com.nortator.procalendar.databean.ProjectDetailBean;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.CancelJoinedProDialog;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.util.BezierInterpolator;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.dialog.JoinProjectDialog;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.dialog.AssetsRemindDialog;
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

/**
 * Every call on the inherited views (projectBoxButton, bottomButton, alarmSwitch, toolbar,
 * scrollView) assumes super.onCreate has already set them up.
 */
public class ProjectDetailShareActivity extends ProjectDetailActivity {
    /**
     * Fragment tag for the join dialog; every dismiss looks the dialog up by this tag instead of
     * using the joinDialog reference, so it still works after the field has been cleared.
     */
    private static final String JOIN_DIALOG_TAG = "join_dialog";

    /**
     * Bar that hideSkeleton narrows; playPathAnimation gives it back its 180dp width when the run
     * ends.
     */
    private View recView;
    /**
     * Circle that follows the curved path to the project box button; it is visible only between
     * the end of the shrink and the reset.
     */
    private AnimateImageView circleView;
    /**
     * Overlay that holds recView and circleView; it is shown only while the join animation runs,
     * with bottomButton hidden until then.
     */
    private FrameLayout frameAnim;

    /**
     * At most one tip popup at a time; a non-null value makes showDetailBoxTip return at once, and
     * onPause or a 3s timer clears it.
     */
    private PopupWindow tipPopup;

    /**
     * Shared by every delayed step; onDestroy clears it, so pending animation, tip and reward
     * runnables never run on a destroyed activity.
     */
    private Handler handler = new Handler();
    /**
     * Set by the share listener and read by onResume; it is cleared only after the server accepts
     * the report, so a failed report is tried again on the next resume.
     */
    private boolean projectShared = false;
    /**
     * Cleared in onResume right after the reward call, whether that call succeeds or not.
     */
    private boolean punchCardShared = false;

    /**
     * The two shareType values; the listener uses them to decide which of the two flags a callback
     * updates.
     */
    public static final int SHARE_TYPE_PROJECT = 1321;
    public static final int SHARE_TYPE_PUNCH_CARD = 1322;
    /**
     * Target code saved by captureScreenshot for shareCapturedImage: 1001 and 1002 are WeChat and
     * its circle, 1003 QQ, 1004 Weibo, 1005 the system chooser.
     */
    private int shareTarget;
    /**
     * Must be set before share() is called, since every listener callback branches on it.
     */
    private int shareType;
    /**
     * Non-null from onDataReady until the dialog is dismissed; the listener, the request callbacks
     * and the dialog result handler all null it when they close it.
     */
    private JoinProjectDialog joinDialog;
    /**
     * Written by captureScreenshot and read by shareCapturedImage; each capture replaces it.
     */
    private Bitmap shareBitmap;
    /**
     * Created lazily on the first share and used for the install checks.
     */
    private UMShareAPI shareApi;
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // For a project share to QQ the flag is set as soon as sharing starts, so the reward
            // report does not depend on onResult arriving for that platform.
            if (shareType == SHARE_TYPE_PROJECT) {
                if (SHARE_MEDIA.QQ.toString().equals(share_media.toString())) {
                    projectShared = true;
                }
            }
            if (LoggerUtils.isDebugEnabled()) {
                LoggerUtils.logRaw("开始分享");
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // A result arriving while the join dialog is still open closes it and starts the join
            // animation 300ms later.
            if (null != joinDialog) {
                DialogFragment df = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(JOIN_DIALOG_TAG);
                if (null != df) {
                    df.dismissAllowingStateLoss();
                }
                joinDialog = null;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSkeleton();
                    }
                }, 300);
            }

            // Only the flag that matches the current shareType is set, so a punch-card share never
            // triggers the project-share report.
            if (shareType == SHARE_TYPE_PROJECT) {
                projectShared = true;
            } else if (shareType == SHARE_TYPE_PUNCH_CARD) {
                punchCardShared = true;
            }

            if (LoggerUtils.isDebugEnabled()) {
                LoggerUtils.logRaw("分享结果");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Errors and cancels clear the matching flag, which also undoes the early QQ flag set
            // in onStart.
            if (shareType == SHARE_TYPE_PROJECT) {
                projectShared = false;
            } else if (shareType == SHARE_TYPE_PUNCH_CARD) {
                punchCardShared = false;
            }

            showToastResource(R.string.share_project_failed);
            if (LoggerUtils.isDebugEnabled() && null != throwable) {
                LoggerUtils.logRaw("throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareType == SHARE_TYPE_PROJECT) {
                projectShared = false;
            } else if (shareType == SHARE_TYPE_PUNCH_CARD) {
                punchCardShared = false;
            }

            if (LoggerUtils.isDebugEnabled()) {
                LoggerUtils.logRaw("分享取消");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The box button is hidden by default in the parent layout; this screen shows it as the
        // target of the join animation.
        super.onCreate(savedInstanceState);
        projectBoxButton.setVisibility(View.VISIBLE);
        recView = findViewById(R.id.view_anim_rec);
        circleView = findViewById(R.id.view_anim_circle);
        frameAnim = findViewById(R.id.frame_anim);
    }

    /**
     * Shows the join dialog first (onDataReady) and only then sends the join request, so the
     * dialog is on screen while the request runs; the guard stops a second dialog and a duplicate
     * request if the action fires again.
     */
    @Override
    void refreshBindInfo() {
        // 如果弹窗已经显示, 则不需要重复刷新业务数据
        if (joinDialog != null && joinDialog.isVisible()) {
            return;
        }

        // Builds and shows a new JoinProjectDialog and stores it in joinDialog before the response
        // can arrive.
        onDataReady();
        // The cache is cleared both before the request and again on success.
        CacheUtils.clearCache(this, null);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("sub_id", projectId);
        HttpRequest.get(
                ConstantApi.JOIN_SUBJECT_URL,
                params,
                new ApiResponseCallback("加入课题") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        if (ConstantApi.isSuccess(jsonObject)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Alarm entries from the response replace the bean's list;
                            // playPathAnimation later indexes this list by now_status to set the
                            // alarm switch.
                            projectBean.setAlarm(JSON.parseArray(data.getString("alarm"), ProjectDetailBean.AlarmBean.class));
                            if (null != joinDialog) {
                                // On success the dialog is told to reveal itself; the animation
                                // starts only later, from a share result or one of the dialog's
                                // dismiss paths.
                                joinDialog.scheduleReveal();
                            }
                            joinChanged = true;
                            // Stops repeat taps until playPathAnimation makes the button clickable
                            // again.
                            bottomButton.setClickable(false);
                            MobclickAgent.onEvent(ProjectDetailShareActivity.this, "detail_proj_join_click");
                            //点击加入课题后更新缓存文件
                            CacheUtils.clearCache(ProjectDetailShareActivity.this, null);
                            JoinOrCancelEvent jce = new JoinOrCancelEvent();
                            jce.setType(1);
                            // Type 1 marks this event as a join for other subscribers.
                            EventBus.getDefault().post(jce);
                        } else {
                            // 失败的话移除当前的弹窗
                            DialogFragment df = (DialogFragment) getSupportFragmentManager()
                                    .findFragmentByTag(JOIN_DIALOG_TAG);
                            if (null != joinDialog) {
                                // On failure the dialog is marked finished and dismissed, and the
                                // field is cleared so the next refreshBindInfo call is not blocked
                                // by the visibility guard.
                                joinDialog.markFinished();
                            }
                            if (null != df) {
                                df.dismissAllowingStateLoss();
                            }
                            joinDialog = null;

                            // An expired session logs the user out and skips the generic error
                            // toast.
                            if (ConstantApi.isSessionExpired(jsonObject)) {
                                logout();
                                showToastResource(R.string.login_state_expire);
                                return;
                            }

                            showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Network failure follows the same teardown as a server-side failure.
                        super.onFailure(errorNo, strMsg);
                        DialogFragment df = (DialogFragment) getSupportFragmentManager()
                                .findFragmentByTag(JOIN_DIALOG_TAG);
                        if (null != joinDialog) {
                            joinDialog.markFinished();
                        }
                        if (null != df) {
                            df.dismissAllowingStateLoss();
                        }
                        joinDialog = null;

                        showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                    }
                });
    }

    /**
     * Configures the join dialog's callback, back-key and result handlers, then shows it under
     * JOIN_DIALOG_TAG.
     */
    @Override
    public void onDataReady() {
        joinDialog = new JoinProjectDialog();
        joinDialog.setProjectName(getString(R.string.type_is_project));
        joinDialog.setJoinInfo("课题申报", 5);
        // Updates the local bean without a reload: the count goes up by one and the member's
        // avatar goes to the head of the joined list, so with 4 joined the label shows 5 and the
        // user's avatar first.
        joinDialog.setCallback(() -> {
            projectBean.setJoined_peoples_count(projectBean.getJoined_peoples_count() + 1);
            projectBean.getJoined_peoples().add(0, MemberManager.getInstance().getMember().avatar);
            joinedCountView.setText(String.format(getResources().getString(R.string.project_detail_people_joined), projectBean.getJoined_peoples_count()));
            try {
                // Avatar rendering errors are caught so that refreshJoinState still runs.
                showJoinedAvatars(projectBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshJoinState();

        });

        joinDialog.setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back released on the dialog starts the join animation after 500ms; returning
                // false still lets the dialog handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSkeleton();
                        }
                    }, 500);
                    return false;
                }
                return false;
            }
        });

        joinDialog.setResultListener(eventId -> {
            // 课题报告分享到朋友圈
            if (eventId == -20000) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(ProjectDetailShareActivity.this, perms)) {
                    showAuthorizedDialog();
                } else {
                    sharePunchInPic();
                }
            }

            // -30000 opens the moments editor with the preset text attached.
            if (eventId == -30000) {
                publishMomentsRelease(true);
            }

            // -10000 closes the dialog and starts the join animation after 500ms, the same as the
            // back key.
            if (eventId == -10000) {
                DialogFragment df = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(JOIN_DIALOG_TAG);
                if (null != df) {
                    df.dismissAllowingStateLoss();
                }
                joinDialog = null;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSkeleton();
                    }
                }, 500);
            }
        });
        joinDialog.show(getSupportFragmentManager(), JOIN_DIALOG_TAG);
    }

    /**
     * Step one of the join animation: hides the bottom button, shows the overlay and narrows
     * recView from 180dp to 38dp over 300ms by rewriting its layout width on every frame.
     */
    private void hideSkeleton() {
        bottomButton.setVisibility(View.GONE);
        frameAnim.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(CharUtils.dpToPx(this, 180), CharUtils.dpToPx(this, 38));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = recView.getLayoutParams();
                lp.width = value;
                recView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerImpl() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of the shrink, the bar is swapped for the circle and the flight
                // starts 200ms later.
                recView.setVisibility(View.INVISIBLE);
                circleView.setVisibility(View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                    }
                }, 200);
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a quadratic path in circleView's translation space: it starts at its own origin (0,0)
     * and ends at the box button's window position minus the circle's. For example, a circle at
     * (100,1500) and a button at (900,60) give an end of (800,-1440) and a control point of
     * (50,-1920), an arc that rises above the button before it comes down.
     */
    public void initViews() {
        AnimatorPath path = new AnimatorPath();
        int[] recLocation = new int[2];
        int[] btnLocation = new int[2];
        circleView.getLocationInWindow(recLocation);
        projectBoxButton.getLocationInWindow(btnLocation);
        path.moveTo(0, 0);
        path.quadTo(150 - recLocation[0], btnLocation[1] - recLocation[1] - 480, btnLocation[0] - recLocation[0], btnLocation[1] - recLocation[1]);
        playPathAnimation(circleView, path);
        // The button starts growing at 900ms and reaches 1.4x at 1100ms, near the end of the
        // 1000ms flight; the reset at 1120ms snaps it back to 1 without a shrink animation.
        ViewCompat.animate(projectBoxButton).scaleX(1.4f).scaleY(1.4f).setDuration(200).setStartDelay(900).start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                projectBoxButton.setScaleX(1);
                projectBoxButton.setScaleY(1);
            }
        }, 1120);
    }

    /**
     * Runs scale-down and path movement together for 1000ms. ObjectAnimator finds a setTranslate
     * setter on the target by reflection, so the target must expose one that takes the point type
     * PathEvaluator produces.
     */
    private void playPathAnimation(View target, AnimatorPath path) {
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.4f).setDuration(1000);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.4f).setDuration(1000);
        // The path's points become the keyframes, and PathEvaluator interpolates between them.
        ObjectAnimator pathAnimator = ObjectAnimator.ofObject(target, "translate", new PathEvaluator(), path.getPoints().toArray());
        pathAnimator.setInterpolator(new BezierInterpolator(0.62f, 0.99f, 0.84f, 0.88f));
        animatorX.setInterpolator(new DecelerateInterpolator());
        animatorY.setInterpolator(new DecelerateInterpolator());
        pathAnimator.setDuration(1000);
        as.playTogether(animatorX, animatorY, pathAnimator);
        as.addListener(new AnimatorListenerImpl() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 20ms after the flight ends, every animated view is reset to its start state
                // (width, scale, translation, visibility), so a later run starts clean.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = recView.getLayoutParams();
                        lp.width = CharUtils.dpToPx(ProjectDetailShareActivity.this, 180);
                        recView.setLayoutParams(lp);
                        recView.setVisibility(View.VISIBLE);
                        circleView.setScaleX(1);
                        circleView.setScaleY(1);
                        circleView.setTranslationX(0);
                        circleView.setTranslationY(0);
                        frameAnim.setVisibility(View.GONE);
                        circleView.setVisibility(View.INVISIBLE);

                        // Marks the bean as joined with status 0 locally instead of reloading it
                        // from the server.
                        projectBean.setIs_joined(1);
                        projectBean.setSubject_status(0);
                        bottomButton.setEnabled(false);
                        // The button is clickable again but disabled, so it shows the joined text
                        // without acting on taps.
                        bottomButton.setClickable(true);
                        bottomButton.setText(getResources().getString(R.string.project_state_join_already));
                        bottomButton.setVisibility(View.VISIBLE);

                        try {
                            // now_status is 1-based: status 1 reads alarm index 0. The flag is
                            // turned off only around setChecked and turned back on even when the
                            // index or the list is invalid.
                            switchCallbackEnabled = false;
                            alarmSwitch.setChecked(projectBean.getAlarm().get(projectBean.getNow_status() - 1).getIs_subscribed() == 1);
                            switchCallbackEnabled = true;
                        } catch (Exception ignored) {
                            switchCallbackEnabled = true;
                        }

                        refreshJoinState();
                        // The tip is shown only while the preference counter allows another
                        // showing; it is dismissed after 3s if still open.
                        if (PreferenceUtils.getInstance().tryIncrementTipRemindCount()) {
                            showDetailBoxTip();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != tipPopup) {
                                    tipPopup.dismiss();
                                    tipPopup = null;
                                }
                            }
                        }, 3000);
                    }
                }, 20);

                // 3s after the flight, the permission dialog is offered if notifications are
                // turned off for the app.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NotificationManagerCompat.from(ProjectDetailShareActivity.this).areNotificationsEnabled()) {
                            showAuthorizedDialog();
                        }
                    }
                }, 3000);
            }
        });
        as.start();
    }

    /**
     * The popup has no parent view, hence the lint suppression.
     */
    @SuppressLint("InflateParams")
    private void showDetailBoxTip() {
        // A popup already on screen is kept; no second one is stacked over it.
        if (null != tipPopup) {
            return;
        }
        tipPopup = new PopupWindow(this);
        tipPopup.setWidth(CharUtils.dpToPx(this, 200));
        tipPopup.setHeight(CharUtils.dpToPx(this, 55));

        ImageTextView tipView = (ImageTextView) LayoutInflater.from(this).inflate(R.layout.popup_detail_box_tip, null);
        tipView.setText(getString(R.string.dilaog_detail_box_tip));
        tipPopup.setContentView(tipView);

        tipPopup.setOutsideTouchable(false);
        tipPopup.setFocusable(false);
        // A transparent background is set so the popup draws only the tip view.
        tipPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        int[] locationRec = new int[2];
        projectBoxButton.getLocationOnScreen(locationRec);

        // isAttachedToWindow exists only from API 19, hence the version guard; the popup is not
        // shown when the button has no window or the activity is finishing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !projectBoxButton.isAttachedToWindow())
                || isFinishing()) {
            return;
        }

        // Placed 138dp left of the button's left edge and 15dp below its bottom, in screen
        // coordinates.
        tipPopup.showAtLocation(projectBoxButton,
                Gravity.NO_GRAVITY,
                locationRec[0] - CharUtils.dpToPx(this, 138),
                locationRec[1] + projectBoxButton.getHeight() + CharUtils.dpToPx(this, 15));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tip is removed when the screen loses focus, so it is never left attached to a paused
        // window.
        if (null != tipPopup && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Builds the punch-in card from a layout that is never attached: it is measured exactly to the
     * decor view size and laid out by hand, and after 300ms it is drawn into a screen-sized bitmap
     * and shared to the WeChat circle.
     */
    private void sharePunchInPic() {
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage("正在生成打卡图..");
        showDialog(dialog);

        View punchInView = View.inflate(ProjectDetailShareActivity.this, R.layout.view_xst_join_project_punchin_pic, null);
        ((AppCompatTextView) punchInView.findViewById(R.id.view_left)).setText(String.format(getString(R.string.punchin_join_xst_title), getString(R.string.type_is_project)));
        // On API 18 and lower the detached view is given explicit wrap-content params before it is
        // measured.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            punchInView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View decorView = this.getWindow().getDecorView();
        CircleImage avatarView = punchInView.findViewById(R.id.view_avatar);
        AppCompatTextView topTextView = punchInView.findViewById(R.id.view_top);
        AppCompatTextView bottomTextView = punchInView.findViewById(R.id.view_bottom);

        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarView);
        Typeface fontfamily = Typeface.createFromAsset(getAssets(), "font/punch_font.ttf");
        bottomTextView.setTypeface(fontfamily);
        topTextView.setTypeface(fontfamily);
        bottomTextView.setText(projectBean.getTitle());
        topTextView.setText(projectBean.getTitle());

        punchInView.measure(View.MeasureSpec.makeMeasureSpec(decorView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decorView.getHeight(), View.MeasureSpec.EXACTLY));
        punchInView.layout(0, 0, punchInView.getMeasuredWidth(), punchInView.getMeasuredHeight());

        // getLineCount only works after layout; a title of three or more lines switches to the top
        // container and hides the bottom one.
        if (bottomTextView.getLineCount() >= 3) {
            punchInView.findViewById(R.id.view_container_top).setVisibility(View.VISIBLE);
            punchInView.findViewById(R.id.view_container_bottom).setVisibility(View.GONE);
        } else {
            punchInView.findViewById(R.id.view_container_top).setVisibility(View.GONE);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bitmap uses display metrics while the view was measured against the decor
                // view, so the two sizes can differ.
                Bitmap bitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                punchInView.draw(canvas);

                dismissDialog();

                if (null == bitmap) {
                    showIconToast("抱歉,生成打卡图失败!", R.drawable.ic_toast_failed);
                    return;
                }

                if (null == shareApi) {
                    shareApi = UMShareAPI.get(ProjectDetailShareActivity.this);
                }
                ShareAction shareAction = new ShareAction(ProjectDetailShareActivity.this)
                        .withMedia(new UMImage(ProjectDetailShareActivity.this, bitmap))
                        .setCallback(shareListener)
                        .withText(getString(R.string.project_detail_share_tip));
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                // shareType is set just before share() so the listener flags a punch-card share.
                shareType = SHARE_TYPE_PUNCH_CARD;
                shareAction.share();
            }
        }, 300);
    }

    /**
     * Captures the detail container as a shareable bitmap: it checks storage permission, switches
     * to the share layout, waits 600ms, draws, restores the layout and hands off to
     * shareCapturedImage.
     */
    private void captureScreenshot(int eventType) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, perms)) {
            showAuthorizedDialog();
            return;
        }

        updateAlarmSwitch(true);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View decorView = getWindow().getDecorView();
                // 状态栏高度
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // The top of the visible display frame is taken as the status bar height.
                int statusBarHeight = frame.top;

                FrameLayout container = findViewById(R.id.detail_container);
                shareTarget = eventType;

                int h = 0;
                // Bitmap height is the decor height minus the navigation bar (if any) minus the
                // status bar; for a 1920px decor with a 144px bar and a 72px status bar that is
                // 1704px.
                if (CharUtils.hasNavigationBar(ProjectDetailShareActivity.this)) {
                    h = decorView.getHeight() - CharUtils.getNavigationBarHeight(ProjectDetailShareActivity.this);
                } else {
                    h = decorView.getHeight();
                }

                shareBitmap = Bitmap.createBitmap(decorView.getWidth(),
                        h - statusBarHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);
                // Filled white first so transparent parts of the container do not come out black.
                canvas.drawColor(Color.WHITE);
                container.draw(canvas);
                // Restores the normal layout right after drawing, before sharing starts.
                updateAlarmSwitch(false);
                shareCapturedImage();
            }
        }, 600);
    }

    @Override
    public void showMenuPopup(View anchor, boolean top, boolean isEmailVisible) {
        List<BottomMoreOptionsDialog.ItemOption> options = new ArrayList<>();
        if (null == projectBean) {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("建议反馈")
                    .setIconRes(R.drawable.icon_detail_feedback)
                    .setAction("feedback"));
        } else {
            if (projectBean.getSubject_status() <= 1 && projectBean.getIs_joined() == 0) {
                options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("参加课题")
                    .setIconRes(R.drawable.icon_detail_join_activity)
                    .setAction("join_subject"));
        } else if (projectBean.getSubject_status() <= 1 && projectBean.getIs_joined() == 1) {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("取消参加课题")
                    .setIconRes(R.drawable.icon_detail_cancel_activity)
                    .setAction("cancel_subject"));
        } else if (projectBean.getSubject_status() == 2) {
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
                .setText("上传课题")
                .setIconRes(R.drawable.icon_detail_upload)
                .setAction("upload_activity"));

        if (!TextUtils.isEmpty(projectBean.getSource())) {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("复制原文链接")
                    .setIconRes(R.drawable.icon_detail_copy_link)
                    .setAction("detail_copy_link"));
        }
        options.add(new BottomMoreOptionsDialog.ItemOption()
                .setText("建议反馈")
                .setIconRes(R.drawable.icon_detail_feedback)
                .setAction("feedback"));
        }

        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        dialog.setShareFlags(true, true, true);
        dialog.setOptions(options);
        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int eventType, String action) {
                // Only event -20000 is passed on; the action string picks the branch in
                // showBindPhoneTip.
                if (eventType == -20000) {
                    showBindPhoneTip(action);
                }
            }
        });
        showDialog(dialog);
    }

    /**
     * After the parent's handling, a screenshot is taken for the same target code; the parameter
     * hides the shareType field.
     */
    @Override
    void showDetailAndScrollTop(int shareType) {
        super.showDetailAndScrollTop(shareType);
        captureScreenshot(shareType);
    }

    /**
     * Sends each menu action to its handler; the five share actions map to target codes 1001
     * through 1005 through showDetailAndScrollTop.
     */
    private void showBindPhoneTip(String action) {
        if ("join_subject".equals(action)) {

            refreshBindInfo();

        } else if ("cancel_subject".equals(action)) {

            final CancelJoinedProDialog dialog = new CancelJoinedProDialog();
            // The dialog closes on any result, and the join is cancelled only on -20000.
            dialog.setResultListener(eventType -> {
                if (eventType == -20000) {
                    cancelJoin();
                }

                dismissDialog();
            });
            showDialog(dialog);

        } else if ("upload_activity".equals(action)) {

            showOfferProjectDialog();

        } else if ("offer_result".equals(action)) {

            routeIfRefreshNeeded();

        } else if ("view_result".equals(action)) {

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("display_url", projectBean.getPublic_location());
            intent.putExtra("webview_title", getResources().getString(R.string.project_state_result_publicity));
            startActivity(intent);

        } else if ("feedback".equals(action)) {

            openTopicDiscuss();

        } else if ("shareTo_moments".equals(action)) {

            shareToMoments();

        } else if ("detail_copy_link".equals(action)) {
            CharUtils.copyToClipboard(ProjectDetailShareActivity.this, projectBean.getSource());
            showToast("已复制到剪贴板");
            MobclickAgent.onEvent(this, "detail_proj_more_copy_click");
        } else if ("shareTo_email".equals(action)) {

            shareByEmail();

        } else if ("shareTo_wx".equals(action)) {

            showDetailAndScrollTop(1001);

        } else if ("shareTo_wxcircle".equals(action)) {

            showDetailAndScrollTop(1002);

        } else if ("shareTo_qq".equals(action)) {

            showDetailAndScrollTop(1003);

        } else if ("shareTo_wb".equals(action)) {

            showDetailAndScrollTop(1004);

        } else if ("shareTo_more".equals(action)) {

            showDetailAndScrollTop(1005);

        }
    }

    /**
     * Needs a logged-in member and a loaded bean; the post is sent to the editor as fastjson text
     * under the "data" extra, with the preset text only when includeContent is true.
     */
    private void publishMomentsRelease(boolean includeContent) {
        if (!MemberManager.getInstance().requireLogin(this, null)) {
            return;
        }
        if (null != projectBean) {
            MomentsRelease r = new MomentsRelease();
            r.link = ConstantApi.API_BASE_URL + "/m/subject?id=" + projectId;
            if (includeContent) {
                r.content = "我参加了一个课题，快来围观吧！";
            }
            r.thumbnail = "http://img.cdn.example/static/usercontent/moment/moment_shareinfo_subject_W94_H92_G0";
            r.link_title = projectBean.getTitle();
            Intent intent = new Intent(this, MomentsReleaseActivity.class);
            intent.putExtra("data", JSON.toJSONString(r));
            startActivity(intent);
        }
    }

    private void shareToMoments() {
        // Text is attached only when the project is still open (status 1 or less) and the user has
        // joined.
        boolean whetherAttachContent = projectBean.getSubject_status() <= 1 && projectBean.getIs_joined() == 1;
        publishMomentsRelease(whetherAttachContent);
    }

    /**
     * Needs a valid member; the server sends the email only to a verified address (email_checked
     * == 1), and otherwise a dialog asks the user to bind one.
     */
    private void shareByEmail() {
        if (!MemberManager.getInstance().isMemberValid()) {
            toggleLogin();
            return;
        }

        MobclickAgent.onEvent(this, "detail_proj_more_email_click");
        if (MemberManager.getInstance().getMember().email_checked == 1) {
            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("sub_id", projectBean.getId());
            HttpRequest.post(ConstantApi.SEND_SUBJECT_EMAIL_URL,
                    params,
                    new ApiResponseCallback("") {
                        @Override
                        public void handleJson(JSONObject jsonObject) {
                            if (ConstantApi.isSuccess(jsonObject)) {
                                showIconToast("邮件已发送，请注意查收", R.drawable.ic_toast_success);
                            } else {
                                showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                            }
                        }
                    });

        } else {
            AssetsRemindDialog dialog = new AssetsRemindDialog();
            dialog.setReminderType("bind_email");
            showDialog(dialog);
        }
    }

    /**
     * Saves the captured bitmap under the cache root, named by the current time in seconds, so two
     * captures within one second share a name.
     */
    private void shareCapturedImage() {
        if (null == shareBitmap) {
            return;
        }

        String cacheFilePath = CacheUtils.getRootDir() + "分享的图片/";
        String fileName = String.valueOf(System.currentTimeMillis() / 1000);
        String filePath = CacheUtils.saveBitmap(cacheFilePath, fileName, shareBitmap);

        if (shareTarget == 1005) {
            if (filePath == null) {
                return;
            }
            Uri uri = Uri.fromFile(new File(filePath));
            if (uri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/png");
                } else {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(filePath)));
                    shareIntent.setType("image/png");
                }

                startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
            }
            return;
        }

        // The remaining targets need the UM API for the install checks.
        if (null == shareApi) {
            shareApi = UMShareAPI.get(this);
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        ShareAction shareAction = new ShareAction(this)
                .withMedia(new UMImage(this, new File(filePath)))
                .setCallback(shareListener)
                .withText(getString(R.string.project_detail_share_tip));

        // Each platform app must be installed; both WeChat targets check the WeChat app, and a
        // missing app shows a toast and stops.
        switch (shareTarget) {
            case 1001:
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 1002:
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 1003:
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    showToastResource(R.string.share_uninstall_tencent);
                    return;
                }
                shareAction.setPlatform(SHARE_MEDIA.QQ);
                break;
            case 1004:
                if (!shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                    showToastResource(R.string.share_uninstall_weibo);
                    return;
                }
                shareAction.setPlatform(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }

        // Marks this as a project share so that onResult or an early QQ onStart sets
        // projectShared.
        shareType = SHARE_TYPE_PROJECT;
        shareAction.share();
        MobclickAgent.onEvent(this, "user_share_project");
    }

    /**
     * Delayed reward checks run after returning from a share app: project share at 1000ms and
     * punch card at 2500ms, each only when its listener flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (punchCardShared) {
                    reportAward("xst_share_subject_card", getString(R.string.reward_share_join_punchin));
                    punchCardShared = false;
                }
            }
        }, 2500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (projectShared) {
                    reportProjectShare();
                }
            }
        }, 1000);
    }

    /**
     * Sends one award event with the project id and a timestamp in seconds; a positive award_total
     * is shown in a toast, and only success clears projectShared.
     */
    private void reportProjectShare() {
        JSONArray records = new JSONArray();
        JSONObject object = new JSONObject();
        object.fluentPut("object_id", projectId);
        records.add(ConstantApi.buildEvent("xst_share_subject", System.currentTimeMillis() / 1000, object));
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("records", JSON.toJSONString(records));
        HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL,
                params,
                new ApiResponseCallback("分享课题") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        super.handleJson(jsonObject);
                        if (ConstantApi.isSuccess(jsonObject)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int award = data.getIntValue("award_total");
                            if (award > 0) {
                                showToast(String.format(getString(R.string.reward_share_project), award));
                            }
                            projectShared = false;
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed before super so none of them reaches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The box button needs login and then a bound phone before it opens the user's project
        // box.
        if (R.id.toolbar_project_box == v.getId()) {
            if (!MemberManager.getInstance().requireLogin(this, "enter_mine_box")) {
                return;
            }
            if (checkBindPhone("enter_mine_box")) {
                startActivity(new Intent(this, MyProjectBoxActivity.class));
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * true swaps the toolbar and button bar for the share header and footer used in screenshots,
     * with the header only for a valid member; false undoes it and always hides the header.
     */
    void updateAlarmSwitch(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.GONE);
            if (MemberManager.getInstance().isMemberValid()) {
                findViewById(R.id.share_top_container).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.share_bottom).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, (AppCompatImageView) findViewById(R.id.share_avatar));
            ((AppCompatTextView) findViewById(R.id.share_name)).setText(MemberManager.getInstance().getMember().nickname);
            findViewById(R.id.button_container).setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.share_top_container).setVisibility(View.GONE);
            findViewById(R.id.share_bottom).setVisibility(View.GONE);
            findViewById(R.id.button_container).setVisibility(View.VISIBLE);
        }
    }
}
