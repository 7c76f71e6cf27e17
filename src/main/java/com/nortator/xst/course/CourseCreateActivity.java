/*
 * Two-step screen for adding or editing a course. The first page takes a course name and offers
 * hot course names, or live keyword matches from the server as the user types. Confirming the name
 * slides to a settings list holding a term section, and, once weeks are chosen, seven per-weekday
 * period sections plus a blank trailing section. Sections call back through onItem with numeric
 * codes to open the weeks or address dialogs, show messages or re-check completeness. The shared
 * CourseBuilder carries name, weeks and term between the steps, and saveCourse posts it with the
 * collected day settings to the add or update endpoint chosen by its status.
 */
package com.nortator.xst.course;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.ItemListener2;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.SimpleAnimateListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstTitlebarActivity;
import com.nortator.xst.dialog.StringEdittingDialog;
import com.nortator.xst.minebox.CourseTipEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程编辑
 */
public class CourseCreateActivity extends XstTitlebarActivity implements TextWatcher, AdapterView.OnItemClickListener, ItemListener2<String> {
	private EditText nameEdit;

	private View namePage;
	private TextView ensureView;
	private TextView deadLineView;
	private RadioGroup radioGroup;

	private RecyclerView recyclerView;
	private LinearLayout hotsLayout;

	/**
	 * Feeds the name suggestion list on the first page; its contents are replaced by each search
	 * result or by the cached hot list.
	 */
	private CourseHotsAdapter hotsAdapter = new CourseHotsAdapter();
	private SettingAdapter settingsAdapter;

