package com.jalvidor.base.thirdpart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ClickableLinkMovement;
import com.jalvidor.base.common.util.TagClickListener;
import com.jalvidor.base.common.util.TextSpanHelper;
import com.jalvidor.base.ui.activity.QaTopicActivity;

/**
 * Text of a moment or a question, cut with an ellipsis after a set number of lines. Its hashtags
 * are clickable, and setContent puts the top/hot and source flags in front of the text.
 */
public class EllipsizingTextView extends TextView implements TagClickListener.OnTagClickListener {

    private boolean isQaContent;
    private boolean isHot;
    private boolean isTop;
    private boolean isNeedQaPic;
    private boolean isNeedWeiboPic;

    public EllipsizingTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMovementMethod(ClickableLinkMovement.getInstance());
    }

    public void setLineCount(int lineCount) {
        setMaxLines(lineCount);
    }

    public void setIsQaContent(boolean isQaContent) {
        this.isQaContent = isQaContent;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsNeedQaPic(boolean isNeedQaPic) {
        this.isNeedQaPic = isNeedQaPic;
    }

    public void setIsNeedWeiboPic(boolean isNeedWeiboPic) {
        this.isNeedWeiboPic = isNeedWeiboPic;
    }

    /**
     * Shows plain content with clickable hashtags. A top (or else hot) flag goes in front, and the
     * source flag (question or blog, by content type) in front of that.
     */
    public void setContent(String content) {
        SpannableStringBuilder text = TextSpanHelper.addHashTagSpans(content, this);
        if (isTop || isHot) {
            insertFlag(text, isTop ? R.drawable.icon_micro_top : R.drawable.icon_micro_hot);
        }
        if (isQaContent ? isNeedQaPic : isNeedWeiboPic) {
            insertFlag(text, isQaContent ? R.drawable.icon_source_flag_qa : R.drawable.icon_source_flag_blog);
        }
        setText(text);
    }

    private void insertFlag(SpannableStringBuilder text, int drawableId) {
        Drawable icon = getResources().getDrawable(drawableId);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        text.insert(0, "  ");
        text.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onTagClick(String tagText) {
        QaTopicActivity.start(getContext(), tagText, isQaContent ? "qa" : "micro");
    }
}
