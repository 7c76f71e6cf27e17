/*
 * Base activity that sets a shared title-bar layout, colours the status bar, sets the title and
 * wires the cancel button. It then asks the subclass for its content view and adds it into the
 * title bar's container. Subclasses supply the title and the content, and cancel finishes the
 * activity.
 */
package com.nortator.xst.fragment.course;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.xst.R;

/**
 * 包含固定头部的 Activity，具体的内容区域由子类重写 {@link #createContentView(LayoutInflater, ViewGroup)}。
 * 头部由 activity_title_bar.xml 提供
 */

public abstract class TitleBarActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the findViewById lookups below only find views once this layout
        // is set.
        setContentView(R.layout.activity_title_bar);

        // 设置状态栏
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.base_status_bar),
                0);

        // 内容区域容器
        LinearLayout container = findViewById(R.id.titlebar_container);

        // 标题
        AppCompatTextView title = findViewById(R.id.titlebar_title);
        // Both abstract methods are called from onCreate, so a subclass's implementations run
        // before any setup the subclass does after super.onCreate.
        title.setText(getTitleBarTitle());

        // 关闭 Activity
        findViewById(R.id.base_cancel).setOnClickListener(this);

        // 具体的内容区域
        container.addView(createContentView(getLayoutInflater(), container));
    }

    /**
     * 返回 Activity 标题
     *
     * @return 标题
     */
    protected abstract String getTitleBarTitle();

    /**
     * 创建内容区域
     *
     * @param layoutInflater 布局填充器
     * @param container      内容区域容器
     * @return 具体的内容区域
     */
    public abstract View createContentView(LayoutInflater layoutInflater, ViewGroup container);

    /**
     * The cancel button's listener is this instance. A subclass that overrides onClick must
     * therefore call super for views it does not handle, as AddCourseFirstStepActivity does, or
     * cancel stops closing the page.
     */
    @Override
    public void onClick(View view) {
        // 退出当前 Activity
        if (R.id.base_cancel == view.getId()) {
            finish();
        }
    }
}
