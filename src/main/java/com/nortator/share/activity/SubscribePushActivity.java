/*
 * Shows and edits a member's notification subscriptions: a master switch, national, province, city
 * and school switches, and a grid of keyword tags. createContentView decides whether this member
 * is opening the screen for the first time, builds the views, then requests the server data. A
 * successful response fills pushBean, and bindData copies it into the switches and the tag
 * adapter. Switch clicks update both the switch and pushBean, and turning a switch off always goes
 * through a confirmation dialog. Leaving the screen checks notification permission, may ask for
 * authorization, and then saveAndExit stores the chosen settings and starts BackgroundWorkService.
 */
package com.nortator.share.activity;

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
import com.nortator.procalendar.adapter.FilterTagAdapter;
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
import com.nortator.xst.activity.XstSubscribeNewActiveActivity;
import com.nortator.xst.activity.XstTitlebarActivity;
import com.nortator.xst.customview.DisallowTouchSwitchCompat;
import com.nortator.xst.service.BackgroundWorkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人详细定制
 */

public class SubscribePushActivity extends XstTitlebarActivity implements View.OnClickListener, ExpandableLinearLayout.ExpandListener {
  /**
   * Intent extra key. When it is true on this activity's launch intent, onCreate overrides the
   * transition. showAuthorizeDialog also sets it on the AuthorizedActivity intent.
   */
  public static final String NEED_RESULT_EXTRA = "need_result";

  /**
   * onActivityResult acts only when this request code comes back with RESULT_OK.
   */
  public static final int REQUEST_CODE_AUTHORIZE = 233;  // 授权页返回之后，保存用户的订阅信息

  private View rootView;

  private DisallowTouchSwitchCompat masterSwitch;// 总开关
  private DisallowTouchSwitchCompat countrySwitch; // 全国开关
  private DisallowTouchSwitchCompat provinceSwitch;// 省级订阅
  private DisallowTouchSwitchCompat citySwitch; // 市级订阅
  private DisallowTouchSwitchCompat schoolSwitch; // 校级订阅

  private ExpandableLinearLayout expandLayout;  // 展开隐藏的layout
  private ImageTextView expandButton; //展开的按钮

  private AppCompatTextView countText; // 指定数量的tag文本

  /**
   * Set in createContentView before requestData runs. It is sent as the "first" parameter and also
   * decides whether default subscriptions are switched on.
   */
  private boolean isNewUser; // 是不是第一次进入新用户的设置该页面

  /**
   * Stays null until the first successful response arrives. saveAndExit finishes without saving
   * while it is null.
   */
  private SubscribeOthersBean pushBean; // 订阅通知json解析返回的信息

  private FilterTagAdapter tagAdapter; // 关键字的adapter

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so that the transition override applies when the screen was
    // opened with NEED_RESULT_EXTRA set to true.
    if (getIntent().getBooleanExtra(NEED_RESULT_EXTRA, false)) {
      overridePendingTransition(0, R.anim.activity_right_out); // 退出动画
    }

