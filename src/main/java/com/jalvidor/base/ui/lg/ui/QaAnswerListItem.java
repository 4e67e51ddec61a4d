/*
 * Renders one answer row in a question-and-answer list and turns taps into like, comment-paging,
 * profile, reply or delete actions. Data arrives through the overridden setTag, which stores the
 * LGAnswerEn, fills the author, time, body, image grid and first page of comments, and resets the
 * busy flag; onClick then reads that stored answer. Likes are updated on the answer object and on
 * screen right away while QaManager sends the request. Loading more comments and deleting set
 * busy, which stays set until the next setTag call. The comment adapter is built once over the
 * shared comments list, so rebinding only refills that list and notifies.
 */
package com.jalvidor.base.ui.lg.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.BaseLinearLayout;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ClickableLinkMovement;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.TextSpanHelper;
import com.jalvidor.base.common.util.TagClickListener;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.LinearLayoutForListView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.QaReplyActivity;
import com.jalvidor.base.ui.activity.QaTopicActivity;
import com.jalvidor.base.ui.adapter.AnswerCommentAdapter;
import com.jalvidor.base.ui.adapter.QaAnswerAdapter;
import com.jalvidor.base.ui.lg.entity.AnswerCommentEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.util.NumberUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QaAnswerListItem extends BaseLinearLayout implements View.OnClickListener, TagClickListener.OnTagClickListener {
    private Context context;
    TextView timeText;
    private SimpleDraweeView authorHeader;
    private TextView authorName;
    private TextView department;
    private TextView agreeText;
    private ImageView agreeIcon;
    private TextView problemContent;
    private NineGridlayout problemImages;
    private TextView commentCount;
    private TextView commentMore;
    private LinearLayoutForListView commentList;

    private AnswerCommentAdapter commentAdapter;

    private LGAnswerEn answer;
    /**
     * Backing list owned by commentAdapter; it is cleared and refilled in place rather than
     * replaced, because the adapter keeps the reference it received in initViews.
     */
    private List<LGCommentEn> comments = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();

    // Set while a comment request or deletion is pending; reset when new data is bound
    private boolean busy = false;

    /**
     * Set only by the two-argument constructor; the inflation constructors leave it null, and then
     * a like tap changes neither the count nor sends a request, it only redraws the current state.
     */
    private QaAnswerAdapter listener;
    public QaAnswerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QaAnswerListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public QaAnswerListItem(Context context,QaAnswerAdapter listener) {
        super(context);
        initViews();
        this.listener = listener;
    }

    /**
     * Called by every constructor; clickable children route to onClick, and the body text gets
     * ClickableLinkMovement so that the hashtag spans added in setTag respond to taps.
     */
    private void initViews() {
        context = getContext();
        inflate(getContext(), R.layout.qa_answer_list_item, this);
        findViewById(R.id.layout_list_item).setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.txt_time);

        authorHeader = (SimpleDraweeView) findViewById(R.id.iv_author_header);
        authorName = (TextView) findViewById(R.id.txt_author_name);
        department = (TextView) findViewById(R.id.txt_department);
        authorHeader.setOnClickListener(this);
        authorName.setOnClickListener(this);
        department.setOnClickListener(this);

        findViewById(R.id.layout_agree).setOnClickListener(this);
        agreeText = (TextView) findViewById(R.id.txtAgree);
        agreeIcon = (ImageView) findViewById(R.id.imgAgree);

        problemContent = (TextView) findViewById(R.id.txt_problem_content);
        problemImages = (NineGridlayout) findViewById(R.id.txt_problem_images);
        problemContent.setMovementMethod(ClickableLinkMovement.getInstance());
        commentCount = (TextView) findViewById(R.id.txt_comment_count);
        commentMore = (TextView) findViewById(R.id.txt_comment_more);
        commentMore.setOnClickListener(this);
        commentList = (LinearLayoutForListView) findViewById(R.id.layout_list_comment);
        commentAdapter = new AnswerCommentAdapter(comments);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Acts as the bind method instead of storing a view tag: anything that is not an LGAnswerEn is
     * ignored, leaving the previous answer and views in place, though busy is cleared either way.
     */
    @Override
    public void setTag(Object data) {
        busy = false;
        if (data == null || !(data instanceof LGAnswerEn)) {
            return;
        }
        answer = (LGAnswerEn) data;
        authorName.setText(answer.getPostAuthorName());
        department.setText(answer.getAnswerAuthorOrg());
        authorHeader.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(answer.getHeaderUrl())));
        timeText.setText(DateUtil2.formatRelativeTime(answer.getPostTime()));
        // The span-formatted body is cached on the answer, so a recycled row showing the same
        // answer reuses it; hashtag taps come back to onTagClick.
        if (TextUtils.isEmpty(answer.getAnswerFormatContent())) {
            answer.setAnswerFormatContent(TextSpanHelper.addHashTagSpans(answer.getPostMessage(), this));
        }
        problemContent.setText(answer.getAnswerFormatContent());
        int likeCount = answer.getUser_like();
        // A negative like count from the data is clamped to zero and written back, so later taps
        // count up or down from 0.
        if (likeCount < 0) {
            likeCount = 0;
            answer.setUser_like(likeCount);
        }
        showLikeCount(likeCount);
        showLikeState(answer.isLike());
        // imagePaths is reused across bindings, so it is cleared first; attachments with an empty
        // filepath are skipped, and the grid is hidden when none remain.
        imagePaths.clear();
        if (answer.getPostAttachments() != null && !answer.getPostAttachments().isEmpty()) {
            for (UploadPhoto attach : answer.getPostAttachments()) {
                if (!TextUtils.isEmpty(attach.filepath)) {
                    imagePaths.add(attach.filepath);
                }
            }
        }
        if (imagePaths.isEmpty()) {
            problemImages.setVisibility(View.GONE);
        } else {
            problemImages.setVisibility(View.VISIBLE);
            problemImages.setResourceList(imagePaths);
        }
        AnswerCommentEn answerComment = answer.getComment();
        // With no comment data or a total of zero, the count, the more link and the list are all
        // hidden.
        if (answerComment == null || answerComment.getTotal_count() <= 0) {
            commentCount.setVisibility(View.GONE);
            commentMore.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
        } else {
            commentCount.setVisibility(View.VISIBLE);
            int count = answerComment.getTotal_count();
            commentCount.setText(getResources().getQuantityString(R.plurals.comment_count, count, count));
            List<LGCommentEn> list = answerComment.getCommentList();
            // A positive total with no loaded comments still shows the count text but hides both
            // the list and the more link.
            if (list == null || list.size() <= 0) {
                commentMore.setVisibility(View.GONE);
                commentList.setVisibility(View.GONE);
            } else {
                commentList.setVisibility(View.VISIBLE);
                comments.clear();
                comments.addAll(list);
                commentAdapter.setAnswerId(answer.getQuestion_id());
                commentAdapter.notifyDataSetChanged();

                // The more link appears when the total exceeds the loaded page; for example, a
                // total of 12 with 3 loaded shows 9 more, and the link's tag holds the third
                // comment as the paging anchor.
                int size = comments.size();
                if (count > size) {
                    commentMore.setVisibility(View.VISIBLE);
                    commentMore.setText(getResources().getString(R.string.look_more_comment, (count - size)));
                    commentMore.setTag(comments.get(size-1));
                } else {
                    commentMore.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until setTag has bound an answer.
        if (answer == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_agree:
                // Liking one's own answer is refused with a toast; the check compares the author
                // id with the person id from the current session.
                if(answer.getPostAuthorID().equals(UserSession.getInstance(context).getPersonId())){
                    ToastUtil.showToast(context,context.getString(R.string.not_zan_own_answer));
                    return;
                }
                MobclickAgent.onEvent(context,"50012");
                QaManager qaManager= (QaManager) ((AppRuntime2) BaseApplication.getInstance().getAppRuntime()).getManager(3);
                // The toggle is optimistic: the flag and count on the answer change before any
                // request result is known, so tapping like on 5 shows 6 at once. The pop animation
                // plays only when liking.
                if (answer.isLike()) {
                    if (listener != null) {
                        answer.setLike(false);
                        qaManager.unlikeAnswer(answer.getQuestion_id(),answer.getPid());
                        answer.setUser_like(answer.getUser_like() - 1);
                        showLikeCount(answer.getUser_like());
                    }
                } else {
                    if (listener != null) {
                        answer.setLike(true);
                        qaManager.likeAnswer(answer.getQuestion_id(),answer.getPid());
                        answer.setUser_like(answer.getUser_like() + 1);

                        showLikeCount(answer.getUser_like());
                        agreeIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.like_done));
                    }
                }

                showLikeState(answer.isLike());

                break;
            case R.id.txt_comment_more:
                // A pending comment load blocks repeat taps; busy is cleared only by the next
                // setTag.
                if(busy){
                    return;
                }
                // Paging continues from the last comment in the answer's own list, the same
                // element copied into comments; the link is only made visible when that list is
                // non-empty.
                List<LGCommentEn> list = answer.getComment().getCommentList();
                LGCommentEn comment = list.get(list.size() - 1);
                if (comment != null) {
                    loadMoreComments(comment.answer_id, comment.comment_id);
                }
                break;
            case R.id.iv_author_header:
            case R.id.txt_author_name:
            case R.id.txt_department:
                HomePageActivity.start(getContext(), answer.getPostAuthorID(), answer.getPostAuthorName(), answer.getHeaderUrl());
                break;
            // Any other registered click, which here is the row container, opens a reply to the
            // answer for other users and offers deletion when the current user wrote it.
            default:
                if (!answer.getPostAuthorID().equals(UserSession.getInstance(context).getPersonId())) {
                    QaReplyActivity.launch(getContext(), answer.getQuestion_id(), answer.getPid(), 0l, answer.getPostAuthorID(), answer.getPostAuthorName());
                } else {
                    showDeleteDialog();
                }
                break;
        }
    }

    /**
     * Marks the row busy and asks QaManager for the comments after the given comment id; nothing
     * in this class receives the result.
     */
    private void loadMoreComments(long answerId, long commentId) {
        busy = true;
        QaManager qaManager= (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
        qaManager.getMoreComments(answerId,commentId);
    }

    private void showDeleteDialog(){
        CommonDialog deleteAnswerCommentDialog = CommonDialog.showTwoButtonDialog(getContext(), getResources().getString(R.string.dlg_title), getContext().getString(R.string.delete_comment), getResources().getString(R.string.delete), new CommonDialog.OnDialogButtonClick() {
            @Override
            public void onClick(CommonDialog dialog, View v2) {
                // busy guards against a second delete while one is pending, including repeated
                // presses on the dialog's confirm button.
                if(!busy){
                    busy = true;
                    QaManager qaManager= (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
                    qaManager.deleteAnswer(answer.getQuestion_id(),answer.getPid(),answer.getCommentCount());
                }
            }
        }, getResources().getString(R.string.cancel), null);
        deleteAnswerCommentDialog.show();
    }

    private void showLikeCount(int count) {
        agreeText.setText(NumberUtils.format(count));
    }

    /**
     * Colour and icon reflect only the liked flag; showLikeCount sets the count text separately.
     */
    private void showLikeState(boolean isLike) {
        if (isLike) {
            agreeText.setTextColor(getResources().getColor(R.color.color_f));
            agreeIcon.setImageResource(R.drawable.icon_like_done);
        } else {
            agreeText.setTextColor(getResources().getColor(R.color.color_b));
            agreeIcon.setImageResource(R.drawable.icon_like_normal);
        }
    }

    @Override
    public void onTagClick(String name) {
        QaTopicActivity.start(getContext(), name, "qa");
    }
}
