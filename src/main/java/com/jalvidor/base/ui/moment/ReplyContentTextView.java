/*
 * A text view that shows a question's best answer as "author : message". setTextContent stores the
 * question, the answer's author id and header URL, and sets plain text. setContent, which
 * overrides the parent, builds spans through buildSpannable. These are hashtag spans from
 * TextSpanHelper that report to onTagClick, a link color over the author prefix, and a click span
 * over the whole text that opens the question detail.
 */
package com.jalvidor.base.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TagClickListener;
import com.jalvidor.base.common.util.TextSpanHelper;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.activity.QaTopicActivity;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.util.ToastUtil;

public class ReplyContentTextView extends EllipsizingTextView implements TagClickListener.OnTagClickListener {

    private String postAuthorId;
    private String headerUrl;
    private LGProblemEn problem;

    public ReplyContentTextView(Context context) {
        super(context);
    }

    public ReplyContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(String content) {
        setText(buildSpannable(getContext(), content, postAuthorId, headerUrl));
    }

    public void setTextContent(LGProblemEn problem) {
        this.problem = problem;
        // problem must be non-null. When it has no best answer, the stored problem changes but the
        // text and author fields keep their old values.
        LGAnswerEn answer = problem.best_answer;
        if (answer != null) {
            headerUrl = answer.getHeaderUrl();
            postAuthorId = answer.getPostAuthorID();
            setText(answer.getPostAuthorName() + " : " + answer.getPostMessage());
        }
    }

    private SpannableStringBuilder buildSpannable(Context context, final String content, final String postAuthorId,
            final String headerUrl) {
        SpannableStringBuilder spannableString = TextSpanHelper.addHashTagSpans(content, this);
        String author = "";
        try {
            // split[0] is the text before the first " : ", or the whole content when there is
            // none. A failure here, such as null content, returns only the hashtag spans.
            String[] split = content.split(" : ");
            author = split[0];
        } catch (Exception e) {
            e.printStackTrace();
            return spannableString;
        }

        if (!TextUtils.isEmpty(author)) {
            // For example, "Lee : nice" colors its first 6 characters; this guard skips the
            // coloring when the prefix is longer than the built text.
            if ((author + " : ").length() <= spannableString.length()) {
                spannableString.setSpan(
                        new ForegroundColorSpan(getContext().getResources().getColor(R.color.link_text_color)), 0,
                        (author + " : ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (problem != null) {
                        if (problem.answer_cnt > 0) {
                            // The view's context must be an Activity for this cast. With no
                            // answers a toast is shown instead, and a null problem makes the click
                            // do nothing.
                            QaDetailActivity.start((Activity) getContext(), problem);
                        } else {
                            ToastUtil.showToast(getContext(), R.string.no_one_answer_now);
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Because super is not called, the text does not get the default link color
                    // and underline.
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onTagClick(String tag) {
        // Tags open the topic screen with the fixed "qa" argument.
        QaTopicActivity.start(getContext(), tag, "qa");
    }
}