    super.onCreate(savedInstanceState);
  }

  @Override protected String getTitleText() {
    return getString(R.string.notification_new_subject);
  }

  @Override public View createContentView(LayoutInflater inflater, ViewGroup parent) {
    rootView = inflater.inflate(R.layout.activity_xst_subscribe_subject_push, parent, false);

    StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

    // The stored value is a comma-joined string of member ids. If the current id is not found in
    // it, the member counts as new and the id is appended, so the next visit is not new. For
    // example, "a" becomes "a,7" for member 7.
    String deviceId = UmengDeviceUtil.getInstance().getFirstInitSubscribe();
    if (!deviceId.contains(MemberManager.getInstance().getId())) {
      isNewUser = true;
      UmengDeviceUtil.getInstance().setFirstInitSubscribe(deviceId + "," + MemberManager.getInstance().getId());
    }

    // Views must exist before requestData, because the response callback calls bindData, which
    // sets the switches and the adapter.
    initViews();

    requestData();

    return rootView;
  }

  private void initViews() {
    masterSwitch = rootView.findViewById(R.id.master_switch);

    expandLayout = rootView.findViewById(R.id.expand_linear);
    expandLayout.setOnAnimationEndListener(this);

    RecyclerView recyclerView = rootView.findViewById(R.id.base_recycler);
    // Three columns with vertical scrolling turned off, together with nested scrolling disabled
    // below, so the grid lays out every tag row and the surrounding scroll view does the
    // scrolling.
    recyclerView.setLayoutManager(new GridLayoutManager(SubscribePushActivity.this, 3, RecyclerView.VERTICAL, false) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    });
    recyclerView.setNestedScrollingEnabled(false);

    expandButton = rootView.findViewById(R.id.adapter_item_button);
    expandButton.setOnClickListener(this);

    ((AppCompatTextView) rootView.findViewById(R.id.tv_recommend_tip)).setText(String.format(getString(R.string.subscribe_project_push_locationTip), MemberManager.getInstance().getMember().school_name));
    ((AppCompatTextView) rootView.findViewById(R.id.school_title)).setText(String.format(getString(R.string.subscribe_project_push_school_title), MemberManager.getInstance().getMember().school_name));

    tagAdapter = new FilterTagAdapter(this);
    // Each tag item callback recounts the subscribed tags and resyncs the count text and the
    // national switch through refreshCountryState.
    tagAdapter.setItemListener(position -> refreshCountryState());

    recyclerView.setAdapter(tagAdapter);

    countrySwitch = rootView.findViewById(R.id.country_switch);
    provinceSwitch = rootView.findViewById(R.id.province_switch);
    citySwitch = rootView.findViewById(R.id.city_switch);
    schoolSwitch = rootView.findViewById(R.id.school_switch);

    countrySwitch.setOnClickListener(this);
    provinceSwitch.setOnClickListener(this);
    citySwitch.setOnClickListener(this);
    schoolSwitch.setOnClickListener(this);
    // All five switches route clicks to onClick, which sets their checked state itself rather than
    // relying on the toggle.
    masterSwitch.setOnClickListener(this);
  }

  // 设置他的layout的显示
  private void setContainerVisible(boolean isVisible) {
    // Used by the master switch to show or hide the container that holds the level switches.
    findViewById(R.id.base_container).setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  // 刷新数据
  private void bindData() {
    // top
    countText = rootView.findViewById(R.id.base_top);

    AppCompatTextView provinceText = rootView.findViewById(R.id.province_title);
    AppCompatTextView cityText = rootView.findViewById(R.id.city_title);

    // 省级内容
    provinceText.setText(String.format(getString(R.string.subscribe_project_push_province_title), pushBean.getProvince()));

    cityText.setText(String.format(getString(R.string.subscribe_project_push_city_title), pushBean.getCity()));

    // 获取选中的字段
    int tagCount = 0; //关键字数量
    boolean isCountrySubscribed = false; //是不是全国通知

    // The national switch counts as on when at least one tag has subscribed == 1. For example, 3
    // of 10 tags subscribed gives a count of 3 and the switch on.
    List<TagsBean> list = pushBean.getGroups().getTags();
    for (TagsBean bean : list) {
      if (bean.getSubscribed() == 1) {
        tagCount++;
        isCountrySubscribed = true;
      }
    }
    countText.setText(String.format(getString(R.string.subscribe_project_push_country), tagCount));

    // 判断它的显示
    if (!isCountrySubscribed && pushBean.getProvince_subscribe() == 0
        && pushBean.getCity_subscribe() == 0 && pushBean.getSchool_subscribe() == 0) {
      findViewById(R.id.base_container).setVisibility(View.GONE);
      masterSwitch.setChecked(false);
    } else {
      findViewById(R.id.base_container).setVisibility(View.VISIBLE);
      masterSwitch.setChecked(true);
    }

    countrySwitch.setChecked(isCountrySubscribed);
    provinceSwitch.setChecked(pushBean.getProvince_subscribe() == 1);
    citySwitch.setChecked(pushBean.getCity_subscribe() == 1);
    schoolSwitch.setChecked(pushBean.getSchool_subscribe() == 1);

    // 设置它的关键字
    tagAdapter.setItems(pushBean.getGroups().getTags());

    // 将它设置成显示
    rootView.findViewById(R.id.base_scroll).setVisibility(View.VISIBLE);
  }

  // 获取远端数据
  private void requestData() {
    // 显示加载对话框
    DefaultProgressDialog progressDialog = new DefaultProgressDialog();
    progressDialog.setOutsideCancelable(false);
    progressDialog.setMessage(getString(R.string.progress_loading_data));
    showDialog(progressDialog);

    // 获取远端数据
    RequestParams requestParams = ConstantApi.createRequestParams(this);
    // Sends 1 for a new member and 0 otherwise.
    requestParams.addFormDataPart("first", isNewUser ? 1 : 0);

    HttpRequest.get(ConstantApi.SUBJECT_GROUP_NEW_TAGS_URL, requestParams, new ApiResponseCallback("定制的课题通知") {
      @Override public void handleJson(JSONObject jsonObject) {
        dismissDialog();
        if (ConstantApi.isSuccess(jsonObject)) {
          JSONObject jsonObject1 = jsonObject.getJSONObject("data");
          pushBean = JSON.toJavaObject(jsonObject1, SubscribeOthersBean.class);

          // 新用户默认开启省、市、校级订阅
          if (isNewUser) {
            // The defaults are written into pushBean before bindData, so the province, city and
            // school switches appear on. Tags are not touched.
            enableAllSubscriptions();
          }

          // 刷新数据
          bindData();
        } else {
          // On an unsuccessful result the server's message is shown, and pushBean and the views
          // stay as they were.
          showToast(jsonObject.getString("message"));
        }
      }

      @Override public void onFailure(int code, String errorMsg) {
        dismissDialog();
        showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
      }
    });
  }

  private void enableAllSubscriptions() {
    pushBean.setCity_subscribe(1);
    pushBean.setProvince_subscribe(1);
    pushBean.setSchool_subscribe(1);
  }

  @Override public void onBackPressed() {
    checkAuthAndSave();
  }

  /**
   * Reached only from the cancel button for a new member, and it finishes without saving. If
   * notifications are disabled, the confirm choice (-20000) opens AuthorizedActivity without a
   * result and this screen stays open. Any other choice finishes.
   */
  public void confirmExit() {
    if (!NotificationManagerCompat.from(SubscribePushActivity.this).areNotificationsEnabled()) {
      AuthorizedDialog authorizedDialog = new AuthorizedDialog();
      authorizedDialog.setResultListener(which -> {
        // -20000：确认按钮
        if (which == -20000) {
          startActivity(new Intent(SubscribePushActivity.this, AuthorizedActivity.class));
        } else {
          finish();
        }
      });
      showDialog(authorizedDialog);
    } else {
      finish();
    }
  }

  /**
   * For each switch, the checked state at click time decides the action. If it is on, a
   * confirmation dialog handles turning it off. If it is off, it is turned on at once and pushBean
   * is updated. Turning the master switch on only reveals the container and leaves pushBean
   * unchanged.
   */
  @Override public void onClick(View view) {
    if (R.id.base_cancel == view.getId()) {
      if (isNewUser) {
        confirmExit();
      } else {
        checkAuthAndSave();
      }
    } else if (R.id.adapter_item_button == view.getId()) { // 展开图标
      expandLayout.toggle();
    } else if (R.id.city_switch == view.getId()) { // 市级开关
      if (citySwitch.isChecked()) {
        showClosePushDialog("city_switch");
      } else {
        citySwitch.setChecked(true);
        pushBean.setCity_subscribe(1);
      }
    } else if (R.id.province_switch == view.getId()) { //省级开关
      if (provinceSwitch.isChecked()) {
        showClosePushDialog("province_switch");
      } else {
        provinceSwitch.setChecked(true);
        pushBean.setProvince_subscribe(1);
      }
    } else if (R.id.country_switch == view.getId()) {  //全国开关
      if (countrySwitch.isChecked()) {
        showClosePushDialog("country_switch");
      } else {
        countrySwitch.setChecked(true);
        setAllTagsSubscribed(true);
      }
    } else if (R.id.master_switch == view.getId()) {
      if (masterSwitch.isChecked()) {
        showClosePushDialog("master_switch");
      } else {
        masterSwitch.setChecked(true);
        setContainerVisible(true);
      }
    }
    // Checked on its own after the else-if chain. The school id matches none of the earlier
    // branches, so only this block runs for it.
    if (R.id.school_switch == view.getId()) {
      if (schoolSwitch.isChecked()) {
        showClosePushDialog("school_switch");
      } else {
        schoolSwitch.setChecked(true);
        pushBean.setSchool_subscribe(1);
      }
    }
  }

  /**
   * The type string must match a case in turnOffSwitch. Choosing anything other than confirm
   * (-20000) leaves the switch and pushBean unchanged.
   */
  private void showClosePushDialog(final String type) {
    TwoChoiceEnsureDialog choiceEnsureDialog = new TwoChoiceEnsureDialog();

    choiceEnsureDialog.setContent(R.string.text_cancle, R.string.text_close, R.string.dialog_close_push_ensure_desc, R.string.dialog_close_push_ensure_title, getResources().getColor(R.color.base_black33), getResources().getColor(R.color.base_red_04134), getResources().getColor(R.color.base_black33));
    choiceEnsureDialog.setResultListener(which -> {
      // -20000：确认按钮
      if (which == -20000) {
        turnOffSwitch(type);
      }
    });

    showDialog(choiceEnsureDialog);
  }

  /**
   * A type that matches no case does nothing.
   */
  private void turnOffSwitch(String type) {
    switch (type) {
      case "master_switch":
        masterSwitch.setChecked(false);
        setContainerVisible(false);
        break;

      case "country_switch":
        countrySwitch.setChecked(false);
        // Clears every tag's subscription and sets the count text to 0, unlike the other level
        // switches, which change only one flag.
        setAllTagsSubscribed(false);
        break;

      case "province_switch":
        provinceSwitch.setChecked(false);
        pushBean.setProvince_subscribe(0);
        break;

      case "city_switch":
        citySwitch.setChecked(false);
        pushBean.setCity_subscribe(0);
        break;

      case "school_switch":
        schoolSwitch.setChecked(false);
        pushBean.setSchool_subscribe(0);
        break;

    }
  }

  /**
   * Called by expandLayout when its expand state changes. It swaps the arrow icon and the label,
   * 收起 when shown and 展开 when hidden.
   */
  @Override public void onExpandChanged(boolean shown) {
    if (shown) {
      expandButton.setDrawableAndText(R.drawable.ic_arrow_up, "收起");
    } else {
      expandButton.setDrawableAndText(R.drawable.ic_arrow_down, "展开");
    }
  }

  private void saveAndExit() {
    if (pushBean == null) {
      finish();
      return;
    }

    // Stays empty unless both the master and national switches are on, so the saved "tags" value
    // is then "[]".
    List<Integer> tagIds = new ArrayList<>();

    Map<String, String> params = new HashMap<>();

    // The values come from the switch states, not from pushBean. With the master switch off, all
    // three levels are saved as "0" even if pushBean still holds 1.
    if (masterSwitch.isChecked()) {
      if (countrySwitch.isChecked()) {
        List<TagsBean> list = pushBean.getGroups().getTags();
        // 获取tags
        for (TagsBean bean : list) {
          if (bean.getSubscribed() == 1) {
            tagIds.add(bean.getId());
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
    // All values are strings. For example, master and national on, tags 4 and 9 subscribed,
    // province and school on, city off gives tags "[4,9]", province_subscribe "1", city_subscribe
    // "0" and school_subscribe "1".
    params.put("tags", JSON.toJSONString(tagIds));

    ActivityStack.getInstance().clear();
    String subscribeParams = JSON.toJSONString(params);
    // This method does not send the request itself. It stores the JSON in preferences and starts
    // BackgroundWorkService with type "subject".
    PreferenceUtils.getInstance().setSubscribeParams(subscribeParams);
    Intent workService = new Intent(this, BackgroundWorkService.class);
    workService.putExtra("type", "subject");
    startService(workService);
    finish();
  }

  // 所有tag设置为选中或不选中
  private void setAllTagsSubscribed(boolean isTrue) {
    for (TagsBean bean : pushBean.getGroups().getTags()) {
      bean.setSubscribed(isTrue ? 1 : 0);
    }

    // With isTrue the count shown is the total number of tags, otherwise 0.
    countText.setText(String.format(getString(R.string.subscribe_project_push_country), isTrue ? pushBean.getGroups().getTags().size() : 0));
    // Needed because the tag beans were changed directly and the grid must redraw their state.
    tagAdapter.notifyDataSetChanged();
  }

  // 刷新全国开关的状态
  private void refreshCountryState() {
    // Uses the same counting rule as bindData, so the national switch stays on while any tag is
    // subscribed.
    int tagCount = 0;
    boolean isCountrySubscribed = false;
    List<TagsBean> list = pushBean.getGroups().getTags();
    for (TagsBean bean : list) {
      if (bean.getSubscribed() == 1) {
        tagCount++;
        isCountrySubscribed = true;
      }
    }
    countText.setText(String.format(getString(R.string.subscribe_project_push_country), tagCount));
    countrySwitch.setChecked(isCountrySubscribed);
  }

  // 通知权限未开启时先提示授权，否则直接保存
  private void checkAuthAndSave() {
    // Runs on back press and on cancel for existing members. Saving waits until the authorization
    // dialog is answered.
    if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
      showAuthorizeDialog();
    } else {
      saveAndExit();
    }
  }

  /**
   * The confirm choice (-20000) opens AuthorizedActivity for a result with NEED_RESULT_EXTRA set.
   * Any other choice saves and exits anyway.
   */
  public void showAuthorizeDialog() {

    AuthorizedDialog authorizedDialog = new AuthorizedDialog();
    authorizedDialog.setResultListener(which -> {
      // -20000：确认按钮
      if (which == -20000) {
        Intent intent = new Intent(SubscribePushActivity.this, AuthorizedActivity.class);
        intent.putExtra(NEED_RESULT_EXTRA, true);
        startActivityForResult(intent, REQUEST_CODE_AUTHORIZE);
      } else {
        saveAndExit();
      }
    });
    showDialog(authorizedDialog);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result leaves the screen open without saving.
    if (requestCode == REQUEST_CODE_AUTHORIZE && resultCode == RESULT_OK) {
      // The toast and saveAndExit run 500 ms after returning, posted through expandLayout.
      expandLayout.postDelayed(new Runnable() {
        @Override public void run() {
          showIconToast("配置成功！", R.drawable.ic_toast_success);
          saveAndExit();
        }
      }, 500);
    }
  }
}
