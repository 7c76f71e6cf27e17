/*
 * Base screen for a competition detail. onCreate reads the project id, binds views and calls the
 * subclass's loadData, which fills detailBean and the views. A horizontal list selects one alarm
 * stage, and selecting it shows that stage's time and subscribed state. The switch then posts a
 * subscribe or unsubscribe for the selected stage and rolls back on failure. switchListening mutes
 * the switch listener while code sets its state, and firstShown gates pull-to-refresh. On exit, a
 * changed join state is reported through setResult.
 */
package com.nortator.xst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.customview.SpaceItemDecoration;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.adapter.CompetitionAlarmAdapter;
import com.nortator.share.customview.VerticalSwipeRefreshLayout;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.customview.DetailWebContainer;
import com.nortator.xst.databean.CompetitionDetailBean;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;
import com.nortator.xst.event.JoinOrCancelEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 竞赛详情页面基类
 */
@SuppressLint("Registered")
public abstract class CompetitionDetailActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra that holds the competition id read in onCreate.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";

    /**
     * Tag on the bottom button that makes onClick open the link dialog instead of a URL or a join.
     */
    private static final String OFFER_PUBLISH_LINK_ACTION = "offer_publish_link";

    /**
     * Read only in onCreate; onNewIntent updates getIntent() without touching this field.
     */
    String projectId;
    /**
     * Null until the subclass fills it, which is why the listeners check it before use.
     */
    CompetitionDetailBean detailBean;

    TitleTextView topTitle;
    AppCompatTextView deadlineText;
    AppCompatTextView barText;
    TitleTextView alarmDateView;
    TitleTextView alarmTimeView;
    AppCompatTextView alarmCountText;
    public SwitchCompat alarmSwitch;
    RecyclerView recyclerView;
    CompetitionAlarmAdapter listAdapter;
    LinearLayout baseLinear;
    ImageTextView frameText;
    AppCompatImageView avatarProvider;
    AppCompatTextView nameProvider;
    AppCompatButton bottomButton;
    ScrollView scrollView;
    LinearLayout emptyLayout;
    VerticalSwipeRefreshLayout refreshLayout;
    DetailWebContainer expandContainer;
    View expandFrame;

    private View translateView;
    private AppCompatImageView skeletonView;
    private PopupWindow tipPopup;

    /**
     * True while a detail request is running; the subclass clears it when the answer arrives.
     */
    boolean firstShown = true;
    /**
     * Set when leaving the competition succeeds, so that exitActivity reports RESULT_OK.
     */
    boolean joinStateChanged = false;
    /**
     * False only around the setChecked call in setAlarmSwitch, so a change made by code does not
     * send a request.
     */
    boolean switchListening = true;
    /**
     * 1-based stage of the competition; earlier stages hide the alarm switch.
     */
    int minVisibleStatus = 1;

    /**
     * 参加竞赛
     */
    abstract void refreshBindInfo();

    /**
     * 显示参加竞赛的对话框
     */
    public abstract void refreshStatus();

    /**
     * 刷新参加者头像
     */
    public abstract void refreshDetail();

    /**
     * 取消参加竞赛
     */
    abstract void onJoinClicked();

    /**
     * needSkeleton is true only from onCreate. The retry, refresh and clearCacheData paths pass
     * false.
     */
    public abstract void loadData(boolean needSkeleton);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent.
        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        initBaseViews();
        // Views are bound before loadData because the subclass fills them.
        loadData(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent changes here; no reload happens.
        setIntent(intent);
    }

    private void initBaseViews() {
        topTitle = findViewById(R.id.base_top);
        deadlineText = findViewById(R.id.base_dead_line);
        barText = findViewById(R.id.base_bar);
        alarmDateView = findViewById(R.id.alarm_date);
        alarmTimeView = findViewById(R.id.alarm_time);
        alarmCountText = findViewById(R.id.alarm_count);
        alarmSwitch = findViewById(R.id.switchcompat);
        recyclerView = findViewById(R.id.base_recycler);
        baseLinear = findViewById(R.id.base_linear);
        frameText = findViewById(R.id.base_frame);
        avatarProvider = findViewById(R.id.avatar_provider);
        nameProvider = findViewById(R.id.name_provider);
        bottomButton = findViewById(R.id.base_bottom);
        scrollView = findViewById(R.id.scrollView);
        emptyLayout = findViewById(R.id.base_empty);
        expandContainer = findViewById(R.id.expand_container);
        expandFrame = findViewById(R.id.expand_frame);
        translateView = findViewById(R.id.translate_view);
        skeletonView = findViewById(R.id.skeleton_loading);

        expandFrame.setOnClickListener(this);
        findViewById(R.id.base_share).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        // The empty-state retry button reloads without the skeleton.
        findViewById(R.id.detail_empty_btn).setOnClickListener(v -> loadData(false));

        refreshLayout = findViewById(R.id.base_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
        // A pull of 40dp triggers a refresh.
        refreshLayout.setDistanceToTriggerSync(CharUtils.dpToPx(this, 40));
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setOnRefreshListener(this);

        // The listener fires on every checked change, including changes made by code, which is why
        // switchListening exists.
        alarmSwitch.setOnCheckedChangeListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listAdapter = new CompetitionAlarmAdapter(this, new PerformItemListener<Integer>() {
            @Override
            public void onItem(int type, Integer status) {
                // Acts only on selection events, and only after the detail has loaded.
                if (type != CompetitionAlarmAdapter.EVENT_SELECTED || detailBean == null) {
                    return;
                }
                try {
                    // The adapter reports a 0-based position; now_status is 1-based.
                    detailBean.setNow_status(status + 1);
                    // The fifth stage is the result; without a publish url or a time it is not
                    // public yet.
                    if (status == 4 && (TextUtils.isEmpty(detailBean.getPublish_url())
                            || TextUtils.isEmpty(detailBean.getAlarm().get(4).getAlarm_time()))) {
                        // The not-public case hides the time, the switch and the divider.
                        // setAlarmSwitch shows them again when another stage is selected.
                        alarmDateView.setText(getString(R.string.project_detail_not_public));
                        alarmTimeView.setVisibility(View.INVISIBLE);
                        alarmSwitch.setVisibility(View.INVISIBLE);
                        findViewById(R.id.view_alarm_divide).setVisibility(View.INVISIBLE);
                        return;
                    }
                    // alarm_time is split on a space into a date part and a time part.
                    String[] times = detailBean.getAlarm().get(status).getAlarm_time().split(" ");
                    alarmDateView.setText(times[0]);
                    // A missing time part or colon only skips the time text; the date text is
                    // already set.
                    try {
                        // Cuts at the last colon to drop the seconds, so 09:30:00 shows as 09:30.
                        alarmTimeView.setText(times[1].substring(0, times[1].lastIndexOf(':')));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Applies the stage's own subscribed flag without sending a request.
                    setAlarmSwitch(detailBean.getAlarm().get(status).getIs_subscribed() == 1);
                    updateSwitchVisibility(status + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 30, true, 0));
    }

    /**
     * status is 1-based. Below minVisibleStatus the switch is hidden; otherwise it is shown for
     * joined users and left unchanged for others.
     */
    private void updateSwitchVisibility(int status) {
        if (status < minVisibleStatus) {
            alarmSwitch.setVisibility(View.INVISIBLE);
        } else if (detailBean.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已参加且登录时才显示提醒开关
     */
    void updateJoinSwitch() {
        // Login state is checked again on each call through MemberManager.
        if (detailBean != null && MemberManager.getInstance().isMemberValid() && detailBean.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        } else {
            // GONE here, unlike the INVISIBLE used elsewhere, also releases the switch's layout
            // space.
            alarmSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 设置提醒开关，不触发请求
     */
    void setAlarmSwitch(boolean checked) {
        // Showing the time and divider undoes any hiding done for a stage that is not public.
        alarmTimeView.setVisibility(View.VISIBLE);
        findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
        if (detailBean.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        }
        switchListening = false;
        alarmSwitch.setChecked(checked);
        switchListening = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!switchListening || detailBean == null) {
            return;
        }
        // Acts on the stage currently selected in the list.
        switchAlarm(listAdapter.getSelectedPosition(), isChecked);
    }

    /**
     * 开关某个阶段的提醒
     */
    private void switchAlarm(final int position, final boolean open) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("competition_id", projectId);
        // The adapter position indexes getAlarm() directly.
        params.addFormDataPart("alarm_id", detailBean.getAlarm().get(position).getId());
        // Sends 1 to turn the alarm on and 0 to turn it off.
        params.addFormDataPart("operator_clock", open ? 1 : 0);
        HttpRequest.post(ConstantApi.COMPETITION_ALARM_SWITCH_URL, params, new ApiResponseCallback(open ? "开启闹钟" : "关闭闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast(getResources().getString(open ? R.string.project_detail_alarm_open_success
                            : R.string.project_detail_alarm_close_success), R.drawable.ic_toast_success);
                    // Local state changes only on success, so selecting the stage again shows the
                    // value the server accepted.
                    detailBean.getAlarm().get(position).setIs_subscribed(open ? 1 : 0);
                    // Cached responses are cleared so the next load reflects the change.
                    CacheUtils.clearCache(CompetitionDetailActivity.this, null);
                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    // Rolls the switch back through setAlarmSwitch, so the revert does not send
                    // another request.
                    setAlarmSwitch(!open);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                setAlarmSwitch(!open);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_feedback == v.getId()) {
            openTopicDiscuss();
        } else if (R.id.tv_upload == v.getId()) {
            showOfferProjectDialog();
        } else if (R.id.base_share == v.getId()) {
            showMenuPopup(menuButton, false, false);
        } else if (R.id.base_bottom == v.getId()) {
            // The tag chooses the action: a result url opens it, the offer tag asks for a link,
            // an empty tag joins.
            Object tag = v.getTag();
            // A URL tag opens a web page, the offer_publish_link tag opens the link dialog, and a
            // null or empty tag joins after the login and phone checks.
            if (tag != null && !TextUtils.isEmpty(tag.toString()) && !OFFER_PUBLISH_LINK_ACTION.equals(tag)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("display_url", tag.toString());
                intent.putExtra("webview_title", getResources().getString(R.string.project_state_result_publicity));
                startActivity(intent);
            } else if (OFFER_PUBLISH_LINK_ACTION.equals(tag)) {
                routeIfRefreshNeeded();
            } else if (MemberManager.getInstance().requireLogin(this, joinProject) && checkBindPhone(joinProject)) {
                refreshBindInfo();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 显示提供公示链接的对话框
     */
    void routeIfRefreshNeeded() {
        OfferCompetitionPublishLinkDialog dialog = new OfferCompetitionPublishLinkDialog();
        // Needs detailBean to be loaded, because the competition id is taken from it.
        dialog.setCompetitionId(detailBean.getId());
        dialog.setResultListener(type -> {
            // Only result -20000 shows the success toast; any other result closes without a
            // message.
            if (type == -20000) {
                showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
            }
        });
        showDialog(dialog);
    }

    /**
     * 取消参加竞赛
     *
     * @param url 取消参加的接口
     */
    void showBindPhoneTip(String url) {
        // The cache is cleared before the request and again after a success.
        CacheUtils.clearCache(this, null);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("competition_id", projectId);
        HttpRequest.post(url, params, new ApiResponseCallback("取消竞赛") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    detailBean.setCompetition_status(1);
                    detailBean.setIs_joined(0);
                    // On success the button goes back to the join state with an empty tag, which
                    // onClick treats as a join.
                    bottomButton.setEnabled(true);
                    bottomButton.setTag("");
                    bottomButton.setText(getResources().getString(R.string.detail_join_competition));
                    joinStateChanged = true;
                    // The count drops by one locally, so 12 joined shows 11 without a reload.
                    detailBean.setJoined_peoples_count(detailBean.getJoined_peoples_count() - 1);
                    frameText.setText(String.format(getResources().getString(R.string.project_detail_people_joined), detailBean.getJoined_peoples_count()));
                    // The first entry of joined_peoples is removed only when the list is not
                    // empty.
                    if (detailBean.getJoined_peoples().size() > 0) {
                        detailBean.getJoined_peoples().remove(0);
                    }
                    refreshDetail();
                    updateJoinSwitch();
                    showToastResource(R.string.project_exit_success);
                    CacheUtils.clearCache(CompetitionDetailActivity.this, null);
                    JoinOrCancelEvent event = new JoinOrCancelEvent();
                    event.setType(3);
                    // Posts type 3 on the default EventBus so that other screens can react.
                    EventBus.getDefault().post(event);
                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * 在底部按钮上方显示提供链接的提示，每个竞赛只显示一次
     */
    void showTipPopup() {
        // Shown ids are stored as one string joined with '-' and are checked by substring.
        String showedIds = UmengDeviceUtil.getInstance().getProvideLinkShowedIds();
        if (showedIds.contains(detailBean.getId())) {
            return;
        }
        // The id is recorded before the popup is shown, so it counts as shown even when a check
        // below returns early.
        UmengDeviceUtil.getInstance().setProvideLinkShowedIds(showedIds + "-" + detailBean.getId());
        // At most one popup is created per screen instance.
        if (tipPopup != null) {
            return;
        }
        tipPopup = new PopupWindow(this);
        tipPopup.setWidth(CharUtils.dpToPx(this, 223));
        tipPopup.setHeight(CharUtils.dpToPx(this, 65));
        AppCompatTextView contentView = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.popup_detail_linkprovide_tip, null);
        tipPopup.setContentView(contentView);
        tipPopup.setOutsideTouchable(false);
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        int[] location = new int[2];
        bottomButton.getLocationOnScreen(location);
        // && binds tighter than ||, so an unattached button stops this only on KITKAT and later,
        // while a finishing activity stops it on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !bottomButton.isAttachedToWindow() || isFinishing()) {
            return;
        }
        // Placed 40dp left of and 70dp above the button's position on screen.
        tipPopup.showAtLocation(bottomButton, Gravity.NO_GRAVITY, location[0] - CharUtils.dpToPx(this, 40), location[1] - CharUtils.dpToPx(this, 70));
        // Dismissed after 3 seconds unless the activity is finishing.
        bottomButton.postDelayed(() -> {
            if (isFinishing() || tipPopup == null) {
                return;
            }
            tipPopup.dismiss();
        }, 3 * 1000);
    }

    /**
     * 上报行为记录，获得奖励时提示
     *
     * @param eventType 行为类型
     * @param msg       奖励提示格式
     */
    void reportAwardRecord(String eventType, final String msg) {
        RequestParams params = ConstantApi.createRequestParams(this);
        JSONArray records = new JSONArray();
        JSONObject kv = new JSONObject();
        kv.put("object_id", projectId);
        // The event time is given in whole seconds.
        records.add(ConstantApi.buildEvent(eventType, System.currentTimeMillis() / 1000, kv));
        params.addFormDataPart("records", JSON.toJSONString(records));
        HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL, params, new ApiResponseCallback(msg) {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    int awardTotal = jsonObject.getJSONObject("data").getIntValue("award_total");
                    // msg is a format string with one placeholder, filled with award_total; when
                    // no award is given, nothing is shown.
                    if (awardTotal > 0) {
                        showToast(String.format(msg, awardTotal));
                    }
                }
            }
        });
    }

    /**
     * 分享截图前滚动到顶部
     */
    void scrollToTop(int target) {
        // Posted so that the scroll runs after any pending layout.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_UP));
    }

    public RecyclerView.ViewHolder getViewHolder(int position) {
        // Null when the list is not bound or the holder is not laid out.
        return recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running is ignored.
        if (!firstShown) {
            // Set before loading so that repeated pulls do not start a second load.
            firstShown = true;
            CacheUtils.clearCache(this, null);
            loadData(false);
        }
    }

    @Override
    public void clearCacheData() {
        // Reloads without the skeleton.
        loadData(false);
    }

    @Override
    public void saveQrCodeImage() {
        // Leaves through the same path as back, so a join change is still reported.
        exitActivity();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        if (joinStateChanged) {
            // Marks the main page as changed and returns RESULT_OK only when the join state
            // changed; otherwise the result keeps its default.
            PreferenceUtils.getInstance().setMainPageChanged();
            setResult(RESULT_OK);
        }
        finish();
    }

    void showSkeleton() {
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        // The highlight bar sweeps across from -40% to 140% of the parent width every 800ms and
        // repeats until hideSkeleton clears it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -0.4f, Animation.RELATIVE_TO_PARENT, 1.4f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateView.startAnimation(translateAnimation);
        translateView.setVisibility(View.VISIBLE);
    }

    void hideSkeleton() {
        refreshLayout.setVisibility(View.VISIBLE);
        skeletonView.setVisibility(View.GONE);
        translateView.setVisibility(View.GONE);
        // clearAnimation stops the endlessly repeating sweep.
        translateView.clearAnimation();
    }
}
