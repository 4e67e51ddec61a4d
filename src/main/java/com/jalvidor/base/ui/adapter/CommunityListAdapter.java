/*
 * Binds community feed rows that are either a question or a blog post into one shared row layout,
 * showing only the sections that fit the row's kind. bindView tags each clickable view with the
 * question, the post or the whole CommunityItem. A single CommunityClickListener reads those tags
 * back to open detail, answer, reply, profile or department screens. Like taps go through
 * FocusManager, and likingBlogIds blocks repeat taps on a post until the matching result callback
 * releases it. refreshItemAt and refreshAnswerAt patch counters on an already bound row without a
 * full rebind.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.AddAnswerActivity;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.MyFocusedDepartmentActivity;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.jalvidor.base.ui.entity.CommunityItem;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.moment.ReplyContentTextView;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.NumberUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 社区列表数据适配器
 */
public class CommunityListAdapter extends BaseListAdapter<CommunityItem> {
    /**
     * Blog ids whose like or unlike request is still pending. toggleLike adds an id, a successful
     * result callback removes it, and any failed or null result clears the whole set.
     */
    private HashSet<Long> likingBlogIds = new HashSet<Long>();
    /**
     * One listener instance is shared by every row and dispatches on the clicked view's id. Each
     * view it is attached to must therefore carry the tag type that its case casts to.
     */
    private CommunityClickListener clickListener = new CommunityClickListener();

    public CommunityListAdapter(List<CommunityItem> items) {
        super(items);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Rows are recycled, so each branch sets the visibility of every section it uses and hides the
     * other kind's sections. For example, a question hides the like/comment bar, and a blog hides
     * the best answer and the follow icon. A view left untouched in one branch would keep whatever
     * a previous row gave it.
     */
    @Override
    protected void bindView(ViewHolder holder, CommunityItem item, int position) {
        LGProblemEn lgProblemEn;
        MomentEn momentEn;

        SimpleDraweeView headerIv = (SimpleDraweeView) holder.findView(R.id.iv_author_header);

        FrameLayout commentLayout = (FrameLayout) holder.findView(R.id.layout_microblog_comment);
        LinearLayout likeLayout = (LinearLayout) holder.findView(R.id.layout_microblog_like);
        TextView likeTextView = (TextView) holder.findView(R.id.txt_microblog_like);
        TextView commentTextView = (TextView) holder.findView(R.id.txt_microblog_comment);
        TextView qaAnswerTextView = (TextView) holder.findView(R.id.txt_qa_answer);
        FrameLayout qaWriteAnswerLayout = (FrameLayout) holder.findView(R.id.layout_qa_write_answer);
        FrameLayout qaAnswerLayout = (FrameLayout) holder.findView(R.id.layout_qa_answer);
        EllipsizingTextView contentTextView = (EllipsizingTextView) holder.findView(R.id.txt_microblog_content);
        TextView authorTextView = holder.findTextView(R.id.txt_author_name);
        TextView departmentTextView = holder.findTextView(R.id.txt_microblog_department);
        NineGridlayout gridLayout = (NineGridlayout) holder.findView(R.id.txt_microblog_images);
        TextView positionTextView = (TextView) holder.findView(R.id.txt_microblog_location);
        TextView timeTextView = holder.findTextView(R.id.txt_microblog_time);
        LinearLayout weiboAnswerZanLayout = (LinearLayout) holder.findView(R.id.ll_weibo_answer_zan);
        LinearLayout qaAnswerLayoutTop = (LinearLayout) holder.findView(R.id.ll_qa_answer);
        RelativeLayout bestAnswerLayout = (RelativeLayout) holder.findView(R.id.rl_best_answer);
        TextView tvZanNum = (TextView) holder.findView(R.id.tv_agree_num);
        ReplyContentTextView tvAnswer = (ReplyContentTextView) holder.findView(R.id.tv_best_answer);
        ImageView followIcon = (ImageView) holder.findView(R.id.iv_qa_focus);

        // Any type other than "question" is bound as a blog here. openFeedDetail does the reverse
        // and treats any type other than "blog" as a question.
        if ("question".equals(item.getType())) {
            lgProblemEn = item.getQuestion();
            // A missing question becomes an empty entity, so the binding below reads default field
            // values instead of dereferencing null.
            if (lgProblemEn == null) {
                lgProblemEn = new LGProblemEn();
            }

            bestAnswerLayout.setOnClickListener(clickListener);
            bestAnswerLayout.setTag(lgProblemEn);

            followIcon.setVisibility(lgProblemEn.follow_flag ? View.VISIBLE : View.GONE);
            // Questions show their full text with an unbounded line count, while blogs are cut to
            // 3 lines further down.
            contentTextView.setLineCount(Integer.MAX_VALUE);
            contentTextView.setIsQaContent(true);
            contentTextView.setIsTop(lgProblemEn.isTop());
            contentTextView.setIsHot(lgProblemEn.isHot());
            contentTextView.setIsNeedQaPic(true);
            contentTextView.setVisibility(View.VISIBLE);
            // Formatting is only requested when the entity holds no formatted content yet, so
            // later binds of the same entity skip it. The text set next is read back from the
            // entity, not taken from this call.
            if (TextUtils.isEmpty(lgProblemEn.getFormatContent())) {
                ContentSpanHelper.formatLgProblem(contentTextView.getContext(), lgProblemEn, true, true);
            }
            contentTextView.setText(lgProblemEn.getFormatContent());

            headerIv.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(lgProblemEn.author_header_url)));
            authorTextView.setText(lgProblemEn.author_name);
            departmentTextView.setText(lgProblemEn.author_org);

            //重置gridlayout
            ArrayList<String> resourceList = new ArrayList<>();
            // A null attachment list yields an empty path list, which hides the image grid.
            if (lgProblemEn.attachments != null) {
                for (UploadPhoto uploadPhoto : lgProblemEn.attachments) {
                    resourceList.add(uploadPhoto.filepath);
                }
            }
            if (resourceList.size() == 0) {
                gridLayout.setVisibility(View.GONE);
            } else {
                gridLayout.setVisibility(View.VISIBLE);
                gridLayout.setResourceList(resourceList);
            }

            // Hot or pinned questions show no relative time; all others show it from create_time.
            if (lgProblemEn.isHot() || lgProblemEn.isTop()) {
                timeTextView.setVisibility(View.GONE);
            } else {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtil2.formatRelativeTime(lgProblemEn.create_time));
            }

