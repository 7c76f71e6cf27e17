/*
 * Shows and edits a member's push subscriptions for new competitions: a master switch, a
 * country-level tag grid with its own switch, and province, city and school switches.
 * createContentView records whether this member is visiting for the first time, builds the views,
 * then requests the current settings; a successful response fills subscribeData and bindData
 * copies it onto the switches. Switching on takes effect at once, while switching off waits for a
 * confirmation dialog before closeSwitch applies it. Leaving by back or cancel checks notification
 * permission, may detour through AuthorizedActivity, and then submitSubscription stores the
 * choices in preferences and starts BackgroundWorkService with type "competition".
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.procalendar.customview.ExpandableLinearLayout;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.databean.TagsBean;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.customview.DisallowTouchSwitchCompat;
import com.nortator.xst.databean.SubscribeOthersBean;
import com.nortator.xst.home.homefilter.TagAdapter;
import com.nortator.xst.service.BackgroundWorkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅竞赛推送页面
 */

public class SubscribeCompetitionPushActivity extends XstTitlebarActivity implements View.OnClickListener, ExpandableLinearLayout.ExpandListener {

    private DisallowTouchSwitchCompat masterSwitch;
    private DisallowTouchSwitchCompat countrySwitch;
    private DisallowTouchSwitchCompat provinceSwitch;
    private DisallowTouchSwitchCompat citySwitch;
    private DisallowTouchSwitchCompat schoolSwitch;
    private ExpandableLinearLayout expandLayout;
    private ImageTextView expandButton;

    private View rootView;

    private AppCompatTextView countTextView; //国内标签被订阅数量的显示tv

    /**
     * Stays null until a load succeeds; submitSubscription finishes without saving in that case.
     */
    private SubscribeOthersBean subscribeData; //竞赛订阅相关数据

    /**
     * Set only in createContentView, before loadData reads it for the "first" request flag and the
     * response handler.
     */
    private boolean firstSubscribe; //是否是第一次进行订阅
    private TagAdapter adapter; //标签列表的adapter

