/*
 * Runs a search screen. The text box drives one RecyclerView that shows either saved history or
 * server suggestions, and a flow layout shows hot keywords fetched once at creation. A confirmed
 * query goes to every fragment of a five-tab pager. afterTextChanged refills the list on each
 * edit. The keyboard's search key, a hot keyword or a suggestion row all call performSearch, which
 * sets hasSearched so the keyboard callback can hide the suggestion panel once the keyboard
 * closes. History lives as a JSON array under one preference key, and EventBus int events switch
 * the visible tab.
 */
package com.nortator.share.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;
import com.nortator.xst.customview.AutoFlowLayout;
import com.nortator.xst.databean.SearchHistoryBean;
import com.nortator.xst.event.IntHolder;
import com.nortator.xst.home.search.SearchBaseFragment;
import com.nortator.xst.home.search.SearchCompetitionFragment;
import com.nortator.xst.home.search.SearchConferenceFragment;
import com.nortator.xst.home.search.SearchInformationFragment;
import com.nortator.xst.home.search.SearchProjectFragment;
import com.nortator.xst.home.search.SearchTotalsFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索页
 */
public class ProjectSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, LoginKeyBoarderHelper.KeyboardCallback {
    /**
     * 搜索输入框
     */
    private AppCompatEditText searchInput;
    /**
     * tab对应的pager adapter
     */
    private CustomTabPagerAdapter pagerAdapter;
    /**
     * 底层滚动fragment
     */
    private ViewPager viewPager;
    /**
     * 热门关键词标签布局
     */
    private AutoFlowLayout hotsLayout;
    /**
     * 搜索联想的adapter
     */
    private MultiTypeAdapter suggestionAdapter;
    /**
     * 热门和历史的容器
     */
    private View suggestionPanel;
    /**
     * 键盘监听器
     */
    private LoginKeyBoarderHelper keyboardHelper = new LoginKeyBoarderHelper();
    /**
     * 是否已经执行过搜索
     */
    private boolean hasSearched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xst_search_project);
        // 更改状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);
        // 取消按钮
        findViewById(R.id.base_cancel).setOnClickListener(this);
        // 删除按钮
        findViewById(R.id.base_right).setOnClickListener(this);
        // 搜索联想与热门容器
        suggestionPanel = findViewById(R.id.searching_words);
        // The panel's id matches neither branch in onClick, so a tap on its background is taken
        // without any action.
        suggestionPanel.setOnClickListener(this);
        // 热门关键词
        hotsLayout = findViewById(R.id.searching_hots);
        // 搜索输入框，注册监听
        searchInput = findViewById(R.id.base_center);
        // The activity itself handles both editor actions and text edits, so every change to
        // searchInput, including programmatic setText, reaches afterTextChanged.
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        // tab，pager，adapter
        initPagerAndAdapters();
        // 键盘监听器
        keyboardHelper.attach(this, this);
        // 弹起键盘
        SoftinputUtils.showSoftInput(this, searchInput);
        // 联想布局的adapter
        RecyclerView suggestionView = suggestionPanel.findViewWithTag("searching_relation");
        suggestionView.setLayoutManager(new LinearLayoutManager(this));
        // suggestionAdapter is created inside initPagerAndAdapters, called earlier in this method;
        // moving that call below this line would pass a null adapter here.
        suggestionView.setAdapter(suggestionAdapter);
        // 请求热词
        RequestParams params = ConstantApi.createRequestParams(this);
        // When isSuccess fails, the hot layout is left as it is; on success showHotKeywords
        // replaces its contents with the data.keywords_lists strings.
        HttpRequest.get(ConstantApi.HOT_SEARCH_URL, params, new ApiResponseCallback("热门搜索") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    List<String> hotList = json.getJSONObject("data").getJSONArray("keywords_lists").toJavaList(String.class);
                    showHotKeywords(hotList);
                }
            }
        });
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard listener and EventBus registration taken in onCreate, so this
        // activity gets no further callbacks after destruction.
        keyboardHelper.detach(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化pager、adapter、和viewpager
     */
    private void initPagerAndAdapters() {
        viewPager = findViewById(R.id.base_pager);
        TabLayout tabLayout = findViewById(R.id.base_bar_title);
        String[] titles = getResources().getStringArray(R.array.project_search_tabs);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SearchTotalsFragment());
        fragments.add(new SearchProjectFragment());
        fragments.add(new SearchConferenceFragment());
        fragments.add(new SearchCompetitionFragment());
        fragments.add(new SearchInformationFragment());
        pagerAdapter = new CustomTabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 5 and five pages, every page stays attached once created, so
        // performSearch reaches fragments that are not on screen.
        viewPager.setOffscreenPageLimit(5);
        // Tab to open comes from the intent; without the extra it is 0, the first fragment added
        // above.
        viewPager.setCurrentItem(getIntent().getIntExtra("HALL_TAB_POSITION", 0));
        tabLayout.setupWithViewPager(viewPager);
        suggestionAdapter = new MultiTypeAdapter();
        // The row type is chosen by item class: history beans, an Integer marker for the clear
        // button, and plain strings for suggestions can share one list.
        suggestionAdapter.register(SearchHistoryBean.class, new HistoryItemView());
        suggestionAdapter.register(Integer.class, new HistoryClearItemView());
        suggestionAdapter.register(String.class, new SearchRelationItemView());
        // 加载历史
        loadSearchHistory();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 右侧删除按钮
        findViewById(R.id.base_right).setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // 如果全空格（最简单的判断）
        if (editable.toString().trim().length() == 0) {
            suggestionPanel.findViewWithTag("searching_hots_label").setVisibility(View.VISIBLE);
            suggestionPanel.findViewById(R.id.searching_hots).setVisibility(View.VISIBLE);
            loadSearchHistory();
        } else {
            // 查询联想接口
            HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("keyword", editable.toString().trim());
            HttpRequest.get(ConstantApi.RELATION_SEARCH_URL, params, new ApiResponseCallback("搜索联想(ProjectSearchActivity)") {
                @Override
                public void handleJson(JSONObject json) {
                    if (ConstantApi.isSuccess(json)) {
                        List<String> items = json.getJSONObject("data").getJSONArray("keywords_lists").toJavaList(String.class);
                        // Suggestions replace whatever the shared adapter held, history rows
                        // included.
                        suggestionAdapter.setItems(items).notifyDataSetChanged();
                        // Any suggestion hides the hot-keyword section; an empty result shows it
                        // again with the empty list.
                        if (items.size() > 0) {
                            suggestionPanel.findViewWithTag("searching_hots_label").setVisibility(View.GONE);
                            suggestionPanel.findViewById(R.id.searching_hots).setVisibility(View.GONE);
                        } else {
                            suggestionPanel.findViewWithTag("searching_hots_label").setVisibility(View.VISIBLE);
                            suggestionPanel.findViewById(R.id.searching_hots).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // 取消按钮
        if (v.getId() == R.id.base_cancel) {
            SoftinputUtils.hideSoftInput(this, searchInput);
            // The keyboard is hidden first and finish is delayed 100 ms rather than called at
            // once.
            searchInput.postDelayed(this::finish, 100);
        } else if (v.getId() == R.id.base_right) {
            // 输入框删除
            searchInput.setText("");
        }
    }

    @Override
    public void onKeyboardChanged(boolean isShown, int keyboardHeight) {
        // The panel hides only when the keyboard is closed and a search has run. Reopening the
        // keyboard after a search makes it visible again.
        boolean comingSearch = !isShown && hasSearched;
        suggestionPanel.setVisibility(comingSearch ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 回车搜索
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            // Returning false leaves other IME actions to the default handling.
            return false;
        }
        // 执行搜索判断
        SoftinputUtils.hideSoftInput(this, searchInput);
        // performSearch ignores an empty trimmed string, so pressing search on a blank box only
        // hides the keyboard.
        performSearch(searchInput.getText().toString().trim());
        return true;
    }

    /**
     * 显示热门搜索关键词
     */
    private void showHotKeywords(List<String> hots) {
        View.OnClickListener listener = (item) -> {
            // The watcher is removed while the keyword is written in, so no suggestion request
            // fires or reshows the panel. It is added back at the end.
            searchInput.removeTextChangedListener(this);
            String content = (String) item.getTag();
            searchInput.setText(content);
            searchInput.setSelection(searchInput.length());
            // 确定执行搜索
            SoftinputUtils.hideSoftInput(this, searchInput);
            performSearch(searchInput.getText().toString().trim());
            suggestionPanel.setVisibility(View.GONE);
            searchInput.addTextChangedListener(this);
        };
        // 动态添加到布局
        LayoutInflater inflater = getLayoutInflater();
        // Earlier keyword views are cleared so a repeated call does not append duplicates.
        hotsLayout.removeAllViews();
        for (String hot : hots) {
            TextView item = (TextView) inflater.inflate(R.layout.activity_xst_search_hots, hotsLayout, false);
            item.setOnClickListener(listener);
            item.setText(hot);
            // The listener reads the keyword back from this tag, not from the view's text.
            item.setTag(hot);
            hotsLayout.addView(item);
        }
    }

    /**
     * 分tab执行各自的查询逻辑
     */
    private void performSearch(String realSearchKey) {
        // 如果不是空字段，则执行搜索
        if (!TextUtils.isEmpty(realSearchKey)) {
            // Every tab gets the same key with an empty second argument, and each item from
            // getItem is cast to SearchBaseFragment.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                SearchBaseFragment currentFragment = (SearchBaseFragment) pagerAdapter.getItem(i);
                currentFragment.search(realSearchKey, "");
            }
            // Set only for a non-empty key; nothing in this class sets it back to false.
            hasSearched = true;
        }
    }

    /**
     * 载入搜索历史
     */
    private void loadSearchHistory() {
        List<Object> items = new ArrayList<>();
        // History is a JSON array of SearchHistoryBean stored under this single preference key.
        String history = PreferenceUtils.getInstance().getString("searching_history_item");
        if (TextUtils.isEmpty(history)) {
            suggestionAdapter.setItems(items).notifyDataSetChanged();
            return;
        }
        // 读取前3个，并且添加一个清除按钮
        // 从SP取值
        List<SearchHistoryBean> ret = JSON.parseArray(history, SearchHistoryBean.class);
        // Only the first three are shown: five saved entries give three rows plus the clear
        // button, four items.
        if (ret.size() > 3) ret = ret.subList(0, 3);
        items.addAll(ret);
        // Integer 0 is only a marker routed to HistoryClearItemView, whose convert never reads its
        // value.
        if (ret.size() > 0) items.add(0); // "0:清空历史按钮"
        suggestionAdapter.setItems(items).notifyDataSetChanged();
    }

    /**
     * 键盘监听器辅助接口
     */
    @Override
    public Window getWindow2() {
        // Hands this activity's window to the keyboard helper through the KeyboardCallback
        // interface.
        return getWindow();
    }

    /**
     * 搜索联想条目
     */
    public class SearchRelationItemView extends MultiItemView<String> {
        /**
         * Same flow as a hot-keyword tap, except the soft keyboard is not hidden here.
         */
        private View.OnClickListener clickListener = v -> {
            String content = (String) v.getTag();
            searchInput.removeTextChangedListener(ProjectSearchActivity.this);
            searchInput.setText(content);
            searchInput.setSelection(searchInput.length());
            // 确定执行搜索
            performSearch(searchInput.getText().toString().trim());
            suggestionPanel.setVisibility(View.GONE);
            searchInput.addTextChangedListener(ProjectSearchActivity.this);
        };

        @NonNull
        @Override
        public int getLayoutId() {
            return R.layout.adapter_item_search_relation;
        }

        @Override
        public void convert(@NonNull MultiTypeViewHolder holder, @NonNull String content, int index) {
            holder.setText(R.id.adapter_item_center, content);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(content);
        }
    }

    /**
     * 历史清空
     */
    public class HistoryClearItemView extends MultiItemView<Integer> {
        @NonNull
        @Override
        public int getLayoutId() {
            return R.layout.adapter_item_search_history_clear;
        }

        @Override
        public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Integer content, int index) {
            holder.setOnClickListener(R.id.adapter_item_hint, v -> {
                // An empty string is what loadSearchHistory and removeListener treat as no
                // history.
                PreferenceUtils.getInstance().setString("searching_history_item", "");
                suggestionAdapter.setItems(new ArrayList<>()).notifyDataSetChanged();
            });
        }
    }

    /**
     * 样式history类
     */
    public class HistoryItemView extends MultiItemView<SearchHistoryBean> {
        /**
         * Rebuilds the list from preferences on each tap rather than from the adapter, so entries
         * beyond the three shown are kept.
         */
        private View.OnClickListener removeListener = v -> {
            String history = PreferenceUtils.getInstance().getString("searching_history_item");
            List<Object> items = new ArrayList<>();
            if (TextUtils.isEmpty(history)) {
                suggestionAdapter.setItems(items).notifyDataSetChanged();
                return;
            }
            List<SearchHistoryBean> list = JSON.parseArray(history, SearchHistoryBean.class);
            // remove(Object) matches the tagged bean against freshly parsed entries through
            // SearchHistoryBean's equals.
            list.remove((SearchHistoryBean) v.getTag());
            // The full remaining list is saved before it is cut to three for display.
            PreferenceUtils.getInstance().setString("searching_history_item", JSON.toJSONString(list));
            if (list.size() > 3) list = list.subList(0, 3);
            items.addAll(list);
            if (list.size() > 0) items.add(0); // "0:清空历史按钮"
            suggestionAdapter.setItems(items).notifyDataSetChanged();
        };

        @NonNull
        @Override
        public int getLayoutId() {
            return R.layout.adapter_item_search_history;
        }

        @Override
        public void convert(@NonNull MultiTypeViewHolder holder, @NonNull SearchHistoryBean content, int index) {
            // Tapping a row hands control to the bean's own onTurningTo with this activity.
            holder.itemView.setOnClickListener(v -> ((SearchHistoryBean) v.getTag()).onTurningTo(ProjectSearchActivity.this));
            holder.itemView.setTag(content);
            holder.setText(R.id.adapter_item_center, content.title);
            holder.setOnClickListener(R.id.adapter_item_right, removeListener);
            // removeListener reads the bean to delete from this tag on the remove icon.
            holder.setTag(R.id.adapter_item_right, content);
        }
    }

    /**
     * 切换到事件指定的tab
     */
    @Subscribe
    public void onTurningSearch(IntHolder holder) {
        // The event's value is used directly as the page index, with a smooth scroll.
        viewPager.setCurrentItem(holder.value, true);
    }
}
