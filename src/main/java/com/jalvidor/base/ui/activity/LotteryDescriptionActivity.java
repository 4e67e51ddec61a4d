/*
 * Shows an activity's date range and description, which start() passes as intent extras. The date
 * line is shown only when both dates are present, and a missing description falls back to a
 * default text.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.StringUtils;

public class LotteryDescriptionActivity extends TitlebarActivity{

    private TextView timeText;
    private TextView infoText;

    public static void start(Context context, String description, String begin_date, String end_date){
        Intent intent = new Intent(context, LotteryDescriptionActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("begin_date", begin_date);
        intent.putExtra("end_date", end_date);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_description);

        setTitle(R.string.activity_desc);

        String description = getIntent().getStringExtra("description");
        String begin_date = getIntent().getStringExtra("begin_date");
        String end_date = getIntent().getStringExtra("end_date");

        timeText = (TextView) findViewById(R.id.tv_activity_time);
        infoText = (TextView) findViewById(R.id.tv_activity_info);

        if(!StringUtils.isEmpty(begin_date) && !StringUtils.isEmpty(end_date)){
            // Each date is cut at its last colon, so "2016-01-01 10:00:00" shows as "2016-01-01
            // 10:00", and the two are joined by the separator text.
            timeText.setText(String.format("%s  至  %s" , begin_date.substring(0,begin_date.lastIndexOf(":")),end_date.substring(0,end_date.lastIndexOf(":"))));
        }
        // An empty or missing description shows the no_activity_info string instead.
        infoText.setText(StringUtils.isEmpty(description) ? getString(R.string.no_activity_info):description);
    }
}
