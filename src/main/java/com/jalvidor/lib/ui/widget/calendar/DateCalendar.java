/*
 * Builds a header with previous and next buttons and a title, a row of short weekday names, and a
 * MonthView that draws the shown month's days in a seven-column grid. showYear and showMonth are
 * the shared state. The buttons change them through moveMonth, which refreshes the title and makes
 * MonthView measure and draw again. MonthView derives its grid from firstColumn and daysInMonth on
 * every measure, draw and touch. The three marked-date lists are only read when drawing, so
 * notifyDataChange must follow any change to them, and a tap on a day cell reports that date
 * through the callback.
 */
package com.jalvidor.lib.ui.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.lib.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar with buttons for the previous and next month. Days can be marked as signed
 * in (filled circle), learning finished (green dot) or learning failed (red dot); today's number
 * is highlighted.
 */
public class DateCalendar extends LinearLayout {

    /**
     * preMonthClick and nextMonthClick run before the month changes, so getCurrentShowDate called
     * inside them still returns the old month.
     */
    public interface onDateCalendarCallback {
        /** Called before the calendar moves back one month. */
        void preMonthClick();

        /** Called before the calendar moves on one month. */
        void nextMonthClick();

        void clickDate(CustomDate date);
    }

    private final TextView prevButton;
    private final TextView nextButton;
    private final TextView titleView;
    private final MonthView monthView;
    private onDateCalendarCallback callback;
    /**
     * Shown year and 1-based month, starting at the current month.
     */
    private int showYear = DateUtil.getYear();
    private int showMonth = DateUtil.getMonth();
    /**
     * The setters store the caller's list itself rather than a copy; onDraw looks dates up with
     * CustomDate.equals.
     */
    private List<CustomDate> signInDates = new ArrayList<>();
    private List<CustomDate> finishDates = new ArrayList<>();
    private List<CustomDate> failDates = new ArrayList<>();

    public DateCalendar(Context context) {
        this(context, null);
    }

