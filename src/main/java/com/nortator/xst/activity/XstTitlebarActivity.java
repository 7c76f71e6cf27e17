/*
 * Base for screens with a shared title bar: onCreate installs the title bar layout, colors the
 * status bar, sets the title from getTitleText and adds the view from createContentView to the
 * container. Both hooks run inside super.onCreate, before any code a subclass places after that
 * call.
 */
package com.nortator.xst.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.xst.R;

public abstract class XstTitlebarActivity extends BaseActivity implements View.OnClickListener {
    protected abstract String getTitleText();

    public abstract View createContentView(final LayoutInflater inflater,final ViewGroup parent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_bar);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.base_status_bar),0);
        LinearLayout container = findViewById(R.id.titlebar_container);
        AppCompatTextView titleText = findViewById(R.id.titlebar_title);
        String title = getTitleText();
        titleText.setText(title);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        container.addView(createContentView(getLayoutInflater(),container));
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()){
            finish();
        }
    }
}
