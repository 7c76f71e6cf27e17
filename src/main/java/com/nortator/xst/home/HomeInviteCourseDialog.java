/*
 * Builds a course-invitation prompt from a layout and lets the caller override its image, its
 * button label and, as a pair, its title and tip. The setters only store values, so they must run
 * before the view is created. Unless both title and tip were given, both are generated from the
 * current member's inviter nickname. The ensure button and the close control report different
 * result codes through the base dialog.
 */
package com.nortator.xst.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;

public class HomeInviteCourseDialog extends BaseDialog implements View.OnClickListener {
    private Integer imageResId;
    private String ensureText;
    private CharSequence title;
    private CharSequence tip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_course_invite_tip, container, false);
        view.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        // Null or 0 keeps the layout's own image; the image view is located by tag rather than by
        // id.
        if (imageResId != null && imageResId != 0) {
            ((ImageView) view.findViewWithTag("course_tip_image")).setImageResource(imageResId);
        }
        if (ensureText != null) {
            ((TextView) view.findViewById(R.id.dialog_ensure)).setText(ensureText);
        }

        // Both caller texts are required: if only one was set, both title and tip are replaced by
        // the generated wording below.
        if (tip != null && title != null) {
            ((TextView) view.findViewById(R.id.dialog_tip)).setText(tip);
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
            return view;
        }

        TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
        // The inviter nickname is appended with a fixed colour and followed by plain text, so the
        // member and its invite_info must exist at this point.
        builder.append(MemberManager.getInstance().getMember().invite_info.nickname, Integer.valueOf(Color.parseColor("#FFFC7019")));
        builder.append("邀请您创建课程");
        ((TextView) view.findViewById(R.id.dialog_title)).setText(builder.build());

        // The %s receives the same nickname, this time without styling.
        String text = String.format("创建一门课程后，您和邀请者%s将获得相应的奖励", MemberManager.getInstance().getMember().invite_info.nickname);
        ((TextView) view.findViewById(R.id.dialog_tip)).setText(text);
        return view;
    }

    @Override
    public int getWindowWidth() {
        // A fixed width of 300 dp, converted to pixels for the current screen density.
        return CharUtils.dipToPx(ProApplication.getContext(), 300.0F);
    }

    @Override
    public void onClick(View view) {
        if (R.id.dialog_ensure == view.getId()) {
            // The ensure button gives -20000; the close control, the only other view with this
            // listener, gives -30000.
            dismissWithResult(-20000);
        } else {
            dismissWithResult(-30000);
        }
    }

    /**
     * Stored for the next onCreateView; a view that is already built is not updated.
     */
    public void setTitleAndTip(CharSequence title, CharSequence tip) {
        this.tip = tip;
        this.title = title;
    }

    public void setEnsureText(String ensureText) {
        this.ensureText = ensureText;
    }

    public void setImageResId(Integer imageResId) {
        this.imageResId = imageResId;
    }
}
