/*
 * Lets the member choose a new work unit, either from the units in the city reported by Baidu
 * location or from keyword search results. The first non-empty city triggers a fetch that fills
 * cityWorksites, and the adapter shows that list unless a non-empty search has already filled it.
 * searchMode records which list the adapter holds, so that a tapped position is looked up in the
 * matching list before the confirm dialog posts the change. On success the stored unit is updated.
 * The screen then either opens a subscription screen chosen by fromPage or finishes with a toast.
 */
package com.nortator.share.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jaeger.library.StatusBarUtil;
import com.nortator.procalendar.adapter.WorkSiteAdapter;
import com.nortator.procalendar.databean.EditWorkSiteBean;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.SubscribeCompetitionPushActivity;
import com.nortator.xst.activity.SubscribeConferencePushActivity;
import com.nortator.xst.activity.XstSubscribeNewActiveActivity;
import com.nortator.xst.event.WorkSiteEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Extends BaseMenuActivity for its dialog helpers, its authorization prompt and its onResume login
 * refresh.
 */
public class EditWorkSiteActivity extends BaseMenuActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener{

    private LinearLayout endLayout;
    private AppCompatTextView searchResultText;
    private AppCompatEditText searchEdit;
    private AppCompatImageView clearButton;
    private WorkSiteAdapter worksiteAdapter;
    /**
     * cityWorksites stays null until the city list has loaded; that null check gates both the
     * location callback and the restart in onResume. When searchWorksites is null or empty, the
     * city list may take over the adapter.
     */
    private List<EditWorkSiteBean> cityWorksites, searchWorksites;