            positionTextView.setVisibility(View.GONE);

            weiboAnswerZanLayout.setVisibility(View.GONE);
            qaAnswerLayoutTop.setVisibility(View.VISIBLE);

            qaAnswerLayout.setTag(lgProblemEn);
            qaAnswerLayout.setTag(lgProblemEn);
            qaWriteAnswerLayout.setOnClickListener(clickListener);
            qaWriteAnswerLayout.setTag(lgProblemEn);
            qaAnswerLayout.setOnClickListener(clickListener);
            // On the author's own question, "write answer" is hidden and the answer area is always
            // shown. On other users' questions, both are shown, but the answer area is hidden when
            // answer_cnt is 0.
            String selfUserId = UserSession.getInstance(qaAnswerLayout.getContext()).user_id;
            if (!lgProblemEn.getAuthorId().equals(selfUserId)) {
                qaWriteAnswerLayout.setVisibility(View.VISIBLE);
                qaAnswerLayout.setVisibility(View.VISIBLE);
                if (lgProblemEn.answer_cnt == 0) {
                    qaAnswerLayout.setVisibility(View.GONE);
                }
            } else {
                qaWriteAnswerLayout.setVisibility(View.GONE);
                qaAnswerLayout.setVisibility(View.VISIBLE);
            }
            // The label shows getAnswerAndCommentCount rather than answer_cnt, but only when
            // answer_cnt is above 0. Otherwise it shows the "no answer" string even if the
            // combined count is nonzero.
            if (lgProblemEn.answer_cnt > 0) {
                qaAnswerTextView.setText(String.valueOf(lgProblemEn.getAnswerAndCommentCount()));
            } else {
                qaAnswerTextView.setText(R.string.no_answer_now);
            }

