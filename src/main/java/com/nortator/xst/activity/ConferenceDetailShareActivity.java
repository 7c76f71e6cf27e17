/*
 * Shows one conference's detail page on top of ConferenceDetailActivity, fills it from a fetched
 * ConferenceDetailBean, and runs the join, cancel, share and reward flows. loadDetail fetches the
 * detail JSON into conferenceDetail, and loadRelatedNews then binds it to the views. Joining goes
 * from refreshBindInfo to reloadJoinState, which shows a JoinProjectDialog, and then posts the
 * join request. Dialog and share results lead to animateButtonToCircle, finishWithResult and
 * playPathAnimation, which fly a circle into the project box button and restore the bottom button.
 * Share actions pass a target code through scrollToTop to captureAndShare and shareImage, while
 * shareListener sets the pendingShareReward and punchShareDone flags that onResume checks after a
 * delay; every delayed step runs on uiHandler.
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
import com.nortator.xst.databean.ConferenceDetailBean;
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

public class ConferenceDetailShareActivity extends ConferenceDetailActivity implements DetailWebView.WebContentHeightListener {

	/**
	 * 分享照片
	 */
	public static final int SHARE_TYPE_GENERAL = 1321;
	/**
	 * 打卡分享
	 */
	public static final int SHARE_TYPE_PUNCH_CARD = 1322;

	/**
	 * Non-null only while a box tip popup exists. showBoxTip uses it as a guard against a second
	 * popup, and onPause or the 3-second delayed task dismisses the popup and nulls the field.
	 */
	private PopupWindow boxTipPopup;

	/**
	 * Tag the join dialog is added under, so the code can look it up in the fragment manager and
	 * dismiss it from any callback.
	 */
	private static final String JOIN_DIALOG_TAG = "join_dialog";

	/**
	 * Bar shrunk from 180dp to 38dp wide by animateButtonToCircle, then hidden and later reset to
	 * 180dp by playPathAnimation.
	 */
	private View animRecView;
	/**
	 * Circle that replaces the shrunk bar and travels along the curved path to the project box
	 * button.
	 */
	private AnimateImageView animCircleView;

	/**
	 * Container of both animation views, visible only between the start of animateButtonToCircle
	 * and the reset in playPathAnimation.
	 */
	private FrameLayout animFrame;
	/**
	 * Created by reloadJoinState and nulled whenever the dialog is dismissed. refreshBindInfo does
	 * nothing while it is visible, and shareListener.onResult takes a non-null value as the cue to
	 * dismiss it and animate.
	 */
	private JoinProjectDialog joinDialog;

	/**
	 * Main-thread handler for all delayed steps; onDestroy removes every pending callback and
	 * message from it.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Share target code from 1001 to 1005, saved by captureAndShare and read by shareImage to
	 * choose the channel.
	 */
	private int shareTarget;
	/**
	 * Snapshot of the detail container drawn by captureAndShare; shareImage returns without
	 * sharing while it is null.
	 */
	private Bitmap shareBitmap;
	/**
	 * Created on first use in shareImage or generatePunchInImage.
	 */
	private UMShareAPI umShareApi;

	// 分享成功之后会设置该变量,可以获得奖励
	private boolean pendingShareReward = false;
	/**
	 * Set when a punch-card share reports a result. onResume shows the award record 2.5 seconds
	 * later and clears it.
	 */
	private boolean punchShareDone = false;
	/**
	 * Written just before each share() call, so the listener callbacks know which flag the outcome
	 * belongs to.
	 */
	private int shareType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The animation views and the box button are used only after super.onCreate returns. The
		// box button is made visible because the join animation flies toward it and the box tip is
		// anchored under it.
		super.onCreate(savedInstanceState);
		projectBoxButton.setVisibility(View.VISIBLE);
		animRecView = findViewById(R.id.view_anim_rec);
		animCircleView = findViewById(R.id.view_anim_circle);
		animFrame = findViewById(R.id.frame_anim);
		titleView.setText("会议详情");
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup root) {
		// attachToRoot is false, so the caller is left to add the inflated view to the root.
		return inflater.inflate(R.layout.activity_xst_conference_detail, root,
				false);
	}

	/**
	 * Binds the loaded conferenceDetail to the views; loadDetail calls it only after a successful
	 * parse. now_status is used as a 1-based index into the alarm list, so a now_status of 2 reads
	 * alarm.get(1).
	 */
	void loadRelatedNews() {

		AppCompatTextView conferenceTime = findViewById(R.id.conference_time);
		AppCompatTextView conferenceLocation = findViewById(R.id.conference_location);
		conferenceTime.setText(String.format(getString(R.string.hall_conference_time),
				conferenceDetail.getBegin_time(), conferenceDetail.getEnd_time()));
		conferenceLocation.setText(String.format(getString(R.string.hall_conference_location),
				conferenceDetail.getCity()));

		DetailWebView webView = findViewById(R.id.base_end);
		// The refresh layout is given the web view, and the activity registers as its listener, so
		// onContentHeight can size the container once the page height is known.
		refreshLayout.setWebView(webView);
		webView.loadUrl(conferenceDetail.getSource());
		webView.setScrollListener(this);

		topTitle.setText(conferenceDetail.getTitle());

		// An empty deadline hides the label; otherwise the deadline is inserted into the template.
		if (TextUtils.isEmpty(conferenceDetail.getDead_time())) {
			deadLineText.setVisibility(View.GONE);
		} else {
			deadLineText.setText(String.format(getResources()
					.getString(R.string.detail_commit_dead_line), conferenceDetail.getDead_time()));
		}

		barText.setText(String.format(
				getResources().getString(R.string.project_detail_recog_num),
				conferenceDetail.getId()));

		// Failures in the provider block are only printed, which leaves the avatar or name unset
		// without stopping the rest of the binding.
		try {
			if (!TextUtils.isEmpty(conferenceDetail.getAuthor_id())) {
				ImageLoader.getInstance().displayImage(conferenceDetail.getAuthor_avatar(), providerAvatar);
				String nickname = conferenceDetail.getAuthor_nickname();
				// Names longer than 5 characters are cut to 5 plus an ellipsis, so an 8-character
				// name shows as 8 characters: 5 letters and three dots.
				if (nickname.length() > 5) {
					nickname = nickname.substring(0, 5) + "...";
				}
				// The colour span runs from index 5 to 5 plus the name's length, so it relies on
				// the name following a five-character prefix in the template; with "abcde..." it
				// covers 5 to 13.
				CharSequence str = TextStyleUtils.foregroundColorRange(
						String.format(
								getString(R.string.detail_conference_provider),
								nickname), getResources().getColor(
								R.color.base_black33), 5, 5 + nickname.length());
				providerName.setText(str);
			} else {
				providerAvatar.setImageResource(R.drawable.ic_default_uploader_avatar);
				// With no author id a fixed four-character name is used, which is why the span
				// ends at 9.
				CharSequence str = TextStyleUtils.foregroundColorRange(
						String.format(
								getString(R.string.detail_conference_provider),
								"课题秘书"), getResources().getColor(
										R.color.base_black33), 5, 9);
				providerName.setText(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nowStatus = conferenceDetail.getNow_status();

		List<ConferenceDetailBean.AlarmBean> bl = conferenceDetail.getAlarm();

		// The alarm for the current stage supplies both the shown date and time and the subscribed
		// state.
		String date = bl.get(nowStatus - 1).getAlarm_time();

		if (!TextUtils.isEmpty(date)) {
			// The date and the time are split at spaces. The time is cut at its last colon, so a
			// time part of 09:30:00 shows as 09:30, and a missing time part is caught and printed.
			String[] times = date.split(" ");
			alarmDateText.setText(times[0]);
			try {
				String time = times[1].substring(0,
						times[1].lastIndexOf(':'));
				alarmTimeText.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setAlarmState(conferenceDetail.getAlarm().get(nowStatus - 1)
					.getIs_subscribed() == 1);
		}

		// Defaults to the disabled ended label. Status 0 means already joined and disabled, 1
		// means the join action is enabled, and 2 keeps the ended label; any other value keeps the
		// default.
		bottomButton.setText("已结束");
		bottomButton.setEnabled(false);
		int conferenceStatus = conferenceDetail.getConference_status();
		bottomButton.setOnClickListener(this);
		if (conferenceStatus == 0) {
			bottomButton.setTag("");
			bottomButton.setText(getResources().getString(
					R.string.project_state_join_already));
			bottomButton.setEnabled(false);
		} else if (1 == conferenceStatus) {
			bottomButton.setTag("");
			bottomButton.setText(getResources().getString(
					R.string.detail_join_conference));
			bottomButton.setEnabled(true);
		} else if (2 == conferenceStatus) {
			bottomButton.setText("已结束");
			bottomButton.setEnabled(false);
		}

		// The adapter_item_left view is shown only for status 2 and above, which is the ended
		// state.
		findViewById(R.id.adapter_item_left).setVisibility(conferenceStatus < 2 ? View.GONE :
				View.VISIBLE);
		alarmCountText.setText(String.format(
				getResources().getString(R.string.project_detail_alarm_num),
				CharUtils.formatCount("" + conferenceDetail.getAlarm_num())));
		peopleJoinedText.setText(String.format(getResources().getString(
				R.string.project_detail_people_joined),
				conferenceDetail.getJoined_peoples_count()));

		// Avatars and the joined count are rendered before the stage list is set up.
		refreshJoinState();

		// startStatus and the adapter's selected and recent positions all point at the current
		// stage, with a 1-based now_status turned into a 0-based position.
		startStatus = conferenceDetail.getNow_status();
		statusAdapter.setSelectedPosition(conferenceDetail.getNow_status() - 1);
		statusAdapter.setRecentPosition(conferenceDetail.getNow_status() - 1);
		statusAdapter.setItems(conferenceDetail.getAlarm());

		// The scroll is posted 500 ms after setItems instead of running at once.
		recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(
				conferenceDetail.getNow_status() - 1), 500);
	}

	@Override
	void refreshBindInfo() {
		if (joinDialog != null && joinDialog.isVisible()) {
			return;
		}
		reloadJoinState();
		CacheUtils.clearCache(this, null);
		RequestParams requestParams = ConstantApi.createRequestParams(this);
		requestParams.addFormDataPart("conference_id", projectId);

		HttpRequest.post(ConstantApi.CONFERENCE_JOIN_URL,
				requestParams, new ApiResponseCallback("加入会议") {
					@Override
					public void handleJson(JSONObject jsObj) {
						if (ConstantApi.isSuccess(jsObj)) {
							// On success the alarm list is replaced from data.alarm, so the alarm
							// switch later reads the subscribed state that the server returned.
							conferenceDetail.setAlarm(JSON.parseArray(jsObj
											.getJSONObject("data")
											.getString("alarm"),
									ConferenceDetailBean.AlarmBean.class));

							if (joinDialog != null) {
								joinDialog.scheduleReveal();
							}

							// Marks the change and makes the bottom button unclickable until
							// playPathAnimation restores it. It also posts a JoinOrCancelEvent of
							// type 2 after clearing the cache.
							hasJoinChanged = true;
							bottomButton.setClickable(false);
							MobclickAgent.onEvent(
									ConferenceDetailShareActivity.this,
									"detail_meet_join_click");
							CacheUtils.clearCache(
									ConferenceDetailShareActivity.this, null);
							JoinOrCancelEvent event = new JoinOrCancelEvent();
							event.setType(2);
							EventBus.getDefault().post(event);
						} else {
							// On a server rejection the dialog is finished, dismissed by tag and
							// dropped. An expired session then logs out and returns before the
							// server message is shown.
							DialogFragment prev = (DialogFragment) getSupportFragmentManager()
									.findFragmentByTag(JOIN_DIALOG_TAG);

							joinDialog.markFinished();
							if (prev != null) {
								prev.dismissAllowingStateLoss();
							}
							joinDialog = null;
							if (ConstantApi.isSessionExpired(jsObj)) {
								logout();
								showToastResource(R.string.login_state_expire);
								return;
							}
							showIconToast(jsObj.getString("message"),
									R.drawable.ic_toast_failed);
						}
					}

					@Override
					public void onFailure(int code, String message) {
						super.onFailure(code, message);

						// A network failure does the same dialog cleanup as a rejection but always
						// shows the generic server-failure toast.
						DialogFragment prev = (DialogFragment) getSupportFragmentManager()
								.findFragmentByTag(JOIN_DIALOG_TAG);

						joinDialog.markFinished();
						if (prev != null) {
							prev.dismissAllowingStateLoss();
						}
						joinDialog = null;
						showIconToast(
								getString(R.string.network_server_failure),
								R.drawable.ic_toast_failed);
					}
				});
	}

	@Override
	public void reloadJoinState() {
		joinDialog = new JoinProjectDialog();
		joinDialog.setProjectName(getString(R.string.type_is_conference));
		joinDialog.setJoinInfo("准时参会", 4);
		joinDialog
				.setCallback(() -> {
                    // When the dialog reports a completed join, the count is raised by one and the
                    // member's avatar is put first, then the count text, the avatars and the
                    // switch are refreshed.
                    conferenceDetail.setJoined_peoples_count(conferenceDetail.getJoined_peoples_count() + 1);

                    conferenceDetail.getJoined_peoples().add(0, MemberManager.getInstance().getMember().avatar);
                    peopleJoinedText.setText(String.format(getResources().getString(
                            R.string.project_detail_people_joined),
                            conferenceDetail.getJoined_peoples_count()));
                    try {
                        refreshJoinState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshSwitchVisibility();
                });
		joinDialog.setKeyListener((dialog, keyCode, event) -> {
            // Releasing the back key schedules the shrink animation 500 ms later. Returning false
            // leaves the dialog's own back handling in place.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                uiHandler.postDelayed(
                        () -> animateButtonToCircle(), 500);

                return false;
            }
            return false;
        });
		joinDialog.setResultListener(which -> {
            // Result -20000 builds the punch-in image. It does so at once below API 23 or when
            // both storage permissions are held; otherwise it asks for authorisation.
            if (which == -20000) {
                String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE };
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || EasyPermissions.hasPermissions(this, perms)) {
                    generatePunchInImage();
                } else {
                    showAuthorizedDialog();
                }
            }

            // Result -30000 opens the moments editor with the preset joined text.
            if (which == -30000) {
                openMomentsRelease(true);
            }
            // Result -10000 dismisses the dialog, drops the reference and starts the shrink
            // animation 500 ms later.
            if (which == -10000) {
                DialogFragment prev = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(JOIN_DIALOG_TAG);

                if (prev != null) {
                    prev.dismissAllowingStateLoss();
                }
                joinDialog = null;

                uiHandler.postDelayed(
                        () -> animateButtonToCircle(), 500);
            }
        });
		joinDialog.show(getSupportFragmentManager(), JOIN_DIALOG_TAG);
	}

	/**
	 * Hides the bottom button and shrinks the bar in its place over 300 ms; at density 2 the width
	 * goes from 360 px to 76 px. At the end the bar gives way to the circle, and finishWithResult
	 * starts 200 ms later.
	 */
	private void animateButtonToCircle() {
		bottomButton.setVisibility(View.GONE);
		animFrame.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(
				CharUtils.dpToPx(this, 180), CharUtils.dpToPx(this, 38));
		valueAnimator.setDuration(300);
		valueAnimator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams tempParams = animRecView
                    .getLayoutParams();
            tempParams.width = currentValue;
            animRecView.setLayoutParams(tempParams);
        });
		valueAnimator.addListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animator) {
				animRecView.setVisibility(View.INVISIBLE);
				animCircleView.setVisibility(View.VISIBLE);
				uiHandler.postDelayed(ConferenceDetailShareActivity.this::finishWithResult
						, 200);
			}
		});
		valueAnimator.start();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void refreshJoinState() {
		for (int i = 0; i < contentLayout.getChildCount() - 1; i++) {
			contentLayout.getChildAt(i).setVisibility(View.GONE);
		}
		// Avatars are shown for as many joined people as there are slots; from the count text's
		// index on, entries are skipped.
		for (int i = 0; i < conferenceDetail.getJoined_peoples().size(); i++) {
			if(i >= contentLayout.getChildCount() - 1){
				continue;
			}
			contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(conferenceDetail.getJoined_peoples().get(i),
					((CircleImage) contentLayout.getChildAt(i)));
		}
		((AppCompatTextView) contentLayout.getChildAt(contentLayout.getChildCount() - 1))
				.setText(String.format(getResources().getString(
                        R.string.project_detail_num),
                        conferenceDetail.getJoined_peoples_count()));
	}

	/**
	 * Flies the circle to the project box button. The path is relative to the circle's own
	 * position, because it is applied as a translation and starts at 0,0.
	 */
	public void finishWithResult() {
		AnimatorPath path = new AnimatorPath();
		int[] location = new int[2];
		int[] location1 = new int[2];
		// Window positions give the offset to the target. With the circle at 500,1700 and the
		// button at 950,80, the end is 450,-1620 and the control point is -350,-2100, which is 480
		// px above the target.
		animCircleView.getLocationInWindow(location);
		projectBoxButton.getLocationInWindow(location1);
		path.moveTo(0, 0);
		path.quadTo(
                150 - location[0],
                (location1[1] - location[1])
                        - 480,
                location1[0] - location[0],
				location1[1] - location[1]);
		playPathAnimation(animCircleView, path);
		// The box button grows to 1.4 times its size 900 ms in, near the end of the 1-second
		// flight, for 200 ms. The posted reset at 1120 ms comes just after that pulse ends.
		ViewCompat.animate(projectBoxButton).scaleX(
				1.4F)
				.scaleY(1.4F).setDuration(200).setStartDelay(900).start();
		uiHandler.postDelayed(() -> {
            projectBoxButton.setScaleX(1F);
            projectBoxButton.setScaleY(1F);
        }, 1120);
	}

	/**
	 * Runs a scale from 1 to 0.4 on both axes and the path translation together for 1 second.
	 * ObjectAnimator resolves the "translate" property to a setTranslate setter on the view, which
	 * must accept the values that PathEvaluator produces.
	 */
	private void playPathAnimation(View view, AnimatorPath animatorPath) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animSetXY = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.4f).setDuration(1000);
		ObjectAnimator animSetXY2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.4f).setDuration(1000);

		ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "translate", new PathEvaluator(), animatorPath
				.getPoints().toArray());
		objectAnimator.setInterpolator(new BezierInterpolator(0.62f, 0.99f, 0.84f, 0.88f));
		animSetXY.setInterpolator(new DecelerateInterpolator());
		animSetXY2.setInterpolator(new DecelerateInterpolator());
		objectAnimator.setDuration(1000);
		animatorSet.playTogether(animSetXY, animSetXY2, objectAnimator);
		animatorSet.addListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(final Animator animation) {
				// 20 ms after the set ends, every animation view is reset to its start state so
				// the sequence can run again, and the frame is hidden.
				uiHandler.postDelayed(() -> {
                    ViewGroup.LayoutParams tempParams = animRecView
                            .getLayoutParams();
                    tempParams.width = CharUtils.dpToPx(ConferenceDetailShareActivity.this, 180);
                    animRecView.setLayoutParams(tempParams);
                    animRecView.setVisibility(View.VISIBLE);
                    animCircleView.setScaleX(1f);
                    animCircleView.setScaleY(1f);
                    animCircleView.setTranslationX(0.0F);
                    animCircleView.setTranslationY(0.0F);
                    animFrame.setVisibility(View.GONE);
                    animCircleView.setVisibility(View.INVISIBLE);
                    // The local model is marked joined with status 0, so the menu offers cancel
                    // and the button shows the joined label without reloading.
                    conferenceDetail.setIs_joined(1);
                    conferenceDetail.setConference_status(0);
                    bottomButton.setEnabled(false);
                    bottomButton.setClickable(true);
                    bottomButton.setText(getResources().getString(
							R.string.project_state_join_already));
                    bottomButton.setVisibility(View.VISIBLE);
                    try {
                        // switchListening is switched off while the alarm switch is set, so the
                        // change is not handled as a user toggle. It is switched back on even if
                        // the lookup throws.
                        switchListening = false;
                        alarmSwitch.setChecked((conferenceDetail.getAlarm().get(conferenceDetail.getNow_status
								() - 1)).getIs_subscribed() == 1);
						switchListening = true;
					} catch (Exception e) {
						switchListening = true;
					}
                    refreshSwitchVisibility();

                    // The box tip is shown only when the preference counter allows it, and the
                    // popup is closed 3 seconds later either way.
                    if (PreferenceUtils.getInstance().tryIncrementTipRemindCount()) {
                        showBoxTip();
                    }
					uiHandler.postDelayed(() -> {
                        if (boxTipPopup != null) {
                            boxTipPopup.dismiss();
                            boxTipPopup = null;
                        }
                    }, 3000);
                }, 20);
				// Three seconds after the animation ends, the authorisation dialog is shown if the
				// app's notifications are disabled.
				uiHandler.postDelayed(() -> {
                    NotificationManagerCompat support = NotificationManagerCompat.from(ConferenceDetailShareActivity.this);
                    if (!support.areNotificationsEnabled()) {
                        showAuthorizedDialog();
                    }
                }, 3000);
			}
		});
		animatorSet.start();
	}

	// 弹窗提示
	@SuppressLint("InflateParams")
	private void showBoxTip() {
		// Only one tip popup can exist at a time.
		if (boxTipPopup != null) {
			return;
		}
		boxTipPopup = new PopupWindow(this);

		boxTipPopup.setWidth(CharUtils.dpToPx(this, 200.0F));
		boxTipPopup.setHeight(CharUtils.dpToPx(this, 55.0F));
		// 用来创建一个PopWindow的View
		ImageTextView contentView = (ImageTextView) LayoutInflater.from(this).inflate(
				R.layout.popup_detail_box_tip, null);
		contentView.setText(getString(R.string.dilaog_detail_conference_box_tip));
		// 将View添加到PopupWindow中
		boxTipPopup.setContentView(contentView);
		// The popup is neither focusable nor closed by outside touches, so it never takes input
		// from the page. A background drawable is set so the popup window draws transparently.
		boxTipPopup.setOutsideTouchable(false);
		boxTipPopup.setFocusable(false);
		boxTipPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R
				.color.transparent)));
		// 设置好参数之后再show
		int[] location = new int[2];
		// The popup is placed 138dp left of the button's screen x and 15dp below its bottom edge.
		projectBoxButton.getLocationOnScreen(location);
		// isAttachedToWindow is only available from API 19. Older versions check only that the
		// activity is not finishing before showing the popup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (projectBoxButton.isAttachedToWindow() && !isFinishing()) {
				boxTipPopup.showAtLocation(projectBoxButton, Gravity.NO_GRAVITY, location[0] -
								CharUtils.dpToPx(this, 138.0F),
						location[1] + projectBoxButton.getHeight() + CharUtils.dpToPx(this,
								15.0F));
			}
		} else if (!isFinishing()) {
			boxTipPopup.showAtLocation(projectBoxButton, Gravity.NO_GRAVITY, location[0] -
							CharUtils.dpToPx(this, 138.0F),
					location[1] + projectBoxButton.getHeight() + CharUtils.dpToPx(this, 15.0F));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tip is closed when the page pauses, so it does not stay over another screen.
		if (boxTipPopup != null && boxTipPopup.isShowing()) {
			boxTipPopup.dismiss();
			boxTipPopup = null;
		}
	}

	@Override
	public void showMenuPopup(View v, boolean haveCache, boolean needCollect) {
		// A null detail offers only feedback. Otherwise join or cancel is offered only while the
		// status is 1 or lower, depending on is_joined, followed by upload, copy link and
		// feedback.
		List<BottomMoreOptionsDialog.ItemOption> list = new ArrayList<>();
		if (conferenceDetail == null) {
			list.add(new BottomMoreOptionsDialog.ItemOption().setText("建议反馈")
					.setIconRes(R.drawable.icon_detail_feedback).setAction("feedback"));
		} else {
			if (conferenceDetail.getConference_status() <= 1 && conferenceDetail.getIs_joined()
					== 0) {
				list.add(new BottomMoreOptionsDialog.ItemOption().setText("参加会议")
						.setIconRes(R.drawable
								.icon_detail_join_activity).setAction("join_conference"));
			} else if (conferenceDetail.getConference_status() <= 1 && conferenceDetail
					.getIs_joined() == 1) {
				list.add(new BottomMoreOptionsDialog.ItemOption().setText("取消参加会议")
						.setIconRes(R.drawable
								.icon_detail_cancel_activity).setAction("cancel_conference"));
			}

			list.add(new BottomMoreOptionsDialog.ItemOption().setText("上传会议")
					.setIconRes(R.drawable.icon_detail_upload)
					.setAction("upload_activity"));

			list.add(new BottomMoreOptionsDialog.ItemOption().setText("复制原文链接")
					.setIconRes(R.drawable.icon_detail_copy_link)
					.setAction("detail_copy_link"));
			list.add(new BottomMoreOptionsDialog.ItemOption().setText("建议反馈")
					.setIconRes(R.drawable.icon_detail_feedback).setAction("feedback"));
		}
		BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
		dialog.setShareFlags(true, false, true);
		dialog.setOptions(list);
		dialog.setItemListener(new PerformItemListener<String>() {
			@Override
			public void onItem(int which, String data) {
				// Only item code -20000 is forwarded, and it carries the chosen action string.
				if (which == -20000) {
					ConferenceDetailShareActivity.this.handleMoreOption(data);
				}
			}
		});
		showDialog(dialog);
	}

	/**
	 * Maps action strings to handlers; unknown strings are ignored. cancel_conference opens the
	 * cancel confirmation through refreshContent, and each shareTo_ action passes a target code
	 * from 1001 to 1005 into scrollToTop.
	 */
	private void handleMoreOption(String action) {
		switch (action) {
			case "join_conference":
				refreshBindInfo();
				break;
			case "shareTo_moments":
				shareToMoments();
				break;
			case "cancel_conference":
				refreshContent();
				break;
			case "upload_activity":
				showOfferProjectDialog();
				break;
			case "feedback":
				openTopicDiscuss();
				break;
			case "detail_copy_link":
				CharUtils.copyToClipboard(this, conferenceDetail
						.getSource());
				showToast("已复制到剪贴板");
				MobclickAgent.onEvent(this, "detail_meet_more_copy_click");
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
		}
	}

	private void openMomentsRelease(boolean addContent) {
		// Returns without opening anything when login is required and not given.
		if (!MemberManager.getInstance().requireLogin(this, null)) {
			return;
		}
		MomentsRelease pending = new MomentsRelease();
		// The post links to the conference's mobile page by projectId and carries its title and a
		// fixed thumbnail. It is passed to the editor as a JSON string in the "data" extra.
		pending.link = ConstantApi.API_BASE_URL + "/m/conference?id=" +
				projectId;
		pending.link_title = conferenceDetail.title;
		if (addContent) {
			pending.content = "我参加了一个会议，快来围观吧！";
		}
		pending.thumbnail =
				"http://img.cdn.example/usercontent/moment/moment_shareinfo_meet_W94_H92_G0";
		Intent intent = new Intent(this, MomentsReleaseActivity.class);
		intent.putExtra("data", JSON.toJSONString(pending));
		startActivity(intent);
	}

	/**
	 * The preset content is added only when the conference has not ended and the user has joined.
	 */
	private void shareToMoments() {
		openMomentsRelease(conferenceDetail.getConference_status() <= 1 && conferenceDetail.getIs_joined()
				== 1);
	}

	private void generatePunchInImage() {
		DefaultProgressDialog dialog = new DefaultProgressDialog();
		dialog.setMessage("正在生成打卡图..");
		showDialog(dialog);
		// The punch-in card is built from a layout that is never added to the window, so it must
		// be measured and laid out by hand before it is drawn.
		View dialogView = View.inflate(this,
				R.layout.view_xst_join_project_punchin_pic, null);
		AppCompatTextView conferenceText = dialogView.findViewById(R.id.view_left);
		conferenceText.setText(String.format(getString(R.string.punchin_join_xst_title),
				getString(R.string.type_is_conference)));
		// On API 18 and below the detached view is given explicit WRAP_CONTENT layout params,
		// since it has no parent to supply them.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			dialogView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		final View rootView = getWindow().getDecorView();
		final CircleImage avatarView = dialogView.findViewById(R.id.view_avatar);
		final AppCompatTextView nicknameTop = dialogView.findViewById(R.id.view_top);
		final AppCompatTextView nicknameBottom = dialogView.findViewById(R.id.view_bottom);

		ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarView);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/punch_font.ttf");
		nicknameBottom.setTypeface(tf);
		nicknameTop.setTypeface(tf);
		nicknameBottom.setText(conferenceDetail.getTitle());
		nicknameTop.setText(conferenceDetail.getTitle());

		// Measuring exactly to the decor view's size and laying out makes getLineCount valid on
		// the title view before any drawing happens.
		dialogView.measure(View.MeasureSpec.makeMeasureSpec(rootView.getWidth(),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rootView.getHeight(),
				View.MeasureSpec.EXACTLY));
		dialogView.layout(0, 0, dialogView.getMeasuredWidth(),
				dialogView.getMeasuredHeight());

		// A title that wraps to 3 or more lines uses the top container and hides the bottom one.
		// Shorter titles hide the top container.
		if (nicknameBottom.getLineCount() >= 3) {
			dialogView.findViewById(R.id.view_container_top)
					.setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.view_container_bottom)
					.setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.view_container_top)
					.setVisibility(View.GONE);
		}

		// Drawing waits 300 ms and then renders onto a bitmap the size of the display metrics. The
		// image is shared straight to WEIXIN_CIRCLE, with shareType set to punch card before
		// share().
		uiHandler.postDelayed(() -> {
            Bitmap b = Bitmap.createBitmap(
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            dialogView.draw(c);
            dismissDialog();

			if (b == null) {
				showIconToast("抱歉,生成打卡图失败!",
						R.drawable.ic_toast_failed);
				return;
			}

			if (umShareApi == null) {
				umShareApi = UMShareAPI.get(this);
			}

			ShareAction shareAction = new ShareAction(this)
					.withMedia(new UMImage(this, b))
					.setCallback(shareListener)
					.withText(
							getString(R.string.project_detail_share_tip));

			shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
			shareType = SHARE_TYPE_PUNCH_CARD;
			shareAction.share();

			MobclickAgent.onEvent(this, "user_punchin_after_joinproject");
		}, 300);

	}

	/**
	 * Keeps the reward flags in line with the share outcome for the current shareType.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA platfrom) {
			// For general shares, starting a QQ share already sets the reward flag, by comparing
			// platform names as strings.
			if (shareType == SHARE_TYPE_GENERAL) {
				if (SHARE_MEDIA.QQ.toString().equals(platfrom.toString())) {
					pendingShareReward = true;
				}
			}
			if (LoggerUtils.isDebugEnabled()) {
				LoggerUtils.logRaw("开始分享");
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// A share that completes while the join dialog is still referenced closes that dialog
			// and starts the shrink animation 300 ms later.
			if (joinDialog != null) {
				DialogFragment prev = (DialogFragment) getSupportFragmentManager()
						.findFragmentByTag(JOIN_DIALOG_TAG);

				if (prev != null) {
					prev.dismissAllowingStateLoss();
				}
				joinDialog = null;

				uiHandler.postDelayed(
						ConferenceDetailShareActivity.this::animateButtonToCircle,
						300);
			}
			if (shareType == SHARE_TYPE_GENERAL) {
				pendingShareReward = true;
			} else if (shareType == SHARE_TYPE_PUNCH_CARD) {
				punchShareDone = true;
			}

			if (LoggerUtils.isDebugEnabled()) {
				LoggerUtils.logRaw("分享结果");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Errors and cancels clear only the flag for the current share type. An error also
			// shows the failure toast.
			if (shareType == SHARE_TYPE_GENERAL) {
				pendingShareReward = false;
			} else if (shareType == SHARE_TYPE_PUNCH_CARD) {
				punchShareDone = false;
			}

			showToastResource(R.string.share_project_failed);
			if (LoggerUtils.isDebugEnabled() && t != null) {
				LoggerUtils.logRaw("throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (shareType == SHARE_TYPE_GENERAL) {
				pendingShareReward = false;
			} else if (shareType == SHARE_TYPE_PUNCH_CARD) {
				punchShareDone = false;
			}
			if (LoggerUtils.isDebugEnabled()) {
				LoggerUtils.logRaw("分享取消");
			}
		}

	};

	/**
	 * Swaps in the share layout, waits 600 ms, then snapshots the detail container and restores
	 * the normal layout.
	 */
	private void captureAndShare(int share_target) {
		toggleShareLayout(true);
		scrollView.postDelayed(() -> {
            View rootView = getWindow().getDecorView();

            Rect localrect = new Rect();
            // The visible frame's top is the status-bar offset. With a 1920 px decor, a 144 px
            // navigation bar and a top of 72, the bitmap is 1704 px tall.
            rootView.getWindowVisibleDisplayFrame(localrect);
            int top = localrect.top;

            FrameLayout detailContainer = findViewById(R.id
                    .detail_container);

            shareTarget = share_target;

            int baseHeight = rootView.getHeight();
            int realHeight;
            if (CharUtils.hasNavigationBar(ConferenceDetailShareActivity.this)) {
                realHeight = baseHeight - CharUtils.getNavigationBarHeight(ConferenceDetailShareActivity
                        .this);
            } else {
                realHeight = baseHeight;
            }

            shareBitmap = Bitmap.createBitmap(rootView.getWidth(), realHeight
                    - top, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            // The canvas is filled white first, so transparent areas of the container come out
            // white in the image.
            canvas.drawColor(Color.WHITE);
            detailContainer.draw(canvas);
            toggleShareLayout(false);

            // 根据android版本和权限来生成分享图
            String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // Sharing goes ahead below API 23 or when both storage permissions are held; otherwise
            // the authorisation dialog is shown and nothing is shared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || EasyPermissions.hasPermissions(ConferenceDetailShareActivity.this,
                    perms)) {
                ConferenceDetailShareActivity.this.shareImage();
            } else {
                showAuthorizedDialog();
            }
        }, 600);
	}

	// 将图片保存的本地,并调用系统的分享
	private void shareImage() {
		// Saves the snapshot under the cache root, named by the current time in seconds, then
		// shares it. Target 1005 uses the system chooser, and the other codes use a Umeng
		// ShareAction.
		if (shareBitmap == null) {
			return;
		}
		String saveImagePath = CacheUtils.saveBitmap(CacheUtils.getRootDir() + "分享的图片/",
				String.valueOf(System.currentTimeMillis() / 1000), shareBitmap);

		if (shareTarget == 1005) {
			if (saveImagePath == null) {
				return;
			}
			Uri uri = Uri.fromFile(new File(saveImagePath));
			if (uri != null) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// From API 24 a file URI handed to another app throws, so the image is exposed
				// through FileProvider under the package name plus ".fileProvider", with read
				// permission granted.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType("image/png");
				} else {
					// 兼容android7.0，使用共享文件的形式
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(this,
							getPackageName() + ".fileProvider",
							new File(saveImagePath));
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					shareIntent.setType("image/png");
				}
				startActivity(Intent.createChooser(shareIntent, getString(
						R.string.app_name)));
			}

			return;
		}

		if (umShareApi == null) {
			umShareApi = UMShareAPI.get(this);
		}
		if (TextUtils.isEmpty(saveImagePath)) {
			return;
		}
		ShareAction shareAction = new ShareAction(this)
				.withMedia(new UMImage(this, new File(saveImagePath)))
				.setCallback(shareListener)
				.withText(getString(R.string.project_detail_share_tip));

		// Codes 1001 and 1002 both check that WEIXIN is installed, since the moments target
		// WEIXIN_CIRCLE is in the same app. A missing app shows a toast and stops the share.
		switch (shareTarget) {
			case 1001:
				if (umShareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
				} else {
					showToastResource(R.string.share_uninstall_wechat);
					return;
				}
				break;
			case 1002:
				if (umShareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
					shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
				} else {
					showToastResource(R.string.share_uninstall_wechat);
					return;
				}
				break;
			case 1003:
				if (umShareApi.isInstall(this, SHARE_MEDIA.QQ)) {
					shareAction.setPlatform(SHARE_MEDIA.QQ);
				} else {
					showToastResource(R.string.share_uninstall_tencent);
					return;
				}
				break;
			case 1004:
				if (umShareApi.isInstall(this, SHARE_MEDIA.SINA)) {
					shareAction.setPlatform(SHARE_MEDIA.SINA);
				} else {
					showToastResource(R.string.share_uninstall_weibo);
					return;
				}

				break;
		}

		// shareType is set just before share() so the listener callbacks update
		// pendingShareReward.
		shareType = SHARE_TYPE_GENERAL;
		shareAction.share();

		MobclickAgent.onEvent(this, "user_share_project");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both checks are delayed so they run after returning from the share app. The punch award
		// shows after 2.5 seconds, and the share reward report is sent after 1 second.
		uiHandler.postDelayed(() -> {
            if (punchShareDone) {
                showAwardRecord("xst_share_conference_card",
						getString(R.string.reward_share_join_conference));
                punchShareDone = false;
            }
        }, 2500);
		uiHandler.postDelayed(() -> {
            if (pendingShareReward) {
                reportShareReward();
            }
        }, 1000);
	}

	/**
	 * Reports one xst_share_conference event holding the project id and the time in seconds. The
	 * flag is cleared only on success, so a failed report is sent again on the next onResume.
	 */
	private void reportShareReward() {
		JSONArray eventArray = new JSONArray();
		JSONObject shareEvent = new JSONObject();
		shareEvent.fluentPut("object_id", projectId);
		JSONObject completeShare = ConstantApi.buildEvent("xst_share_conference",
				System.currentTimeMillis() / 1000, shareEvent);
		eventArray.add(completeShare);

		RequestParams params = ConstantApi.createRequestParams(this);
		params.addFormDataPart("records", JSON.toJSONString(eventArray));

		HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL,
				params, new ApiResponseCallback("分享课题") {
					@Override
					public void handleJson(JSONObject jsObj) {
						super.handleJson(jsObj);
						if (ConstantApi.isSuccess(jsObj)) {
							// The award toast appears only when award_total is above 0.
							int awardTotal = jsObj.getJSONObject("data").getInteger("award_total");
							if (awardTotal > 0) {
								showToast(String.format(getString(R.string.reward_share_conference),
										awardTotal));
							}
							pendingShareReward = false;
						}
					}

					@Override
					public void onFailure(int code, String message) {
						super.onFailure(code, message);
						showIconToast(
								getString(R.string.network_server_failure),
								R.drawable.ic_toast_failed);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Pending delayed tasks are removed before super.onDestroy, so none of them touches views
		// after the activity is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		UMShareAPI.get(this).release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The project box button needs both login and a bound phone, each under the
		// "enter_mine_box" reason, before the box screen opens.
		if (R.id.toolbar_project_box == v.getId()) {
			if (!MemberManager.getInstance().requireLogin(this, "enter_mine_box")) {
				return;
			}
			if (!checkBindPhone("enter_mine_box")) {
				return;
			}

			startActivity(new Intent(this, MyProjectBoxActivity
					.class));
			return;
		}
		if (R.id.expand_frame == v.getId()) {
			// A tag set by onContentHeight means the content was short, so the tap opens the page
			// URL in WebViewActivity instead of expanding inline.
			if (expandFrame.getTag() != null) {
				Intent intent = new Intent(ConferenceDetailShareActivity.this,
						WebViewActivity.class);
				intent.putExtra("display_url", expandContainer.getWebView()
						.getUrl());
				startActivity(intent);
			} else {
				expandContainer.toggleExpand();
				MobclickAgent.onEvent(this, "conference_detail_expand");
			}
			return;
		}
		// Other clicks go to the parent class.
		super.onClick(v);
	}

	/**
	 * Share mode hides the main content and buttons and shows the share footer, plus the member's
	 * avatar and nickname header when the member is valid. The other mode reverses each change.
	 */
	void toggleShareLayout(boolean inShare) {
		if (inShare) {
			mainContent.setVisibility(View.GONE);
			if (MemberManager.getInstance().isMemberValid()) {
				findViewById(R.id.share_top_container).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.share_bottom).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar,
					(AppCompatImageView) findViewById(R.id.share_avatar));
			((AppCompatTextView) findViewById(R.id.share_name)).setText(MemberManager
					.getInstance().getMember().nickname);
			findViewById(R.id.button_container).setVisibility(View.GONE);
		} else {
			mainContent.setVisibility(View.VISIBLE);
			findViewById(R.id.share_top_container).setVisibility(View.GONE);
			findViewById(R.id.share_bottom).setVisibility(View.GONE);
			findViewById(R.id.button_container).setVisibility(View.VISIBLE);
		}
	}

	@Override
	void refreshContent() {
		CancelJoinedProDialog dialog = new CancelJoinedProDialog();

		dialog.setTitleAndDetail(R.string.dialog_cancel_joinconference_title,
				R.string.dialog_cancel_joinconference_tip);
		dialog.setResultListener(which -> {
            if (-20000 == which) {
                showBindPhoneTip(ConstantApi.CONFERENCE_CANCEL_JOIN_URL);
            }
            dismissDialog();
        });
		showDialog(dialog);
	}

	@Override
	public void loadDetail(boolean skeleton) {
		if (!skeleton) {
			refreshLayout.setRefreshing(true);
		} else {
			showSkeleton();
		}

		RequestParams requestParams = ConstantApi.createRequestParams(this);
		ConstantApi.withCacheControl(requestParams, 36000);
		requestParams.addFormDataPart("conference_id", projectId);
		HttpRequest.get(ConstantApi.CONFERENCE_DETAIL_URL,
				requestParams, new ApiResponseCallback("会议详情") {
					@Override
					public void handleJson(JSONObject jsObj) {

						if (skeleton) {
							hideSkeleton();
						}

						dataLoaded = false;
						refreshLayout.setRefreshing(false);
						// Success reveals the content, parses data into conferenceDetail and binds
						// it through loadRelatedNews; a rejection or a network failure hides the
						// content and shows the empty layout.
						if (ConstantApi.isSuccess(jsObj)) {
							scrollView.setVisibility(View.VISIBLE);
							findViewById(R.id.button_container).setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							JSONObject content = jsObj
									.getJSONObject("data");
							conferenceDetail = JSON.toJavaObject(content,
									ConferenceDetailBean.class);
							refreshSwitchVisibility();
							loadRelatedNews();
						} else {
							scrollView.setVisibility(View.GONE);
							findViewById(R.id.button_container).setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							showIconToast(jsObj.getString("message"),
									R.drawable.ic_toast_failed);
						}
					}

					@Override
					public void onFailure(int code, String message) {
						super.onFailure(code, message);

						if (skeleton) {
							hideSkeleton();
						}

						dataLoaded = false;
						refreshLayout.setRefreshing(false);
						scrollView.setVisibility(View.GONE);
						findViewById(R.id.button_container).setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						showIconToast(
								getString(R.string.network_server_failure),
								R.drawable.ic_toast_failed);
					}
				});
	}

	@Override
	void scrollToTop(int shareId) {
		super.scrollToTop(shareId);
		captureAndShare(shareId);
	}

	@Override
	public boolean onContentHeight(int height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandContainer
				.getLayoutParams();
		LinearLayout.LayoutParams webViewParams = (LinearLayout.LayoutParams) expandContainer
				.getWebView().getLayoutParams();
		boolean isExpand = true;
		if (height >= CharUtils.dpToPx(this, 800f)) {
			layoutParams.height = CharUtils.dpToPx(this, 800f);
			expandContainer.setLayoutParams(layoutParams);
			webViewParams.height = CharUtils.dpToPx(this, 800f);
			expandContainer.getWebView().setLayoutParams(webViewParams);
			findViewById(R.id.expand_frame).setVisibility(View.VISIBLE);
		} else {
			int height1;
			// Below the cap, content under 200dp gets a fixed 400dp height, and the URL is tagged
			// so a tap opens the full page; the method returns false only in this case. Otherwise
			// the container fits the content height and the expand frame is hidden.
			if (expandContainer.getWebView().getContentHeight() < CharUtils
					.dpToPx(this, 200.0F)) {
				height1 = CharUtils.dpToPx(this, 400f);
				findViewById(R.id.expand_frame).setVisibility(View.VISIBLE);
				expandFrame.setTag(expandContainer.getWebView().getUrl());
				isExpand = false;
			} else {
				height1 = expandContainer.getWebView().getContentHeight();
				findViewById(R.id.expand_frame).setVisibility(View.GONE);
				expandFrame.setTag(null);
			}
			layoutParams.height = height1;
			expandContainer.setLayoutParams(layoutParams);
			webViewParams.height = height1;
			expandContainer.getWebView().setLayoutParams(webViewParams);
		}
		return isExpand;
	}
}
