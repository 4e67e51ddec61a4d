/*
 * Shows a list of exam attempts, one row per record. Each row has its ordinal, a formatted score,
 * the time spent as minutes and seconds, a timestamp and a review marker. updateRecords copies the
 * list-wide settings (status, pass type, reviewability) from a response object and either replaces
 * or extends the record list. getView reads those settings for every row. The list stays null, and
 * the count stays zero, until the first updateRecords call with a non-null response.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ScoreFormatter;
import com.jalvidor.base.ui.entity.ExamRecord;
import com.jalvidor.base.ui.entity.ExamRecordEn;

import java.util.ArrayList;

public class ExamRecordAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ExamRecord> records;

    /**
     * Copied from the response; 1 selects the white item background, and any other value selects
     * the title bar color.
     */
    private int status;

    /**
     * With 0, scores get a unit suffix; the value is also passed to ScoreFormatter.
     */
    private int passType;

    /**
     * Controls whether the review label and the separator line are visible.
     */
    private boolean reviewable;

    public ExamRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExamRecord record = records.get(position);

        RelativeLayout view;

        if (convertView == null) {
            view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_record_item, parent, false);

        } else {
            view = (RelativeLayout) convertView;
        }
        view.setTag(record);
        TextView txtIndex = (TextView) view.findViewById(R.id.txtIndex);
        // Rows are numbered from 1, so position 0 shows "1".
        txtIndex.setText(Integer.toString(position + 1));
        TextView txtScore = (TextView) view.findViewById(R.id.txtScore);
        // Only pass type 0 appends the localized score unit; other types show the formatter output
        // alone.
        String append = (passType == 0) ? context.getString(R.string.score_unit) : "";
        txtScore.setText(ScoreFormatter.formatScore(record.score, passType) + append);

        TextView txtConsumeTime = (TextView) view.findViewById(R.id.txtConsumeTime);
        txtConsumeTime.setText(R.string.consume_time);
        txtConsumeTime.append("  ");
        // Integer division splits the seconds, e.g. 125 becomes 2 minutes and 5 seconds. Each part
        // takes the plural form chosen by its own count.
        int min = record.time_spend / 60;
        int sec = record.time_spend % 60;
        String time = min + context.getResources().getQuantityString(R.plurals.minute_unit, min) + sec + context.getResources().getQuantityString(R.plurals.second, sec);
        txtConsumeTime.append(time);
        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtTime.setText(record.time);
        View line = view.findViewById(R.id.separator_line);
        TextView txtReview = (TextView) view.findViewById(R.id.txtReview);

        // INVISIBLE rather than GONE keeps the row layout the same size when review is off.
        int reviewVisible = 0;
        int bgId = R.drawable.list_item_white;
        if (status != 1) {
            bgId = R.color.titlebar_bg;
            reviewVisible = reviewable ? View.VISIBLE : View.INVISIBLE;
        } else {
            reviewVisible = reviewable ? View.VISIBLE : View.INVISIBLE;
        }

        // Visibility is only set when it differs, so recycled rows skip redundant changes.
        if (txtReview.getVisibility() != reviewVisible) {
            txtReview.setVisibility(reviewVisible);
        }
        if (line.getVisibility() != reviewVisible) {
            line.setVisibility(reviewVisible);
        }
        view.setBackgroundResource(bgId);

        return view;
    }

    public void updateRecords(boolean clear, ExamRecordEn records) {
        if (records != null) {
            this.status = records.status;
            passType = records.pass_type;
            reviewable = records.reviewable;

            // With clear, the response list is used as it is. Otherwise its entries are appended
            // to the current list, which must already exist from an earlier load with clear.
            if (clear) {
                this.records = records.records;
            } else {
                this.records.addAll(records.records);
            }
        }

    }

}
