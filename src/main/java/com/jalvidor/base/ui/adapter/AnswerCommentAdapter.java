/*
 * Shows the comments under a question-and-answer reply as a list, one formatted text row per
 * comment. Each row's comment entity is stored as a keyed tag on the row view, so the one shared
 * click handler can read it back. A tap on the logged-in user's own comment opens a delete
 * confirmation that hands the deletion to QaManager. A tap on anyone else's comment opens the
 * reply screen. setAnswerId should be called before rows are clicked, since both paths pass that
 * id along.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ClickableLinkMovement;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.QaReplyActivity;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;

import java.util.List;

/**
 * 问答评论adapter
 */

public class AnswerCommentAdapter extends BaseListAdapter<LGCommentEn> implements View.OnClickListener {

    /**
     * Id forwarded to both the reply screen and the delete call; it stays 0 until setAnswerId
     * runs.
     */
    private long answerId;

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public AnswerCommentAdapter(List<LGCommentEn> list) {
        super(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_answer_comment;
    }

    @Override
    protected void bindView(ViewHolder holder, final LGCommentEn commentEn, int position) {
        TextView answerComment = holder.findTextView(R.id.txt_answer_comment);
        // Formatting stores its result in the entity's format content, so it runs once per comment
        // and recycled rows reuse the cached text.
        if (TextUtils.isEmpty(commentEn.getFormatContent())) {
            ContentSpanHelper.formatLgComment(answerComment.getContext(), commentEn);
        }
        answerComment.setText(commentEn.getFormatContent());
        // Without this movement method the clickable spans in the formatted text would not respond
        // to taps.
        answerComment.setMovementMethod(ClickableLinkMovement.getInstance());

        holder.getItemView().setOnClickListener(this);
        holder.getItemView().setTag(R.id.layout_root, commentEn);
    }

    @Override
    public void onClick(View v) {
        LGCommentEn comment = (LGCommentEn) v.getTag(R.id.layout_root);
        if (comment != null) {
            // Compares the logged-in person id with the comment author id as strings to choose
            // between delete and reply.
            if (UserSession.getInstance(v.getContext()).getPersonId().equals(comment.comment_author_id)) {
                showDeleteDialog(v.getContext(), comment);
            } else {
                QaReplyActivity.launch(v.getContext(), answerId, comment.answer_id, comment.comment_id,
                        comment.comment_author_id, comment.comment_author_name);
            }
        }
    }

    /**
     * 显示删除条目dialog
     */
    private void showDeleteDialog(Context context, final LGCommentEn comment) {
        String deleteText = context.getString(R.string.delete_comment);
        CommonDialog idealDlg = CommonDialog.showTwoButtonDialog(context, context.getResources().getString(R.string.dlg_title),
                deleteText, context.getResources().getString(R.string.delete), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog commonDialog, View v) {
                    // 删除评论
                        QaManager qaManager = (QaManager) ElnApplication
                                .getInstance().getAppRuntime().getManager(3);
                        // The author id goes through Long.valueOf here, so it must be a decimal
                        // number string or a NumberFormatException is thrown.
                        qaManager.deleteComment(answerId, comment.answer_id,
                                comment.comment_id, Long.valueOf(comment.comment_author_id));
                    }
                }, context.getResources().getString(R.string.cancel), null);
        idealDlg.show();
    }

}
