/*
 * Lets the user choose their work unit from a list. On start it gets the device's city from Baidu
 * location, once location permission is held, then fetches that city's units and lists them; the
 * IME search action replaces the list with keyword matches. Tapping a row posts the chosen name
 * and saves it into the stored member. It then sets RESULT_OK and either moves on to the
 * subscription screen, when launched with EXTRA_FROM_SETUP, or closes with a toast. showingSearch
 * records which list the adapter holds, and a non-null citySites marks the city list as loaded so
 * location handling stops.
 */
package com.nortator.procalendar.activity;

import android.content.Intent;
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
import com.nortator.baselib.listener.HttpResponseListener;
import com.nortator.procalendar.R;
import com.nortator.procalendar.adapter.WorkSiteAdapter;
import com.nortator.procalendar.databean.EditWorkSiteBean;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.fragment.ProjectMineFragment;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class EditWorkSiteActivity extends BaseMenuActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private AppCompatTextView startText;
    private LinearLayout endLayout;
    private WorkSiteAdapter siteAdapter;
    private AppCompatEditText searchInput;
    private AppCompatImageView clearButton;

    /**
     * Read from the launching intent; when true, a successful update opens SubscribePushActivity
     * instead of only closing this screen.
     */
    private boolean fromSubscribe;

    private AppCompatTextView cityText;

    /**
     * Created in onCreate, started by startLocation or onResume, and stopped in onStop; its
     * listener is unregistered in onDestroy.
     */
    public LocationClient locationClient = null;
    private LocationHandler locationListener = new LocationHandler();

    /**
     * Tells updateDepartment which list a clicked adapter position indexes: set true when search
     * results arrive and false when the city list is shown.
     */
    private boolean showingSearch = false;

    /**
     * Stays null until the city request succeeds; onResume and LocationHandler use non-null as the
     * sign that no further location lookup is needed.
     */
    private List<EditWorkSiteBean> citySites;
    private List<EditWorkSiteBean> searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_worksite);
        fromSubscribe = getIntent().getBooleanExtra(ProjectMineFragment.EXTRA_FROM_SETUP, false);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);
        findViewById(R.id.base_cancel).setOnClickListener(this);

        startText = findViewById(R.id.base_start);
        endLayout = findViewById(R.id.base_end);

        RecyclerView worksiteView = findViewById(R.id.base_recycler);
        worksiteView.setLayoutManager(new LinearLayoutManager(this));
        siteAdapter = new WorkSiteAdapter(this);
        // The adapter gives only a position; updateDepartment resolves it against whichever list
        // is currently shown.
        siteAdapter.setOnItemClickListener(position -> {
            updateDepartment(position);
        });
        worksiteView.setAdapter(siteAdapter);

        searchInput = findViewById(R.id.base_center);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        clearButton = findViewById(R.id.base_right);
        clearButton.setOnClickListener(this);

        cityText = findViewById(R.id.base_bar);

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);

        // Address data is requested because LocationHandler reads the city from each fix.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);

        startLocation();
    }

    /**
     * On Android 6.0 and later, without both location permissions it asks for them instead of
     * starting; onResume starts the client once they are held.
     */
    private void startLocation() {
        String[] perms = new String[] {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, perms)) {
            requestLocationPermission();
        } else {
            locationClient.start();
        }
    }

    private void updateDepartment(final int position) {
        RequestParams params = ConstantApi.createParams(this);
        // Example: after a search, tapping row 2 sends searchResults.get(2)'s name, not the city
        // list's row 2.
        final String departmentName = showingSearch
                ? searchResults.get(position).getName()
                : citySites.get(position).getName();
        params.addFormDataPart("department", departmentName);

        HttpRequest.post(ConstantApi.UPDATE_DEPARTMENT, params, new HttpResponseListener("更新单位信息") {
            @Override
            public void onSuccess(JSONObject response) {
                // The stored member gets the new name locally so it matches what the server
                // accepted.
                if (ConstantApi.isSuccess(response)) {
                    Member member = MemberManager.getInstance().getMember();
                    member.school_name = departmentName;
                    MemberManager.getInstance().saveMember(member);

                    setResult(RESULT_OK);

                    // In the setup flow the same extra is passed on, this screen is finished, and
                    // the zero transition animations make the switch without animation.
                    if (fromSubscribe) {
                        Intent intent = new Intent(EditWorkSiteActivity.this, SubscribePushActivity.class);
                        intent.putExtra(ProjectMineFragment.EXTRA_FROM_SETUP, true);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        EditWorkSiteActivity.this.showIconToast("单位更改成功!", R.drawable.ic_toast_success);
                        finish();
                    }
                } else {
                    EditWorkSiteActivity.this.showToast(response.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                EditWorkSiteActivity.this.showIconToastRes(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EasyPermissions.hasPermissions(this, new String[] {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        })) {
            // Starts only if the client is idle and the city list is still missing, so coming back
            // after a successful load triggers no new lookup.
            if (!locationClient.isStarted() && citySites == null) {
                locationClient.start();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop while the screen is hidden; onResume restarts them only if the
        // city list never loaded.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            finish();
        } else if (R.id.base_right == v.getId()) {
            // Clearing the text fires afterTextChanged, which hides this button; the list keeps
            // its current contents because no request is made.
            if (searchInput != null) {
                searchInput.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown only while the field holds at least one character.
        if (searchInput.getText().toString().length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false for any other action leaves it to
        // default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchWorkSite();
                return true;
        }
        return false;
    }

    private void searchWorkSite() {
        // The keyword is trimmed, so input of only spaces sends no request and leaves the list
        // unchanged.
        final String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("keywords", keyword);

        HttpRequest.get(ConstantApi.SEARCH_DEPARTMENT, params, new HttpResponseListener("联想搜索单位信息") {
            @Override
            public void onSuccess(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    String data = response.getString("data");
                    // Results replace the list even when empty; the header then shows the count,
                    // e.g. 3 matches formats home_search_result_num with 3.
                    searchResults = JSON.parseArray(data, EditWorkSiteBean.class);

                    endLayout.setVisibility(View.GONE);
                    startText.setVisibility(View.VISIBLE);
                    startText.setText(String.format(getString(R.string.home_search_result_num), searchResults.size()));

                    showingSearch = true;
                    siteAdapter.setData(searchResults);
                } else {
                    EditWorkSiteActivity.this.showIconToast(response.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                EditWorkSiteActivity.this.showIconToastRes(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Receives location fixes; a fix without a city, or any fix after the city list has loaded, is
     * ignored, so repeated fixes do not refetch.
     */
    public class LocationHandler extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String city = bdLocation.getCity();
            if (TextUtils.isEmpty(city) || citySites != null) {
                return;
            }
            cityText.setText(city);

            RequestParams params = ConstantApi.createParams(EditWorkSiteActivity.this);
            params.addFormDataPart("city", city);
            // Only a successful response changes the screen; other outcomes leave citySites null,
            // so a later fix or onResume can retry.
            HttpRequest.get(ConstantApi.CITY_DEPARTMENTS, params, new HttpResponseListener("获取当前城市所有单位") {
                @Override
                public void onSuccess(JSONObject response) {
                    if (ConstantApi.isSuccess(response)) {
                        String data = response.getString("data");
                        citySites = JSON.parseArray(data, EditWorkSiteBean.class);

                        // A city list that arrives after the user has searched does not overwrite
                        // non-empty search results.
                        if (searchResults == null || searchResults.isEmpty()) {
                            showingSearch = false;
                            siteAdapter.setData(citySites);
                        }
                    }
                }
            });
        }
    }
}
