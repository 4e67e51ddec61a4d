package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.RankEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A ranking list adapter: updateItems swaps in a new list and a scoreType, and getView draws each
 * RankEn with a rank medal or number, name, time, avatar and a styled score. scoreType chooses
 * both the score RankEn.getScore returns and the unit after it: 0 gives the score_unit string, and
 * any other value gives a percent sign. Rows reuse their views through a ViewHolder stored in the
 * view's tag.
 */
public class RankAdapter extends BaseAdapter {

    private int scoreType;
    private Context context;
    private ArrayList<RankEn> items = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getEntity(i);
    }

    /**
     * Keeps the caller's list itself, so later updateItems calls clear and refill that same list.
     */
    public RankAdapter(Context context, ArrayList<RankEn> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * scoreType is stored before notifying so the redraw uses the new score and unit; the method
     * returns the size of the new list.
     */
    public int updateItems(int scoreType, ArrayList<RankEn> items) {
        this.scoreType = scoreType;
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RankEn getEntity(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        // New rows inflate the layout and build a holder, which is attached with setTag at the
        // end; recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.rank_list_item, null);
            vh = new ViewHolder();
            vh.ivRank = (ImageView) convertView.findViewById(R.id.iv_rank);
            vh.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            vh.imgHead = (SimpleDraweeView) convertView.findViewById(R.id.imgHead);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        RankEn entity = getEntity(pos);
        final String score = entity.getScore(scoreType);
        SpannableString mspan = new SpannableString(score);
        // The score is enlarged by 4/3 and made bold italic; only the number gets these spans, not
        // the unit appended later.
        mspan.setSpan(new RelativeSizeSpan(4f / 3), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mspan.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Ranks 1 to 3 show a medal image, with the number hidden but still taking its space, and
        // the score in a fixed highlight colour; other ranks show the number as text.
        if (entity.rank <= 3) {
            vh.ivRank.setVisibility(View.VISIBLE);
            vh.tvRank.setVisibility(View.INVISIBLE);
            mspan.setSpan(new ForegroundColorSpan(0xFFFE420F), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (entity.rank == 1) {
                vh.ivRank.setBackgroundResource(R.drawable.courses_no1);
            } else if (entity.rank == 2) {
                vh.ivRank.setBackgroundResource(R.drawable.courses_no2);
            } else if (entity.rank == 3) {
                vh.ivRank.setBackgroundResource(R.drawable.courses_no3);
            }
        } else {
            mspan.setSpan(new ForegroundColorSpan(viewGroup.getContext().getResources().getColor(R.color.z_1_a)), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.ivRank.setVisibility(View.INVISIBLE);
            vh.tvRank.setVisibility(View.VISIBLE);
            vh.tvRank.setText(entity.rank + "");
        }
        vh.tvScore.setText(mspan);
        vh.tvScore.append("  ");
        vh.tvScore.append(scoreType == 0 ? context.getString(R.string.score_unit) : "%");
        vh.tvName.setText(entity.staff_name);
        vh.tvTime.setText(entity.time_spend);

        // An empty or missing avatar URL clears the image so a recycled row does not keep the
        // previous person's picture.
        if (entity.img != null && entity.img.length() > 0) {
            vh.imgHead.setImageURI(Uri.parse(entity.img));
        } else {
            vh.imgHead.setImageURI((Uri) null);
        }
        convertView.setTag(vh);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        ImageView ivRank;
        TextView tvRank;//辅排名
        TextView tvName;
        TextView tvTime;
        TextView tvScore;
        SimpleDraweeView imgHead;
    }
}
