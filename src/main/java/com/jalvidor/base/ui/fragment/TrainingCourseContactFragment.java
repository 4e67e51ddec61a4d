/*
 * Fills the contact section of a training course's detail screen from the course that the delegate
 * provides. It shows the contact person's row, the phone number with a button that opens the
 * dialer, and one line giving the gold and experience awards. initViews binds the course once, and
 * refresh binds it again from the delegate.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.TrainingCourseEn;

public class TrainingCourseContactFragment extends TrainingCourseBaseFragment<TrainingCourseBaseFragment.CourseDelegate> {
    // ui
    private View layoutContact;
    private TextView contactLabel;
    private TextView phoneLabel;
    private TextView awardLabel;
    private View callIcon;

    @Override
    public int getLayoutId() {
        return R.layout.item_training_course_detail_contact;
    }

    @Override
    protected void initViews(View view) {
        layoutContact = view.findViewById(R.id.layout_contact_label);
        contactLabel  = (TextView) view.findViewById(R.id.contact_content_label);
        phoneLabel    = (TextView) view.findViewById(R.id.phonenum_content_label);
        awardLabel    = (TextView) view.findViewById(R.id.trainingclass_award_content_label);
        callIcon      = view.findViewById(R.id.call_icon);
        // The views must be found before this call, because bindCourse writes into all of them;
        // refresh relies on the same fields.
        bindCourse(mDelegate.getCourse());
    }

    public void refresh(){
        bindCourse(mDelegate.getCourse());
    }

    /**
     * Each section hides itself when its field is empty, so a course with no contact shows only
     * the award line.
     */
    private void bindCourse(final TrainingCourseEn course) {
        // 联系人
        if(!TextUtils.isEmpty(course.principal)){
            layoutContact.setVisibility(View.VISIBLE);
            contactLabel.setText(course.principal);
        }else {
            // GONE removes the whole contact row from the layout instead of leaving an empty gap.
            layoutContact.setVisibility(View.GONE);
        }
        // 联系人电话及拨打按钮
        if(!TextUtils.isEmpty(course.principal_phone)){
            phoneLabel.setVisibility(View.VISIBLE);
            callIcon.setVisibility(View.VISIBLE);
            phoneLabel.setText(course.principal_phone);
            callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + course.principal_phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }else {
            // Without a phone number, both the number and its call button are hidden together.
            phoneLabel.setVisibility(View.GONE);
            callIcon.setVisibility(View.GONE);
        }
        // 金币及经验
        awardLabel.setText(formatValue(course.gold));
        awardLabel.append(" ");
        awardLabel.append(getString(R.string.gold_with_space_before) + "  ");
        awardLabel.append(formatValue(course.exp));
        awardLabel.append(" ");
        awardLabel.append(getString(R.string.experience_with_space_before));
    }

    private SpannableString formatValue(String value) {
        // A null or empty value becomes "0", so the award line always shows a number.
        value = TextUtils.isEmpty(value) ? "0" : value;
        SpannableString spanString = new SpannableString(value);
        // The ForegroundColorSpan covers the whole value from 0 to its length, and the exclusive
        // flags keep text appended afterwards out of the colored span.
        spanString.setSpan(new ForegroundColorSpan(0xfffdb32e), 0, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
