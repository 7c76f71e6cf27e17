/*
 * Activity that sets a toolbar layout and then fills its content frame: onCreate calls
 * initToolbar, which sets basic_layout_toolbar as the content view and installs the toolbar as the
 * action bar with a back icon and click handler, then initContent, which adds the view from
 * createContentView into the base_frame container. A navigation click goes to onNavigateBack,
 * which finishes the activity unless a subclass overrides it.
 */
package com.nortator.baselib.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortator.baselib.R;

/**
 * 包含了状态栏和ToolBar的Activity
 * 子类通过
 *
 * @see #createContentView(LayoutInflater, ViewGroup) 方法
 * 来实现具体的View
 */
public abstract class BaseBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initToolbar sets the content view, and initContent looks up base_frame
        // inside it.
        initToolbar();
        initContent();
    }


    /**
     * 初始化ToolBar的一些属性和内容
     * 初始化标题栏
     */
    protected void initToolbar() {
        setContentView(R.layout.basic_layout_toolbar);
        Toolbar toolbar = findViewById(R.id.status_bar);
        setupNavigationIcon(toolbar);
        setSupportActionBar(toolbar);
        setupNavigationListener(toolbar);
    }

    /**
     * 初始化内容
     */
    protected void initContent() {
        LinearLayout container = findViewById(R.id.base_frame);
        View contentView = createContentView(getLayoutInflater(), container);
        // A null view leaves the frame empty, which lets a subclass fill it another way, as the
        // fragment variant does.
        if (contentView != null) {
            container.addView(contentView);
        }
    }

    /**
     * 设置返回按钮的样式
     *
     * @param toolbar
     *         toolbar实例
     */
    protected void setupNavigationIcon(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.icon_navigation_white);
    }

    /**
     * 设置返回按钮的点击事件
     *
     * @param toolbar
     *         toolbar实例
     */
    protected void setupNavigationListener(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });
    }

    /**
     * 处理状态栏返回按钮点击事件
     */
    protected void onNavigateBack() {
        finish();
    }

    /**
     * 创建内容
     *
     * @param inflater
     *         inflater
     * @param container
     *         父View
     *
     * @return view
     */
    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container);
}
