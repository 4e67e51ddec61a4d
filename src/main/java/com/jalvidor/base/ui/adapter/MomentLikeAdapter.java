/*
 * Lists likes on moments. Each row shows the liker's avatar, name and department with a relative
 * time, and below that the liked moment's author, text, location and images. Taps on the avatar,
 * liker name or author name go through one profile listener, which tells the liker from the moment
 * by the type of the plain view tag. Taps on the row or the moment text open the moment detail
 * through a keyed tag. Moment text is formatted once and cached on the moment entity.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MomentLikeAdapter extends BaseListAdapter<FeedItem> {

    public MomentLikeAdapter(List<FeedItem> items) {
        super(items);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, FeedItem feedItem, int position) {
        SimpleDraweeView thumb = (SimpleDraweeView) viewHolder.findView(R.id.moment_thumb);
        TextView title = viewHolder.findTextView(R.id.moment_title);
        TextView time = viewHolder.findTextView(R.id.moment_time);
        TextView department = viewHolder.findTextView(R.id.moment_department);
        View relContain = viewHolder.findView(R.id.moment_relcontain);
        EllipsizingTextView relContent = (EllipsizingTextView) viewHolder.findView(R.id.moment_relcontent);
        NineGridlayout relImages = (NineGridlayout) viewHolder.findView(R.id.moment_relimages);
        TextView relName = viewHolder.findTextView(R.id.moment_relname);
        TextView relText = viewHolder.findTextView(R.id.location_reltext);

        // Reset on every bind because rows are recycled; it is shown again below only when the
        // moment has a location.
        relText.setVisibility(View.GONE);

        relContent.setIsQaContent(false);
        relContent.setTag(R.id.moment_relcontent,feedItem.getMomentEntity());
        time.setText(DateUtil2.formatRelativeTime(feedItem.getReleaseTime()));

        relContain.setVisibility(View.VISIBLE);
        MomentZanInfo zanInfo = feedItem.getReplyComment();

        MomentEn moment = feedItem.getMomentEntity();

        if(!TextUtils.isEmpty(moment.getPosition())) {
            relText.setVisibility(View.VISIBLE);
            relText.setText(moment.getPosition());
        }
        // The row title names the liker, not the moment author; the moment author goes into
        // relName.
        title.setText(zanInfo.getAuthorName());
        department.setText(zanInfo.getDepartment());
        relName.setText(moment.getAuthorName());
        thumb.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(zanInfo.getHeaderUrl())));

        // The avatar and liker name carry the like record as their plain tag, while the author
        // name carries the moment, and the profile listener tells them apart by type.
        thumb.setOnClickListener(contentClickListener);
        thumb.setTag(zanInfo);
        title.setOnClickListener(contentClickListener);
        title.setTag(zanInfo);
        relName.setOnClickListener(contentClickListener);
        relName.setTag(moment);

        //到这一步steam.content已经获取到了,可以直接去尝试渲染,渲染完再将FormatStr刷新一次
        if(!TextUtils.isEmpty(moment.getContent())) {
            relContent.setVisibility(View.VISIBLE);
            // Formats only when no cached formatted text exists, so scrolling back reuses the
            // earlier result.
            if(TextUtils.isEmpty(moment.getFormatContent())) {
                ContentSpanHelper.formatMoment(relName.getContext(),moment,false);
            }
            relContent.setText(moment.getFormatContent());
        } else {
            relContent.setVisibility(View.GONE);
        }
        // Images are hidden when the moment has no attachments or is flagged deleted, even if
        // attachments remain.
        if(moment.getAttachments().size() == 0 || moment.isDelFlag()) {
            relImages.setVisibility(View.GONE);
        } else {
            relImages.setVisibility(View.VISIBLE);
            relImages.setResourceList(moment.getAttachments());
        }

        // Both the whole row and the moment text open the detail screen with the same moment, read
        // from the keyed tag.
        viewHolder.getItemView().setOnClickListener(detailClickListener);
        viewHolder.getItemView().setTag(R.id.moment_relcontent, moment);

        relContent.setOnClickListener(detailClickListener);
        relContent.setTag(R.id.moment_relcontent, moment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weibo_message_like;
    }

    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MomentEn moment = (MomentEn) v.getTag(R.id.moment_relcontent);
            if(moment != null) {
                // The row's context must be an Activity, or this cast throws ClassCastException.
                WeiboDetailActivity.start((Activity) v.getContext(),moment);
            }
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moment_thumb:
                case R.id.moment_title:
                case R.id.moment_relname:
                    String id = "";
                    String name = "";
                    String url = "";

                    MomentEn moment = null;
                    // Each cast is tried in turn, and a failed cast leaves null. For the author
                    // name the MomentEn cast succeeds and the MomentZanInfo cast fails; for the
                    // avatar and liker name it is the other way round.
                    try {
                        moment = (MomentEn) v.getTag();
                    } catch (Exception e) {
                        moment = null;
                    }
                    MomentZanInfo zanInfo = null;
                    try {
                        zanInfo = (MomentZanInfo) v.getTag();
                    } catch (Exception e) {
                        zanInfo = null;
                    }

                    // The moment wins when both are set. If neither cast yields an object, the
                    // profile screen opens with an empty id, name and URL.
                    if(moment != null) {
                        id = moment.getAuthorId();
                        name = moment.getAuthorName();
                        url = moment.getHeaderUrl();
                    } else if(zanInfo != null) {
                        id = zanInfo.getAuthorId();
                        name = zanInfo.getAuthorName();
                        url = zanInfo.getHeaderUrl();
                    }
                    HomePageActivity.start(v.getContext(), id, name, url);
                    break;
            }
        }
    };
}