            LGAnswerEn answerEn = lgProblemEn.best_answer;
            // The best answer appears only when it exists and has at least one like. The like
            // count is used both as the plural quantity and as the format argument, so 3 likes
            // selects the plural form for 3 and inserts "3".
            bestAnswerLayout.setVisibility(answerEn != null && answerEn.getUser_like() > 0 ? View.VISIBLE : View.GONE);
            if (answerEn != null && answerEn.getUser_like() > 0) {
                Resources res = tvZanNum.getResources();
                String text = res.getQuantityString(R.plurals.like_num, answerEn.getUser_like(), answerEn.getUser_like());
                tvZanNum.setText(text);

                tvAnswer.setTextContent(lgProblemEn);
            }
        } else {
            momentEn = item.getBlog();
            if (momentEn == null) {
                momentEn = new MomentEn();
            }
            contentTextView.setLineCount(3);
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setIsQaContent(false);
            contentTextView.setIsNeedWeiboPic(true);
            contentTextView.setIsTop(momentEn.isTop());
            contentTextView.setIsHot(momentEn.isHot());
            if (TextUtils.isEmpty(momentEn.getFormatContent())) {
                ContentSpanHelper.formatMoment(contentTextView.getContext(), momentEn, true);
            }
            contentTextView.setText(momentEn.getFormatContent());

            qaAnswerLayoutTop.setVisibility(View.GONE);
            weiboAnswerZanLayout.setVisibility(View.VISIBLE);
            // Like and comment counts pass through NumberUtils.format before display, and the icon
            // and text color follow is_like.
            likeTextView.setText(NumberUtils.format(momentEn.getLikeCount()));
            if (momentEn.is_like) {
                holder.findImageView(R.id.iv_microblog_like).setImageResource(R.drawable.icon_like_done);
                likeTextView.setTextColor(likeTextView.getResources().getColor(R.color.color_f));
            } else {
                holder.findImageView(R.id.iv_microblog_like).setImageResource(R.drawable.icon_like_normal);
                likeTextView.setTextColor(likeTextView.getResources().getColor(R.color.color_b));
            }
            likeLayout.setTag(momentEn);
            likeLayout.setOnClickListener(clickListener);

            commentTextView.setText(NumberUtils.format(momentEn.getCommentCount()));
            commentLayout.setTag(momentEn);
            commentLayout.setOnClickListener(clickListener);

            headerIv.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(momentEn.author_header_url)));//设置头像
            authorTextView.setText(momentEn.getAuthorName());//作者
            departmentTextView.setText(momentEn.getAuthor_department());//部门

            // The grid is hidden when there are no attachments or when the post's delete flag is
            // set, so a deleted post never shows images.
            if (momentEn.getAttachments() == null || momentEn.getAttachments().size() == 0 || momentEn.isDelFlag()) {
                gridLayout.setVisibility(View.GONE);
            } else {
                gridLayout.setVisibility(View.VISIBLE);
                gridLayout.setResourceList(momentEn.getAttachments());
            }

            if (TextUtils.isEmpty(momentEn.getPosition())) {
                positionTextView.setVisibility(View.GONE);
            } else {
                positionTextView.setVisibility(View.VISIBLE);
                positionTextView.setText(momentEn.getPosition());
            }

            // As with questions, hot or pinned posts hide the release time.
            if (momentEn.isHot() || momentEn.isTop()) {
                timeTextView.setVisibility(View.GONE);
            } else {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtil2.formatRelativeTime(momentEn.getRelaseTime()));
            }

            bestAnswerLayout.setVisibility(View.GONE);
            followIcon.setVisibility(View.GONE);
        }

        // Header, author name and department carry the whole CommunityItem as their plain tag. The
        // content text and the row view store it under id keys instead, so those keyed lookups in
        // the listener can find it.
        headerIv.setTag(item);
        headerIv.setOnClickListener(clickListener);
        authorTextView.setOnClickListener(clickListener);
        authorTextView.setTag(item);
        departmentTextView.setOnClickListener(clickListener);
        departmentTextView.setTag(item);

        contentTextView.setTag(R.id.txt_microblog_content, item);
        holder.getItemView().setTag(R.id.layout_content, item);
        // Clicks on the row itself match no listed id and fall to the listener's default case,
        // which opens the item's detail screen.
        holder.getItemView().setOnClickListener(clickListener);
    }

    /**
     * Opens blog detail for "blog" items and question detail for every other type. It does nothing
     * when the item or its entity is null. The context is cast to BaseActivity, so the clicked
     * view must belong to one.
     */
    private void openFeedDetail(Context context, CommunityItem item) {
        if (item != null) {
            if ("blog".equals(item.getType())) {
                MomentEn momentEn = item.getBlog();
                if (momentEn != null) {
                    WeiboDetailActivity.start((BaseActivity) context, momentEn);
                }
            } else {
                LGProblemEn lgProblemEn = item.getQuestion();
                if (lgProblemEn != null) {
                    QaDetailActivity.start((BaseActivity) context, lgProblemEn);
                }
            }
        }
    }

    /**
     * Updates the like count, like icon and comment count of a bound row view from the blog at
     * index position of items. Position is an index into items, not a list position. When the post
     * is liked, the like_done animation plays on the icon. Any exception is caught and logged and
     * leaves the row unchanged; causes include a bad index, an item without a blog, or a view
     * lacking these ids.
     */
    public void refreshItemAt(View itemView, int position) {
        try {
            if (itemView != null) {
                TextView likeTextView = (TextView) itemView.findViewById(R.id.txt_microblog_like);
                ImageView likeIcon = (ImageView) itemView.findViewById(R.id.iv_microblog_like);
                likeTextView.setText(NumberUtils.format(items.get(position).getBlog().getLikeCount()));

                if (items.get(position).getBlog().is_like) {
                    likeIcon.setImageResource(R.drawable.icon_like_done);
                    likeTextView.setTextColor(likeTextView.getResources().getColor(R.color.color_f));
                    likeIcon.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.like_done));
                } else {
                    likeIcon.setImageResource(R.drawable.icon_like_normal);
                    likeTextView.setTextColor(likeTextView.getResources().getColor(R.color.color_b));
                }

                TextView commentTextView = (TextView) itemView.findViewById(R.id.txt_microblog_comment);
                commentTextView.setText(NumberUtils.format(items.get(position).getBlog().getCommentCount()));
            }
        } catch (Exception e) {
            FLog.e("MicroblogAdapter.java", "notifyDataSetChangedAt error:" + e.getMessage());
        }
    }

    /**
     * Updates the answer count and follow icon of a question row. It returns silently when
     * position is past the end of items, or when the item, its question or the view is null.
     * Unlike bindView, it hides the answer area whenever answer_cnt is 0, whoever the author is.
     */
    public void refreshAnswerAt(View itemView, int position) {
        if (items.size() > position) {
            CommunityItem item = items.get(position);
            if (item != null) {
                LGProblemEn problemEn = item.getQuestion();
                if (problemEn != null && itemView != null) {
                    FrameLayout qaAnswerLayout = (FrameLayout) itemView.findViewById(R.id.layout_qa_answer);
                    TextView qaAnswerTextView = (TextView) itemView.findViewById(R.id.txt_qa_answer);
                    if (problemEn.answer_cnt > 0) {
                        qaAnswerLayout.setVisibility(View.VISIBLE);
                        qaAnswerTextView.setText(String.valueOf(problemEn.getAnswerAndCommentCount()));
                    } else {
                        qaAnswerLayout.setVisibility(View.GONE);
                    }
                    ImageView followIcon = (ImageView) itemView.findViewById(R.id.iv_qa_focus);
                    followIcon.setVisibility(problemEn.follow_flag ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Result of a like request. On success, only that post's id is released so it can be toggled
     * again. On failure or a null entity, every pending id is cleared, which unblocks all posts.
     */
    public void onLikeRemoved(boolean result, MomentEn momentEn) {
        if (result && momentEn != null) {
            likingBlogIds.remove(momentEn.getBlogId());
        } else {
            likingBlogIds.clear();
        }
    }

    /**
     * Applies the same release rule as onLikeRemoved to unlike requests.
     */
    public void onUnlikeRemoved(boolean result, MomentEn momentEn) {
        if (result && momentEn != null) {
            likingBlogIds.remove(momentEn.getBlogId());
        } else {
            likingBlogIds.clear();
        }
    }

    /**
     * Taps are ignored while the post's id is pending. Otherwise the id is marked pending and
     * FocusManager is asked to unlike a liked post or like an unliked one. No counter changes
     * here; the row shows the new state only after a refresh.
     */
    private void toggleLike(final MomentEn momentEn, final View v)
    {
        if(momentEn != null) {
            if (!likingBlogIds.contains(momentEn.getBlogId())) {
                likingBlogIds.add(momentEn.getBlogId());

                if(momentEn.isIsLiked()){
                    ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).unlikeBlog(momentEn);
                }else{
                    ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).likeBlog(momentEn);
                }
            }
        }
    }

    /**
     * A post that already has comments opens its detail screen. A post with none goes straight to
     * the reply screen, aimed at the post's author. Nothing happens when the context is not an
     * Activity.
     */
    private void openComments(Context context, final MomentEn momentEn) {
        if(context instanceof  Activity){
            if(momentEn.comment_count>0){
                WeiboDetailActivity.start((Activity) context, momentEn);
            }else{
                WeiboReplyActivity.start((Activity) context, momentEn.getBlogId(), momentEn.getAuthorId(), 0L, momentEn.getAuthorId(),
                        momentEn.getAuthorName(), momentEn, 4);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_list;
    }

    /**
     * Every case casts the tag to the type that bindView stored for that view id. Attaching this
     * listener to a view with another tag type would throw ClassCastException.
     */
    private class CommunityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both the answer count area and the best answer are tagged with the question.
                // They open question detail only when answer_cnt is above 0, and show a toast
                // otherwise.
                case R.id.layout_qa_answer:
                case R.id.rl_best_answer:
                    LGProblemEn lgProblemEn = (LGProblemEn) v.getTag();
                    if (lgProblemEn != null) {
                        if (lgProblemEn.answer_cnt > 0) {
                            QaDetailActivity.start((Activity) v.getContext(), lgProblemEn);
                        } else {
                            ToastUtil.showToast(v.getContext(), R.string.no_one_answer_now);
                        }
                    }
                    break;
                case R.id.layout_qa_write_answer:
                    lgProblemEn = (LGProblemEn) v.getTag();
                    if (lgProblemEn != null) {
                        AddAnswerActivity.start(v.getContext(), lgProblemEn);
                    }
                    break;
                case R.id.layout_microblog_like:
                    MomentEn momentEn = (MomentEn) v.getTag();
                    toggleLike(momentEn, v);
                    break;
                case R.id.txt_microblog_content: {
                    CommunityItem item = (CommunityItem) v.getTag(R.id.txt_microblog_content);
                    openFeedDetail(v.getContext(), item);
                }
                break;
                case R.id.iv_author_header:
                // Profile data comes from the blog or the question by item type, with the numeric
                // author_id turned into a string by concatenation. A null question breaks out of
                // the switch without navigating.
                case R.id.txt_author_name: {
                    CommunityItem item = (CommunityItem) v.getTag();
                    if (item != null) {
                        String userId;
                        String userName;
                        String avatar;
                        if ("blog".equals(item.getType())) {
                            MomentEn blog =  item.getBlog();
                            userId = blog.getAuthorId();
                            userName = blog.getAuthorName();
                            avatar = blog.getHeaderUrl();
                        } else {
                            LGProblemEn problem =  item.getQuestion();
                            if (problem == null) {
                                break;
                            }
                            userId =  problem.author_id+"";
                            userName = problem.author_name;
                            avatar = problem.author_header_url;
                        }

                        HomePageActivity.start(v.getContext(), userId,
                                userName, avatar);
                    }
                }
                break;
                // The department opens the user's followed department list, the same screen for
                // every row.
                case R.id.txt_microblog_department:
                    MyFocusedDepartmentActivity.start((BaseActivity) v.getContext());
                    break;
                case R.id.layout_microblog_comment:
                    momentEn = (MomentEn) v.getTag();
                    openComments(v.getContext(), momentEn);
                    break;
                // Reached by the row view click, which reads the item from its layout_content
                // keyed tag.
                default:
                    CommunityItem item = (CommunityItem) v.getTag(R.id.layout_content);
                    openFeedDetail(v.getContext(), item);
                    break;
            }
        }
    }
}
