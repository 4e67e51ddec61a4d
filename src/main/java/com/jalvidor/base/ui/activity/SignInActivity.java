/*
 * Shows the user's sign-in record in a CalendarFragment and loads it month by month. The fragment
 * calls back through CalendarDelegate, and loadMonthData forwards to requestHistory.
 * requestHistory normalizes the month and asks AccountManager for that month's history.
 * historyListener, registered in onCreate before the first request and removed in onDestroy,
 * merges each result into signDates and hands the whole list back to the fragment.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.fragment.CalendarFragment;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;
import com.jalvidor.lib.ui.widget.calendar.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends TitlebarActivity implements CalendarFragment.CalendarDelegate {
    private CalendarFragment calendarFragment = null;
    /**
     * Grows across every month loaded and is never cleared, so dates from earlier months stay
     * marked when another month arrives.
     */
    private List<CustomDate> signDates = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        setTitle(R.string.text_sign_record);
        appRuntime.addObserver(historyListener);
        initData();
        initView();
    }

    private void initData() {
        signDates = new ArrayList<>();
    }

    private void initView() {
        calendarFragment = new CalendarFragment();
        fragmentManager.beginTransaction().replace(R.id.fl_signIn, calendarFragment).commitAllowingStateLoss();
        // The current month is requested right after the fragment transaction is committed.
        loadMonthData(DateUtil.getYear(), DateUtil.getMonth());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(historyListener);
    }

    private ApiResponseObserver historyListener = new ApiResponseObserver() {
        @Override
        public void onSigninList(boolean isSuccess, ArrayList<CustomDate> result, boolean isRefresh) {
            if (isSuccess) {
                // showSignInInfo is called only for refresh responses; the dates are merged either
                // way.
                if (isRefresh && calendarFragment != null) {
                    calendarFragment.showSignInInfo();
                }
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        CustomDate date = result.get(i);
                        // Duplicates are skipped through List.contains, which relies on
                        // CustomDate's equals. New dates keep the order of the result.
                        if (!signDates.contains(date)) {
                            signDates.add(date);
                        }
                    }
                    if (calendarFragment != null) {
                        calendarFragment.setSignInDates(signDates);
                    }
                }
            }
        }
    };

    //*********************************CalendarDelegate 实现 BEGIN**********************************//

    @Override
    public List<CustomDate> getFinishLearnDates() {
        // No finished or failed learning dates are supplied; both delegate methods return null.
        return null;
    }

    @Override
    public List<CustomDate> getFailLearnDates() {
        return null;
    }

    @Override
    public void loadMonthData(int year, int month) {
        requestHistory(year, month);
    }

    @Override
    public boolean shouldShowMonthButtons() {
        return true;
    }

    //*********************************CalendarDelegate 实现 END************************************//

    private void requestHistory(int year, int month) {
        // Month 13 of year Y becomes month 1 of Y+1, and month 0 becomes month 12 of Y−1, so month
        // stepping can cross a year boundary. Values further out are set the same way, e.g. month
        // 15 also becomes month 1 of the next year.
        if (month > 12) {
            year += 1;
            month = 1;
        } else if (month < 1) {
            year -= 1;
            month = 12;
        }
        try {
            int curYear = DateUtil.getYear();
            int curMonth = DateUtil.getMonth();
            // Any month of an earlier year is requested. A month of the current year is requested
            // only if it is no later than the current month; later years are not requested.
            if (year < curYear) {
                final AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                mAccountManager.getSignInHistory(year, month);
            } else if (year == curYear && month <= curMonth) {
                final AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                mAccountManager.getSignInHistory(year, month);
            }
        } catch (Exception e) {
            // Any exception from the date lookup or the request is logged and swallowed, so a
            // failed request leaves the calendar as it was.
            FLog.e("SignInActivity", e, ">>>>>>>>> requestSigninHistory() <<<<<<<<<<<");
        }

    }
}
