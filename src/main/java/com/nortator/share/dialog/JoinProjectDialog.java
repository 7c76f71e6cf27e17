/*
 * Runs a two-phase "joining a shared plan" dialog. A looping Lottie animation plays while the join
 * is pending, then scheduleReveal swaps in a success panel whose texts, buttons and alarm image
 * appear on staggered timers. The project name, join info and key listener must be set before the
 * view is created, because onCreateView reads them only once. The shared finished flag ensures
 * JoinFinishedCallback fires at most once, either from the reveal timer or on destroy, and
 * markFinished suppresses it. Button taps go straight to the inherited result listener.
 */
package com.nortator.share.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.SoundPlayer;
import com.nortator.procalendar.callback.AnimatorListenerImpl;
import com.nortator.xst.R;

/**
 * @Description 接受共享计划对话框
 */
public class JoinProjectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds the wall-clock second, truncated, at which the joining animation started; it stays 0
     * if the animation never started.
     */
    private long startTime;
    /**
     * Set once the finish callback has run or been suppressed, so the reveal timer and onDestroy
     * cannot both call it.
     */
    private boolean finished = false;
    private JoinFinishedCallback callback;
    private DialogInterface.OnKeyListener keyListener;

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setCallback(JoinFinishedCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touching outside never cancels the dialog, in either phase.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setProjectName(@NonNull String projectName) {
        this.projectName = projectName;
    }

    private String projectName;

    /**
     * joined is shown formatted through CharUtils and also picks the alarm image; it must be set
     * before the view is created.
     */
    public void setJoinInfo(String userName, int joined) {
        this.userName = userName;
        this.joined = joined;
    }

    private String userName;
    private int joined;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the dialog or its window is null, the NullPointerException is only logged; inflation
        // continues with the default background.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        View root = inflater.inflate(R.layout.dialog_join_project, container, false);
        AppCompatTextView joining = root.findViewById(R.id.dialog_joining);
        topContainer = root.findViewById(R.id.dialog_top);
        bottomContainer = root.findViewById(R.id.dialog_bottom);
        this.container = root.findViewById(R.id.dialog_ll_container);
        leftText = root.findViewById(R.id.dialog_left);
        rightText = root.findViewById(R.id.dialog_right);
        titleText = root.findViewById(R.id.dialog_title);
        centerText = root.findViewById(R.id.dialog_center);
        ensureButton = root.findViewById(R.id.dialog_ensure);
        closeButton = root.findViewById(R.id.dialog_close);
        alarmImage = root.findViewWithTag("join_dialog_alarms");
        joiningAnimation = root.findViewById(R.id.dialog_detail);
        successAnimation = root.findViewById(R.id.dialog_tip);
        joiningAnimation.setImageAssetsFolder("images/");
        joiningAnimation.setAnimation("joining_project.json");
        joiningListener = new StartListener();
        joiningAnimation.addAnimatorListener(joiningListener);
        joiningAnimation.loop(true);
        joiningAnimation.playAnimation();
        SoundPlayer.getInstance().loadAsset(getActivity(), "joining_project.m4a");

        leftText.setText(String.format(getString(R.string.project_join_success), projectName));
        rightText.setText(String.format(getString(R.string.project_joined_tip), userName, CharUtils.formatNumber(String.valueOf(joined))));
        // A null or empty name keeps the layout's own joining text.
        if (!TextUtils.isEmpty(projectName)) {
            joining.setText(String.format(getString(R.string.dialog_joining_tip), projectName));
        }
        // Only a joined value of exactly 5 selects the five-alarm image; any other value, such as
        // 0 or 6, uses the four-alarm image.
        alarmImage.setImageResource(joined == 5 ?
                R.drawable.ic_join_alarm_five : R.drawable.ic_join_alarm_four);
        successAnimation.setImageAssetsFolder("images/");
        successAnimation.setAnimation("join_project_success.json");
        // The success animation is only prepared here; playRevealAnimations starts it, and
        // EndListener cancels it when it ends.
        listener2 = new EndListener();
        successAnimation.addAnimatorListener(listener2);
        centerText.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The key listener is applied only if it was set before this point.
        if (keyListener != null) {
            getDialog().setOnKeyListener(keyListener);
        }
        return root;
    }

    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private View container;
    private AppCompatTextView leftText;
    private AppCompatTextView rightText;
    private AppCompatTextView titleText;
    private AppCompatTextView centerText;
    private AppCompatButton ensureButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView alarmImage;
    private LottieAnimationView joiningAnimation;
    private LottieAnimationView successAnimation;

    private Animator.AnimatorListener joiningListener;
    private Animator.AnimatorListener listener2;

    @Override
    protected void finishWithResult(int button, boolean animate) {
        // Results are dropped when the listener is null, for instance after onDestroyView has
        // cleared it.
        if (null == listener) return;
        listener.perform(button);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) listener = null;
        super.onDestroyView();
    }

    @Override
    protected void dismissWithResult(int buttonId) {
        // The superclass is not called, so closing the dialog is left to whoever handles the
        // result.
        finishWithResult(buttonId, false);
    }

    @Override
    public void onClick(View v) {
        // Close reports -10000, the center text -20000 and the ensure button -30000; the ids
        // differ, so one tap yields one result.
        if (R.id.dialog_close == v.getId()) {
            dismissWithResult(-10000);
        } else if (R.id.dialog_center == v.getId()) {
            dismissWithResult(-20000);
        }
        if (R.id.dialog_ensure == v.getId()) {
            dismissWithResult(-30000);
        }
    }

    private class StartListener extends AnimatorListenerImpl {
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            startTime = System.currentTimeMillis() / 1000;
        }
    }

    private class EndListener extends AnimatorListenerImpl {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            successAnimation.cancelAnimation();
        }
    }

    public void scheduleReveal() {
        // 2秒之后显示结果
        long estimate = (System.currentTimeMillis() / 1000 - startTime);
        // Example: an animation started at second 100 and a call at second 101 give estimate 1 and
        // decrease 1, so the reveal runs after 1000ms; a call at second 103 gives -1 and the
        // reveal runs at once. Both times are truncated seconds, so the wait can be off by up to
        // about a second.
        long decrease = 2 - estimate;
        if (decrease <= 0) {
            showSuccessState();
        } else {
            joiningAnimation.postDelayed(this::showSuccessState, 1000 * decrease);
        }
    }

    /**
     * Pauses the joining loop and detaches its listener so startTime stops changing, then hides
     * the top panel and shows the bottom panel before animating it.
     */
    private void showSuccessState() {
        joiningAnimation.pauseAnimation();
        joiningAnimation.removeAnimatorListener(joiningListener);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        playRevealAnimations();
    }

    private void playRevealAnimations() {
        successAnimation.playAnimation();
        // Scales the container vertically from about 63% to full height around its center over
        // 300ms; setFillAfter keeps the final size.
        ScaleAnimation container = new ScaleAnimation(1.0f, 1.0f, 0.6336088f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        container.setDuration(300);
        container.setFillAfter(true);
        this.container.setAnimation(container);
        container.start();
        // The steps are timed from this call: sound at 150ms, left text at 600ms, title and
        // buttons at 700ms, right text, alarm and close button at 730ms, and the callback at
        // 1200ms. Each view step returns early if the fragment has lost its activity.
        leftText.postDelayed(() -> {
            if (getActivity() == null) return;
            leftText.setVisibility(View.VISIBLE);
            AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.text_up_and_alpha);
            leftText.startAnimation(anim);
        }, 600);
        centerText.postDelayed(() -> {
            if (getActivity() == null) return;
            titleText.setVisibility(View.VISIBLE);
            // One AlphaAnimation instance is started on the title, center text and ensure button,
            // so they fade together.
            AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.button_alpha);
            titleText.startAnimation(alphaAnimation);
            centerText.setVisibility(View.VISIBLE);
            ensureButton.setVisibility(View.VISIBLE);
            centerText.startAnimation(alphaAnimation);
            ensureButton.startAnimation(alphaAnimation);
        }, 700);
        rightText.postDelayed(() -> {
            if (getActivity() == null) return;
            rightText.setVisibility(View.VISIBLE);
            // The same AnimationSet drives the right text and the alarm image; the close button
            // appears without animation.
            AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.text_up_and_alpha);
            rightText.startAnimation(anim);
            alarmImage.setVisibility(View.VISIBLE);
            alarmImage.startAnimation(anim);
            closeButton.setVisibility(View.VISIBLE);
        }, 730);
        centerText.postDelayed(() -> {
            SoundPlayer.getInstance().loadAsset(getActivity(), "join_success.m4a");
        }, 150);
        centerText.postDelayed(() -> {
            if (getActivity() == null) return;
            if (callback != null && !finished) {
                finished = true;
                callback.onFinished();
            }
        }, 1200);
    }

    /**
     * Once this is called, neither the reveal timer nor onDestroy calls the callback.
     */
    public void markFinished() {
        finished = true;
    }

    public interface JoinFinishedCallback {
        void onFinished();
    }

    @Override
    public void onDestroy() {
        // If the dialog is destroyed before the 1200ms timer fires, a set callback is still
        // notified here unless markFinished was called.
        if (callback != null && !finished) {
            finished = true;
            callback.onFinished();
        }
        // These null checks cover a dialog destroyed before onCreateView ran.
        if (joiningAnimation != null && joiningListener != null) {
            joiningAnimation.removeAnimatorListener(joiningListener);
        }
        if (successAnimation != null && listener2 != null) {
            successAnimation.removeAnimatorListener(listener2);
        }
        SoundPlayer.release();
        super.onDestroy();
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogAnim_mediumScaleOut;
    }
}
