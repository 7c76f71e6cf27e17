/*
 * Abstract detail screen that fetches one project record by the id in the launching intent and
 * renders it: title, deadline, id line, an HTML description with clickable links, publisher and
 * author info, award points, a horizontal alarm timeline with a subscribe switch, joined members'
 * avatars, a state-dependent bottom button and a related-news list. onCreate reads the id and
 * calls initViews, which wires every view and starts the news request. loadProjectDetail then
 * parses the response into projectBean and calls refreshJoinState and bindProjectData. The
 * timeline listener, the switch handler and the alarm requests share projectBean, the 1-based
 * nowStatus and the switchCallbackEnabled flag. Subclasses supply refreshBindInfo for the join
 * path and onDataReady.
 */
package com.nortator.share.activity;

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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.customview.TouchableSpan;
import com.nortator.procalendar.customview.SpaceItemDecoration;
import com.nortator.procalendar.callback.HtmlTagHandler;
import com.nortator.procalendar.databean.ProjectDetailBean;
import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.adapter.AlarmAdapter;
import com.nortator.share.customview.ExpandableTextView;
import com.nortator.share.customview.VerticalSwipeRefreshLayout;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.homepage.HomeTitleBean;
import com.nortator.xst.itemview.homepage.HomeTitleItemView;
import com.nortator.xst.itemview.homepage.InfoItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课题详情页面基类
 */