	/**
	 * Cache of the hot course names from the last empty-keyword search, reused so clearing the
	 * field needs no new request; emptied when leaving the name page.
	 */
	private List<CourseItem> hotItems = new ArrayList<>();
	/**
	 * Starts as an empty builder for a new course and is replaced in createContentView when a
	 * course is passed in for editing.
	 */
	private CourseBuilder builder = new CourseBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// settingsAdapter, used below, is assigned only in createContentView, so that method must
		// have run before this point.
		super.onCreate(savedInstanceState);
		//已有学期信息时不需要再请求学期信息
		if (builder == null || builder.terms == null || builder.terms.size() <= 0) {
			RequestParams params = ConstantApi.createRequestParams(this);
			HttpRequest.get(ConstantApi.SCHOOL_TERM_URL, params, new ApiResponseCallback("学期信息(CourseCreateActivity)") {
				@Override
				public void handleJson(JSONObject json) {
					if (!ConstantApi.isSuccess(json)) {
						return;
					}
					JSONArray terms = json.getJSONArray("data");
					builder.terms = terms.toJavaList(CourseTerms.class);
				}

				@Override
				public void onFinish() {
					// The term section is built here rather than in handleJson, so a response
					// rejected by isSuccess there does not stop it being added; builder.terms then
					// stays as it was.
					List<SettingSection> section = new ArrayList<>();
					section.add(new TermSection(CourseCreateActivity.this, builder));
					settingsAdapter.setItems(section);
				}
			});
		} else {
			List<SettingSection> section = new ArrayList<>();
			section.add(new TermSection(this, builder));
			settingsAdapter.setItems(section);
		}
	}

	@Override
	protected String getTitleText() {
		// A non-empty "data" extra means an existing course was passed in, so the edit title is
		// used.
		String data = getIntent().getStringExtra("data");
		if (!TextUtils.isEmpty(data)) {
			return getString(R.string.create_course_edit_title);
		} else {
			return getString(R.string.create_course_title);
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		settingsAdapter = new SettingAdapter(this);
		String data = getIntent().getStringExtra("data");
		if (!TextUtils.isEmpty(data)) {
			// The passed course replaces the default builder, bringing its id, status, weeks and
			// period into both steps.
			builder = JSON.parseObject(data, CourseBuilder.class);
		}
		View contentView = inflater.inflate(R.layout.course_create_activity, container, false);

		ensureView = contentView.findViewById(R.id.base_ensure);
		ensureView.setOnClickListener(this);
		ListView listView = contentView.findViewWithTag("course_hots_searching");
		listView.setOnItemClickListener(this);
		listView.setAdapter(hotsAdapter);

		recyclerView = contentView.findViewWithTag("course_settings");
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(settingsAdapter);

		deadLineView = contentView. findViewById(R.id. base_dead_line);
		deadLineView.setOnClickListener(this);

		hotsLayout = contentView.findViewWithTag("course_hots_linear");
		radioGroup = contentView.findViewWithTag("course_step_radio");
		namePage = contentView.findViewWithTag("course_name_page");
		nameEdit = contentView.findViewWithTag("course_name_area");
		nameEdit.addTextChangedListener(this);

		// The watcher is attached above, before this prefill, so setting an existing name fires
		// afterTextChanged, which searches for that name and shows the next-step button.
		if (builder != null && !TextUtils.isEmpty(builder.name)) {
			nameEdit.setText(builder.name);
			nameEdit.setSelection(nameEdit.length());
		} else {
			// With no name, the hot course list is shown first; the empty keyword makes
			// searchCourses switch to the hot-list URL.
			searchCourses("", "");
		}

		return contentView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a keyword search, and the next-step button shows only while the
		// trimmed text is non-empty; typing only spaces hides it.
		searchCourses(ConstantApi.COURSE_NAME_RELATION_SEARCH_URL, s.toString().trim());
		ensureView.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
		// Newlines are removed by setting the text again, which fires this method once more with
		// the cleaned text and so repeats the search.
		if (s.toString().contains("\n")){
			nameEdit.setText(s.toString().replace("\n",""));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks at positions past the current items are ignored.
		if (hotsAdapter.getItems().size() <= position) {
			return;
		}

		// The watcher is removed while the chosen name is filled in, so the fill does not start a
		// search that would replace the list; it is re-attached afterwards.
		nameEdit.removeTextChangedListener(this);
		CourseItem item = hotsAdapter.getItem(position);
		nameEdit.setText(item.course_name);
		nameEdit.setSelection(nameEdit.length());
		if (ensureView.getVisibility() != View.VISIBLE) {
			ensureView.setVisibility(View.VISIBLE);
		}
		nameEdit.addTextChangedListener(this);

		//用户点击一次记录一次
		RequestParams params = ConstantApi.createRequestParams(this);
		// Each pick is reported to the server without a callback, so the outcome does not affect
		// the screen.
		params.addFormDataPart("id", item.id);
		HttpRequest.post(ConstantApi.SELECT_COURSE_NAME_URL, params);
	}

	@Override
	public void onItem(int resCode, String resMsg) {
		// Codes come from the settings sections: 20 opens the weeks picker, preselected from
		// resMsg as a JSON array such as "[1,2,3]", and only a confirm result of -20000 applies
		// the new weeks.
		if (20 == resCode) {
			CourseCreateWeeksDialog dialog = new CourseCreateWeeksDialog();
			dialog.setResultListener(new PerformItemListener<List<Integer>>() {
				@Override
				public void onItem(int code, List<Integer> weeks) {
					if (-20000 == code) {
						applyWeeks(weeks);
					}
				}
			});
			if (!TextUtils.isEmpty(resMsg)) {
				List<Integer> weeks = JSON.parseArray(resMsg, Integer.class);
				dialog.restoreSelection(weeks);
			}
			showDialog(dialog);
		} else if (30 == resCode) {
			// For 30, resMsg is the adapter position of a period section, e.g. "3"; a confirm
			// result sets its address and any other result sets its locate value.
			final int index = Integer.parseInt(resMsg);
			final CourseCreateSettingPeriodView section = (CourseCreateSettingPeriodView) settingsAdapter.getItem(index);

			StringEdittingDialog dialog = new StringEdittingDialog();
			dialog.setListener(new PerformItemListener<String>() {
				@Override
				public void onItem(int code, String result) {
					if (-20000 == code) {
						section.setAddress(result);
					} else {
						section.setLocate(result);
					}
				}
			});
			dialog.setDefaultText(section.getAddress());

			showDialog(dialog);
			LoggerUtils.trackEvent(this, "course_set_add_location_click");
		} else if (900 == resCode) {
			showIconToast(resMsg, R.drawable.ic_toast_warning);
		} else if (10 == resCode) {
			LoggerUtils.trackEvent(this, "course_set_next_term_click");
			showToastResource(R.string.create_course_term_disable);
		} else if (70 == resCode) {
			// 70 re-checks completeness, so the save button is enabled only when weeks and every
			// period entry are set.
			deadLineView.setEnabled(builder.isEnable());
		}
	}

	@Override
	public void onClick(View v) {
		// The deadline view acts as the save button on the settings page, base_ensure advances
		// from the name page, and any other clicked view behaves as back.
		if (R.id.base_dead_line == v.getId()) {
			saveCourse();
		} else if (R.id.base_ensure == v.getId()) {
			goToSettings();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// On the name page back leaves the screen; on the settings page it slides the list out to
		// the right, brings the name page in from the left, selects the first step and hides the
		// save button.
		if (recyclerView.getVisibility() != View.VISIBLE) {
			finish();
			return;
		}

		int width = recyclerView.getWidth();
		TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
		animation.setDuration(270);
		animation.setAnimationListener(new SimpleAnimateListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				recyclerView.setVisibility(View.GONE);
			}
		});
		recyclerView.startAnimation(animation);

		TranslateAnimation animation1 = new TranslateAnimation(-width, 0, 0, 0);
		animation1.setDuration(270);
		namePage.setVisibility(View.VISIBLE);
		namePage.startAnimation(animation1);

		RadioButton leftButton = radioGroup.findViewById(R.id.base_left);
		leftButton. setChecked(true);

		deadLineView.setVisibility(View.GONE);
	}


	/**
	 * 保存课程至服务器
	 */
	private void saveCourse() {
		//首先判断时间设置是否有效
		JSONObject days = settingsAdapter.collectSettings();
		// Nothing is sent when no day has period settings collected.
		if (days.size() == 0) {
			showToast("请至少设置一天上课时间");
			return;
		}

		final DefaultProgressDialog dialog = new DefaultProgressDialog();
		dialog.setMessage(getString(R.string.network_executing));
		dialog.setOutsideCancelable(false);
		showDialog(dialog);

		// The selected term supplies the year range and term number sent below.
		CourseTerms term = builder.getTerm();

		String url;
		// Status "1" means a new course, which posts to the save URL with the name under "name";
		// any other status posts to the update URL with the id and the name under "course_name".
		if ("1".equals(builder.status)) {
			url = ConstantApi.SAVE_COURSE_URL;
		} else {
			url = ConstantApi.UPDATE_COURSE_URL;
		}
		RequestParams params = ConstantApi.createRequestParams(this);

		if (ConstantApi.UPDATE_COURSE_URL.equals(url)) {
			params.addFormDataPart("id", builder.id);
		}

		if (ConstantApi.UPDATE_COURSE_URL.equals(url)) {
			params.addFormDataPart("course_name", builder.name);
		} else {
			params.addFormDataPart("name", builder.name);
		}
		params.addFormDataPart("term_start_year", term.start_year);
		params.addFormDataPart("term_end_year", term.end_year);
		params.addFormDataPart("term_no", term.term_no);
		params.addFormDataPart("course_weeks", JSON.toJSONString(builder.weeks));
		params.addFormDataPart("course_days", days.toJSONString());

		final String initialUrl = url;
		HttpRequest.post(url, params, new ApiResponseCallback("保存课程(CourseCreateActivity)") {
			@Override
			public void onFailure(int errorCode, String msg) {
				// Network failures show a generic server error; responses the server marks
				// unsuccessful are handled in handleJson with its message.
				super.onFailure(errorCode, msg);
				showToastResource(R.string.network_server_failure);
			}

			@Override
			public void handleJson(JSONObject json) {
				if (!ConstantApi.isSuccess(json)) {
					String errorMsg = json.getString("message");
					if (!TextUtils.isEmpty(errorMsg)) {
						showToast(errorMsg);
					}
					return;
				}

				//保存成功
				if (ConstantApi.SAVE_COURSE_URL.equals(initialUrl)) {
					showIconToast("课程添加成功", R.drawable.ic_toast_success);
				} else {
					showIconToast("课程编辑成功", R.drawable.ic_toast_success);
				}

				// Success is signalled to the caller before the screen closes.
				setResult(RESULT_OK);
				finish();

				if (ConstantApi.SAVE_COURSE_URL.equals(initialUrl)) {
					// Only for newly added courses, a tip event is posted 200 ms later through a
					// view's handler, after finish has been called.
					ensureView.postDelayed(() -> EventBus.getDefault().post(new CourseTipEvent()), 200);
				}
			}

			@Override
			public void onFinish() {
				// Removes the progress dialog shown above once the request ends.
				dismissDialog();
			}
		});
	}

	/**
	 * 搜索课程名称
	 */
	private void searchCourses(String url, final String keyword) {
		// An empty keyword always means the hot list: cached items are reused without a request;
		// otherwise the url argument is replaced with the hot-list URL.
		if (TextUtils.isEmpty(keyword)) {
			if (hotItems.size() > 0) {
				hotsAdapter.setItems(hotItems);
				// The count only matters for keyword results, so the value passed here does not
				// change the empty-keyword header.
				updateHotsHeader(1, "");//之前已经请求到了热门课程，直接用。
				return;
			}
			url = ConstantApi.HOT_COURSE_NAME_LISTS_URL;
		}

		RequestParams params = ConstantApi.createRequestParams(this);
		params.addFormDataPart("keyword", keyword);

		HttpRequest.get(url, params, new ApiResponseCallback("搜索课程(CourseCreateActivity)") {
			@Override
			public void handleJson(JSONObject json) {
				if (!ConstantApi.isSuccess(json) || json.getJSONArray("data") == null) {
					return;
				}
				List<CourseItem> items = json.getJSONArray("data").toJavaList(CourseItem.class);

				//热门课程记录
				if (TextUtils.isEmpty(keyword) && items.size() > 0) {
					// Only a non-empty hot list is cached, so an empty result is fetched again
					// next time.
					hotItems = items;
				}

				//判断相关搜索是否已经取消
				if (!TextUtils.isEmpty(keyword)) {
					// A keyword reply arriving after the field was cleared is dropped so it does
					// not overwrite the hot list.
					if (nameEdit.getText().toString().trim().isEmpty()) {
						return;
					}
				}

				hotsAdapter.setItems(items);
			}

			@Override
			public void onFinish() {
				// The header follows whatever the adapter now holds, which is the previous list
				// when this reply was dropped.
				updateHotsHeader(hotsAdapter.getCount(), keyword);
			}
		});
	}

	private void updateHotsHeader(int count, String keyword) {
		// Relies on the layout's second child being the header TextView and its first child being
		// the view toggled with the header mode.
		TextView headerTextView = (TextView) hotsLayout.getChildAt(1);

		// An empty keyword shows the hot-course heading with the first child visible; a keyword
		// shows the match or no-match heading, chosen by count > 0, and hides the first child.
		if (TextUtils.isEmpty(keyword)) {
			hotsLayout.getChildAt(0).setVisibility(View.VISIBLE);
			headerTextView.setTextColor(Color.parseColor("#FC7019"));
			headerTextView.setText(R.string.create_course_hots);
		} else {
			headerTextView.setText(count > 0 ? R.string.create_course_hots_search : R.string.create_course_hots_empty);
			headerTextView.setTextColor(Color.parseColor(count > 0 ? "#1F8EFA" : "#999999"));
			hotsLayout.getChildAt(0).setVisibility(View.GONE);
		}
	}

	private void hideNameInput() {
		SoftinputUtils.hideSoftInput(this, nameEdit);
		// Emptying the cache makes a later empty search fetch the hot list again.
		hotItems.clear();
		deadLineView.setVisibility(View.VISIBLE);
		// The save button shows disabled until the builder's settings are complete.
		deadLineView. setEnabled(builder.isEnable());
	}

	/**
	 * 跳转至课程设置步骤
	 */
	private void goToSettings() {
		// The trimmed name is stored before validation, so an entry of only spaces is rejected
		// here.
		builder.name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(builder.name)) {
			showToast("课程名称不能为空");
			return;
		}
		int width = namePage.getWidth();
		TranslateAnimation animation = new TranslateAnimation(0, -width, 0, 0);
		animation.setDuration(270);
		animation.setAnimationListener(new SimpleAnimateListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Deferred to the end of the slide, so the keyboard and save button change after
				// the pages have moved; item 0, the term section, is then rebound.
				hideNameInput();
				settingsAdapter.notifyItemChanged(0);
			}
		});
		namePage.startAnimation(animation);

		TranslateAnimation animation1 = new TranslateAnimation(width, 0, 0, 0);
		animation1.setDuration(270);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.startAnimation(animation1);

		RadioButton rightButton = radioGroup. findViewById(R.id.base_right);
		rightButton. setChecked(true);

		// When editing a course that already has weeks, the day sections are built right away
		// instead of waiting for the weeks dialog.
		if (builder != null && builder.weeks != null) {
			applyWeeks(builder.weeks);
		}

		TextView titleView = findViewById(R.id.titlebar_title);
		titleView. setText(R.string. create_course_edit_title);
	}

	/**
	 * 根据传递过来的值，生成相应的设置区域
	 */
	private void applyWeeks(List<Integer> weeks) {
		// Sorts the given list in place in ascending order, e.g. [5, 1, 3] becomes [1, 3, 5], and
		// that same list object becomes builder.weeks.
		Collections.sort(weeks, (first, second) -> {
			if (first < second) {
				return -1;
			} else if (first > second) {
				return 1;
			} else {
				return 0;
			}
		});
		builder.weeks = weeks;

		// When the adapter reports that it only had to update the week display, the day sections
		// already exist and are kept.
		if (settingsAdapter.refreshForWeeks(weeks))//如果只是刷新周数显示
			return;

		//刷新列表
		List<SettingSection> sections = new ArrayList<>();
		// Otherwise one period section per weekday index 1 to 7 is appended, followed by the blank
		// trailing section, and section 0 is then refreshed.
		for (int i = 1; i <= 7; i++) {
			sections.add(new CourseCreateSettingPeriodView(this, builder, i));
		}
		sections.add(new CourseCreateSettingEmptyView());
		settingsAdapter.addItems(sections);
		settingsAdapter.getItem(0).refresh();
	}

}
