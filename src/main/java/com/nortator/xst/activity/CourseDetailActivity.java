/*
 * Shows one course's details: a horizontal list of its alarm points, a switch that subscribes or
 * unsubscribes the selected alarm on the server, and a short list of recommended posts. Subclasses
 * supply loadData and initData. onCreate reads the course id, binds views through
 * routeIfRefreshNeeded, then calls loadData(true); pull-to-refresh, the empty-page button and the
 * first clearCacheData call reload with loadData(false). Picking an alarm fills the date and time
 * views and sets the switch without sending a request, since checkListenerEnabled is cleared
 * meanwhile. Toggling the switch posts the change and flips the switch back when the request
 * fails.
 */
package com.nortator.xst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.customview.SpaceItemDecoration;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.adapter.CourseAlarmAdapter;
import com.nortator.share.customview.VerticalSwipeRefreshLayout;
import com.nortator.xst.R;
import com.nortator.xst.course.CourseBuilder;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.databean.CourseDetailBean;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.itemview.homepage.HomeTitleBean;
import com.nortator.xst.itemview.homepage.HomeTitleItemView;
import com.nortator.xst.itemview.homepage.InfoItemView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public abstract class CourseDetailActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra keys; of these, only EXTRA_PROJECT_ID is read in this class, in onCreate, into
     * projectId.
     */
    public final static String EXTRA_PROJECT_ID = "project_id";
    public final static String EXTRA_HAS_MESSAGE = "has_message";
    public final static String EXTRA_ACTIVITY_TYPE = "activity_type";

    /**
     * Its visibility is set by refreshAlarmSwitch, setAlarmState and showAlarmSwitch.
     */
    public SwitchCompat alarmSwitch;
    ScrollView scrollView;
    CourseAlarmAdapter alarmAdapter;
    /**
     * Alarm handlers index into its alarms list; onCheckedChanged returns early while it is null,
     * and refreshAlarmSwitch hides the switch.
     */
    CourseDetailBean courseDetail;
    TitleTextView alarmTimeView;
    TitleTextView alarmDateView;
    AppCompatTextView alarmCountView;
    TextView topTextView, centerTextView, lineTextView;
    LinearLayout timeLayout, detailLayout,
            descLayout, emptyLayout;
    /**
     * Sent as course_id in the open and close alarm requests.
     */
    String projectId;
    RecyclerView recyclerView;
    VerticalSwipeRefreshLayout refreshLayout;
    /**
     * When true, finishWithResult marks the main page as changed and returns RESULT_OK to the
     * caller.
     */
    boolean modified = false;
    private MultiTypeAdapter adapter;
    /**
     * Rebuilt on each successful recommendation response as one title bean followed by the posts.
     */
    private List<Object> items = new ArrayList<>();

    private View translateView;
    int page = 1;
    /**
     * checkListenerEnabled is false only inside setAlarmState, so switch changes made in code post
     * nothing; firstLoadDone lets clearCacheData act once.
     */
    boolean checkListenerEnabled = true, firstLoadDone = false;
    private AppCompatImageView skeletonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        // Binds every view field, so it must run before anything here that touches them, such as
        // setAlarmState or showSkeleton.
        routeIfRefreshNeeded();
        loadData(true);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent instead of the launching one.
        setIntent(intent);
    }

    void routeIfRefreshNeeded() {
        topTextView = findViewById(R.id.base_top);
        lineTextView = findViewById(R.id.adapter_item_line);
        centerTextView = findViewById(R.id.base_center);
        detailLayout = findViewById(R.id.adapter_item_detail);

        timeLayout = findViewById(R.id.adapter_item_time);
        descLayout = findViewById(R.id.adapter_item_desc);
        recyclerView = findViewById(R.id.base_recycler);
        alarmDateView = findViewById(R.id.alarm_date);
        alarmTimeView = findViewById(R.id.alarm_time);
        scrollView = findViewById(R.id.scrollView);
        emptyLayout = findViewById(R.id.base_empty);

        // The retry button and pull-to-refresh both reload with create set to false.
        findViewById(R.id.detail_empty_btn).setOnClickListener(v -> loadData(false));
        findViewById(R.id.course_modify).setOnClickListener(v -> refreshBindInfo());
        alarmSwitch = findViewById(R.id.switchcompat);
        alarmCountView = findViewById(R.id.alarm_count);
        refreshLayout = findViewById(R.id.base_refresh);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
        // The pull distance must reach 200 before a refresh starts.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(1);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // Refresh gestures arrive in onRefresh, which calls loadData(false).
        refreshLayout.setOnRefreshListener(this);

        translateView = findViewById(R.id.translate_view);
        skeletonView = findViewById(R.id.skeleton_loading);
        alarmSwitch.setOnCheckedChangeListener(this);
        // Feedback and upload clicks go to onClick here; all other ids fall through to
        // super.onClick.
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);

        // The alarm points scroll horizontally.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        alarmAdapter = new CourseAlarmAdapter(this, new PerformItemListener<Integer>() {
            @Override
            public void onItem(int position, Integer data) {
                // Only a call with position 277 updates the alarm header; every other position is
                // ignored.
                if (position == 277) {
                    // data is a zero-based index while alarm_status is stored one-based: data 2
                    // gives alarm_status 3, and alarms.get(3 - 1) reads element 2.
                    courseDetail.alarm_status = data + 1;

                    //滚动到指定闹铃点，设置开关状态
                    String[] dates = courseDetail.alarms.get(courseDetail.alarm_status - 1).getAlarm_time().split(" ");
                    // alarm_time is split on its space into a date part and a time part, matching
                    // the yyyy-MM-dd HH:mm:ss form that refreshAlarmSwitch parses.
                    alarmDateView.setText(dates[0]);
                    try {
                        // Drops the seconds, so "08:30:00" shows as "08:30"; a value with no space
                        // makes dates[1] throw, which is caught and leaves the time view
                        // unchanged.
                        String time = dates[1].substring(0, dates[1].lastIndexOf(':'));
                        alarmTimeView.setText(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sets the switch from is_subscribed equal to 1 without posting a request.
                    setAlarmState(1 == courseDetail.alarms.get(courseDetail.alarm_status - 1).getIs_subscribed());
                    // Runs after setAlarmState, which always shows the switch, so an alarm whose
                    // time has passed or cannot be parsed hides it again.
                    refreshAlarmSwitch(data + 1);
                }
            }
        });
        recyclerView.setAdapter(alarmAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 30, true, 0));

        //底部相关资讯推荐
        RecyclerView infoRecyclerView = findViewById(R.id.bottom_info_list);
        LinearLayoutManager mAdapterLayoutManager = new LinearLayoutManager(this);
        infoRecyclerView.setLayoutManager(mAdapterLayoutManager);
        adapter = new MultiTypeAdapter();
        // Two item types are registered, a title and a post; the order of items decides the rows.
        adapter.register(HomeTitleBean.class, new HomeTitleItemView(this));
        InfoItemView infoItemView = new InfoItemView(CourseDetailActivity.this, "");
        infoItemView.setListener(new ItemListener() {
            @Override
            public void perform(int position) {
                // Expanding a post only logs an analytics event.
                MobclickAgent.onEvent(CourseDetailActivity.this, "proj_detail_info_expand");
            }
        });
        adapter.register(HomeIndexBean.LatestPostListsBean.class, infoItemView);
        infoRecyclerView.setAdapter(adapter);
        infoRecyclerView.setNestedScrollingEnabled(false);
        // Fetched once, while views are bound, apart from loadData.
        loadRecommendations();
    }


    /**
     * 加载相关资讯推荐
     */
    private void loadRecommendations() {
        RequestParams params = ConstantApi.createRequestParams(CourseDetailActivity.this);
        // Asks the server for three posts.
        params.addFormDataPart("num", 3);
        HttpRequest.get(ConstantApi.POST_RECOMMEND_LISTS_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // Cleared before the data is checked, so an empty or missing array returns
                    // with the list emptied but the adapter not notified.
                    items.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray == null || jsonArray.size() == 0) return;
                    HomeTitleBean titleBean = new HomeTitleBean();
                    titleBean.setTitle("相关资讯推荐");
                    titleBean.setArrowVisible(false);
                    titleBean.setSpaceVisible(true);
                    titleBean.setMoreTag("more_info");
                    items.add(titleBean);

                    for (Object object : jsonArray) {
                        // Each element is cast to JSONObject; any other element type throws
                        // ClassCastException.
                        JSONObject jobj = (JSONObject) object;
                        HomeIndexBean.LatestPostListsBean listsBean = JSON.toJavaObject(jobj, HomeIndexBean.LatestPostListsBean.class);
                        items.add(listsBean);
                    }
                    // With three posts the adapter gets four items: the title first, then the
                    // posts in server order.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void refreshBindInfo() {

        LoggerUtils.trackEvent(this, "detail_course_edit_click");

        // The course is converted to a builder and sent as a JSON string under "data"; request
        // code 100 marks the result of this launch.
        CourseBuilder mCourseBuilder = CourseBuilder.translate(courseDetail);
        Intent intent = new Intent(this, CourseCreateActivity.class);
        intent.putExtra("data", JSON.toJSONString(mCourseBuilder));
        startActivityForResult(intent, 100);
    }

    public void refreshAlarmSwitch(int position) {
        // position counts from one, so size() >= position keeps get(position - 1) in range; a
        // position of zero or less hides the switch.
        if (courseDetail != null && courseDetail.alarms != null && position > 0 && courseDetail.alarms.size() >= position) {
            // The time is parsed in full as yyyy-MM-dd HH:mm:ss in the device locale.
            String alarmTime = courseDetail.alarms.get(position - 1).getAlarm_time();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(alarmTime);
                // The switch shows only for an alarm still in the future; a null or differently
                // formatted time lands in the catch and hides it.
                alarmSwitch.setVisibility(date.getTime() > System.currentTimeMillis() ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                alarmSwitch.setVisibility(View.INVISIBLE);
            }
        } else {
            alarmSwitch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * create is true only for the call from onCreate; refresh, retry and clearCacheData pass
     * false.
     */
    public abstract void loadData(boolean create);

    @Override
    public void onClick(View v) {
        if (R.id.tv_feedback == v.getId()) {
            openTopicDiscuss();
        } else if (R.id.tv_upload == v.getId()) {
            showOfferProjectDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Both this override and the back button end the screen through finishWithResult.
     */
    @Override
    public void saveQrCodeImage() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // Without modified, no result is set, so the caller sees the platform default
        // RESULT_CANCELED.
        if (modified) {
            PreferenceUtils.getInstance().setMainPageChanged();
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    public void showAlarmSwitch() {
        alarmSwitch.setVisibility(View.VISIBLE);
    }

    public RecyclerView.ViewHolder getViewHolder(int position) {
        // Null when the list is not bound or the position has no laid-out holder.
        return null != recyclerView ? recyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    /**
     * 闹铃开关
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!checkListenerEnabled || null == courseDetail) return;
        // getSelectedPosition is used as a zero-based index into courseDetail.alarms by openAlarm
        // and closeAlarm.
        int position = alarmAdapter.getSelectedPosition();
        if (buttonView.isChecked()) {
            openAlarm(position);
        } else {
            closeAlarm(position);
        }
    }

    /**
     * 关闭闹铃
     */
    private void closeAlarm(final int position) {

        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("course_id", projectId);
        // operator_clock 0 asks the server to unsubscribe this alarm; openAlarm sends 1.
        params.addFormDataPart("alarm_id", courseDetail.alarms.get(position).getId());
        params.addFormDataPart("operator_clock", 0);

        HttpRequest.post(ConstantApi.COURSE_SUBSCRIBE_ALARM_URL, params, new ApiResponseCallback("关闭闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {

                    showIconToast(getResources().getString(R.string.project_detail_alarm_close_success), R.drawable.ic_toast_success);
                    // The local flag changes and the cache is cleared only after the server
                    // confirms.
                    courseDetail.alarms.get(position).setIs_subscribed(0);
                    CacheUtils.clearCache(CourseDetailActivity.this, null);

                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    // On a rejected request the switch returns to on through setAlarmState, so the
                    // revert sends no new request.
                    setAlarmState(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                // A network failure reverts the switch the same way.
                setAlarmState(true);
            }
        });
    }

    /**
     * 闹铃点当前开关状态 -- 开<true>/关<false>
     */
    void setAlarmState(boolean open) {

        alarmTimeView.setVisibility(View.VISIBLE);
        findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
        alarmSwitch.setVisibility(View.VISIBLE);
        // Without clearing the flag, setChecked would call onCheckedChanged and post a new open or
        // close request.
        checkListenerEnabled = false;
        alarmSwitch.setChecked(open);
        checkListenerEnabled = true;
    }

    /**
     * 开启闹铃
     */
    private void openAlarm(final int position) {

        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("course_id", projectId);
        params.addFormDataPart("alarm_id", courseDetail.alarms.get(position).getId());
        params.addFormDataPart("operator_clock", 1);

        HttpRequest.post(ConstantApi.COURSE_SUBSCRIBE_ALARM_URL, params, new ApiResponseCallback("开启闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                super.handleJson(jsonObject);
                if (ConstantApi.isSuccess(jsonObject)) {

                    showIconToast(getResources().getString(R.string.project_detail_alarm_open_success), R.drawable.ic_toast_success);
                    courseDetail.alarms.get(position).setIs_subscribed(1);
                    CacheUtils.clearCache(CourseDetailActivity.this, null);

                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    // A rejected open flips the switch back to off without posting.
                    setAlarmState(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                // A network failure also returns the switch to off.
                setAlarmState(false);
            }
        });
    }


    @Override
    public void clearCacheData() {
        // Acts only on the first call per activity instance; later calls do nothing.
        if (!firstLoadDone) {
            firstLoadDone = true;
            CacheUtils.clearCache(CourseDetailActivity.this, null);
            loadData(false);
        }
    }

    void showSkeleton() {
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        // Moves the highlight horizontally from 0.4 of the parent's width to the left to 1.4 to
        // the right; vertical offset stays zero.
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.4f, TranslateAnimation.RELATIVE_TO_PARENT, 1.4f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        translateAnim.setDuration(800);
        //循环次数
        translateAnim.setRepeatMode(Animation.RESTART);
        // Repeats until hideSkeleton clears the animation.
        translateAnim.setRepeatCount(Animation.INFINITE);
        //开始动画
        translateView.startAnimation(translateAnim);
        translateView.setVisibility(View.VISIBLE);
    }

    void hideSkeleton() {
        // Reverses showSkeleton; clearAnimation stops the endless sweep, which would otherwise
        // keep running on the hidden view.
        refreshLayout.setVisibility(View.VISIBLE);
        skeletonView.setVisibility(View.GONE);
        translateView.setVisibility(View.GONE);
        //移除动画
        translateView.clearAnimation();
    }

    /**
     * Declared for subclasses; nothing in this class calls it.
     */
    abstract void initData();
}
