/*
 * Dialog telling the user that teaching time is not yet calibrated, with a confirm button and a
 * close button; it reports which one was pressed through dismissWithResult so the caller can act
 * on the choice.
 */
package com.nortator.xst.course;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.xst.R;

public class CourseCorrectTimeDialog extends BaseDialog implements View.OnClickListener {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_correct_time_tip, container, false);
		rootView.findViewById(R.id.dialog_ensure).setOnClickListener(this);
		rootView.findViewById(R.id.dialog_close).setOnClickListener(this);

		TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
		// The title is built from two runs, the second drawn in its own color so the "not
		// calibrated" part stands out.
		builder.append("教学时间").append("未校准", Color.parseColor("#FFF04134"));

		TextView titleView = rootView.findViewById(R.id.dialog_title);
		titleView.setText(builder.build());

		return rootView;
	}

	@Override
	public int getWindowWidth() {
		// Fixed width of 300 dp, converted to pixels for the current screen density.
		return CharUtils.dipToPx(ProApplication.getContext(), 300);
	}

	@Override
	public void onClick(View v) {
		// Confirm dismisses with -20000; close and any other view using this listener give -30000,
		// so callers compare against -20000 to detect confirmation.
		if (R.id.dialog_ensure == v.getId()) {
			dismissWithResult(-20000);
		} else {
			dismissWithResult(-30000);
		}
	}

}
