/*
 * Provides a base screen with a toolbar. Subclasses supply their body through createContentView,
 * which is placed inside the shared toolbar layout. The toolbar's back, menu and project box
 * buttons all send their clicks to onClick. Back calls saveQrCodeImage, which closes the screen
 * unless a subclass overrides it.
 */
package com.nortator.procalendar.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.BadgeImageView;
import com.nortator.share.activity.BaseMenuActivity;

/**
 * 提供ToolBar的形式，ToolBar的左边为返回按钮
 */
public abstract class BaseToolBarActivity extends BaseMenuActivity implements View.OnClickListener {

    public Toolbar toolbar;

    // ToolBar标题以及菜单
    public AppCompatTextView titleView;

    public AppCompatImageView menuButton;

    public BadgeImageView projectBoxButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);

        setContentView(R.layout.activity_base_toolbar);
        LinearLayout toolbarLayout = findViewById(R.id.toolbar_container);
        // createContentView runs before toolbar, titleView, menuButton and projectBoxButton are
        // looked up, so an override must not use them. They are ready once super.onCreate returns.
        toolbarLayout.addView(createContentView(inflater, toolbarLayout));

        // 状态栏染色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        // 默认的返回按钮是关闭事件
        AppCompatImageView cancelButton = findViewById(R.id.base_cancel);
        cancelButton.setOnClickListener(this);

        toolbar = findViewById(R.id.base_toolbar);
        titleView = findViewById(R.id.tool_bar_title);
        menuButton = findViewById(R.id.base_menu);
        projectBoxButton = findViewById(R.id.toolbar_project_box);

        menuButton.setOnClickListener(this);
        // projectBoxButton also reports to onClick, but no branch there handles its id.
        projectBoxButton.setOnClickListener(this);
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    /**
     * 返回按钮的动作，默认关闭界面
     */
    public void saveQrCodeImage() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // 返回按钮
        if (R.id.base_cancel == v.getId()) {
            saveQrCodeImage();
        }

        // 菜单按钮
        else if (R.id.base_menu == v.getId()) {
            // The menu popup opens anchored to the menu button. Its login and feedback items
            // report back to this same onClick.
            showMenuPopup(menuButton, false, false);
        }

        // 菜单中的登录
        else if (R.id.pop_login == v.getId() && popupWindow != null) {
            // Popup items are handled only while popupWindow is non-null, and the popup is
            // dismissed before its action runs.
            popupWindow.dismiss();

            // 提示登录
            toggleLogin();
        }

        // 关于意见反馈
        else if (R.id.pop_feedback == v.getId() && popupWindow != null) {
            popupWindow.dismiss();

            openTopicDiscuss();
        }
    }
}
