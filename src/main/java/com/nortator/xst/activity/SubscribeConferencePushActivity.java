/*
 * Lets the signed-in member choose which new-conference notifications to receive. The choices are
 * a master switch, a country switch backed by a two-column grid of tags, and province and city
 * switches. createContentView marks the member's first visit, builds the views and loads the
 * current settings into subscribeData, and refreshViews derives every switch from that bean.
 * Clicks turn a setting on at once but ask for confirmation before turning it off, keeping
 * switches and subscribeData in step. Back, and cancel on a later visit, check notification
 * permission and then run saveSubscriptionAndExit, which stores the choices as JSON in preferences
 * and starts BackgroundWorkService.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.nortator.xst.databean.SubscribeOthersBean;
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
import com.nortator.xst.home.homefilter.TagAdapter;
import com.nortator.xst.service.BackgroundWorkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeConferencePushActivity extends XstTitlebarActivity implements View.OnClickListener, ExpandableLinearLayout
        .ExpandListener{

    /**
     * Intent flag. When it is true in this activity's own intent, onCreate changes the pending
     * transition, and it is also put on the AuthorizedActivity intent started with
     * REQUEST_CODE_AUTH.
     */
    public static final String EXTRA_NEED_RESULT = "need_result";
    /**
     * Request code that onActivityResult matches to recognise the return from AuthorizedActivity.
     */
    public static final int REQUEST_CODE_AUTH = 0xE9;

    private DisallowTouchSwitchCompat masterSwitch;
    private ExpandableLinearLayout expandLayout;
    private DisallowTouchSwitchCompat countrySwitch;
    private DisallowTouchSwitchCompat provinceSwitch;
    private DisallowTouchSwitchCompat citySwitch;
    private TagAdapter tagAdapter;
    /**
     * Settings parsed from the server response. It stays null until loadSubscribeData succeeds,
     * and saveSubscriptionAndExit just finishes without saving while it is null.
     */
    private SubscribeOthersBean subscribeData;
    private View rootView;
    /**
     * True when this member id was not yet in the stored first-init list. It sends first=1 with
     * the load, turns on the region subscriptions, and makes cancel leave without saving.
     */
    private boolean firstSubscribe;
    private ImageTextView expandButton;
    /**
     * Assigned only in refreshViews, so setCountrySubscribed and updateCountryState rely on the
     * data having loaded first.
     */
    private AppCompatTextView countText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only when launched with EXTRA_NEED_RESULT set is the pending transition replaced, with
        // no enter animation and activity_right_out as the exit; this runs before super.onCreate.
        if(getIntent().getBooleanExtra(EXTRA_NEED_RESULT, false)) {
            overridePendingTransition(0, R.anim.activity_right_out);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.notification_new_conference);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_xst_subscribe_subject_push, container, false);
        StatusBarUtil.setColor(this,this.getResources().getColor(R.color.base_status_bar),0);
        // The test is a substring check on a comma-joined string of member ids, so a member counts
        // as first only when the id text appears nowhere in it.
        if(!UmengDeviceUtil.getInstance().getFirstInitSubscribe().contains(MemberManager.getInstance().getId())) {
            firstSubscribe = true;
            // Appends the id so the next visit is no longer first; for example, a stored ",7"
            // becomes ",7,12" for id 12.
            UmengDeviceUtil.getInstance().setFirstInitSubscribe(UmengDeviceUtil.getInstance().getFirstInitSubscribe() + "," + MemberManager
                    .getInstance().getId());
        }
        initViews();
        loadSubscribeData();
        return rootView;
    }

    private void initViews() {
        AppCompatTextView masterName = rootView.findViewById(R.id.master_switch_name);
        masterName.setText("开启新会议通知");
        // The school row is hidden, yet school_subscribe still counts when refreshViews decides
        // the master switch.
        rootView.findViewById(R.id.school_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.school_part).setVisibility(View.GONE);
        masterSwitch = rootView.findViewById(R.id.master_switch);
        expandLayout = rootView.findViewById(R.id.expand_linear);
        expandLayout.setOnAnimationEndListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.base_recycler);
        // The grid never scrolls itself and nested scrolling is off, so scrolling of the tag list
        // is left to the enclosing view.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        expandButton = rootView.findViewById(R.id.adapter_item_button);
        expandButton.setOnClickListener(this);

        AppCompatTextView cityTip = rootView.findViewById(R.id.tv_recommend_tip);
        cityTip.setText(String.format(getString(R.string.subscribe_project_push_locationTip),
                MemberManager.getInstance().getMember().school_name));
        AppCompatTextView schoolTitle = rootView.findViewById(R.id.school_title);
        schoolTitle.setText(String.format(getString(R.string.subscribe_project_push_school_title),
                MemberManager.getInstance().getMember().school_name));

        tagAdapter = new TagAdapter(this);
        // Every tag change reported by the adapter recounts the selection and syncs the country
        // switch through updateCountryState.
        tagAdapter.setOnChangeListener(position -> {
            updateCountryState();
        });
        recyclerView.setAdapter(tagAdapter);
        countrySwitch = rootView.findViewById(R.id.country_switch);
        provinceSwitch = rootView.findViewById(R.id.province_switch);
        citySwitch = rootView.findViewById(R.id.city_switch);
        countrySwitch.setOnClickListener(this);
        provinceSwitch.setOnClickListener(this);
        citySwitch.setOnClickListener(this);
        masterSwitch.setOnClickListener(this);
    }

    private void setContainerVisible(boolean visible) {
        findViewById(R.id.base_container).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshViews() {
        // Only after this assignment can the country count be updated by the other methods.
        countText = rootView.findViewById(R.id.base_top);
        AppCompatTextView provinceText = rootView.findViewById(R.id.province_title);
        AppCompatTextView cityText = rootView.findViewById(R.id.city_title);
        provinceText.setText(String.format(getString(R.string.subscribe_conference_title),
                subscribeData.getProvince()));
        cityText.setText(String.format(getString(R.string.subscribe_conference_title),
                subscribeData.getCity()));
        boolean countryChecked = false;
        int selectCount = 0;
        // Counts tags with subscribed == 1. With flags 1, 0, 1 the count text shows 2 and the
        // country switch is on.
        for (TagsBean tag : subscribeData.getGroups().getTags()) {
            if(tag.getSubscribed() == 1) {
                countryChecked = true;
                selectCount++;
            }
        }
        countText.setText(String.format(getString(R.string.subscribe_conference_push_country), selectCount));
        // The settings block is hidden and the master switch off only when no tag and none of
        // province, city or school is subscribed; any single 1 turns the master on.
        if (!countryChecked && subscribeData.getProvince_subscribe() == 0 && subscribeData.getCity_subscribe() == 0
                && subscribeData.getSchool_subscribe() == 0) {
            findViewById(R.id.base_container).setVisibility(View.GONE);
            masterSwitch.setChecked(false);
        } else {
            findViewById(R.id.base_container).setVisibility(View.VISIBLE);
            masterSwitch.setChecked(true);
        }
        countrySwitch.setChecked(countryChecked);
        provinceSwitch.setChecked(subscribeData.getProvince_subscribe() == 1);
        citySwitch.setChecked(subscribeData.getCity_subscribe() == 1);
        tagAdapter.setItems(subscribeData.getGroups().getTags());
        // The scroll view is made visible here, so the settings appear only once data has arrived.
        rootView.findViewById(R.id.base_scroll).setVisibility(View.VISIBLE);
    }


    private void loadSubscribeData() {
        DefaultProgressDialog progress = new DefaultProgressDialog();
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.progress_loading_data));
        showDialog(progress);
        RequestParams params = ConstantApi.createRequestParams(this);
        // Tells the server whether this is the member's first visit, as 1 or 0.
        params.addFormDataPart("first", firstSubscribe ? 1 : 0);
        HttpRequest.get(ConstantApi.CONFERENCE_GROUP_NEW_TAGS_URL, params, new ApiResponseCallback("定制的课题通知") {
            @Override
            public void onSuccess(JSONObject object) {
                dismissDialog();
                if (ConstantApi.isSuccess(object)) {
                    JSONObject data = object.getJSONObject("data");
                    subscribeData = JSON.toJavaObject(data, SubscribeOthersBean.class);
                    // On the first visit the province, city and school flags are set to 1 before
                    // refreshViews, so the master switch starts on while tag flags keep their
                    // server values.
                    if(SubscribeConferencePushActivity.this.firstSubscribe) {
                        enableAllSubscriptions();
                    }
                    refreshViews();
                } else {
                    showToast(object.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    private void enableAllSubscriptions() {
        subscribeData.setCity_subscribe(1);
        subscribeData.setProvince_subscribe(1);
        subscribeData.setSchool_subscribe(1);
    }

    @Override
    public void onBackPressed() {
        checkAuthAndSave();
    }

    /**
     * Leaves without saving. With notifications disabled it shows AuthorizedDialog first: the
     * result -20000 opens AuthorizedActivity and keeps this screen, and any other result finishes
     * it.
     */
    public void exitWithAuthCheck() {
        NotificationManagerCompat notification =  NotificationManagerCompat.from(this);
        boolean enable = notification.areNotificationsEnabled();
        if (!enable) {
            AuthorizedDialog dialog = new AuthorizedDialog();
            dialog.setResultListener(result -> {
                if (result == -20000) {
                    startActivity(new Intent(SubscribeConferencePushActivity.this, AuthorizedActivity.class));
                } else {
                    SubscribeConferencePushActivity.this.finish();
                }
            });
            showDialog(dialog);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            // On the first visit cancel discards the choices, while later visits save them just as
            // back does.
            if (firstSubscribe) {
                exitWithAuthCheck();
            } else {
                checkAuthAndSave();
            }
        } else if (R.id.adapter_item_button == v.getId()) {
            // The button label and arrow change later, in onExpandChanged.
            expandLayout.toggle();
        } else if (R.id.city_switch == v.getId()) {
            // A checked switch only opens the close confirmation; an unchecked one is turned on
            // together with the matching subscribeData flag.
            if (citySwitch.isChecked()) {
                showCloseConfirm("city_switch");
            } else {
                citySwitch.setChecked(true);
                subscribeData.setCity_subscribe(1);
            }
        } else if (R.id.province_switch == v.getId()) {
            if (provinceSwitch.isChecked()) {
                showCloseConfirm("province_switch");
            } else {
                provinceSwitch.setChecked(true);
                subscribeData.setProvince_subscribe(1);
            }
        } else if (R.id.country_switch == v.getId()) {
            if (countrySwitch.isChecked()) {
                showCloseConfirm("country_switch");
            } else {
                countrySwitch.setChecked(true);
                // Turning the country switch on subscribes every tag, not just the ones selected
                // before.
                setCountrySubscribed(true);
            }
        } else if (R.id.master_switch == v.getId()) {
            if (masterSwitch.isChecked()) {
                // Turning the master switch on only shows the settings block and changes no
                // subscribeData flag.
                showCloseConfirm("master_switch");
            } else {
                masterSwitch.setChecked(true);
                setContainerVisible(true);
            }
        }
    }

    /**
     * The key names the switch to turn off. Only the dialog result -20000 applies it through
     * applySwitchOff; any other result leaves the switch on.
     */
    private void showCloseConfirm(String name) {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContent(R.string.text_cancle, R.string.text_close, R.string
                        .dialog_close_push_ensure_desc,
                R.string.dialog_close_push_ensure_title, getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134), getResources().getColor(R.color.base_black33));
        dialog.setResultListener(result -> {
            if (result == -20000) {
               applySwitchOff(name);
            }
        });
        showDialog(dialog);
    }

    /**
     * 设置开关为OFF
     * @param swKey switch开关名称
     */
    private void applySwitchOff(String swKey) {
        // Unknown keys fall to the default case and change nothing.
        switch (swKey) {
            case "master_switch":
                masterSwitch.setChecked(false);
                // Subscription flags stay as they are; the save reads the master switch and sends
                // zeros and an empty tag list.
                setContainerVisible(false);
                break;
            case "country_switch":
                countrySwitch.setChecked(false);
                setCountrySubscribed(false);
                break;
            case "province_switch":
                provinceSwitch.setChecked(false);
                subscribeData.setProvince_subscribe(0);
                break;
            case "city_switch":
                citySwitch.setChecked(false);
                subscribeData.setCity_subscribe(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onExpandChanged(boolean isExpand) {
        if(isExpand) {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_up, "收起");
        } else {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_down, "展开");
        }
    }

    private void saveSubscriptionAndExit() {
        // Without loaded data there is nothing to save, for example after a failed load, so the
        // screen just closes.
        if(null == this.subscribeData) {
            finish();
            return;
        }
        List<Integer> tags = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // Values come from the switch states, not from subscribeData. Tags are collected only
        // while both master and country are on, and province and city send "1" or "0".
        if (masterSwitch.isChecked()) {
            if(this.countrySwitch.isChecked()) {
                for (TagsBean tag : subscribeData.getGroups().getTags()) {
                    if (tag.getSubscribed() == 1) {
                        tags.add(tag.getId());
                    }
                }
            }
            params.put("province_subscribe", provinceSwitch.isChecked() ? "1" : "0");
            params.put("city_subscribe", citySwitch.isChecked() ? "1" : "0");
        } else {
            params.put("province_subscribe", "0");
            params.put("city_subscribe", "0");
        }
        // The tag ids are encoded as a JSON array string inside the map; for example, ids 3 and 8
        // give "[3,8]", and the map then becomes one JSON object.
        params.put("tags", JSON.toJSONString(tags));
        //清除页面堆栈
        ActivityStack.getInstance().clearStack();
        //使用SP在本地保存用户定制课题通知配置信息
        String data = JSON.toJSONString(params);
        PreferenceUtils.getInstance().setSubscribeParams(data);
        // The intent carries only the type "conference"; the settings themselves are passed
        // through the preference saved just above.
        Intent intent = new Intent(SubscribeConferencePushActivity.this, BackgroundWorkService.class);
        intent.putExtra("type","conference");
        SubscribeConferencePushActivity.this.startService(intent);
        SubscribeConferencePushActivity.this.finish();
    }

    /**
     * Sets every tag to 1 or 0 at once, so the count text becomes the full tag count or 0, and the
     * grid is redrawn to match.
     */
    private void setCountrySubscribed(boolean isSubscribed) {
        for (TagsBean tag : subscribeData.getGroups().getTags()) {
            tag.setSubscribed(isSubscribed ? 1 : 0);
        }
        countText.setText(String.format(getString(R.string.subscribe_conference_push_country),
                isSubscribed ? subscribeData.getGroups().getTags().size() : 0));
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Recounts tags with subscribed == 1 after a single-tag change. The country switch is on
     * whenever at least one tag is selected.
     */
    private void updateCountryState() {
        int selectCount = 0;
        boolean countryChecked = false;
        for (TagsBean tag : subscribeData.getGroups().getTags()) {
            if(tag.getSubscribed() == 1) {
                countryChecked = true;
                selectCount++;
            }
        }
        countText.setText(String.format(getString(R.string.subscribe_conference_push_country), selectCount));
        countrySwitch.setChecked(countryChecked);
    }

    /**
     * 先判断是否授权，如果已授权则开始保存，未授权则是否授权的弹窗提示
     */
    private void checkAuthAndSave() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showAuthDialogBeforeSave();
        } else {
            saveSubscriptionAndExit();
        }
    }

    /**
     * 没有授权时，在保存用户配置之前弹出提示授权弹窗
     */
    public void showAuthDialogBeforeSave() {
        AuthorizedDialog dialog = new AuthorizedDialog();
        dialog.setResultListener(result -> {
            // On -20000 the permission page opens for a result and saving waits for
            // onActivityResult; any other result saves without the permission.
            if (result == -20000) {
                Intent intent = new Intent(this, AuthorizedActivity.class);
                intent.putExtra(EXTRA_NEED_RESULT, true);
                startActivityForResult(intent, REQUEST_CODE_AUTH);
            } else {
                saveSubscriptionAndExit();
            }
        });
        showDialog(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the permission page saves, 500 ms later via a runnable
        // posted on expandLayout, after a success toast; any other return leaves the screen open
        // and unsaved.
        if (requestCode == REQUEST_CODE_AUTH && resultCode == RESULT_OK) {
            expandLayout.postDelayed(() -> {
                showIconToast("配置成功！", R.drawable.ic_toast_success);
                saveSubscriptionAndExit();
            }, 500);
        }
    }
}