    public DateCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevButton = headerText(R.string.lib_calendar_prev);
        // Resource 0 means no text here; updateTitle fills the title in.
        titleView = headerText(0);
        nextButton = headerText(R.string.lib_calendar_next);
        header.addView(prevButton);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextButton);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.preMonthClick();
                }
                moveMonth(-1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.nextMonthClick();
                }
                moveMonth(1);
            }
        });

        LinearLayout week = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // The weekday array is indexed by the Calendar constants, so the columns run Sunday to
        // Saturday, matching the 0 = Sunday columns of firstColumn.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[day]);
            name.setTextColor(getResources().getColor(R.color.lib_calendar_week_text));
            week.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateTitle();
    }

    private TextView headerText(int textRes) {
        TextView view = new TextView(getContext());
        int pad = getResources().getDimensionPixelSize(R.dimen.lib_calendar_header_padding);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.lib_calendar_header_text));
        if (textRes != 0) {
            view.setText(textRes);
        }
        return view;
    }

    public void setDateCalendarCallback(onDateCalendarCallback callback) {
        this.callback = callback;
    }

    /**
     * The month shown, as its first day.
     */
    public CustomDate getCurrentShowDate() {
        return new CustomDate(showYear, showMonth, 1);
    }

    public void setSignInDate(List<CustomDate> dates) {
        // Null becomes an empty list, so contains in onDraw never runs on null.
        signInDates = dates != null ? dates : new ArrayList<CustomDate>();
    }

    public void setFinishLearnDate(List<CustomDate> dates) {
        finishDates = dates != null ? dates : new ArrayList<CustomDate>();
    }

    public void setFailLearnDate(List<CustomDate> dates) {
        failDates = dates != null ? dates : new ArrayList<CustomDate>();
    }

    /**
     * Redraws the days after the marked dates changed.
     */
    public void notifyDataChange() {
        // This only redraws, because the month, and with it the row count, is unchanged.
        monthView.invalidate();
    }

    public void setMonthBtnVisible(int visibility) {
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
    }

    private void moveMonth(int delta) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day and other fields, so only the year, month and day
        // set next count.
        calendar.clear();
        // A lenient Calendar rolls month overflow into the year, e.g. December 2019 (index 11) + 1
        // gives index 12, which reads back as January 2020.
        calendar.set(showYear, showMonth - 1 + delta, 1);
        showYear = calendar.get(Calendar.YEAR);
        showMonth = calendar.get(Calendar.MONTH) + 1;
        updateTitle();
        // The row count differs between months (4 to 6), so MonthView must be measured again, not
        // only redrawn.
        monthView.requestLayout();
        monthView.invalidate();
    }

    private void updateTitle() {
        titleView.setText(getResources().getString(R.string.lib_calendar_title, showYear, showMonth));
    }

    /** Column (0 = Sunday) of the first day of the shown month. */
    private int firstColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(showYear, showMonth - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(showYear, showMonth - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private class MonthView extends View {

        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int cellHeight;

        MonthView(Context context) {
            super(context);
            cellHeight = getResources().getDimensionPixelSize(R.dimen.lib_calendar_cell_height);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(getResources().getDimension(R.dimen.lib_calendar_day_text));
        }

        private int rows() {
            // Rounds the used cells up to whole weeks, e.g. first column 5 and 31 days gives (5 +
            // 31 + 6) / 7 = 6 rows.
            return (firstColumn() + daysInMonth() + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is taken from the spec size as is; height is rows times the fixed cell height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * cellHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            // The circle radius is 40% of the smaller cell side. The dot is a sixth of that radius
            // and sits at the bottom, inside the circle.
            float radius = Math.min(cellWidth, cellHeight) * 0.4f;
            float dotRadius = radius / 6;
            // Today is built as a CustomDate so it can be compared by value with each drawn day.
            CustomDate today = new CustomDate(DateUtil.getYear(), DateUtil.getMonth(),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            int first = firstColumn();
            int days = daysInMonth();
            for (int day = 1; day <= days; day++) {
                // Day 1 goes in cell firstColumn, then cells fill row by row; cx and cy are the
                // centre of the cell.
                int cell = first + day - 1;
                float cx = (cell % 7 + 0.5f) * cellWidth;
                float cy = (cell / 7 + 0.5f) * cellHeight;
                CustomDate date = new CustomDate(showYear, showMonth, day);
                boolean signedIn = signInDates.contains(date);
                if (signedIn) {
                    markPaint.setColor(getResources().getColor(R.color.lib_calendar_sign_in));
                    canvas.drawCircle(cx, cy, radius, markPaint);
                }
                // A date that is in both lists gets the finish colour.
                if (finishDates.contains(date) || failDates.contains(date)) {
                    markPaint.setColor(getResources().getColor(finishDates.contains(date)
                            ? R.color.lib_calendar_finish : R.color.lib_calendar_fail));
                    canvas.drawCircle(cx, cy + radius - dotRadius, dotRadius, markPaint);
                }
                // The sign-in text colour takes precedence over today's colour.
                int textColor = signedIn ? R.color.lib_calendar_sign_in_text
                        : date.equals(today) ? R.color.lib_calendar_today_text : R.color.lib_calendar_day_text;
                textPaint.setColor(getResources().getColor(textColor));
                float y = cy - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(day), cx, y, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
                // This inverts the drawing grid: with width 700 and x 350 the column is 3, and
                // with firstColumn 2, row 1 gives day 7 + 3 - 2 + 1 = 9.
                int column = (int) (event.getX() * 7 / getWidth());
                int row = (int) (event.getY() / cellHeight);
                int day = row * 7 + column - firstColumn() + 1;
                // Taps on empty leading or trailing cells fall outside 1 to daysInMonth and are
                // ignored.
                if (column >= 0 && column < 7 && day >= 1 && day <= daysInMonth()) {
                    callback.clickDate(new CustomDate(showYear, showMonth, day));
                }
            }
            // Every event is consumed, including the down, which is what lets the ACTION_UP reach
            // this view.
            return true;
        }
    }
}
