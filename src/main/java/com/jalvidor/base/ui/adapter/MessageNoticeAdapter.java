/*
 * Renders notice rows for comment replies, topic replies and, for any other type, likes, and
 * handles their taps itself. bindView stores the MessageNotice on each tappable view: as the plain
 * tag on the sender and related-author views, and under R.id.content_layout on the row. onClick
 * reads it back by view id to open either a user's home page or the topic detail. The notice type
 * string decides which fields fill the main content line, the quoted original and its image grid.
 */
package com.jalvidor.base.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.TopicDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 消息通知类别
 */
public class MessageNoticeAdapter extends BaseListAdapter<MessageNotice> implements View.OnClickListener {

    public MessageNoticeAdapter(List<MessageNotice> list) {
        super(list);
    }

    @Override
    protected void bindView(ViewHolder holder, MessageNotice object, int position) {

        // Sender avatar, name and department all do the same thing on tap. Each carries the notice
        // as its plain tag, which onClick casts back to open the sender's home page.
        SimpleDraweeView moment_thumb = (SimpleDraweeView) holder.findView(R.id.moment_thumb);
        String avatarUrl = FrescoHelper.appendSizeSuffix(object.getSender_header_url());
        moment_thumb.setImageURI(avatarUrl);
        moment_thumb.setOnClickListener(this);
        moment_thumb.setTag(object);
        TextView moment_title = holder.findTextView(R.id.moment_title);
        moment_title.setText(object.getSender_name());
        moment_title.setOnClickListener(this);
        moment_title.setTag(object);
        TextView moment_time = holder.findTextView(R.id.moment_time);
        moment_time.setText(DateUtil2.formatRelativeTime(object.getOperate_time()));
        TextView moment_department = (TextView) holder.findView(R.id.moment_department);
        moment_department.setText(object.getSender_depart_name());
        moment_department.setOnClickListener(this);
        moment_department.setTag(object);
        EllipsizingTextView moment_content = (EllipsizingTextView) holder.findView(R.id.moment_content);
        //以下代码用于显示被评论内容
        TextView moment_relname = holder.findTextView(R.id.moment_relname);
        moment_relname.setOnClickListener(this);
        moment_relname.setTag(object);
        EllipsizingTextView moment_relcontent = (EllipsizingTextView) holder.findView(R.id.moment_relcontent);
        NineGridlayout moment_relimages = (NineGridlayout) holder.findView(R.id.moment_relimages);
        // The image grid and the location text are reset to hidden on every bind so a reused row
        // does not keep an earlier notice's state. Only the topic-reply and like branches can show
        // the grid again; the location text stays hidden in every branch.
        moment_relimages.setVisibility(View.GONE);
        TextView msg_relText = holder.findTextView(R.id.location_reltext);
        msg_relText.setVisibility(View.GONE);
        // For "comment_replied", the content line is the localized reply prefix followed by the
        // reply text. The quoted block shows the comment being answered and its author. Calling
        // equals on the literal means a null type simply falls through.
        if ("comment_replied".equals(object.getNotice_type())) {
            moment_content.setText(moment_thumb.getContext().getString(R.string.reply_comment) + object.getReply_content());
            moment_relname.setText(object.getComment_author_name());
            moment_relcontent.setText(object.getComment_content());
        } else if ("topic_replied".equals(object.getNotice_type())) {
            moment_content.setText(moment_thumb.getContext().getString(R.string.comment_topic) + object.getComment_content());
            moment_relname.setText(object.getTopic_author_name());
            if (TextUtils.isEmpty(object.getTopic_title())) {
                moment_relcontent.setText(object.getTopic_content());
            } else {
                moment_relcontent.setText(object.getTopic_title());
            }
            List<String> uriList = object.getTopic_attachment_urls(); //附件图片
            // A null or empty attachment list hides the grid; otherwise the URL list is handed to
            // NineGridlayout.
            if (uriList != null && uriList.size() != 0) {
                moment_relimages.setVisibility(View.VISIBLE);
                moment_relimages.setResourceList(uriList);
            } else {
                moment_relimages.setVisibility(View.GONE);
            }
        } else {
            // Any other type, including null, is shown as a like on the user's topic. When more
            // than one sender is counted, the title becomes the sender name, then "...", then the
            // et_al string.
            if (object.getNotice_sender_count() > 1) {
                moment_title.setText(object.getSender_name() + "..." + moment_title.getResources().getString(R.string.et_al));
            }
            moment_content.setText(R.string.like_your_topic);
            moment_relname.setText(object.getTopic_author_name());
            if (TextUtils.isEmpty(object.getTopic_title())) {
                moment_relcontent.setText(object.getTopic_content());
            } else {
                moment_relcontent.setText(object.getTopic_title());
            }
            List<String> uriList_like = object.getTopic_attachment_urls();
            if (uriList_like != null && uriList_like.size() != 0) {
                moment_relimages.setVisibility(View.VISIBLE);
                moment_relimages.setResourceList(uriList_like);
            } else {
                moment_relimages.setVisibility(View.GONE);
            }
        }
        // The row's plain tag already holds the ViewHolder set by ViewHolder.getHolder, so the
        // notice goes under the content_layout key to avoid replacing it.
        holder.getItemView().setTag(R.id.content_layout, object);
        holder.getItemView().setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weibo_message_comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_thumb:
            case R.id.moment_title:
            case R.id.moment_department:
                MessageNotice notice = (MessageNotice) v.getTag();
                // The numeric account id is turned into a String by concatenating it with an empty
                // string.
                HomePageActivity.start(v.getContext(), notice.getSender_account_id() + "", notice.getSender_name(), notice.getSender_header_url());
                break;
            case R.id.moment_relname:
                MessageNotice moment = (MessageNotice) v.getTag();
                // This mirrors how bindView filled moment_relname. A comment reply opens the
                // comment author's page; every other type opens the topic author's page, with no
                // avatar URL passed in either case.
                if ("comment_replied".equals(moment.getNotice_type())) {
                    HomePageActivity.start(v.getContext(), moment.getComment_author_account_id() + "", moment.getComment_author_name(), "");
                } else {
                    HomePageActivity.start(v.getContext(), moment.getTopic_author_account_id() + "", moment.getTopic_author_name(), "");
                }
                break;
            default:
                // The row itself lands here, and its plain tag is the ViewHolder, so the notice
                // must be read from the content_layout key.
                MessageNotice noticeEn = (MessageNotice) v.getTag(R.id.content_layout);
                TopicDetailActivity.launchWithId(v.getContext(), noticeEn.getTopic_id());
                break;
        }
    }
}
