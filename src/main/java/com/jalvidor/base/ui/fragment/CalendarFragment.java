/*
 * Shows a DateCalendar marked with failed, finished and sign-in learning dates supplied from
 * outside. A tap on the previous or next month button reads the shown date and asks the delegate
 * to load that month. refreshCalendar pulls button visibility and the failed and finished dates
 * from the delegate and redraws. setSignInDates pushes sign-in dates straight into the calendar.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;
import com.jalvidor.lib.ui.widget.calendar.DateCalendar;

import java.util.List;

public class CalendarFragment extends BaseFragment<CalendarFragment.CalendarDelegate> {
	private DateCalendar calendarView = null;
    private TextView signInInfoView = null;

	public interface CalendarDelegate {
		/**
		 * 是否展示上月和下月按钮
		 *
		 * @return true:显示上月和下月按钮
		 */
		public boolean shouldShowMonthButtons();

        /**
         * 获取失败的学习日期
         *
         * @return CustomDate集合
         */
        public List<CustomDate> getFailLearnDates();

		/**
		 * 获取完成的学习日期
		 *
		 * @return CustomDate集合
		 */
		public List<CustomDate> getFinishLearnDates();


		/**
		 * 加载月份数据
		 *
		 * @param year
		 * @param month
		 */
		public void loadMonthData(int year, int month);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_calendar, container, false);
		bindViews(mainView);
		return mainView;
	}

	private void bindViews(View mainView) {
        signInInfoView = (TextView)mainView.findViewById(R.id.tv_sign_info);
		calendarView = (DateCalendar) mainView.findViewById(R.id.course_calendar);
		calendarView.setDateCalendarCallback(new DateCalendar.onDateCalendarCallback() {

			@Override
			public void preMonthClick() {
				if (calendarView != null) {
					CustomDate currentDate = calendarView.getCurrentShowDate();
					int year = currentDate.year;
					// Only the month is shifted and the year is passed unchanged. If the shown
					// month is 1, the delegate receives 0 with the same year, so any move across a
					// year boundary is left to loadMonthData.
					int month = currentDate.month - 1;
					mDelegate.loadMonthData(year, month);
				}
			}

			@Override
			public void nextMonthClick() {
				if (calendarView != null) {
					CustomDate currentDate = calendarView.getCurrentShowDate();
					int year = currentDate.year;
					int month = currentDate.month + 1;
					mDelegate.loadMonthData(year, month);
				}
			}

			// Taps on individual dates are ignored.
			@Override
			public void clickDate(CustomDate date) {
			}

		});
		// Fills the calendar once during view creation. If no delegate is set yet, refreshCalendar
		// does nothing.
		refreshCalendar();
	}

	/**
	 * 设置日历获取数据并刷新
	 */
	public void refreshCalendar() {
		// Needs calendarView to be bound. A null delegate leaves the calendar unchanged.
		if (mDelegate != null) {
			setMonthButtonVisibility(mDelegate.shouldShowMonthButtons() ? View.VISIBLE : View.GONE);
			calendarView.setFailLearnDate(mDelegate.getFailLearnDates());
			calendarView.setFinishLearnDate(mDelegate.getFinishLearnDates());
			calendarView.notifyDataChange();
		}
	}

    /**
     * Only ever shows the sign-in info view; nothing in this class hides it again.
     */
    public void showSignInInfo(){
        signInInfoView.setVisibility(View.VISIBLE);
    }

    public void setSignInDates(List<CustomDate> list){
        // Calls made before the view exists are dropped, and the dates are not kept for later.
        if (calendarView != null) {
            calendarView.setSignInDate(list);
            calendarView.notifyDataChange();
        }
    }

	private void setMonthButtonVisibility(int visibility) {
		if (calendarView != null) {
			calendarView.setMonthBtnVisible(visibility);
		}
	}

}
