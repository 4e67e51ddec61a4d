/*
 * Fills one course-evaluation row per CourseEvaluateEn by overriding the two hooks of
 * BaseListAdapter. getLayoutId names the row layout, and bindView copies the reviewer's name,
 * avatar, department, comment text, score and evaluation time into views looked up through the
 * ViewHolder.
 */
package com.jalvidor.base.ui.adapter;

import android.net.Uri;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.course.entity.CourseEvaluateEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CourseEvaluateAdapter extends BaseListAdapter<CourseEvaluateEn> {

    public CourseEvaluateAdapter(List<CourseEvaluateEn> list) {
        super(list);
    }

    @Override
    protected void bindView(ViewHolder holder, CourseEvaluateEn object, int position) {
        //用户名
        TextView user_name_label = holder.findTextView(R.id.user_name_label);
        user_name_label.setText(object.getUser_name());
        //用户头像
        SimpleDraweeView user_avatar_image = (SimpleDraweeView) holder.findView(R.id.user_avatar_image);
        // The avatar URL gets FrescoHelper's size suffix before it is parsed into a Uri for the
        // drawee view.
        String avatarUrl = FrescoHelper.appendSizeSuffix(object.getUser_head_url());
        Uri avatarUri = Uri.parse(avatarUrl);
        user_avatar_image.setImageURI(avatarUri);
        //用户部门
        TextView user_job_title = holder.findTextView(R.id.user_job_title);
        user_job_title.setText(object.getUser_dept_name());
        //评论内容
        TextView comment_content = holder.findTextView(R.id.comment_content);
        comment_content.setText(object.getContent());
        //评分
        RatingBar rating_bar = (RatingBar) holder.findView(R.id.star);
        // The user score is handed to the RatingBar as is, without any scaling.
        rating_bar.setRating(object.getUser_score());
        //评论时间
        TextView comment_time = holder.findTextView(R.id.comment_time);
        // Evaluation time is shown at minute precision, unlike the relative times used in the
        // topic and notice lists.
        comment_time.setText(DateUtil2.toMinutePrecision(object.getEvaluation_time()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_course_evaluate_list_item_layout;
    }
}