    /**
     * Request code for AuthorizedActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_AUTHORIZE = 0xe9;

    /**
     * Intent extra key read in onCreate and also passed to AuthorizedActivity from
     * showAuthorizeDialog.
     */
    public static final String NEED_RESULT = "need_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The slide-out transition is set before super.onCreate, so it is in place when the base
        // class builds the page; it is used only when the caller passes NEED_RESULT as true.
        if (getIntent().getBooleanExtra(NEED_RESULT, false)) {
            overridePendingTransition(0, R.anim.activity_right_out);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.notification_new_competition);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_xst_subscribe_subject_push, container, false);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        // The stored value is a comma-joined string of member ids checked with contains; when this
        // id is absent it is appended, so a stored ",7" becomes ",7,42" for member 42 and later
        // visits are no longer first.
        if (!UmengDeviceUtil.getInstance().getFirstInitSubscribe().contains(MemberManager.getInstance().getId())) {
            firstSubscribe = true;
            UmengDeviceUtil.getInstance().setFirstInitSubscribe(UmengDeviceUtil.getInstance().getFirstInitSubscribe() + "," + MemberManager.getInstance().getId());
        }

        // Views must exist before loadData, because its response handler calls bindData, which
        // writes to the switches and the adapter.
        initViews();

        loadData();

        return rootView;
    }

    private void initViews() {
        ((AppCompatTextView)rootView.findViewById(R.id.master_switch_name)).setText("开启新竞赛通知");
        masterSwitch = rootView.findViewById(R.id.master_switch);

        expandLayout = rootView.findViewById(R.id.expand_linear);
        expandLayout.setOnAnimationEndListener(this);

        RecyclerView labelRecycler = rootView.findViewById(R.id.base_recycler);
        // A two-column grid with vertical scrolling turned off, together with disabled nested
        // scrolling, lets the tag list lay out at full height inside the outer scroll view.
        labelRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        labelRecycler.setNestedScrollingEnabled(false);

        expandButton = rootView.findViewById(R.id.adapter_item_button);
        expandButton.setOnClickListener(this);

        ((AppCompatTextView) rootView.findViewById(R.id.tv_recommend_tip)).setText(String.format(getString(R.string.subscribe_project_push_locationTip), MemberManager.getInstance().getMember().school_name));
        ((AppCompatTextView) rootView.findViewById(R.id.school_title))
                .setText(String.format(getString(R.string.subscribe_competition_title), MemberManager.getInstance().getMember().school_name));

        adapter = new TagAdapter(this);
        // Any tag change recomputes the country count and country switch from the tags, so the
        // switch follows the grid.
        adapter.setOnChangeListener(position -> refreshCountryState());
        labelRecycler.setAdapter(adapter);

        countrySwitch = rootView.findViewById(R.id.country_switch);
        provinceSwitch = rootView.findViewById(R.id.province_switch);
        citySwitch = rootView.findViewById(R.id.city_switch);
        schoolSwitch = rootView.findViewById(R.id.school_switch);

        countrySwitch.setOnClickListener(this);
        provinceSwitch.setOnClickListener(this);
        citySwitch.setOnClickListener(this);
        schoolSwitch.setOnClickListener(this);
        masterSwitch.setOnClickListener(this);
    }

    /**
     * base_container holds the sub-switches; the master switch only hides or shows it and leaves
     * their states alone.
     */
    private void setContentVisible(boolean visible) {
        findViewById(R.id.base_container)
                .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Derives every switch from subscribeData; the country switch has no server flag and is on
     * whenever at least one tag is subscribed.
     */
    private void bindData() {
        countTextView = rootView.findViewById(R.id.base_top);

        boolean allClose = true;
        boolean countrySubscribed = false; //国内标签列表的开关
        int tagCount = 0; //国内标签被订阅的数量

        AppCompatTextView provincePush = this.rootView.findViewById(R.id.province_title);
        AppCompatTextView cityPush = this.rootView.findViewById(R.id.city_title);

        provincePush.setText(String.format(getString(R.string.subscribe_competition_title), subscribeData.getProvince()));
        cityPush.setText(String.format(getString(R.string.subscribe_competition_title), subscribeData.getCity()));

        // Example: tags subscribed as 1, 0, 1 give tagCount 2 and countrySubscribed true, so the
        // master switch ends up on even if province, city and school are all 0.
        for (TagsBean tagsBean : subscribeData.getGroups().getTags()) {
            if (tagsBean.getSubscribed() == 1) {
                ++tagCount;
                countrySubscribed = true;
            }
        }

        countTextView.setText(String.format(getString(R.string.subscribe_competition_push_country)
                , tagCount));

        if (countrySubscribed || subscribeData.getProvince_subscribe() != 0 || subscribeData.getCity_subscribe() != 0 || subscribeData.getSchool_subscribe() != 0) {
            allClose = false;
        }

        if (allClose) {
            findViewById(R.id.base_container).setVisibility(View.GONE);
            masterSwitch.setChecked(false);
        } else {
            findViewById(R.id.base_container).setVisibility(View.VISIBLE);
            masterSwitch.setChecked(true);
        }

        countrySwitch.setChecked(countrySubscribed);
        provinceSwitch.setChecked(subscribeData.getProvince_subscribe() == 1);
        citySwitch.setChecked(subscribeData.getCity_subscribe() == 1);
        schoolSwitch.setChecked(subscribeData.getSchool_subscribe() == 1);
        adapter.setItems(subscribeData.getGroups().getTags());

        // The scroll view is revealed only here, once data has been bound.
        rootView.findViewById(R.id.base_scroll).setVisibility(View.VISIBLE);

    }

    //加载订阅相关数据
    private void loadData() {
        // The progress dialog is not cancelable, so the page waits for either handleJson or
        // onFailure, both of which dismiss it.
        DefaultProgressDialog progressCallback = new DefaultProgressDialog();
        progressCallback.setCancelable(false);
        progressCallback.setMessage(getString(R.string.progress_loading_data));
        showDialog(progressCallback);

        RequestParams params = ConstantApi.createRequestParams(this);
        // Sends 1 on a member's first visit and 0 otherwise.
        params.addFormDataPart("first", firstSubscribe ? 1 : 0);

        HttpRequest.get(ConstantApi.COMPETITION_GROUP_NEW_TAGS_URL,
                params,
                new ApiResponseCallback("定制新的会议通知") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        dismissDialog();
                        if (ConstantApi.isSuccess(jsonObject)) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            subscribeData = JSON.toJavaObject(dataObject, SubscribeOthersBean.class);

                            // On a first visit the province, city and school flags are forced to 1
                            // before binding, so those switches appear on regardless of the server
                            // values.
                            if (firstSubscribe) {
                                enableAllSwitches();
                            }

                            bindData();

                        } else {
                            // On an unsuccessful reply or a network failure subscribeData is left
                            // unset and the content stays hidden.
                            showToast(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissDialog();
                        showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                });
    }

    //默认是第一次订阅时，所有的开关都是打开的状态
    private void enableAllSwitches() {
        subscribeData.setCity_subscribe(1);
        subscribeData.setProvince_subscribe(1);
        subscribeData.setSchool_subscribe(1);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page directly; it goes through the permission check and then
        // submits.
        checkAuthAndSubmit();
    }

    /**
     * Leaves without submitting. With notifications disabled, event code -20000 opens
     * AuthorizedActivity (not for a result, so this page stays open) and any other code finishes.
     */
    public void exitWithAuthCheck() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AuthorizedDialog dialog = new AuthorizedDialog();
            dialog.setResultListener(eventCode -> {
                if (eventCode == -20000) {
                    startActivity(new Intent(SubscribeCompetitionPushActivity.this, AuthorizedActivity.class));
                } else {
                    finish();
                }
            });
            showDialog(dialog);
        } else {
            finish();
        }
    }

    /**
     * isChecked is read as the switch's current state: an on switch asks for confirmation before
     * turning off, an off switch is turned on and written to subscribeData right away.
     */
    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            // On a first visit cancel exits without saving; otherwise it saves like back does.
            if (firstSubscribe) {
                exitWithAuthCheck();
            } else {
                checkAuthAndSubmit();
            }
        } else if (R.id.adapter_item_button == v.getId()) {
            expandLayout.toggle();
        } else if (R.id.city_switch == v.getId()) {
            if (citySwitch.isChecked()) {
                confirmCloseSwitch("city_switch");
            } else {
                citySwitch.setChecked(true);
                subscribeData.setCity_subscribe(1);
            }
        } else if (R.id.province_switch == v.getId()) {
            if (provinceSwitch.isChecked()) {
                confirmCloseSwitch("province_switch");
            } else {
                provinceSwitch.setChecked(true);
                subscribeData.setProvince_subscribe(1);
            }
        } else if (R.id.country_switch == v.getId()) {
            if (countrySwitch.isChecked()) {
                confirmCloseSwitch("country_switch");
            } else {
                countrySwitch.setChecked(true);
                // Turning the country switch on subscribes every tag and sets the count to the
                // full tag total.
                setAllTagsSubscribed(true);
            }
        } else if (R.id.master_switch == v.getId()) {
            if (masterSwitch.isChecked()) {
                confirmCloseSwitch("master_switch");
            } else {
                masterSwitch.setChecked(true);
                // Only re-shows the sub-switches; their states and the data are unchanged.
                setContentVisible(true);
            }
        }

        // School is checked in a separate if, but its id matches none of the branches above, so
        // each click still runs one branch.
        if (R.id.school_switch == v.getId()) {
            if (schoolSwitch.isChecked()) {
                confirmCloseSwitch("school_switch");
            } else {
                schoolSwitch.setChecked(true);
                subscribeData.setSchool_subscribe(1);
            }
        }
    }

    /**
     * The key string names which switch to close; if the dialog ends with any code other than
     * -20000 nothing changes and the switch stays on.
     */
    private void confirmCloseSwitch(String which) {
        TwoChoiceEnsureDialog choiceDialog = new TwoChoiceEnsureDialog();

        choiceDialog.setContent(R.string.text_cancle, R.string.text_close,
                R.string.dialog_close_push_ensure_desc, R.string.dialog_close_push_ensure_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));

        choiceDialog.setResultListener(eventCode -> {
            //点击了确认按钮
            if (eventCode == -20000) {
                closeSwitch(which);
            }
        });

        showDialog(choiceDialog);
    }

    /**
     * Mirrors the switch-on branches of onClick; a key that matches no case does nothing.
     */
    private void closeSwitch(String which) {
        switch (which) {
            case "country_switch":
                countrySwitch.setChecked(false);
                setAllTagsSubscribed(false);
                break;
            case "province_switch":
                provinceSwitch.setChecked(false);
                subscribeData.setProvince_subscribe(0);
                break;
            case "city_switch":
                citySwitch.setChecked(false);
                subscribeData.setCity_subscribe(0);
                break;
            case "master_switch":
                masterSwitch.setChecked(false);
                // Sub-switches keep their states while hidden, but submitSubscription sends zeros
                // for all of them while the master switch is off.
                setContentVisible(false);
                break;
            case "school_switch":
                schoolSwitch.setChecked(false);
                subscribeData.setSchool_subscribe(0);
                break;
        }
    }

    /**
     * Called by expandLayout through the listener set in initViews; the button shows an up arrow
     * with "收起" when expanded and a down arrow with "展开" when collapsed.
     */
    @Override
    public void onExpandChanged(boolean isExpand) {
        if (isExpand) {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_up, "收起");
        } else {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_down, "展开");
        }
    }

    //保存订阅参数，交给后台服务提交
    private void submitSubscription() {
        if (subscribeData == null) {
            finish();
            return;
        }

        List<Integer> tags = new ArrayList<>();
        Map<String, String> params = new HashMap<>();

        // Values are taken from the switches, not from subscribeData. With the master switch off
        // the three flags are "0" and tags stays an empty list.
        if (masterSwitch.isChecked()) {
            if (countrySwitch.isChecked()) {
                // Example: master and country on, tags 3 and 5 subscribed, province on, city and
                // school off gives province_subscribe "1", city_subscribe "0", school_subscribe
                // "0" and tags "[3,5]".
                for (TagsBean tagsBean : subscribeData.getGroups().getTags()) {
                    if (tagsBean.getSubscribed() == 1) {
                        tags.add(tagsBean.getId());
                    }
                }
            }
            params.put("province_subscribe", provinceSwitch.isChecked() ? "1" : "0");
            params.put("city_subscribe", citySwitch.isChecked() ? "1" : "0");
            params.put("school_subscribe", schoolSwitch.isChecked() ? "1" : "0");

        } else {
            params.put("province_subscribe", "0");
            params.put("city_subscribe", "0");
            params.put("school_subscribe", "0");
        }

        // The tag list is encoded as its own JSON string, so it is stored as a string value inside
        // the outer JSON object.
        params.put("tags", JSON.toJSONString(tags));

        ActivityStack.getInstance().refreshAll();

        String otherSubscribeParams = JSON.toJSONString(params);
        // The parameters travel through preferences rather than the intent; the service receives
        // only the "competition" type.
        PreferenceUtils.getInstance().setSubscribeParams(otherSubscribeParams);
        Intent intent = new Intent(this, BackgroundWorkService.class);
        intent.putExtra("type", "competition");
        startService(intent);

        finish();
    }

    /**
     * Sets every tag at once, so the count is either the full tag total or 0, and the adapter is
     * told to redraw all items.
     */
    private void setAllTagsSubscribed(boolean isSubscribe) {
        for (TagsBean tagsBean : subscribeData.getGroups().getTags()) {
            tagsBean.setSubscribed(isSubscribe ? 1 : 0);
        }
        countTextView.setText(String.format(getString(R.string.subscribe_competition_push_country),
                isSubscribe ? subscribeData.getGroups().getTags().size() : 0));

        adapter.notifyDataSetChanged();
    }

    /**
     * Example: tags 0, 1, 0 give a count of 1 and turn the country switch on; all 0 give 0 and
     * turn it off. The master switch is not touched.
     */
    private void refreshCountryState() {
        boolean countrySubscribed = false;
        int tagCount = 0;
        for (TagsBean tagsBean : subscribeData.getGroups().getTags()) {
            if (tagsBean.getSubscribed() == 1) {
                ++tagCount;
                countrySubscribed = true;
            }
        }
        countTextView.setText(String.format(getString(R.string.subscribe_competition_push_country)
                , tagCount));
        countrySwitch.setChecked(countrySubscribed);
    }

    /**
     * With notifications enabled the choices are saved at once; otherwise the user is first
     * offered authorization.
     */
    private void checkAuthAndSubmit() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showAuthorizeDialog();
        } else {
            submitSubscription();
        }
    }

    /**
     * Event code -20000 opens AuthorizedActivity for a result with NEED_RESULT set; any other code
     * saves the choices without permission.
     */
    public void showAuthorizeDialog() {
        AuthorizedDialog dialog = new AuthorizedDialog();
        dialog.setResultListener(eventCode -> {
            if (eventCode == -20000) {
                Intent intent = new Intent(SubscribeCompetitionPushActivity.this,
                        AuthorizedActivity.class);
                intent.putExtra(NEED_RESULT, true);
                startActivityForResult(intent, REQUEST_CODE_AUTHORIZE);
            } else {
                submitSubscription();
            }
        });
        showDialog(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK saves; any other result leaves the page open so the user can try leaving
        // again.
        if (requestCode == REQUEST_CODE_AUTHORIZE) {
            if (resultCode == RESULT_OK) {
                // The 500 ms delay runs through expandLayout's handler on the main thread, showing
                // the success toast and then saving and finishing.
                expandLayout.postDelayed(()->{
                    showIconToast("配置成功！", R.drawable.ic_toast_success);
                    submitSubscription();
                },500);
            }
        }
    }
}
