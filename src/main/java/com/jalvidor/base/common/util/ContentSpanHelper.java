/*
 * Turns the raw text of moments, comments, replies and Q&A problems into SpannableStringBuilders
 * with clickable hashtags, clickable user names and leading icon images, then stores the result
 * back on the entity. The icon spans are built once in the static block from app resources. Each
 * icon is drawn over a two-letter placeholder ("ht", "wb" or "qa") inserted at the front of the
 * text. TextSpanHelper adds the hashtag and mention spans, and the two static topic listeners open
 * QaTopicActivity from the current activity with a "micro" or "qa" source. In moment text, a
 * mention click is resolved against the entity's notify list to open HomePageActivity, or shows a
 * toast if no user matches.
 */
package com.jalvidor.base.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.QaTopicActivity;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.PersonalMessageEn;
import com.jalvidor.base.ui.moment.AuthorClickSpan;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentNotifyUser;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;

public class ContentSpanHelper {
    // 话题前的图标
    private static ImageSpan topIconSpan = null;
    private static ImageSpan hotIconSpan = null;
    private static ImageSpan qaFlagSpan = null;
    private static ImageSpan blogFlagSpan = null;
    static {
        Drawable icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.icon_micro_top);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            topIconSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        }

        icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.icon_micro_hot);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            hotIconSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        }

        icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.icon_source_flag_qa);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            qaFlagSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        }

        icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.icon_source_flag_blog);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            blogFlagSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        }
    }
    // 微话题点击事件
    private static TagClickListener.OnTagClickListener microTopicListener = new TagClickListener.OnTagClickListener() {
        @Override
        public void onTagClick(String data) {
            QaTopicActivity.start(((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getCurrentActivity(), data, "micro");
        }
    };

    // 问答话题点击
    private static TagClickListener.OnTagClickListener qaTopicListener = new TagClickListener.OnTagClickListener() {
        @Override
        public void onTagClick(String data) {
            QaTopicActivity.start(((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getCurrentActivity(), data, "qa");
        }
    };

    /**
     * Null-safe entry for normal moment lists; placeholder stripping is off here.
     */
    public static void formatMoment(final Context context, MomentEn e, boolean isBlog) {
        if (e != null) {
            formatMomentContent(context, e, isBlog, false);
        }
    }

    /**
     * With isNotificationContent, the first "wb" (for blogs) and the first "ht" (for hot or top
     * moments) are removed from the entity's stored content and the text is trimmed, so the
     * placeholders added below are not doubled. This rewrites the content of e itself, not only
     * the formatted copy.
     */
    public static void formatMomentContent(final Context context, MomentEn e, boolean isBlog, boolean isNotificationContent) {
        if (isNotificationContent) {
            if (isBlog) {
                e.setContent(e.getContent().replaceFirst("wb", "").trim());
            }

            if (e.isHot() || e.isTop()) {
                e.setContent(e.getContent().replaceFirst("ht", "").trim());
            }
        }

        // Hashtags are added first; mention spans are added only when the moment has a non-empty
        // notify list.
        SpannableStringBuilder sb = TextSpanHelper.addHashTagSpans(e.getContent(), microTopicListener);
        final ArrayList<MomentNotifyUser> notifyList = e.getNotifyList();
        if (notifyList != null && notifyList.size() != 0) {
            sb = TextSpanHelper.addMentionSpans(sb, new TagClickListener.OnTagClickListener() {
                @Override
                public void onTagClick(String data) {
                    String mention = data.replace("@", "");
                    MomentNotifyUser partial = null;
                    for (MomentNotifyUser user : notifyList) {
                        String name = user.getUserName();
                        if (!TextUtils.isEmpty(name)) {
                            // Once "@" is removed, a user whose name equals the clicked text wins.
                            // Otherwise the first listed user whose name contains it is used.
                            if (name.equals(mention)) {
                                HomePageActivity.start(context, user.getUserId(), name, "");
                                return;
                            }
                            if (partial == null && name.contains(mention)) {
                                partial = user;
                            }
                        }
                    }
                    if (partial != null) {
                        HomePageActivity.start(context, partial.getUserId(), partial.getUserName(), "");
                        return;
                    }
                    // Reached only when no listed name equals or contains the clicked text.
                    ToastUtil.showToast(context, R.string.tip_user_not_exists);
                }
            });
        }

        // Hot takes precedence over top here.
        ImageSpan span = null;
        if (e.isHot()) {
            span = hotIconSpan;
        } else if (e.isTop()) {
            span = topIconSpan;
        }

        if (span != null) {
            sb.insert(0, "ht");
            sb.setSpan(span, 0, "ht".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The blog placeholder is inserted in front of the hot/top one, so a hot blog moment
        // begins "wbht" followed by the content.
        if (isBlog && (blogFlagSpan != null)) {
            sb.insert(0, "wb");
            sb.setSpan(blogFlagSpan, 0, "wb".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        e.setFormatContent(sb);
    }

    /**
     * Builds two texts: the comment itself (s1) and the comment it quotes (s2). Each is prefixed
     * with the reply string, "@" and the author name when it answers someone. Each named author is
     * appended to the notify list so that mention clicks on it resolve. When the entity has its
     * own list, that list is the one extended, so every call adds the authors again.
     */
    public static void formatMomentReply(final Context context, CommentEntity e) {
        if (e != null) {
            ArrayList<MomentNotifyUser> notifyList = e.getNotifyList();
            if (notifyList == null) {
                notifyList = new ArrayList<MomentNotifyUser>();
            }

            String commentText;
            if (e.getReplyCommentId() != 0) {
                // For example, a comment "hi" replying to Bob becomes the reply string + "@Bob:
                // hi".
                commentText = context.getString(R.string.reply) + "@" +
                        e.getReplay_comment_author_name() + ": " + e.getContent();

                MomentNotifyUser gpAuthor = new MomentNotifyUser();
                gpAuthor.setUserId(e.getReply_comment_author_id());
                gpAuthor.setUserName(e.getReplay_comment_author_name());
                notifyList.add(gpAuthor);
            } else {
                commentText = e.getContent();
            }
            SpannableStringBuilder s1 = TextSpanHelper.addHashTagSpans(commentText, microTopicListener);

            String replyComment;
            if (!TextUtils.isEmpty(e.getReplay_comment_replay_author_id())) {
                // This prefix uses ":" with no following space, unlike the ": " in s1.
                replyComment = context.getString(R.string.reply) + "@" +
                        e.getReplay_comment_replay_author_name() + ":" + e.getReplay_comment_content();

                MomentNotifyUser gpAuthor = new MomentNotifyUser();
                gpAuthor.setUserId(e.getReplay_comment_replay_author_id());
                gpAuthor.setUserName(e.getReplay_comment_replay_author_name());
                notifyList.add(gpAuthor);
            } else {
                replyComment = e.getReplay_comment_content();
            }
            SpannableStringBuilder s2 = TextSpanHelper.addHashTagSpans(replyComment, microTopicListener);

            final ArrayList<MomentNotifyUser> finalNotifyList = notifyList;
            final Context finalContext = context;
            // With no entity list and neither author present, the listener stays null and is
            // passed as null to both addMentionSpans calls.
            TagClickListener.OnTagClickListener textClickListener = null;
            if (!finalNotifyList.isEmpty()) {
                textClickListener = new TagClickListener.OnTagClickListener() {
                    @Override
                    public void onTagClick(String data) {
                        String mention = data.replace("@", "");
                        MomentNotifyUser partial = null;
                        for (MomentNotifyUser user : finalNotifyList) {
                            String name = user.getUserName();
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(mention)) {
                                    HomePageActivity.start(finalContext, user.getUserId(), name, "");
                                    return;
                                }
                                if (partial == null && name.contains(mention)) {
                                    partial = user;
                                }
                            }
                        }
                        if (partial != null) {
                            HomePageActivity.start(finalContext, partial.getUserId(), partial.getUserName(), "");
                            return;
                        }
                        ToastUtil.showToast(finalContext, R.string.tip_user_not_exists);
                    }
                };
            }
            s2 = TextSpanHelper.addMentionSpans(s2, textClickListener);
            e.setRelyCommentFormatContent(s2);
            s1 = TextSpanHelper.addMentionSpans(s1, textClickListener);
            e.setFormatContent(s1);
        }
    }

    public static void formatComment(final Context context, TopicCommentEn e) {
        if (e != null) {
            SpannableStringBuilder format = null;
            if (e.toUserId != 0) {
                format = new SpannableStringBuilder(context.getString(R.string.reply));

                final String name = "@" + e.toUserName;
                final String userId = "" + e.toUserId;
                final AuthorClickSpan authorClickSpan = new AuthorClickSpan(name, userId);
                SpannableString authorSpan = new SpannableString(name);
                authorSpan.setSpan(authorClickSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                format.append(authorSpan).append(e.getCommentContent());
            } else {
                format = new SpannableStringBuilder(e.getCommentContent());
            }
            e.setFormatContent(format);
        }
    }

    /**
     * Builds a clickable author prefix and then appends the content with Q&A hashtags. A reply
     * with a null author name keeps the prefix empty.
     */
    public static void formatLgComment(final Context context, final LGCommentEn entity) {
        if (entity != null) {
            SpannableStringBuilder textView = new SpannableStringBuilder();
            StringBuilder sb = new StringBuilder();
            if (entity.getReply_comment_id() > 0) { // 回复其他人的评论
                final String replyAuthor = entity.comment_author_name;

                if (replyAuthor != null) {
                    final String replyWord = context.getString(R.string.reply);
                    final String replyUserName = entity.getReply_user_name() + "：";

                    // 构建回复文案
                    sb.append(replyAuthor).append(replyWord).append(replyUserName);
                    textView = new SpannableStringBuilder(sb.toString());
                    // 自己设置点击事件
                    textView.setSpan(new TagClickListener(replyAuthor, new TagClickListener.OnTagClickListener() {
                        @Override
                        public void onTagClick(String data) {
                            // 点击自己
                            HomePageActivity.start(context, entity.comment_author_id, data, entity.comment_author_head_url);
                        }
                    }), 0, replyAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 被回复
                    int start = replyAuthor.length() + replyWord.length();
                    // For example, author "Tom" (3 chars), a reply word of length r and reply user
                    // "Ann：" (4 chars) give spans [0,3) and [3+r, 7+r); the full-width colon falls
                    // inside the second span.
                    int end = replyUserName.length() + start;
                    textView.setSpan(new TagClickListener(replyUserName, new TagClickListener.OnTagClickListener() {
                        @Override
                        public void onTagClick(String data) {
                            // 点击回复人
                            HomePageActivity.start(context, String.valueOf(entity.getReply_user_id()), data, entity.getReply_user_head_url());
                        }
                    }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // The full-width colon is part of the clickable span and is also passed to the
                // click callback as the name.
                final String userName = entity.comment_author_name + "：";
                textView = new SpannableStringBuilder(sb.append(userName).toString());
                // 设置自己后面的点击区域
                textView.setSpan(new TagClickListener(userName, new TagClickListener.OnTagClickListener() {
                    @Override
                    public void onTagClick(String data) {
                        // 点击自己
                        HomePageActivity.start(context, entity.comment_author_id, data, entity.comment_author_head_url);
                    }
                }), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            textView.append(TextSpanHelper.addHashTagSpans(entity.content, qaTopicListener));
            entity.setFormatContent(textView);
        }
    }

    /**
     * Only message type 5 gets the formatted answer-comment text; other types are left unchanged.
     */
    public static void formatLgAnswerComment(final Context context, PersonalMessageEn entity) {
        if (entity != null && entity.getType() == 5) {
            entity.setAnswerCommentFormatContent(buildReplyText(context, entity.getAnswer_comment_content(),
                    String.valueOf(entity.getReply_user_id()), entity.getReply_user_name(), entity.getReply_user_head_url()));
        }
    }

    /**
     * The prefix is the reply string, then the name, then a full-width colon; only the name is
     * clickable. If origin already begins with exactly this prefix, the prefix is removed so it
     * appears once: with name "Ann", an origin of reply string + "Ann：hi" leaves "hi". An empty
     * name produces no prefix and no stripping.
     */
    public static SpannableStringBuilder buildReplyText(final Context context, String origin, final String id, final String name, final String headUrl) {
        SpannableStringBuilder formatBuilder = new SpannableStringBuilder();
        // 被回复
        if (!TextUtils.isEmpty(name)) {
            String replyText = context.getResources().getString(R.string.reply);
            formatBuilder.append(replyText).append(name).append("：");
            String prefix = formatBuilder.toString();
            int start = replyText.length();
            int end = start + name.length();
            formatBuilder.setSpan(new TagClickListener(name, new TagClickListener.OnTagClickListener() {
                @Override
                public void onTagClick(String data) {
                    // 点击回复人
                    HomePageActivity.start(context, id, data, headUrl);
                }
            }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 去掉原文中已有的回复前缀，避免重复显示
            if (origin.startsWith(prefix)) {
                origin = origin.substring(prefix.length());
            }
        }

        formatBuilder.append(TextSpanHelper.addHashTagSpans(origin, qaTopicListener));
        return formatBuilder;
    }

    public static void formatLgProblem(final Context context, LGProblemEn problem, boolean enableHashTag, boolean isQATopicSource) {
        if (problem != null) {
            SpannableStringBuilder format = buildTaggedText(context, problem.getContent(),
                                                enableHashTag, problem.isTop(), problem.isHot(), isQATopicSource);
            problem.setFormatContent(format);
        }
    }

    /**
     * Same as buildTaggedTextWithStrip with stripping off.
     */
    public static SpannableStringBuilder buildTaggedText(Context context, String origin, boolean enableTag, boolean isTop, boolean isHot, boolean isQATopicSource) {
        return buildTaggedTextWithStrip(context, origin ,enableTag, isTop, isHot, isQATopicSource, false);
    }

    /**
     * With shouldStrip, the first "qa" (Q&A topic source) and the first "ht" (top or hot) are
     * removed first. Hashtags are clickable only when enableTag is set. Top takes precedence over
     * hot here, the reverse of formatMomentContent. Because "qa" is inserted last at index 0, a
     * top Q&A-source problem begins "qaht".
     */
    public static SpannableStringBuilder buildTaggedTextWithStrip(final Context context, final String originText, final boolean enableTag,
                                                                  final boolean isTop, final boolean isHot, final boolean isQATopicSource, boolean shouldStrip) {
        String text = originText;
        if (shouldStrip) {
            // 去掉标签文字
            if (isQATopicSource) {
                // 来源为问答话题的 先删除qa
                text = text.replaceFirst("qa", "").trim();
            }
            if (isTop || isHot) {
                text = text.replaceFirst("ht", "").trim();
            }
        }

        SpannableStringBuilder h1 = TextSpanHelper.addHashTagSpans(text, enableTag ? qaTopicListener : null);

        // 置顶/沸点
        ImageSpan topHotSpan = null;
        if (isTop) {
            topHotSpan = topIconSpan;
        } else if (isHot) {
            topHotSpan = hotIconSpan;
        }
        if (topHotSpan != null) {
            h1.insert(0, "ht");
            h1.setSpan(topHotSpan, 0, "ht".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // 来自问答话题的问题
        if (isQATopicSource && qaFlagSpan != null) {
            h1.insert(0, "qa");
            h1.setSpan(qaFlagSpan, 0, "qa".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return h1;
    }

}
