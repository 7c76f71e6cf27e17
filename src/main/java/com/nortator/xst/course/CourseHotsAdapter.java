/*
 * Lists courses by showing each CourseItem's course_name; the inflated row must itself be a
 * TextView, since bindItemView casts it directly.
 */
package com.nortator.xst.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.adapter.SimpleListAdapter;
import com.nortator.xst.R;

public class CourseHotsAdapter extends SimpleListAdapter<CourseItem> {

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.course_create_hots, parent, false);
    }

    @Override
    public void bindItemView(View view, int position) {
        TextView textView = (TextView) view;
        CourseItem item = (CourseItem) getItem(position);
        textView.setText(item.course_name);
    }
}
