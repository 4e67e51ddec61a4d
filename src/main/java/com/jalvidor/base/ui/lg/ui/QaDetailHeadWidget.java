/*
 * Header view for a question detail screen. bindProblem copies one LGProblemEn into the author
 * row, formatted content, follow/view/answer counts, image grid, appended follow-up rows and an
 * invitee line. Clicks then open the author's page or the invite list, toggle following through
 * QaManager, or open a one-item delete/report menu. The bound problem and the isBound and
 * isOwnQuestion flags are shared by every later call. The count methods and the
 * onFollowed/onUnfollowed/onReported callbacks read the bound problem, so bindProblem must have
 * received a non-null problem before any of them runs.
 */
package com.jalvidor.base.ui.lg.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.quickaction.ActionItem;
import com.jalvidor.base.thirdpart.quickaction.QuickAction;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.InviteListActivity;
import com.jalvidor.base.ui.lg.entity.LGInvitedPeopleEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionAddEn;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情页面头部View, 用于显示问题的内容信息
 * 关注, 回复追问等
 *
 */
public class QaDetailHeadWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Becomes true only when bindProblem receives a non-null problem and never resets, so it gates
     * click handling that reads the problem field.
     */
    private boolean isBound = false;
    private SimpleDraweeView authorThumb;
    private TextView authorTitleView, authorDeptView,inviteView;
    TextView focusCountView, focusActionView,timeView,commentNumView;
    private TextView browseNumView;
    ImageView focusIcon;
    private TextView contentView;
    private NineGridlayout imageGrid;
    private LGProblemEn problem;

    private LinearLayout appendLayout;

    /**
     * True when the session user id equals the author id. It switches the popup entry and
     * confirmation text between delete and report, and makes the follow button show a toast
     * instead of sending a request.
     */
    private boolean isOwnQuestion = false;

    /**
     * Constructor context kept for toasts, the confirmation dialog, the invite-list launch and the
     * dp conversion in showInvitees.
     */
    Context context;

    public QaDetailHeadWidget(Context context) {
        super(context);
        initView(context);
    }

    public QaDetailHeadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QaDetailHeadWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor: inflates the header layout into this view, caches the child
     * views and routes their clicks to onClick.
     */
    private void initView(Context context) {
        inflate(getContext(), R.layout.qa_detail_header, this);

        this.context = context;
        commentNumView = (TextView)findViewById(R.id.tv_comment_num);
        focusIcon = (ImageView) findViewById(R.id.iv_qa_focus);
        timeView = (TextView)findViewById(R.id.txt_time);
        focusCountView = (TextView) findViewById(R.id.tv_focus);
        focusActionView = (TextView) findViewById(R.id.tv_focus_action);
        // The click listener goes on the follow label's parent, so the whole container is
        // tappable. onClick detaches this same listener while a follow request is pending, and the
        // callbacks reattach it.
        View focusActionViewContainer = (View) focusActionView.getParent();
        focusActionViewContainer.setOnClickListener(this);
        imageGrid = (NineGridlayout) findViewById(R.id.txt_problem_images);
        contentView = (TextView) findViewById(R.id.txt_problem_content);
        browseNumView = (TextView)findViewById(R.id.tv_browse_num);
        authorThumb = (SimpleDraweeView) findViewById(R.id.moment_detail_thumb);
        authorTitleView = (TextView) findViewById(R.id.moment_detail_title);
        authorDeptView = (TextView) findViewById(R.id.moment_detail_department);
        inviteView = (TextView)findViewById(R.id.tv_invited_name);
        appendLayout = (LinearLayout)findViewById(R.id.qa_append_issue);
        inviteView.setOnClickListener(this);
        authorThumb.setOnClickListener(this);
        authorDeptView.setOnClickListener(this);
        authorTitleView.setOnClickListener(this);

        findViewById(R.id.iv_arrow_down).setOnClickListener(this);
    }

    /**
     * Adjusts the bound problem's answer count by one and re-renders the label. It needs a bound
     * problem, or the dereference fails.
     */
    public void increasePostCount() {
        problem.setPostCount(problem.getPostCount() + 1);
        setAnswerCountFormat(problem);
    }

    /**
     * Not clamped: at a count of 0 this stores -1, which setAnswerCountFormat treats like 0 and
     * hides.
     */
    public void decreasePostCount() {
        problem.setPostCount(problem.getPostCount() - 1);
        setAnswerCountFormat(problem);
    }

    /**
     * 设置回答数的文本显示
     * @param problem
     */
    void setAnswerCountFormat(LGProblemEn problem){
        // Any count of zero or below hides both the answer label and the bottom divider. For
        // example, a count of 1 after decreasePostCount becomes 0 and both disappear.
        int count = problem.getPostCount();
        if(count>0) {
            commentNumView.setVisibility(View.VISIBLE);
            findViewById(R.id.vLineBottom).setVisibility(View.VISIBLE);
            // The count is passed both as the plural quantity selector and as the format argument.
            String cmmentAnswer = getResources().getQuantityString(R.plurals.answer_number,count, count);
            commentNumView.setText(cmmentAnswer);
        }else {
            commentNumView.setVisibility(View.GONE);
            findViewById(R.id.vLineBottom).setVisibility(View.GONE);
        }
    }


    public void bindProblem(final LGProblemEn problem) {
        if (problem == null) {
            return;
        }
        isBound = true;
        this.problem = problem;
        // The long author id is turned into its decimal string so it can be compared with the
        // session's string user id. If user_id is null, equals returns false, so the question
        // counts as someone else's.
        String userId = UserSession.getInstance(getContext()).user_id;
        String authorId = Long.toString(this.problem.author_id);
        isOwnQuestion = authorId.equals(userId);

        //是否关注
        if (this.problem.follow_flag) {
            // The small follow indicator reads the follow_flag field, while the action button
            // below reads getIsFocus(). onFollowed and onUnfollowed update both.
            focusIcon.setVisibility(View.VISIBLE);
        } else {
            focusIcon.setVisibility(View.INVISIBLE);
        }

        ContentSpanHelper.formatLgProblem(context, problem, true , false);

        contentView.setText(problem.getFormatContent());
        // LinkMovementMethod lets clickable spans in the formatted content react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        setAnswerCountFormat(problem);
        // Shows one more than the stored view count: 41 stored becomes 42, and that number also
        // selects the plural form.
        int views = problem.getViews() + 1;
        String strBrowse = browseNumView.getResources().getQuantityString(R.plurals.qa_browser_number, views, views);
        browseNumView.setText(strBrowse);
        /**关注数量**/
        focusCountView.setText(getResources().getQuantityString(R.plurals.follow_the_question, problem.follow_cnt, Integer.toString(problem.follow_cnt)));
        // When already followed, the button shows the remove text with no icon. Otherwise it shows
        // the follow text with the plus drawable on the left. onFollowed and onUnfollowed repeat
        // this styling, so change all three together.
        if (this.problem.getIsFocus()) {
            focusActionView.setText(R.string.remove_focus);
            focusActionView.setTextColor(getResources().getColor(R.color.z_2_b));
            focusActionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            //未关注
            focusActionView.setText(R.string.follow);
            focusActionView.setTextColor(getResources().getColor(R.color.color_f));
            focusActionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qa_add, 0, 0, 0);
        }
        authorDeptView.setText(problem.getAuthorOrg());
        authorTitleView.setText(problem.getAuthor());

        //设置问题发起人头像
        authorThumb.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(problem.getAuthor_header_url())));
        //设置问题发起时间
        timeView.setText(DateUtil2.formatRelativeTime(problem.getSubjectTime()));

        // Cleared first so that binding again replaces the images instead of adding to them. Only
        // each attachment's filepath is passed to the grid.
        imageGrid.removeAllViews();
        if (problem.getAttachments() != null && !problem.getAttachments().isEmpty()) {
            List<String> urlList = new ArrayList<>();
            if (problem.getAttachments() != null && !problem.getAttachments().isEmpty()) {
                for (UploadPhoto photo : problem.getAttachments()) {
                    urlList.add(photo.filepath);
                }
            }
            imageGrid.setVisibility(VISIBLE);
            imageGrid.setResourceList(urlList);
        } else {
            imageGrid.setVisibility(GONE);
        }

        // Rebuilt on each bind: one inflated row per appended follow-up, holding its text and
        // relative time. The row is inflated without a parent and then added here.
        appendLayout.removeAllViews();
        ArrayList<LGQuestionAddEn> apppends = problem.getQuestionAppends();
        if(apppends != null && apppends.size() > 0) {
            for(LGQuestionAddEn push:apppends){
                View addPushView = inflate(getContext() ,R.layout.layout_question_replenish, null);
                TextView contentTV = (TextView) addPushView.findViewById(R.id.tv_content);
                TextView timeTV = (TextView) addPushView.findViewById(R.id.txt_time);
                contentTV.setText(push.getContent());
                timeTV.setText(DateUtil2.formatRelativeTime(push.getCreate_time()));
                appendLayout.addView(addPushView);
            }

        }

        //邀请回答中显示邀请的用户列表
        ArrayList<LGInvitedPeopleEn> invitees = problem.getQuestionInvitees();
        // The invitee count only picks the trailing phrase. The list supplies the names that are
        // drawn.
        showInvitees(problem.getQuestionInviteeCnt(), invitees);
    }

    /**
     * Builds one line of the form prefix, highlighted names joined by "、", then a suffix, trimming
     * names to fit the screen width. With a null or empty list it hides the line and both top
     * dividers and returns.
     */
    private void showInvitees(int cnt, final ArrayList<LGInvitedPeopleEn> invitees) {
        if(invitees == null || invitees.size() <= 0){
            // The visibility check skips redundant calls when the line is already gone. The two
            // divider views are always toggled together with the line.
            if (inviteView.getVisibility() != GONE) {
                inviteView.setVisibility(GONE);
                findViewById(R.id.vTop1).setVisibility(GONE);
                findViewById(R.id.vTop2).setVisibility(GONE);
            }
            return;
        }

        String strHavainvitedPeople = getContext().getString(R.string.have_invited) + ":";
        String strAnswerTheQuestion = "";
        // A count above 1 uses the plural phrase with the number. A count of 0 or 1 uses the plain
        // answer phrase.
        if(cnt > 1) {
            strAnswerTheQuestion = getContext().getResources().getQuantityString(R.plurals.more_answer_the_question, cnt, cnt);
        }else {
            strAnswerTheQuestion = getContext().getString(R.string.answer_question);
        }
        TextPaint textPaint = inviteView.getPaint();
        // Name budget: screen width minus 10dp per side, then minus the measured prefix and
        // suffix. For example, a 1080px screen at density 3 gives 1080 - 60 = 1020. With a 150px
        // prefix and a 200px suffix, maxWidth is 670.
        float LEFT_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        int splitLen = getResources().getDisplayMetrics().widthPixels - (int) (2 * LEFT_PADDING);
        float  len_1 = textPaint.measureText(strHavainvitedPeople);
        float  len_2 = textPaint.measureText(strAnswerTheQuestion);
        int maxWidth = (int) (splitLen - len_1 - len_2);

        // 计算在可用宽度内能完整显示的被邀请人数量
        int len = invitees.size();
        int maxCount = 0;
        boolean isEllipsize = false;
        // The inner loop appends names with separators and measures the growing string. It stops
        // at the first name that pushes the width past maxWidth, leaving maxCount as the number of
        // names that fit. For example, with cumulative widths of 300, 550 and 800 against 670,
        // maxCount ends at 2. Each inner pass either overflows or reaches l, so the outer loop
        // ends after its first pass with l equal to the list size.
        for(int l = len; l > 0; l--) {

            String strName = "";
            boolean isOverflow = false;
            for(int i = 0; i < l;i++) {

                if(i > 0) {
                    strName += "、";
                }
                strName += invitees.get(i).getInvitee_name();
                float  len1 = textPaint.measureText(strName);
                if(len1 > maxWidth) {
                    isOverflow = true;
                    break;
                }
                maxCount = i + 1;
            }
            if(isOverflow || maxCount == l) {

                break;
            }
        }
        // If even the first name alone is wider than the budget, only that name is shown, cut to
        // maxWidth with a trailing ellipsis.
        if(maxCount == 0) {
            maxCount ++;
            isEllipsize = true;
        }

        // setText resets the line to the prefix, and the appends below add names and suffix, so
        // calling this again never duplicates text.
        inviteView.setText(strHavainvitedPeople);
        for(int i = 0;i < maxCount;i++) {

            String strName = invitees.get(i).getInvitee_name();
            if(i > 0) {
                // Separators are prepended to every name after the first, matching how widths were
                // measured above, so each name carries its own separator and highlight.
                strName = "、" + strName;
            }
            if(isEllipsize) {
                strName = (String) TextUtils.ellipsize(strName, textPaint, maxWidth, TextUtils.TruncateAt.END);
            }
            // A name that is null or empty yields no span and is skipped.
            SpannableString span = createHighlightSpan(strName);
            if (span != null) {
                inviteView.append(span);
            }
        }

        inviteView.append(strAnswerTheQuestion);

        if (inviteView.getVisibility() != VISIBLE) {
            inviteView.setVisibility(VISIBLE);
            findViewById(R.id.vTop1).setVisibility(VISIBLE);
            findViewById(R.id.vTop2).setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the text colored across its full length, or null for null or empty input so that
     * callers can skip it.
     */
    private SpannableString createHighlightSpan(String text) {
        if(text == null || text.length() == 0) {
            return null;
        }

        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.study_plan_go)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until bindProblem has been given a problem at least once.
        if (isBound) {
            // Author avatar, name and department all open the author's home page with the same
            // problem data.
            switch (v.getId()) {
                case R.id.moment_detail_thumb:
                case R.id.moment_detail_department:
                case R.id.moment_detail_title:
                    HomePageActivity.start(getContext(), problem.getAuthorId(), problem.getAuthor(), problem.getAuthor_header_url());
                    break;
                case R.id.layout_qa_focus_action:
                    // Following one's own question only shows a toast. No request is sent, and the
                    // listener stays attached.
                    if (isOwnQuestion) {
                        ToastUtil.showToast(context, R.string.not_follow_own_question);
                        break;
                    }

                    MobclickAgent.onEvent(getContext(), "50007");

                    QaManager manager = ((QaManager) (((AppRuntime2) BaseApplication.getInstance().getAppRuntime()).getManager(3)));

                    // The current follow state decides whether the request follows or unfollows.
                    if (problem.getIsFocus()) {
                        manager.unfollowQuestion(problem.getId());
                    } else {
                        manager.followQuestion(problem.getId());
                    }
                    // Detaching the listener blocks repeated taps while the request is pending.
                    // Only onFollowed or onUnfollowed for this question's id restores it, and
                    // until then the button stays inert.
                    View focusActionViewContainer = (View) focusActionView.getParent();
                    focusActionViewContainer.setOnClickListener(null);
                    break;
                case R.id.tv_invited_name:
                    InviteListActivity.launch(context, problem.getId());
                    break;
                case R.id.iv_arrow_down:
                    showPopupMenu(v);
                    break;
            }
        }
    }

    /**
     * Shows a dropdown anchored to the arrow with a single entry: delete for the author, report
     * for everyone else. Choosing it closes the menu and opens the confirmation dialog.
     */
    private void showPopupMenu(View v) {
        final String strTitle = isOwnQuestion?
            v.getResources().getString(R.string.delete):v.getResources().getString(R.string.tip_off);
        final QuickAction quickAction = new QuickAction(v.getContext(), v);
        quickAction.setAnimationType(QuickAction.ANIM_MENU_REFLECT);
        quickAction.setItemWidth(getResources().getDimensionPixelOffset(R.dimen.discuss_add_width));

        quickAction.setYOffset(5);
        quickAction.setScrollBackground(R.drawable.icon_bg_dropdown);
        ActionItem item = new ActionItem();
        item.setTitle(strTitle);
        item.setTextColor(getResources().getColor(R.color.color_g));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.dismiss();
                showDeleteOrReportDialog();
            }
        });
        quickAction.addActionItem(item);
        quickAction.show();
    }


    /**
     * Confirmation dialog whose confirm button deletes the question when it is the user's own and
     * reports it otherwise. The cancel button has no listener.
     */
    private void showDeleteOrReportDialog(){

        String strTipsOff = isOwnQuestion ?
            getResources().getString(R.string.is_delete_question) : getResources().getString(R.string.is_report_question);

        CommonDialog.showTwoButtonDialog(context, getResources().getString(R.string.dlg_title),
            strTipsOff, getResources().getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                @Override
                public void onClick(CommonDialog dialog, View v) {
                    QaManager manager = ((QaManager) (((AppRuntime2) BaseApplication.getInstance().getAppRuntime()).getManager(3)));
                    // The id is read when the confirm button is pressed, so it follows whichever
                    // problem is bound at that moment.
                    long problemId = problem.getId();
                    if (isOwnQuestion) {
                        manager.deleteQuestion(problemId);
                    } else {
                        manager.reportQuestion(problemId);
                    }
                }
            }, getResources().getString(R.string.cancel), null);
    }

    /**
     * Ignores results for other questions. For a matching id it always reattaches the follow
     * listener, even on failure, but it changes state, the count and the UI only when the request
     * succeeded. The local follow count goes up by one without reloading.
     */
    public void onFollowed(boolean success, long questId) {
        if(questId == problem.getId()) {
            View focusActionViewContainer = (View) focusActionView.getParent();
            focusActionViewContainer.setOnClickListener(this);
            if (success) {
                problem.setFollowFlag(true);
                focusActionView.setText(R.string.remove_focus);
                focusActionView.setTextColor(getResources().getColor(R.color.z_2_b));
                focusActionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                focusIcon.setVisibility(View.VISIBLE);
                problem.follow_cnt += 1;
                focusCountView.setText(getResources().getQuantityString(R.plurals.follow_the_question, problem.follow_cnt, Integer.toString(problem.follow_cnt)));
                ToastUtil.showToast(getContext(), getContext().getString(R.string.follow) + getContext().getString(R.string.success));
            }
        }
    }

    public void onUnfollowed(boolean success, long questId) {
        if(questId == problem.getId()) {
            View focusActionViewContainer = (View) focusActionView.getParent();
            focusActionViewContainer.setOnClickListener(this);
            if (success) {
                problem.setFollowFlag(false);
                focusActionView.setText(R.string.follow);
                focusActionView.setTextColor(getResources().getColor(R.color.color_f));
                focusActionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qa_add, 0, 0, 0);
                focusIcon.setVisibility(View.INVISIBLE);
                // Clamped so a stale count never goes negative: 0 stays 0, and 5 becomes 4.
                problem.follow_cnt = Math.max(0, problem.follow_cnt - 1);
                focusCountView.setText(getResources().getQuantityString(R.plurals.follow_the_question, problem.follow_cnt, Integer.toString(problem.follow_cnt)));
                ToastUtil.showToast(getContext(), getContext().getString(R.string.remove_focus) + getContext().getString(R.string.success));
            }
        }
    }

    /**
     * Gives feedback only for a successful report of the bound question. A failure or another
     * question's id shows nothing.
     */
    public void onReported(boolean success, long questId) {
        if (success && questId == problem.getId()) {
            ToastUtil.showToast(context, R.string.report_success);
        }
    }
}
