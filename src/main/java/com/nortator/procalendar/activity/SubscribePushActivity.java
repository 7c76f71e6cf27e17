/*
 * Lets the signed-in member choose which project notifications to receive: a grid of country-wide
 * topic tags plus province, city and school switches. onCreate notes whether this user id is
 * opening the screen for the first time. loadData then fetches the saved settings into pushBean,
 * snapshots them as JSON and binds them to the views. Every switch and tag change writes straight
 * into pushBean, so leaving compares its JSON with the snapshot to spot unsaved edits. Saving
 * posts the choices and, like leaving, goes through a notification-permission dialog when the
 * app's notifications are turned off.
 */
package com.nortator.procalendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.listener.JsonRequestCallback;
import com.nortator.procalendar.R;
import com.nortator.procalendar.adapter.TagAdapter;
import com.nortator.procalendar.customview.ExpandableLinearLayout;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.databean.SubscribePushBean;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.share.fragment.ProjectMineFragment;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscribePushActivity
        extends BaseMenuActivity
        implements CompoundButton.OnCheckedChangeListener,
        ExpandableLinearLayout.OnExpandStateListener {
    /**
     * Extra set to true when AuthorizedActivity is started for a result; that start uses
     * REQUEST_AUTHORIZE, which onActivityResult checks.
     */
    public static final String NEED_RESULT = "need_result";
    public static final int REQUEST_AUTHORIZE = 233;
    private TagAdapter          tagAdapter;
    private ImageTextView       expandButton;
    private SwitchCompat        countrySwitch;
    private SwitchCompat        schoolSwitch;
    private ExpandableLinearLayout expandLayout;
    private SubscribePushBean   pushBean;
    private SwitchCompat        provinceSwitch;
    private SwitchCompat        citySwitch;
    /**
     * JSON of pushBean taken right after a successful load, after any first-visit defaults; it
     * stays empty until then.
     */
    private String              originalConfig;
    /**
     * True when the current user id was not yet in the subscribed-users record; it is sent to the
     * server and turns on the three side switches by default.
     */
    private boolean             firstSubscribe;
    /**
     * While true, toggling the country switch sets every tag to match it; bindData and
     * syncCountrySwitch drop it to false only around their own setChecked calls.
     */
    private boolean             ignoreCheckChange;

    public SubscribePushActivity(){
        ignoreCheckChange = true;
        originalConfig = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra(ProjectMineFragment.EXTRA_SLIDE_OUT, false)) {
            overridePendingTransition(0, R.anim.activity_right_out);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_push);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);
        String id = MemberManager.getInstance().getUserId();
        // The record is one comma-joined string of ids, and a missing id is appended, e.g. ",7"
        // with user 42 becomes ",7,42", so later opens of this screen are not first visits.
        if (!UmengDeviceUtil.getInstance().getSubscribedUsers().contains(id)) {
            firstSubscribe = true;
            UmengDeviceUtil.getInstance().setSubscribedUsers(UmengDeviceUtil.getInstance().getSubscribedUsers() + "," + id);
        }
        initViews();
        loadData();
    }

    private void initViews() {
        expandLayout = findViewById(R.id.expand_linear);
        expandLayout.setOnAnimationEndListener(this);

        RecyclerView recyclerView = findViewById(R.id.base_recycler);
        // Three-column grid that never scrolls by itself, and nested scrolling is off, so drags
        // are left to the enclosing layout.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        findViewById(R.id.base_ensure).setOnClickListener(this);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        expandButton = findViewById(R.id.adapter_item_button);
        expandButton.setOnClickListener(this);
        AppCompatTextView recommendTitle = findViewById(R.id.tv_recommend_tip);
        recommendTitle.setText(String.format(getString(R.string.subscribe_project_push_locationTip),
                MemberManager.getInstance().getMember().school_name));
        AppCompatTextView school_title = findViewById(R.id.school_title);
        school_title.setText(String.format(getString(R.string.subscribe_project_push_school_title),
                MemberManager.getInstance().getMember().school_name));
        tagAdapter = new TagAdapter(this);
        // Any tag tap re-derives the country switch from the whole tag list.
        tagAdapter.setOnTagCheckedListener(tagsBean -> syncCountrySwitch());
        recyclerView.setAdapter(tagAdapter);

        countrySwitch = findViewById(R.id.country_switch);
        countrySwitch.setOnCheckedChangeListener(this);
        provinceSwitch = findViewById(R.id.province_switch);
        citySwitch = findViewById(R.id.city_switch);
        schoolSwitch = findViewById(R.id.school_switch);
        // These listeners write straight into pushBean, which is what lets handleBackRequested
        // detect edits by comparing JSON.
        provinceSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                pushBean.setProvince_subscribe(isChecked ? 1 : 0));
        citySwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                pushBean.setCity_subscribe(isChecked ? 1 : 0));
        schoolSwitch.setOnCheckedChangeListener((compoundButton, isChecked)
                -> pushBean.setSchool_subscribe(isChecked ? 1 : 0));
    }

    private void bindData() {
        AppCompatTextView country_title = findViewById(R.id.base_top);
        // The country title shows how many tags exist, not how many are subscribed.
        country_title.setText(String.format(getString(R.string.subscribe_project_push_country),
                pushBean.getGroups().getTags().size()));
        AppCompatTextView province_title = findViewById(R.id.province_title);
        AppCompatTextView city_title = findViewById(R.id.city_title);
        province_title.setText(String.format(getString(R.string.subscribe_project_push_province_title),
                pushBean.getProvince()));
        city_title.setText(String.format(getString(R.string.subscribe_project_push_city_title),
                pushBean.getCity()));

        // The country switch is on when at least one tag is subscribed. The listener is muted
        // while it is set, so the server's tag selection is kept as loaded.
        boolean isChecked = false;
        for (SubscribePushBean.GroupsBean.TagsBean tagsBean : pushBean.getGroups().getTags()) {
            if (tagsBean.getSubscribed() == 1) {
                isChecked = true;
                break;
            }
        }
        ignoreCheckChange = false;
        countrySwitch.setChecked(isChecked);
        ignoreCheckChange = true;
        // Setting these fires their listeners, which write the same values back into pushBean, so
        // the snapshot still matches.
        provinceSwitch.setChecked(pushBean.getProvince_subscribe() == 1);
        citySwitch.setChecked(pushBean.getCity_subscribe() == 1);
        schoolSwitch.setChecked(pushBean.getSchool_subscribe() == 1);
        tagAdapter.setTags(pushBean.getGroups().getTags());
    }

    private void loadData() {
        DefaultProgressDialog progressDlg = new DefaultProgressDialog();
        progressDlg.setDismissible(false);
        progressDlg.setMessage(getString(R.string.progress_loading_data));
        showDialogFragment(progressDlg);

        RequestParams params = ConstantApi.getBaseParams(this);
        // Sent as 1 on a first visit, otherwise 0.
        params.addFormDataPart("first", firstSubscribe ? 1 : 0);
        HttpRequest.get(ConstantApi.SUBSCRIBE_PUSH_LOAD, params, new JsonRequestCallback("定制的课题通知") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The blocking progress dialog is hidden on every outcome, including a failure
                // reply.
                SubscribePushActivity.this.hideDialog();
                if (ConstantApi.isSuccess(jsonObject)) {
                    // Content stays hidden until a load succeeds, so a failed load leaves an empty
                    // screen.
                    SubscribePushActivity.this.findViewById(R.id.base_scroll).setVisibility(View.VISIBLE);
                    JSONObject data = jsonObject.getJSONObject("data");
                    pushBean = JSON.toJavaObject(data, SubscribePushBean.class);
                    // Defaults are applied before the snapshot, so they count as the starting
                    // state rather than as an unsaved edit.
                    if (firstSubscribe) {
                        SubscribePushActivity.this.enableAllSubscribe();
                    }
                    originalConfig = JSON.toJSONString(pushBean);
                    SubscribePushActivity.this.bindData();
                } else {
                    SubscribePushActivity.this.showToast(jsonObject.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                SubscribePushActivity.this.hideDialog();
                SubscribePushActivity.this.showToast(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    private void enableAllSubscribe() {
        pushBean.setCity_subscribe(1);
        pushBean.setProvince_subscribe(1);
        pushBean.setSchool_subscribe(1);
    }

    @Override
    public void onBackPressed() {
        handleBackRequested();
    }

    /**
     * Used by cancel on a first visit: it skips the unsaved-change check and only handles
     * notification permission. The -20000 button opens AuthorizedActivity without waiting for a
     * result and leaves this screen open; any other value finishes.
     */
    public void finishWithAuthCheck() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AuthorizedDialog dialog = new AuthorizedDialog();
            dialog.setOnButtonClickListener((value) -> {
                if (value == -20000) {
                    startActivity(new Intent(SubscribePushActivity.this, AuthorizedActivity.class));
                } else {
                    finish();
                }
            });
            showDialogFragment(dialog);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel on a first visit bypasses the unsaved-change prompt; otherwise it behaves like
        // the back key.
        if (R.id.base_cancel == view.getId()) {
            if (firstSubscribe) {
                finishWithAuthCheck();
            } else {
                handleBackRequested();
            }
        } else if (R.id.base_ensure == view.getId()) {
            saveSubscribe();
        } else if (R.id.adapter_item_button == view.getId()) {
            expandLayout.toggle();
        }
    }

    @Override
    public void onExpandStateChanged(boolean expand) {
        // Swaps the arrow and label so the button offers the opposite action.
        if (expand) {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_up, "收起");
        } else {
            expandButton.setDrawableAndText(R.drawable.ic_arrow_down, "展开");
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Operation : 完成定制
    ///////////////////////////////////////////////////////////////////////
    private void saveSubscribe() {
        // Nothing can be saved until a load has succeeded and pushBean exists.
        if (pushBean == null) {
            return;
        }

        // Tags are sent only while the country switch is on, e.g. tags 3 and 7 subscribed gives
        // "[3,7]", and switch off gives "[]".
        List<Integer> tags = new ArrayList<>();
        if (countrySwitch.isChecked()) {
            for (SubscribePushBean.GroupsBean.TagsBean tagsBean : pushBean.getGroups().getTags()) {
                if (tagsBean.getSubscribed() == 1) {
                    tags.add(tagsBean.getId());
                }
            }
        }
        RequestParams params = ConstantApi.getBaseParams(this);
        params.addFormDataPart("tags", JSON.toJSONString(tags));
        // The side switches are read from the views, which their listeners keep equal to pushBean.
        params.addFormDataPart("province_subscribe", provinceSwitch.isChecked() ? 1 : 0);
        params.addFormDataPart("city_subscribe", citySwitch.isChecked() ? 1 : 0);
        params.addFormDataPart("school_subscribe", schoolSwitch.isChecked() ? 1 : 0);
        HttpRequest.post(ConstantApi.SUBSCRIBE_PUSH_SAVE, params, new JsonRequestCallback("完成通知定制") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply that isn't a success leaves the screen open with no message.
                if (ConstantApi.isSuccess(jsonObject)) {
                    // With notifications off, the permission dialog takes over and
                    // onActivityResult shows the success toast and closes instead.
                    if (!NotificationManagerCompat.from(SubscribePushActivity.this).areNotificationsEnabled()) {
                        SubscribePushActivity.this.showAuthorizeDialog();
                        return;
                    }
                    SubscribePushActivity.this.showToast("配置成功！", R.drawable.ic_toast_success);
                    SubscribePushActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                SubscribePushActivity.this.showToast(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the country switch reports here; a user toggle sets every tag to its new state.
        if (ignoreCheckChange) {
            setAllTagsSubscribed(isChecked);
        }
    }

    private void setAllTagsSubscribed(boolean isChecked) {
        for (SubscribePushBean.GroupsBean.TagsBean tagsBean : pushBean.getGroups().getTags()) {
            tagsBean.setSubscribed(isChecked ? 1 : 0);
        }
        // Refreshes the grid so every tag cell shows its new state.
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Country is on when any tag is subscribed. The listener is muted so that, e.g., checking one
     * tag while all are off turns the switch on without also checking every other tag.
     */
    private void syncCountrySwitch() {
        boolean isChecked = false;
        for (SubscribePushBean.GroupsBean.TagsBean tagsBean : pushBean.getGroups().getTags()) {
            if (tagsBean.getSubscribed() == 1) {
                isChecked = true;
                break;
            }
        }
        ignoreCheckChange = false;
        countrySwitch.setChecked(isChecked);
        ignoreCheckChange = true;
    }

    private void handleBackRequested() {
        // Unsaved edits come first; with none, disabled notifications prompt for permission, and
        // only when both checks pass does the screen close.
        if (!originalConfig.equals(JSON.toJSONString(pushBean))) {
            showUnsavedDialog();
        } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showAuthorizeDialog();
        } else {
            finish();
        }
    }

    private void showUnsavedDialog() {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContent(R.string.dialog_left_not_save, R.string.dialog_right_save, "", R.string.dialog_save_change_title,
                getResources().getColor(R.color.base_black21),
                getResources().getColor(R.color.base_blue),
                getResources().getColor(R.color.base_black21));
        dialog.applyStyle();
        // The -20000 choice saves, and the screen closes only if that save succeeds; any other
        // choice closes and discards the edits.
        dialog.setOnButtonClickListener((value) -> {
            if (value == -20000) {
                saveSubscribe();
            } else {
                finish();
            }
        });
        showDialogFragment(dialog);
    }

    @Override
    public void showAuthorizeDialog() {
        AuthorizedDialog dialog = new AuthorizedDialog();
        // The -20000 choice opens AuthorizedActivity for a result; any other choice closes this
        // screen.
        dialog.setOnButtonClickListener((value) -> {
            if (value == -20000) {
                Intent intent = new Intent(SubscribePushActivity.this, AuthorizedActivity.class);
                intent.putExtra(NEED_RESULT, true);
                startActivityForResult(intent, REQUEST_AUTHORIZE);
            } else {
                finish();
            }
        });
        showDialogFragment(dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the permission screen closes this one. The toast and
        // finish run 500 ms later on the UI thread; other results leave the screen open.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK) {
            expandLayout.postDelayed(() -> {
                showToast("配置成功！", R.drawable.ic_toast_success);
                finish();
            }, 500);
        }
    }
}