    /**
     * Taken from the EXTRA_CHOOSE_SCHOOL extra. When it is non-empty, a successful change opens a
     * subscription screen instead of only finishing.
     */
    private String fromPage;
    public LocationClient locationClient = null;
    /**
     * True once search results are shown; it decides which list an adapter position refers to.
     */
    private boolean searchMode = false;
    private AppCompatTextView locationText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_worksite);

        Intent intent = getIntent();
        fromPage = intent.getStringExtra(XstSubscribeNewActiveActivity.EXTRA_CHOOSE_SCHOOL);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        findViewById(R.id.base_cancel).setOnClickListener(this);
        searchResultText = findViewById(R.id.base_start);

        endLayout = findViewById(R.id.base_end);

        RecyclerView recyclerView = findViewById(R.id.base_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        worksiteAdapter = new WorkSiteAdapter(this);
        worksiteAdapter.setOnItemClickListener(position -> confirmChangeWorksite(position));
        recyclerView.setAdapter(worksiteAdapter);

        searchEdit = findViewById(R.id.base_center);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        clearButton = findViewById(R.id.base_right);
        clearButton.setOnClickListener(this);
        locationText = findViewById(R.id.base_bar);

        Member member = MemberManager.getInstance().getMember();
        // A member with a unit sees it shown; otherwise the "my unit" title, its value and its
        // divider are hidden.
        if(!TextUtils.isEmpty(member.school_name)) {
            findViewById(R.id.line_first).setVisibility(View.INVISIBLE);
            ((AppCompatTextView)findViewById(R.id.mine_worksite)).setText(member.school_name);
        }else {
            findViewById(R.id.line_second).setVisibility(View.GONE);
            findViewById(R.id.mine_worksite_title).setVisibility(View.GONE);
            findViewById(R.id.mine_worksite).setVisibility(View.GONE);
        }

        locationClient = new LocationClient(getApplicationContext());
        //注册定位监听
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        // Address details are requested because the listener reads the city name from each
        // location.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        startLocationIfPermitted();
    }

    /**
     * On API 23+ without location permission, this shows a failure message and the authorization
     * prompt. onResume starts the client later, once the permission is held.
     */
    private void startLocationIfPermitted() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
            locationText.setText("定位失败,请开启位置授权");
            showAuthorizedDialog();
        }else {
            locationClient.start();
        }
    }

    private void confirmChangeWorksite(int position) {
        TwoChoiceEnsureDialog twoChoiceEnsureDialog = new TwoChoiceEnsureDialog();
        twoChoiceEnsureDialog.setContent(R.string.text_cancle, R.string.dialog_modify_btn, "修改单位后，需要重新校准单位教学时间", R.string.personal_worksite_ensure, Color.parseColor("#FF333333"), Color.parseColor("#FF1F8EFA"), Color.parseColor("#FF333333"));
        twoChoiceEnsureDialog.setResultListener((result) -> {
            // -20000 is the confirm result; any other result leaves the unit unchanged.
            if(-20000 == result) {
                updateWorksite(position);
            }
        });
        showDialog(twoChoiceEnsureDialog);
    }

    /**
     * The tapped position is looked up in the search list or the city list, depending on
     * searchMode, and that unit's name is sent as the department.
     */
    private void updateWorksite(int position) {
        RequestParams params = ConstantApi.createRequestParams(this);
        String selectedName;
        if(searchMode) {
            selectedName = searchWorksites.get(position).getName();
        }else {
            selectedName = cityWorksites.get(position).getName();
        }
        params.addFormDataPart("department", selectedName);
        HttpRequest.post(ConstantApi.UPDATE_DEPARTMENT_URL, params, new ApiResponseCallback("更新单位信息") {
            @Override
            public void handleJson(JSONObject json) {
                if(ConstantApi.isSuccess(json)) {
                   Member member = MemberManager.getInstance().getMember();
                    // The comparison is made before the name is overwritten, so it shows whether
                    // the unit actually changed.
                    boolean sameDepartment = TextUtils.equals(member.school_name, selectedName);
                    member.school_name = selectedName;
                    MemberManager.getInstance().updateMember(member);

                    // RESULT_OK is set before either branch finishes, so a caller waiting for a
                    // result sees success.
                    setResult(Activity.RESULT_OK);

                    if(!TextUtils.isEmpty(fromPage)) {
                        Intent intent;
                        // Any fromPage other than the subject or conference types opens the
                        // competition subscription screen.
                        if(fromPage.equals(XstSubscribeNewActiveActivity.subjectType)) {
                            intent = new Intent(EditWorkSiteActivity.this, SubscribePushActivity.class);
                            intent.putExtra(SubscribePushActivity.NEED_RESULT_EXTRA, true);
                        }
                        else if(fromPage.equals(XstSubscribeNewActiveActivity.conferenceType)) {
                            intent = new Intent(EditWorkSiteActivity.this, SubscribeConferencePushActivity.class);
                            intent.putExtra(SubscribePushActivity.NEED_RESULT_EXTRA, true);
                        }
                        else {
                            intent = new Intent(EditWorkSiteActivity.this, SubscribeCompetitionPushActivity.class);
                            intent.putExtra(SubscribePushActivity.NEED_RESULT_EXTRA, true);
                        }
                        // WorkSiteEvent is posted only on this fromPage path, and only when the
                        // unit differs from the previous one.
                        if(!sameDepartment) {
                            EventBus.getDefault().post(new WorkSiteEvent());
                        }
                        startActivity(intent);
                        finish();
                        // Called right after finish to suppress the closing transition animation.
                        overridePendingTransition(0, 0);
                    } else {
                        showIconToast("单位更改成功!", R.drawable.ic_toast_success);
                        finish();
                    }
                }else {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Cities that are null or empty are ignored. A request goes out only while cityWorksites is
     * still null, and that field is set only when the response arrives. So every location
     * delivered before the first response sends its own request.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String city = location.getCity();
            if(!TextUtils.isEmpty(city)) {
                if(cityWorksites == null) {
                    locationText.setText(city);
                    RequestParams params = ConstantApi.createRequestParams(EditWorkSiteActivity.this);
                    params.addFormDataPart("city", city);
                    HttpRequest.get(ConstantApi.CITY_DEPARTMENTS_URL, params, new ApiResponseCallback("获取当前城市所有单位") {
                        @Override
                        public void handleJson(JSONObject json) {
                            if(ConstantApi.isSuccess(json)) {
                                String dataStr = json.getString("data");
                                cityWorksites = JSON.parseArray(dataStr, EditWorkSiteBean.class);
                                // Keeps non-empty search results on screen; the city list only
                                // fills an empty or never-searched adapter.
                                if(searchWorksites == null || searchWorksites.isEmpty()) {
                                    searchMode = false;
                                    worksiteAdapter.setWorksites(cityWorksites);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts location when permission has been granted since onCreate and the city list is
        // still missing. Once the list has loaded, location is not restarted.
        if(EasyPermissions.hasPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION})) {
            if(!locationClient.isStarted() && cityWorksites == null) {
                locationClient.start();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops updates while the screen is not visible; onResume restarts them only if the city
        // list has not loaded.
        super.onStop();
        if(locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so that no location callbacks reach this activity after it is
        // destroyed.
        if(locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(R.id.base_cancel == view.getId()) {
            finish();
        }else if(R.id.base_right == view.getId()) {
            // Clearing the text fires afterTextChanged, which hides the clear button again.
            if(searchEdit != null) {
                searchEdit.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The clear button is visible only while the search field holds text.
        if(searchEdit.getText().toString().length() == 0 ) {
            clearButton.setVisibility(View.GONE);
        }else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 软键盘搜索键触发联想搜索单位
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean result = false;
        if(i == EditorInfo.IME_ACTION_SEARCH) {
            requestWorksiteSearch();
            result=true;
        }
        return result;
    }

    /**
     * The query is trimmed, and an empty query sends no request. On success, the layout switches
     * to search state: the "my unit" rows are hidden, the result count replaces the end layout,
     * and searchMode becomes true.
     */
    private void requestWorksiteSearch() {
        String queryStr = searchEdit.getText().toString().trim();
        if(TextUtils.isEmpty(queryStr)) {
            return;
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("keywords", queryStr);
        HttpRequest.get(ConstantApi.SEARCH_DEPARTMENTS_URL, params, new ApiResponseCallback("联想搜索单位信息") {
            @Override
            public void handleJson(JSONObject json) {
                if(ConstantApi.isSuccess(json)) {
                    findViewById(R.id.line_first).setVisibility(View.VISIBLE);
                    findViewById(R.id.mine_worksite_title).setVisibility(View.GONE);
                    findViewById(R.id.mine_worksite).setVisibility(View.GONE);
                    findViewById(R.id.line_second).setVisibility(View.GONE);

                    String dataStr = json.getString("data");
                    searchWorksites = JSON.parseArray(dataStr, EditWorkSiteBean.class);
                    endLayout.setVisibility(View.GONE);
                    searchResultText.setVisibility(View.VISIBLE);
                    // Example: three matches put the number 3 into the home_search_result_num
                    // format string.
                    searchResultText.setText(String.format(getString(R.string.home_search_result_num), searchWorksites.size()));

                    searchMode  = true;
                    worksiteAdapter.setWorksites(searchWorksites);
                }else {
                    showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

}