@SuppressLint("Registered")
public abstract class ProjectDetailActivity extends BaseToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag value placed on the bottom button to mark the offer-link action. onClick compares the
     * tag against it to choose between opening the link dialog, opening a result URL and joining.
     */
    private static final String OFFER_PUBLISH_LINK_ACTION = "offer_publish_link";

    /**
     * Intent extra keys. Of these, this class reads only PROJECT_ID_EXTRA, in onCreate.
     */
    public static final String PROJECT_ID_EXTRA = "project_id";
    public static final String HAS_MESSAGE_EXTRA = "has_message";
    public static final String NOT_READ_MESSAGE_NUM_EXTRA = "not_read_message_num";
    public static final String ACTIVITY_TYPE_EXTRA = "activity_type";

    /**
     * Shown instead of the scroll view and button bar when the detail request fails or the server
     * reports an error. Its retry button reloads without the skeleton.
     */
    private LinearLayout emptyLayout;

    /**
     * 标题，加粗字体
     */
    private TitleTextView topTitle;

    /**
     * 截止日期
     */
    private AppCompatTextView deadlineText;

    /**
     * 识别码
     */
    private AppCompatTextView recogNumText;

    /**
     * 提醒日期
     */
    private TitleTextView alarmDateText;

    /**
     * 提醒时间
     */
    private TitleTextView alarmTimeText;

    /**
     * 提醒人数
     */
    private AppCompatTextView alarmCountText;

    /**
     * 课题详情
     */
    private ExpandableTextView detailText;

    /**
     * 时间轴
     */
    private RecyclerView alarmRecyclerView;

    /**
     * 已参与的同学头像及人数
     */
    private LinearLayout joinedAvatarContainer;

    /**
     * Avatar and name of the project's author, filled in bindProjectData. A default avatar is used
     * when the author id is empty.
     */
    private AppCompatImageView providerAvatar;

    private AppCompatTextView providerNameText;

    private MultiTypeAdapter bottomAdapter;

    /**
     * Shows the award points for the project's level. It is hidden for levels 0 and 1.
     */
    private AppCompatTextView awardPriceText;

    /**
     * Link tip popup. It is created at most once per activity instance, because showLinkTipPopup
     * returns early once it exists.
     */
    private PopupWindow popupWindow;

    /**
     * Skeleton placeholder shown during the first load. The translate view carries the looping
     * sweep animation over the skeleton image.
     */
    private View skeletonTranslateView;
    private AppCompatImageView skeletonImage;

    /**
     * Read from the intent once in onCreate and sent as sub_id by every request here.
     */
    String projectId;
    /**
     * Null until the first successful detail response. onResume and onCheckedChanged check it for
     * null before using it.
     */
    ProjectDetailBean projectBean;

    AppCompatButton bottomButton;
    public ImageTextView joinedCountView;
    public SwitchCompat alarmSwitch;
    ScrollView scrollView;

    VerticalSwipeRefreshLayout refreshLayout;
    private AlarmAdapter alarmAdapter;
    /**
     * Set once a cancel-join succeeds. exitActivity then marks the main page as changed and
     * returns RESULT_OK to the caller.
     */
    boolean joinChanged = false;
    /**
     * Backing list for the related-news adapter: one header bean followed by the news items.
     */
    private List<Object> bottomItems = new ArrayList<>();
    /**
     * 1-based index of the project's current timeline stage, copied from the bean at the end of
     * bindProjectData. updateJoinVisibility compares tapped stages against it.
     */
    private int nowStatus = 1;
    /**
     * Cleared around programmatic setChecked calls so that onCheckedChanged does not send an alarm
     * request for a change the code itself made.
     */
    boolean switchCallbackEnabled = true;

    /**
     * Stops onRefresh from starting a second request while one is running. Both response callbacks
     * clear it.
     */
    private boolean loadingDetail = false;



    /**
     * Called from onClick after the login and phone-binding checks pass, when the bottom button
     * carries an empty tag, which is the join state.
     */
    abstract void refreshBindInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getStringExtra(PROJECT_ID_EXTRA);
        titleView.setText(getResources().getString(R.string.project_detail));
        // initViews must run before loadProjectDetail, which uses the refresh layout, skeleton
        // views and scroll view that initViews assigns.
        initViews();
        // The first load shows the skeleton rather than the pull-to-refresh spinner.
        loadProjectDetail(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. projectId is
        // read only in onCreate, so the shown project does not change here.
        setIntent(intent);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_xst_project_detail, parent, false);
    }

    private void initViews() {
        providerAvatar = findViewById(R.id.avatar_provider);
        providerNameText = findViewById(R.id.name_provider);
        awardPriceText = findViewById(R.id.award_price);

        topTitle = findViewById(R.id.base_top);
        deadlineText = findViewById(R.id.base_dead_line);
        recogNumText = findViewById(R.id.base_bar);
        detailText = findViewById(R.id.expand_container);
        alarmRecyclerView = findViewById(R.id.base_recycler);
        alarmDateText = findViewById(R.id.alarm_date);
        alarmTimeText = findViewById(R.id.alarm_time);

        bottomButton = findViewById(R.id.base_bottom);

        // The share, feedback and upload views all route to this activity's onClick.
        findViewById(R.id.base_share).setOnClickListener(this);

        scrollView = findViewById(org.litepal.R.id.scrollView);

        emptyLayout = findViewById(R.id.base_empty);
        // Retry from the empty state uses the refresh spinner instead of the skeleton.
        findViewById(R.id.detail_empty_btn).setOnClickListener(v -> loadProjectDetail(false));

        joinedCountView = findViewById(R.id.base_frame);
        joinedAvatarContainer = findViewById(R.id.base_linear);
        alarmSwitch = findViewById(R.id.switchcompat);
        alarmCountText = findViewById(R.id.alarm_count);

        refreshLayout = findViewById(R.id.base_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
        // Pull distance needed to trigger a refresh: 40dp converted to pixels.
        refreshLayout.setDistanceToTriggerSync(CharUtils.dpToPx(this, 40));
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setOnRefreshListener(this);

        skeletonTranslateView = findViewById(R.id.translate_view);
        skeletonImage = findViewById(R.id.skeleton_loading);

        alarmSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        alarmRecyclerView.setLayoutManager(linearLayoutManager);

        // Timeline tap listener. status is the tapped 0-based position, and the alarm date, time,
        // divider and switch are redrawn for that stage. Only event type 277 is handled.
        alarmAdapter = new AlarmAdapter(this, new PerformItemListener<Integer>() {
            @Override
            public void onItem(int type, Integer status) {
                if (type != 277)
                    return;

                try {
                    // Stores the tapped stage back into the bean as a 1-based value, so the else
                    // branch below reads alarm index status. For example, tapping position 2 sets
                    // now_status to 3 and reads getAlarm().get(2).
                    projectBean.setNow_status(status + 1);
                    // Position 4 is the fifth stage, the one the bind code labels as public
                    // results. If there is no public location or no fifth alarm time, it shows the
                    // not-public text and hides the time, switch and divider.
                    if (status == 4 && (TextUtils.isEmpty(projectBean.getPublic_location())
                            || TextUtils.isEmpty(projectBean.getAlarm().get(4).getAlarm_time()))) {

                        alarmDateText.setText(getString(R.string.project_detail_not_public));
                        alarmTimeText.setVisibility(View.INVISIBLE);
                        alarmSwitch.setVisibility(View.INVISIBLE);

                        findViewById(R.id.view_alarm_divide).setVisibility(View.INVISIBLE);
                    } else if (status == 4 && !TextUtils.isEmpty(projectBean.getPublic_location())) {
                        String[] split = projectBean.getAlarm().get(4).getAlarm_time().split(" ");
                        alarmDateText.setText(split[0]);

                        try {
                            // Keeps the time up to its last colon, so "12:30:45" becomes "12:30".
                            // A value with no space or no colon throws, and the catch leaves the
                            // previous time text in place.
                            int lastIndex = split[1].lastIndexOf(':');
                            String substring = split[1].substring(0, lastIndex);
                            alarmTimeText.setText(substring);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sets the switch to the fifth alarm's subscription without firing a
                        // request. updateAlarmSwitch also re-shows the time and divider that the
                        // not-public branch hides.
                        updateAlarmSwitch(projectBean.getAlarm().get(4).getIs_subscribed() == 1);

                        // Hides the switch for stages before the current one. See
                        // updateJoinVisibility.
                        updateJoinVisibility(status + 1);
                        alarmTimeText.setVisibility(View.VISIBLE);
                        findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
                    } else {
                        // now_status minus one equals the tapped position here, so this reads the
                        // tapped stage's alarm.
                        String[] split = projectBean.getAlarm().get(projectBean.getNow_status() - 1).getAlarm_time().split(" ");
                        alarmDateText.setText(split[0]);

                        try {
                            int lastIndex = split[1].lastIndexOf(':');
                            String substring = split[1].substring(0, lastIndex);
                            alarmTimeText.setText(substring);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateAlarmSwitch(projectBean.getAlarm().get(projectBean.getNow_status() - 1).getIs_subscribed() == 1);

                        updateJoinVisibility(status + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alarmRecyclerView.setAdapter(alarmAdapter);
        alarmRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 30, true, 0));

        // 初始化bottom Info列表
        RecyclerView infoList = findViewById(R.id.bottom_info_list);
        infoList.setLayoutManager(new LinearLayoutManager(this));
        // Two item types are registered: a HomeTitleBean header and the news entries. Each expand
        // tap on a news item is logged as an analytics event.
        bottomAdapter = new MultiTypeAdapter();
        bottomAdapter.register(HomeTitleBean.class, new HomeTitleItemView(this));
        InfoItemView infoItemView = new InfoItemView(this, "");
        infoItemView.setListener(view -> MobclickAgent.onEvent(this, "proj_detail_info_expand"));
        bottomAdapter.register(HomeIndexBean.LatestPostListsBean.class, infoItemView);
        infoList.setAdapter(bottomAdapter);
        // Nested scrolling is off so the list scrolls with the enclosing scroll view instead of on
        // its own.
        infoList.setNestedScrollingEnabled(false);

        // 相关资讯
        loadRelatedNews();
    }

    /**
     * Requests three related news items and fills bottomItems with a header followed by them.
     */
    private void loadRelatedNews() {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("num", 3);
        HttpRequest.get(ConstantApi.URL_RELATED_INFO, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // The list is cleared before the empty check, so an empty or missing data
                    // array returns before the adapter is updated or notified.
                    bottomItems.clear();

                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data == null || data.size() == 0) {
                        return;
                    }

                    // Header row with a fixed title, no arrow and a top space, tagged "more_info".
                    HomeTitleBean bean = new HomeTitleBean();
                    bean.setTitle("相关资讯推荐");
                    bean.setArrowVisible(false);
                    bean.setSpaceVisible(true);
                    bean.setMoreTag("more_info");
                    bottomItems.add(bean);

                    for (Object item : data) {
                        // Each array element is cast to a JSON object and converted to a news
                        // bean.
                        bottomItems.add(JSON.toJavaObject((JSONObject) item, HomeIndexBean.LatestPostListsBean.class));
                    }
                    bottomAdapter.setItems(bottomItems);
                    bottomAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * status is 1-based. Stages before the current stage hide the switch. The current or a later
     * stage shows it only if the user has joined; otherwise its visibility is left as is. For
     * example, with nowStatus 3, tapping stage 2 hides it, and stage 4 shows it for a joined user.
     */
    private void updateJoinVisibility(int status) {
        if (status < nowStatus) {
            alarmSwitch.setVisibility(View.INVISIBLE);
        } else if (projectBean.getIs_joined() == 1 && status >= nowStatus) {
            alarmSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 控制设置提醒的显示
        if (projectBean == null) {
            return;
        }

        // The switch shows only for a valid member who has joined. The exception is that with the
        // fifth stage selected, it stays hidden unless subject_status is 4.
        if (MemberManager.getInstance().isMemberValid() && projectBean.getIs_joined() == 1) {
            if (alarmAdapter.getSelectedPosition() == 4 && projectBean.getSubject_status() != 4) {
                alarmSwitch.setVisibility(View.GONE);
            } else {
                alarmSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            alarmSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearCacheData() {
        // Reloads with the refresh spinner rather than the skeleton.
        loadProjectDetail(false);
    }

    @Override
    public void onClick(View v) {
        // Feedback and upload clicks return early so they never reach the bottom-button logic.
        if (R.id.tv_feedback == v.getId()) {
            openTopicDiscuss();
            return;
        }

        if (R.id.tv_upload == v.getId()) {
            showOfferProjectDialog();
            return;
        }

        if (R.id.base_bottom == v.getId()) {
            // The tag set in bindProjectData picks the action. A non-empty tag other than the
            // offer action is a result URL, opened in a web view. The offer action opens the link
            // dialog. An empty tag means join, which needs login and a bound phone before the
            // subclass's refreshBindInfo runs.
            if (!TextUtils.isEmpty((String) v.getTag()) && !OFFER_PUBLISH_LINK_ACTION.equals(v.getTag())) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("display_url", (String) v.getTag());
                intent.putExtra("webview_title", getResources().getString(R.string.project_state_result_publicity));
                startActivity(intent);
            } else if (OFFER_PUBLISH_LINK_ACTION.equals(v.getTag())) {
                routeIfRefreshNeeded();
            } else if (MemberManager.getInstance().requireLogin(this, "join_project")){
                if (checkBindPhone("join_project")) {
                    refreshBindInfo();
                }
            }
        } else if (R.id.base_share == v.getId()) {
            // Opens the menu popup anchored to the toolbar menu button.
            showMenuPopup(menuButton, false, false);
        } else {
            // Other views go to the base class's click handling.
            super.onClick(v);
        }
    }

    /**
     * 显示提供公示链接的对话框
     */
    void routeIfRefreshNeeded() {
        // Builds the dialog for the current project's id. A result of -20000 from it shows the
        // success toast; other results show nothing.
        OfferPublishLinkDialog dialog = new OfferPublishLinkDialog();
        dialog.setSubId(projectBean.getId());
        dialog.setResultListener(type -> {
            if (type == -20000) {
                showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
            }
        });
        showDialog(dialog);
    }

    /**
     * 显示课题详情
     */
    void showDetailAndScrollTop(int type) {
        // Re-renders the description from the bean and scrolls to the top. The scroll is posted so
        // it runs after the new text is laid out.
        detailText.setText(formatDetailHtml(this, projectBean.getDetail(), projectId, detailText.getTextView()), true);

        scrollView = findViewById(org.litepal.R.id.scrollView);
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_UP));
    }

    @Override
    public void saveQrCodeImage() {
        // Ends the activity the same way as a back press, so a changed join state is still
        // reported.
        exitActivity();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        // The caller gets RESULT_OK and the main-page-changed flag only when a cancel-join
        // succeeded. Otherwise the activity just finishes.
        if (joinChanged) {
            PreferenceUtils.getInstance().setMainPageChanged();
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Shows the switch only for a valid member who has joined. It dereferences projectBean, so it
     * must be called after the bean is parsed.
     */
    public void refreshJoinState() {
        if (MemberManager.getInstance().isMemberValid() && projectBean.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        } else {
            alarmSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Declared for subclasses and not called in this class.
     */
    public abstract void onDataReady();


    /**
     * 设置页面数据
     */
    private void bindProjectData() {
        // Status 2 schedules the link tip one second later, after the views are laid out.
        // showLinkTipPopup still shows it at most once per project id.
        if (projectBean.getSubject_status() == 2) {
            // 显示提供链接的tooltip
            topTitle.postDelayed(() -> showLinkTipPopup(), 1000);
        }

        topTitle.setText(projectBean.getTitle());
        deadlineText.setText(String.format(getResources().getString(R.string.apply_dead_line), projectBean.getDeadline()));
        recogNumText.setText(String.format(getResources().getString(R.string.project_detail_recog_num), projectBean.getId()));
        // formatDetailHtml converts the description's HTML, including its clickable links.
        detailText.setText(formatDetailHtml(this, projectBean.getDetail(), projectId, detailText.getTextView()), true);


        AppCompatTextView publishProviderName = findViewById(R.id.publish_provider_name);
        CircleImage publishProviderAvatar = findViewById(R.id.publish_provider_avatar);
        // The publisher row and its divider show only when both the avatar URL and the nickname
        // are present.
        if (TextUtils.isEmpty(projectBean.getPublisher_avatar()) || TextUtils.isEmpty(projectBean.getPublisher_nickname())) {
            findViewById(R.id.rl_publish_provider).setVisibility(View.GONE);
            findViewById(R.id.publish_provider_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_publish_provider).setVisibility(View.VISIBLE);
            findViewById(R.id.publish_provider_line).setVisibility(View.VISIBLE);
            publishProviderName.setText(String.format(getString(R.string.project_detail_publish_provider_name), projectBean.getPublisher_nickname()));
            ImageLoader.getInstance().displayImage(projectBean.getPublisher_avatar(), publishProviderAvatar);
        }

        // 领奖积分
        int awardPrice;
        int subjectLevel = projectBean.getSubject_level();
        awardPriceText.setVisibility(View.VISIBLE);
        findViewById(R.id.pic_perfect).setVisibility(View.GONE);
        // Level 0 hides the award text and falls through to default, so it still gets 2 points.
        // Level 1 also hides it, with 5 points. Level 2 shows the perfect badge, with 10 points.
        // Any other level shows the text with 2 points.
        switch (subjectLevel) {
            case 0:
                awardPriceText.setVisibility(View.GONE);
            default:
                awardPrice = 2;
                break;
            case 1:
                awardPriceText.setVisibility(View.GONE);
                awardPrice = 5;
                break;
            case 2:
                awardPrice = 10;
                findViewById(R.id.pic_perfect).setVisibility(View.VISIBLE);
                break;
        }

        String format = String.format(getString(R.string.project_detail_project_award), awardPrice);
        // TextStyleUtils colors the range from index 6 to format.length() - 1 of the formatted
        // award string.
        CharSequence awardSeq = TextStyleUtils.foregroundColorRange(format, getResources().getColor(R.color.yellow_fdb949), 6, format.length() - 1);
        awardPriceText.setText(awardSeq);

        // 课题提供者信息
        try {
            if (!TextUtils.isEmpty(projectBean.getAuthor_id())) {
                ImageLoader.getInstance().displayImage(projectBean.getAuthor_avatar(), providerAvatar);
                String nickName = projectBean.getAuthor_nickname();
                // Nicknames over 5 characters are cut to 5 characters plus "...", so "ABCDEFG"
                // becomes "ABCDE...".
                if (nickName.length() > 5) {
                    nickName = nickName.substring(0, 5) + "...";
                }
                // The colored range starts at 5 and spans the nickname's length, so it covers the
                // name only if the format string places it at index 5. A null author nickname
                // throws and is caught below.
                CharSequence charSequence = TextStyleUtils.foregroundColorRange(String.format(getString(R.string.project_detail_project_provider), nickName), getResources().getColor(R.color.base_black33), 5, nickName.length() + 5);
                providerNameText.setText(charSequence);
            } else {
                providerAvatar.setImageResource(R.drawable.ic_default_uploader_avatar);
                // Without an author id, a fixed four-character name is used, so the colored range
                // is 5 to 9.
                CharSequence charSequence = TextStyleUtils.foregroundColorRange(String.format(getString(R.string.project_detail_project_provider), "课题秘书"), getResources().getColor(R.color.base_black33), 5, 9);
                providerNameText.setText(charSequence);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This local variable shadows the nowStatus field, which is only updated at the end of the
        // method.
        int nowStatus = projectBean.getNow_status();
        List<ProjectDetailBean.AlarmBean> alarm = projectBean.getAlarm();
        // now_status is 1-based and must fall within the alarm list. An empty alarm time leaves
        // the date, time and switch untouched.
        String alarmTime = alarm.get(nowStatus - 1).getAlarm_time();

        if (!TextUtils.isEmpty(alarmTime)) {
            String[] split = alarmTime.split(" ");
            alarmDateText.setText(split[0]);

            try {
                int lastIndex = split[1].lastIndexOf(':');
                String substring = split[1].substring(0, lastIndex);
                alarmTimeText.setText(substring);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateAlarmSwitch(projectBean.getAlarm().get(nowStatus - 1).getIs_subscribed() == 1);
        }

        // 公示
        if (projectBean.getNow_status() == 5 && (TextUtils.isEmpty(projectBean.getPublic_location()) || TextUtils.isEmpty(
                projectBean.getAlarm().get(4).getAlarm_time()))) {

            // For stage 5 without a public location or a fifth alarm time, the not-public label
            // replaces what the block above wrote, and the time, switch and divider are hidden.
            alarmDateText.setText(getString(R.string.project_detail_not_public));
            alarmTimeText.setVisibility(View.INVISIBLE);
            alarmSwitch.setVisibility(View.INVISIBLE);

            findViewById(R.id.view_alarm_divide).setVisibility(View.INVISIBLE);
        } else if (projectBean.getNow_status() == 5 && !TextUtils.isEmpty(projectBean.getPublic_location())) {
            // With a public location, the fifth alarm's date and time overwrite the values set
            // above.
            String[] split = projectBean.getAlarm().get(4).getAlarm_time().split(" ");
            alarmDateText.setText(split[0]);

            try {
                int lastIndex = split[1].lastIndexOf(':');
                String substring = split[1].substring(0, lastIndex);
                alarmTimeText.setText(substring);
            } catch (Exception e) {
                e.printStackTrace();
            }


            findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
            // Sets the switch without triggering a request, and shows it again for joined users.
            updateAlarmSwitch(projectBean.getAlarm().get(4).getIs_subscribed() == 1);
        }

        // 设置底部按钮
        bottomButton.setText(getResources().getString(R.string.project_state_end));
        // Defaults are the end text, an enabled button and the offer-link action. Statuses 0 and 1
        // override the tag with an empty one (join), status 2 keeps the offer action, and any
        // other status keeps these defaults.
        bottomButton.setEnabled(true);
        bottomButton.setTag(OFFER_PUBLISH_LINK_ACTION);


        int subject_status = projectBean.getSubject_status();

        // One listener serves every state; onClick tells the states apart by the tag.
        bottomButton.setOnClickListener(this);

        // Status 0 shows the joined text with the button disabled.
        if (subject_status == 0) {
            // 已参与
            bottomButton.setTag("");
            bottomButton.setText(getResources().getString(R.string.project_state_join_already));
            bottomButton.setEnabled(false);
        } else if (1 == subject_status) {
            // 可参与
            bottomButton.setTag("");
            bottomButton.setText(getResources().getString(R.string.project_state_join));
            bottomButton.setEnabled(true);
        } else if (2 == subject_status) {
            bottomButton.setText(getResources().getString(R.string.project_state_end));
            bottomButton.setEnabled(true);
        }

        // 有公示地址时显示结果公示
        if (!TextUtils.isEmpty(projectBean.getPublic_location())) {
            // A public location overrides every state above. The tag becomes that URL, which
            // onClick opens in a web view.
            bottomButton.setTag(projectBean.getPublic_location());
            bottomButton.setText(bottomButton.getResources().getString(R.string.project_state_result_publicity));
            bottomButton.setBackgroundResource(R.drawable.selector_publish_result_btn);
            bottomButton.setEnabled(true);
        }

        // Shown only for status 2 and above.
        findViewById(R.id.adapter_item_left).setVisibility(subject_status < 2 ? View.GONE : View.VISIBLE);

        // 提醒人数
        alarmCountText.setText(String.format(getResources().getString(R.string.project_detail_alarm_num), CharUtils.formatCount(projectBean.getAlarm_num() + "")));
        // 已参与人数
        joinedCountView.setText(String.format(getResources().getString(R.string.project_detail_people_joined), projectBean.getJoined_peoples_count()));
        // 头像列表
        showJoinedAvatars(projectBean);

        // 设置time line
        this.nowStatus = projectBean.getNow_status();
        // The field is set just above so that updateJoinVisibility compares against this load's
        // stage. The adapter's selected and nearest positions take the 0-based stage index and are
        // set before the items.
        alarmAdapter.setSelectedPosition(projectBean.getNow_status() - 1);
        alarmAdapter.setNearestPosition(projectBean.getNow_status() - 1);
        alarmAdapter.setItems(projectBean.getAlarm());
        // The scroll to the current stage waits 500 ms, giving the list time to lay out the new
        // items.
        alarmRecyclerView.postDelayed(() -> alarmRecyclerView.smoothScrollToPosition(projectBean.getNow_status() - 1), 500);
    }

    /**
     * 已参与的同学头像，最后一个子控件显示人数
     */
    public void showJoinedAvatars(ProjectDetailBean bean) {
        // Hides every avatar slot first so slots left over from a longer previous list do not stay
        // visible. The last child is the count text and is not touched here.
        for (int i = 0; i < joinedAvatarContainer.getChildCount() - 1; i++) {
            joinedAvatarContainer.getChildAt(i).setVisibility(View.GONE);
        }

        // With a container of 4 children and 5 joined members, the first 3 avatars fill slots 0 to
        // 2 and the other 2 are not shown.
        for (int i = 0; i < bean.getJoined_peoples().size(); i++) {
            // Indexes from the last child on are skipped, so the count text is never treated as an
            // avatar.
            if (i < joinedAvatarContainer.getChildCount() - 1) {
                joinedAvatarContainer.getChildAt(i).setVisibility(View.VISIBLE);
                // Each joined-member entry is cast to a String and loaded as an avatar URL into
                // its CircleImage slot.
                ImageLoader.getInstance().displayImage((String) bean.getJoined_peoples().get(i), (CircleImage) joinedAvatarContainer.getChildAt(i));
            }
        }

        ((AppCompatTextView) joinedAvatarContainer.getChildAt(joinedAvatarContainer.getChildCount() - 1))
                .setText(String.format(getResources().getString(R.string.project_detail_num), bean.getJoined_peoples_count()));
    }

    /**
     * Returns null before initViews has run, and for positions whose view holder is not currently
     * laid out.
     */
    public RecyclerView.ViewHolder getViewHolderAt(int position) {
        if (alarmRecyclerView != null) {
            return alarmRecyclerView.findViewHolderForAdapterPosition(position);
        }
        return null;
    }

    /**
     * withSkeleton true swaps the page for the animated skeleton, while false keeps the page and
     * shows the refresh spinner. Both response callbacks undo the loading state before acting on
     * the result.
     */
    public void loadProjectDetail(final boolean withSkeleton) {
        if (!withSkeleton) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }

        RequestParams requestParams = ConstantApi.createRequestParams(this);
        // Passes 600 * 60 = 36000 as the cache-control value. onRefresh clears the cache before
        // reloading so that it gets fresh data.
        ConstantApi.withCacheControl(requestParams, 600 * 60);
        requestParams.addFormDataPart("sub_id", projectId);
        HttpRequest.get(ConstantApi.URL_PROJECT_DETAIL, requestParams, new ApiResponseCallback("课题详情") {

            @Override
            public void handleJson(JSONObject jsonObject) {
                if (withSkeleton) {
                    hideSkeleton();
                }
                loadingDetail = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isSuccess(jsonObject)) {
                    scrollView.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_container).setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    JSONObject data = jsonObject.getJSONObject("data");
                    // Replaces the bean wholesale, so local changes such as a tapped stage or a
                    // toggled alarm give way to the server's values.
                    projectBean = JSON.toJavaObject(data, ProjectDetailBean.class);

                    // refreshJoinState runs first. bindProjectData may then hide or show the
                    // switch again for the selected stage.
                    refreshJoinState();
                    bindProjectData();
                } else {
                    scrollView.setVisibility(View.GONE);
                    findViewById(R.id.button_container).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    // The server's own message is shown for an unsuccessful response.
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (withSkeleton) {
                    hideSkeleton();
                }
                loadingDetail = false;
                refreshLayout.setRefreshing(false);

                // A network failure shows the same empty state as an error response, with a
                // generic toast.
                scrollView.setVisibility(View.GONE);
                findViewById(R.id.button_container).setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Clears the cache both before and after the request, so a later detail load fetches fresh
     * data.
     */
    void cancelJoin() {
        CacheUtils.clearCache(this, null);
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("sub_id", projectId);
        HttpRequest.get(ConstantApi.URL_CANCEL_JOIN, requestParams, new ApiResponseCallback("取消课题") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // On success, the local bean is updated to the joinable state rather than
                    // reloaded: status 1, not joined and one fewer member. The first joined avatar
                    // entry is also removed.
                    projectBean.setSubject_status(1);
                    bottomButton.setEnabled(true);
                    bottomButton.setText(getResources().getString(R.string.project_state_join));
                    // Makes exitActivity report the change to the caller.
                    joinChanged = true;

                    projectBean.setIs_joined(0);
                    projectBean.setJoined_peoples_count(projectBean.getJoined_peoples_count() - 1);
                    joinedCountView.setText(String.format(getResources().getString(R.string.project_detail_people_joined), projectBean.getJoined_peoples_count()));
                    projectBean.getJoined_peoples().remove(0);
                    showJoinedAvatars(projectBean);
                    refreshJoinState();

                    showToastResource(R.string.project_exit_success);
                    CacheUtils.clearCache(ProjectDetailActivity.this, null);

                    // 通知参与状态变化
                    JoinOrCancelEvent event = new JoinOrCancelEvent();
                    // Posts a JoinOrCancelEvent of type 1 on the default EventBus for other
                    // subscribers.
                    event.setType(1);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made through updateAlarmSwitch, which clears this flag around
        // setChecked.
        if (!switchCallbackEnabled) {
            return;
        }

        if (projectBean != null) {
            // The selected timeline position is the 0-based alarm index sent to the server.
            int position = alarmAdapter.getSelectedPosition();
            if (buttonView.isChecked()) {
                openAlarm(position);
            } else {
                closeAlarm(position);
            }
        }
    }

    /**
     * 关闭闹钟
     *
     * @param position 提醒在时间轴中的位置
     */
    private void closeAlarm(final int position) {
        // Sends operator_clock 0 for the selected alarm. On success, the local alarm is marked
        // unsubscribed. On an error or network failure, the switch is turned back on without a new
        // request.
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("sub_id", projectId);
        params.addFormDataPart("alarm_id", projectBean.getAlarm().get(position).getId());
        params.addFormDataPart("operator_clock", 0);
        HttpRequest.get(ConstantApi.URL_ALARM_SWITCH, params, new ApiResponseCallback("关闭闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast(getResources().getString(R.string.project_detail_alarm_close_success), R.drawable.ic_toast_success);
                    projectBean.getAlarm().get(position).setIs_subscribed(0);
                    CacheUtils.clearCache(ProjectDetailActivity.this, null);
                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    updateAlarmSwitch(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                updateAlarmSwitch(true);
            }
        });
    }

    /**
     * 更新闹钟状态
     *
     * @param checked 是否打开
     */
    private void updateAlarmSwitch(boolean checked) {
        // Also un-hides the time and divider, which the not-public branches hide.
        alarmTimeText.setVisibility(View.VISIBLE);
        findViewById(R.id.view_alarm_divide).setVisibility(View.VISIBLE);
        // The switch is made visible only for joined users; otherwise its visibility is left
        // unchanged.
        if (projectBean.getIs_joined() == 1) {
            alarmSwitch.setVisibility(View.VISIBLE);
        } // 未加入课题不显示控件

        // The flag is cleared only around setChecked, so the listener skips exactly this change.
        switchCallbackEnabled = false;
        alarmSwitch.setChecked(checked);
        switchCallbackEnabled = true;
    }

    /**
     * 开启闹钟
     *
     * @param position 提醒在时间轴中的位置
     */
    private void openAlarm(final int position) {
        // Mirror of closeAlarm with operator_clock 1. Failures turn the switch back off.
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("sub_id", projectId);
        params.addFormDataPart("alarm_id", projectBean.getAlarm().get(position).getId());
        params.addFormDataPart("operator_clock", 1);
        HttpRequest.get(ConstantApi.URL_ALARM_SWITCH, params, new ApiResponseCallback("开启闹钟") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // super.handleJson runs first here, unlike in closeAlarm.
                super.handleJson(jsonObject);
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast(getResources().getString(R.string.project_detail_alarm_open_success), R.drawable.ic_toast_success);
                    projectBean.getAlarm().get(position).setIs_subscribed(1);
                    CacheUtils.clearCache(ProjectDetailActivity.this, null);
                } else {
                    showIconToast(jsonObject.getString("message"), R.drawable.ic_toast_failed);
                    updateAlarmSwitch(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                updateAlarmSwitch(false);
            }
        });
    }

    /**
     * 在底部按钮上方显示提供链接的提示，每个课题只显示一次
     */
    private void showLinkTipPopup() {
        // 首先判断是否需要显示
        String showedIds = UmengDeviceUtil.getInstance().getProvideLinkShowedIds();
        // Shown project ids are kept in one string joined by "-". An id already in it skips the
        // popup.
        if (showedIds.contains(projectBean.getId())) {
            return;
        }
        // The id is recorded before the popup is built, so it counts as shown even if the attach
        // or finishing check below returns early.
        UmengDeviceUtil.getInstance().setProvideLinkShowedIds(showedIds + "-" + projectBean.getId());

        if (popupWindow != null) {
            return;
        }

        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(CharUtils.dpToPx(this, 223));
        popupWindow.setHeight(CharUtils.dpToPx(this, 65));

        AppCompatTextView contentView = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.popup_detail_linkprovide_tip, null);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // Transparent background, so only the inflated tip's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        int[] location = new int[2];
        bottomButton.getLocationOnScreen(location);

        // && binds tighter than ||. The method returns when the button is not attached on KitKat
        // or later, or when the activity is finishing. isAttachedToWindow is only called on
        // versions that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !bottomButton.isAttachedToWindow() || isFinishing()) {
            return;
        }
        // Places the tip 40dp left of and 70dp above the button's top-left corner on screen.
        popupWindow.showAtLocation(bottomButton, Gravity.NO_GRAVITY, location[0] - CharUtils.dpToPx(this, 40), location[1] - CharUtils.dpToPx(this, 70));
        // Dismisses the tip after 3 seconds unless the activity is finishing. popupWindow stays
        // non-null afterwards, so no second tip is shown in this activity.
        bottomButton.postDelayed(() -> {
            if (isFinishing() || popupWindow == null) {
                return;
            }
            popupWindow.dismiss();
        }, 3 * 1000);
    }

    /**
     * 上报行为记录，获得奖励时提示
     *
     * @param eventType 行为类型
     * @param msg       奖励提示格式
     */
    void reportAward(String eventType, final String msg) {
        RequestParams params = ConstantApi.createRequestParams(this);
        JSONArray records = new JSONArray();

        JSONObject kv = new JSONObject();
        kv.put("object_id", projectId);

        // Builds one event record with the project id as object_id and the current time in whole
        // seconds.
        records.add(ConstantApi.buildEvent(eventType, System.currentTimeMillis() / 1000, kv));

        params.addFormDataPart("records", JSON.toJSONString(records));

        HttpRequest.post(ConstantApi.URL_RECORDS, params, new ApiResponseCallback(msg) {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    // msg is also used as a format string: with an award_total of 3, a msg
                    // containing "%d" shows 3 in the toast. Totals of 0 or less show nothing.
                    int awardTotal = jsonObject.getJSONObject("data").getIntValue("award_total");
                    if (awardTotal > 0) {
                        showToast(String.format(msg, awardTotal));
                    }
                }
            }
        });
    }

    /**
     * Static, so it works with any activity instance passed in. An empty description returns an
     * empty builder.
     */
    public static SpannableStringBuilder formatDetailHtml(final ProjectDetailActivity activity, String desc, final String projectId, TextView tv) {
        if (TextUtils.isEmpty(desc)) {
            return new SpannableStringBuilder("");
        }

        // Known tags are renamed to custom names, and marker elements with text "N" are inserted
        // before h1 and h2 and after h3, p and h5. Html.fromHtml therefore passes them to
        // HtmlTagHandler instead of handling them itself. The whole text is wrapped in a single
        // nortator element.
        desc = "<nortator>" + desc
                .replace("<h1>", "<h1text>N</h1text><qh1>")
                .replace("</h1>", "</qh1>")
                .replace("<h2>", "<h2text>N</h2text><qh2>")
                .replace("</h2>", "</qh2>")
                .replace("<h3>", "<qh3>")
                .replace("</h3>", "</qh3><zwtext>N</zwtext>")
                .replace("<p>", "<qh3>")
                .replace("</p>", "</qh3><zwtext>N</zwtext>")
                .replace("<h5>", "<qh5>")
                .replace("</h5>", "</qh5><zwtext>N</zwtext>")
                .replace("<strong>", "<strong1>")
                .replace("</strong>", "</strong1>")
                .replace("<ol>", "<mineol>")
                .replace("</ol>", "</mineol>")
                .replace("<ul>", "<mineul>")
                .replace("</ul>", "</mineul>")
                .replace("<li>", "<mineli>")
                .replace("</li>", "</mineli>")
                + "</nortator>";
        if (!TextUtils.isEmpty(desc)) {
            // The tag handler is built with the target TextView passed in by the caller.
            Spanned fromHtml = Html.fromHtml(desc, null, new HtmlTagHandler(tv));
            if (fromHtml instanceof SpannableStringBuilder) {
                final SpannableStringBuilder textSpanned = (SpannableStringBuilder) fromHtml;
                int textLength = textSpanned.length();
                // 查询整个文本中所有的url span
                Object[] objs = textSpanned.getSpans(0, textLength, URLSpan.class);
                // Without links, the converted text is returned as is.
                if (objs == null || objs.length == 0) {
                    return textSpanned;
                }
                for (Object obj : objs) {
                    int start_ = textSpanned.getSpanStart(obj);
                    int end_ = textSpanned.getSpanEnd(obj);
                    if (obj instanceof URLSpan) {
                        final int start = start_;
                        final int end = end_;
                        final String url = ((URLSpan) obj).getURL();
                        // 移除原有的url span，由自己设置
                        textSpanned.removeSpan(obj);
                        // The replacement span keeps the link's range. start and end are captured
                        // so onClick can cut the link text out of the widget's text.
                        textSpanned.setSpan(new TouchableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The link text, for example the characters from 10 to 14, is
                                // appended to the project id and sent as url_describe along with
                                // the link URL.
                                String name = ((TextView) widget).getText().toString().substring(start, end);
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("display_url", url);
                                intent.putExtra("webview_title",  ProApplication.getContext().getString(R.string.project_detail));
                                intent.putExtra("url_describe",  projectId + name);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Keeps TouchableSpan's default drawing.
                                super.updateDrawState(ds);
                            }
                        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                return textSpanned;
            }
        }
        // Reached only when Html.fromHtml returns some other Spanned type. The rewritten markup
        // text is then returned unparsed.
        return new SpannableStringBuilder(desc);
    }

    /**
     * 刷新详情
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the cache so the reload is not served from it, and ignores pulls
        // while a previous refresh is still running.
        if (!loadingDetail) {
            loadingDetail = true;
            CacheUtils.clearCache(ProjectDetailActivity.this, null);
            loadProjectDetail(false);
        }
    }

    private void showSkeleton() {
        // The whole refresh layout stays hidden behind the skeleton until hideSkeleton runs.
        refreshLayout.setVisibility(View.GONE);
        skeletonImage.setVisibility(View.VISIBLE);

        // Sweeps the view horizontally from -0.4 to 1.4 of the parent's width every 800 ms. It
        // restarts forever until hideSkeleton clears it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -0.4f, Animation.RELATIVE_TO_PARENT, 1.4f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);

        skeletonTranslateView.startAnimation(translateAnimation);
        skeletonTranslateView.setVisibility(View.VISIBLE);
    }

    private void hideSkeleton() {
        refreshLayout.setVisibility(View.VISIBLE);
        skeletonImage.setVisibility(View.GONE);
        skeletonTranslateView.setVisibility(View.GONE);
        // clearAnimation stops the infinite sweep started in showSkeleton.
        skeletonTranslateView.clearAnimation();
    }
}
