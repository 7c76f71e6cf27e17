/*
 * Abstract base for the conference detail screen: it reads the conference id from the launching
 * intent, binds the shared views and asks the subclass to load the details, after which
 * conferenceDetail and the views can be filled. The horizontal stage list, the alarm switch and
 * switchAlarm all work on conferenceDetail and the adapter's selected position. A stage tap
 * updates the date, time and switch, and a switch toggle posts the subscribe change for that
 * stage. Leaving a conference updates local state in place, while pull-to-refresh, the empty-page
 * retry and cache clears call loadDetail again. hasJoinChanged decides whether leaving the screen
 * reports RESULT_OK to the caller.
 */
package com.nortator.xst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.nortator.share.adapter.ConferenceAlarmAdapter;
import com.nortator.share.customview.VerticalSwipeRefreshLayout;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.customview.DetailWebContainer;
import com.nortator.xst.databean.ConferenceDetailBean;
import com.nortator.xst.event.JoinOrCancelEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议详情页面基类
 */
@SuppressLint("Registered")
public abstract class ConferenceDetailActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key under which callers pass the conference id; onCreate reads it into
     * projectId, which every request here sends as conference_id or object_id.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";

    String projectId;
    /**
     * Null until details are loaded; the stage-tap handler, onCheckedChanged and
     * refreshSwitchVisibility check for null, while switchAlarm, setAlarmState and the leave
     * handler expect it to be set.
     */
    ConferenceDetailBean conferenceDetail;

    TitleTextView topTitle;
    AppCompatTextView deadLineText;
    AppCompatTextView barText;
    TitleTextView alarmDateText;
    TitleTextView alarmTimeText;
    AppCompatTextView alarmCountText;
    public SwitchCompat alarmSwitch;
    RecyclerView recyclerView;
    ConferenceAlarmAdapter statusAdapter;
    LinearLayout contentLayout;
    ImageTextView peopleJoinedText;
    AppCompatImageView providerAvatar;
    AppCompatTextView providerName;
    View mainContent;
    AppCompatButton bottomButton;
    ScrollView scrollView;
    LinearLayout emptyLayout;
    VerticalSwipeRefreshLayout refreshLayout;
    DetailWebContainer expandContainer;
    View expandFrame;

    /**
     * Bar that showSkeleton sweeps across the skeleton image; hideSkeleton hides both views and
     * stops the sweep.
     */
    private View translateView;
    private AppCompatImageView skeletonView;

    /**
     * True while a detail request is running; the subclass clears it when the answer arrives.
     */
    boolean dataLoaded = true;
    /**
     * Set once leaving a conference succeeds; exitActivity then flags the main page as changed and
     * returns RESULT_OK.
     */
    boolean hasJoinChanged = false;
    /**
     * Cleared by setAlarmState around its setChecked call, so programmatic changes to the switch
     * never reach switchAlarm and post a request.
     */
    boolean switchListening = true;
    /**
     * 1-based stage of the conference; earlier stages hide the alarm switch.
     */
    int startStatus = 1;

    /**
     * 参加会议
     */
    abstract void refreshBindInfo();

    /**
     * 显示参加会议的对话框
     */
    public abstract void reloadJoinState();

    /**
     * 刷新参加者头像
     */
    public abstract void refreshJoinState();

    /**
     * 取消参加会议
     */
    abstract void refreshContent();

    public abstract void loadDetail(boolean skeleton);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadDetail runs, so the first request already has the id; a missing extra
        // leaves it null.
        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        mainContent = toolbar;
        initBaseViews();
        // Only this first load passes true; retries, pulls and cache clears pass false.
        loadDetail(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one; projectId is not
        // re-read, so it keeps the id from onCreate.
        setIntent(intent);
    }

    private void initBaseViews() {
        topTitle = findViewById(R.id.base_top);
        deadLineText = findViewById(R.id.base_dead_line);
        barText = findViewById(R.id.base_bar);
        alarmDateText = findViewById(R.id.alarm_date);
        alarmTimeText = findViewById(R.id.alarm_time);
        alarmCountText = findViewById(R.id.alarm_count);
        alarmSwitch = findViewById(R.id.switchcompat);
        recyclerView = findViewById(R.id.base_recycler);
        contentLayout = findViewById(R.id.base_linear);
        peopleJoinedText = findViewById(R.id.base_frame);
        providerAvatar = findViewById(R.id.avatar_provider);
        providerName = findViewById(R.id.name_provider);
        bottomButton = findViewById(R.id.base_bottom);
        scrollView = findViewById(R.id.scrollView);
        emptyLayout = findViewById(R.id.base_empty);
        expandContainer = findViewById(R.id.expand_container);
        expandFrame = findViewById(R.id.expand_frame);
        translateView = findViewById(R.id.translate_view);
        skeletonView = findViewById(R.id.skeleton_loading);

        // Share, feedback, upload and the expand frame all route to onClick; the empty-page retry
        // reloads without the skeleton.
        expandFrame.setOnClickListener(this);
        findViewById(R.id.base_share).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        findViewById(R.id.detail_empty_btn).setOnClickListener(v -> loadDetail(false));

        refreshLayout = findViewById(R.id.base_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
        // The trigger distance is 40 dp converted to pixels, so a pull covers the same physical
        // length on every screen density.
        refreshLayout.setDistanceToTriggerSync(CharUtils.dpToPx(this, 40));
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setOnRefreshListener(this);

        alarmSwitch.setOnCheckedChangeListener(this);

        // Stages are laid out left to right in a single row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        statusAdapter = new ConferenceAlarmAdapter(this, new PerformItemListener<Integer>() {
            @Override
            public void onItem(int type, Integer status) {
                // Only selection events are handled, and only after details exist; other event
                // types from the adapter are ignored.
                if (type != ConferenceAlarmAdapter.EVENT_SELECTED || conferenceDetail == null) {
                    return;
                }
                try {
                    // The adapter reports a 0-based position; now_status is 1-based.
                    conferenceDetail.setNow_status(status + 1);
                    // alarm_time is split at spaces. The first part goes to the date view and the
                    // second, cut before its last colon, to the time view, so a time part hh:mm:ss
                    // shows as hh:mm.
                    String[] times = conferenceDetail.getAlarm().get(status).getAlarm_time().split(" ");
                    alarmDateText.setText(times[0]);
                    // A value with no space has no second part; this inner catch leaves the time
                    // view unchanged, while the date and the switch still update.
                    try {
                        alarmTimeText.setText(times[1].substring(0, times[1].lastIndexOf(':')));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shows this stage's saved subscription on the switch without posting a
                    // request.
                    setAlarmState(conferenceDetail.getAlarm().get(status).getIs_subscribed() == 1);
                    // Passes the 1-based stage so it compares with startStatus; with startStatus
                    // 2, tapping position 0 gives 1 and hides the switch.
                    updateSwitchVisibility(status + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(statusAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 30, true, 0));
    }

    /**
     * INVISIBLE keeps the switch's space in the row. When the stage has started but the user has
     * not joined, visibility stays as it was.
     */
    private void updateSwitchVisibility(int status) {
        if (status < startStatus) {
            alarmSwitch.setVisibility(View.INVISIBLE);
        } else if (conferenceDetail.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已参加且登录时才显示提醒开关
     */
    void refreshSwitchVisibility() {
        // GONE here, unlike the INVISIBLE used per stage, also removes the switch's space from the
        // row.
        if (conferenceDetail != null && MemberManager.getInstance().isMemberValid() && conferenceDetail.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        } else {
            alarmSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 设置提醒开关，不触发请求
     */
    void setAlarmState(boolean checked) {
        // Also makes the time view and divider visible and shows the switch for joined users; this
        // method never hides the switch.
        alarmTimeText.setVisibility(View.VISIBLE);
        findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
        if (conferenceDetail.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        }
        switchListening = false;
        alarmSwitch.setChecked(checked);
        switchListening = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!switchListening || conferenceDetail == null) {
            return;
        }
        // The request targets the stage currently selected in the adapter, so that position must
        // be a valid index into the alarm list.
        switchAlarm(statusAdapter.getSelectedPosition(), isChecked);
    }

    /**
     * 开关某个阶段的提醒
     */
    private void switchAlarm(final int position, final boolean open) {
        // Sends the stage's alarm id with operator_clock 1 to turn the alarm on, or 0 to turn it
        // off.
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("conference_id", projectId);
        params.addFormDataPart("alarm_id", conferenceDetail.getAlarm().get(position).getId());
        params.addFormDataPart("operator_clock", open ? 1 : 0);
        HttpRequest.post(ConstantApi.CONFERENCE_ALARM_SWITCH_URL, params, new ApiResponseCallback(open ? "开启闹钟" : "关闭闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast(getResources().getString(open ? R.string.project_detail_alarm_open_success
                            : R.string.project_detail_alarm_close_success), R.drawable.ic_toast_success);
                    // Only a success records the new subscription on the local stage and clears
                    // the cache, so a later load fetches fresh data.
                    conferenceDetail.getAlarm().get(position).setIs_subscribed(open ? 1 : 0);
                    CacheUtils.clearCache(ConferenceDetailActivity.this, null);
                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    // A rejected change flips the switch back through setAlarmState, which posts
                    // nothing.
                    setAlarmState(!open);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                // A network failure rolls the switch back the same way.
                setAlarmState(!open);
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
            // Both checks take joinProject. The phone check runs only after the login check
            // passes, and refreshBindInfo runs only when both return true.
            if (MemberManager.getInstance().requireLogin(this, joinProject) && checkBindPhone(joinProject)) {
                refreshBindInfo();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 取消参加会议
     *
     * @param url 取消参加的接口
     */
    void showBindPhoneTip(String url) {
        // The cache is cleared before the request and again after a success.
        CacheUtils.clearCache(this, null);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("conference_id", projectId);
        HttpRequest.post(url, params, new ApiResponseCallback("取消会议") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // On success the local copy is updated in place instead of reloaded: status 1,
                    // not joined, and the button re-enabled with an empty tag and the join label.
                    conferenceDetail.setConference_status(1);
                    conferenceDetail.setIs_joined(0);
                    bottomButton.setEnabled(true);
                    bottomButton.setTag("");
                    bottomButton.setText(getResources().getString(R.string.detail_join_conference));
                    hasJoinChanged = true;
                    // The count drops by one, so 12 joined shows 11. The first joined entry is
                    // removed only when the list is not empty, and refreshJoinState then redraws
                    // the avatars.
                    conferenceDetail.setJoined_peoples_count(conferenceDetail.getJoined_peoples_count() - 1);
                    peopleJoinedText.setText(String.format(getResources().getString(R.string.project_detail_people_joined), conferenceDetail.getJoined_peoples_count()));
                    if (conferenceDetail.getJoined_peoples().size() > 0) {
                        conferenceDetail.getJoined_peoples().remove(0);
                    }
                    refreshJoinState();
                    refreshSwitchVisibility();
                    showToastResource(R.string.project_exit_success);
                    CacheUtils.clearCache(ConferenceDetailActivity.this, null);
                    // Posted with type 2 after a successful cancel, for EventBus subscribers
                    // elsewhere in the app.
                    JoinOrCancelEvent event = new JoinOrCancelEvent();
                    event.setType(2);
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
     * 上报行为记录，获得奖励时提示
     *
     * @param eventType 行为类型
     * @param msg       奖励提示格式
     */
    void showAwardRecord(String eventType, final String msg) {
        RequestParams params = ConstantApi.createRequestParams(this);
        // Builds a one-element records array whose event carries projectId as object_id and the
        // current time in whole seconds.
        JSONArray records = new JSONArray();
        JSONObject kv = new JSONObject();
        kv.put("object_id", projectId);
        records.add(ConstantApi.buildEvent(eventType, System.currentTimeMillis() / 1000, kv));
        params.addFormDataPart("records", JSON.toJSONString(records));
        HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL, params, new ApiResponseCallback(msg) {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // award_total fills the format msg, so msg "+%d" with award_total 5 shows
                    // "+5". A zero or negative total, or a non-success answer, shows nothing.
                    int awardTotal = jsonObject.getJSONObject("data").getIntValue("award_total");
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
        // Posted to the view's queue so the scroll runs after any pending layout.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_UP));
    }

    public RecyclerView.ViewHolder getViewHolder(int position) {
        // Returns null before the list is bound or when the position has no laid-out holder.
        return recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running is ignored.
        if (!dataLoaded) {
            // Marks a load as running before the request, so further pulls do nothing until the
            // flag is cleared; emptying the cache makes loadDetail fetch fresh data.
            dataLoaded = true;
            CacheUtils.clearCache(this, null);
            loadDetail(false);
        }
    }

    @Override
    public void clearCacheData() {
        // Reloads without the skeleton.
        loadDetail(false);
    }

    @Override
    public void saveQrCodeImage() {
        // Leaves through exitActivity, as the back key does, so a join change is still reported.
        exitActivity();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        // Without a join change the result is left unset and the main page is not flagged.
        if (hasJoinChanged) {
            PreferenceUtils.getInstance().setMainPageChanged();
            setResult(RESULT_OK);
        }
        finish();
    }

    void showSkeleton() {
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        // Moves the bar horizontally from 0.4 parent widths before the left edge to 1.4 widths, so
        // it enters off-screen on the left and leaves off the right; the vertical offset stays 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -0.4f, Animation.RELATIVE_TO_PARENT, 1.4f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        // Each sweep takes 800 ms and restarts endlessly until hideSkeleton clears it.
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
        // clearAnimation stops the endlessly repeating sweep that showSkeleton started.
        translateView.clearAnimation();
    }
}
