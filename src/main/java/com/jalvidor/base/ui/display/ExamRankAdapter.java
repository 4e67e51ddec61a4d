/*
 * Binds at most five leaderboard rows from an ExamRankEn into the item layout. Each row shows a
 * medal image for ranks 1–3 or a number otherwise, the score with a points or percent unit, the
 * time spent and an avatar. Avatars not already in Fresco's memory cache load through a controller
 * carrying the listener passed in, so the owner hears when each one finishes. The row whose
 * position matches the viewer's own rank gets a pale yellow background.
 */
package com.jalvidor.base.ui.display;

import android.net.Uri;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.base.ui.entity.ExamRankEntity;
import com.jalvidor.lib.util.FrescoUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ExamRankAdapter extends BaseListAdapter<ExamRankEntity> {
    /**
     * 0 puts the score-unit string after the score and any other value puts "%"; it is also passed
     * to getScore for the score text.
     */
    private int passType;
    private int myRank;
    private ControllerListener imageListener;

    
    public ExamRankAdapter(ExamRankEn en, ControllerListener listener) {
        super(en.rank_data);
        this.passType = en.pass_type;
        // Compared against the 1-based row position in bindView, not against each item's rank
        // field.
        this.myRank = en.my_rank;
        this.imageListener = listener;
    }

    @Override
    public int getCount() {
        int dataCount = super.getCount();
        // Caps the rows at five: 8 entries give 5 rows, 3 entries give 3.
        return dataCount <= 5 ? dataCount : 5;
    }

    @Override
    protected void bindView(ViewHolder holder, ExamRankEntity item,
                            int position) {
        TextView rankText = holder.findTextView(R.id.txt_rank);
        // Text and score colour are reset first, so medal rows (ranks 1–3) show only their
        // background and the orange colour; only the else branch puts the grey colour and the
        // number back.
        rankText.setText("");
        holder.findTextView(R.id.txt_rank_score).setTextColor(0xFFFE3E0A);
        if (item.rank == 1) {
            rankText.setBackgroundResource(R.drawable.courses_no1);
        } else if (item.rank == 2) {
            rankText.setBackgroundResource(R.drawable.courses_no2);
        } else if (item.rank == 3) {
            rankText.setBackgroundResource(R.drawable.courses_no3);
        }  else {
            holder.findTextView(R.id.txt_rank_score).setTextColor(0xFF3B3B3B);
            rankText.setBackgroundResource(0);
            rankText.setText(Integer.toString(item.rank));
        }

        holder.findTextView(R.id.txt_rank_name).setText(item.staff_name);
        holder.findTextView(R.id.txt_rank_score).setText(item.getScore(passType));
        holder.findTextView(R.id.txt_time).setText(item.time_spend);
        if (passType == 0) {
            holder.findTextView(R.id.txt_pass_type).setText(rankText.getContext().getString(R.string.score_unit));
        } else {
            holder.findTextView(R.id.txt_pass_type).setText("%");
        }

        if (item.img != null && item.img.length() > 0) {
            Uri uri = Uri.parse(item.img);
            // Images already cached are set directly with no listener, so they never reach the
            // owner's callback; only uncached images report completion.
            if (FrescoUtil.inMemoryCache(uri)) {
                SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.imgHead);
                draweeView.setImageURI(uri);
            } else {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(imageListener)
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(true)
                        .build();

                SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.imgHead);
                draweeView.setController(controller);
            }
        }
        //我的排名
        if (position + 1 == myRank) {
            holder.findView(R.id.layout_my_rank).setBackgroundColor(0xFFFFF9D1);
        } else {
            holder.findView(R.id.layout_my_rank).setBackgroundColor(0xFFffffff);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_exam_report_adapter;
    }

}
