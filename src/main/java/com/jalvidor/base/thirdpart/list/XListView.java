/*
 * A ListView that wraps the caller's rows between a pull-down refresh header and a tappable
 * load-more footer. Touch moves grow or shrink the header. Releasing it at or past its full
 * content height starts a refresh. Scrolling to the end, or tapping the footer, starts a
 * load-more. Both requests go out through IXListViewListener. The refreshing and loading flags set
 * here are cleared only when the caller reports back through stopRefresh or onLoadComplete. The
 * list keeps itself as its own scroll listener and forwards each event to the caller's.
 */
package com.jalvidor.base.thirdpart.list;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * ListView with pull-down-to-refresh and load-more-at-the-end. It always adds one header view of
 * its own (the refresh header), so list positions of the caller's rows start at 1.
 * Call onLoadComplete(noMore) when a page has arrived, stopRefresh() to just end a refresh.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh fires from startRefresh when a full pull is released. onLoadMore fires from
     * startLoadMore. onStartPullDown fires on the first downward move while the header is fully
     * hidden.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /** The user has started to pull the header down. */
        void onStartPullDown();
    }

    /**
     * The finger travel is divided by this before it is added to the header height, so the header
     * grows slower than the drag: a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;

    /**
     * This is the inflated header content, not the holder added to the list; its layout-params
     * height is the visible header height.
     */
    private final View headerView;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View headerProgress;
    private final View footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;

    /**
     * Measured lazily on the first setVisibleHeaderHeight call. It is the release threshold and
     * the height held while refreshing, and it is at least 1.
     */
    private int headerContentHeight;
    /**
     * -1 means no gesture is being tracked. It is reset on up or cancel and seeded on DOWN, or on
     * the first MOVE if no DOWN was seen.
     */
    private float lastY = -1;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    /**
     * Lets onScroll tell user scrolls from layout passes.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Stays 0 until a running refresh is stopped; calculateTime hides the time text while it is 0.
     */
    private long lastRefreshTime;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = View.inflate(context, R.layout.widget_xlistview_header, null);
        headerHint = (TextView) headerView.findViewById(R.id.widget_xlist_header_hint);
        headerTime = (TextView) headerView.findViewById(R.id.widget_xlist_header_time);
        headerProgress = headerView.findViewById(R.id.widget_xlist_header_progress);
        // the list measures a header of height 0 as wrap_content: a holder gives the header its height
        LinearLayout headerHolder = new LinearLayout(context);
        // A 0 height in these layout params hides the header until a pull enlarges it.
        headerHolder.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addHeaderView(headerHolder, null, false);
        // Besides collapsing the header, this first call measures headerContentHeight and sets the
        // pull hint.
        setVisibleHeaderHeight(0);

        footerView = View.inflate(context, R.layout.widget_xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.widget_xlist_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.widget_xlist_footer_hint);
        footerProgress = footerView.findViewById(R.id.widget_xlist_footer_progress);
        // A footer tap passes through the same gates in startLoadMore as a scroll to the end.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        updateFooter();
        // Registers through super so the override below can store the caller's listener without
        // displacing this one.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener does not replace the internal one. It receives every event after
        // this class has handled it.
        userScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // While a refresh runs, the header keeps its full height until stopRefresh.
        if (!enable && !refreshing) {
            setVisibleHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public boolean getPullLoadEnable() {
        return pullLoadEnable;
    }

    /**
     * Ends a running refresh; does nothing when none runs.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            lastRefreshTime = System.currentTimeMillis();
            setVisibleHeaderHeight(0);
        }
    }

    /**
     * A page has arrived: ends the refresh and the load-more, and with noMore the list stops
     * asking for further pages until a later call says otherwise.
     */
    public void onLoadComplete(boolean noMore) {
        // The refresh is stopped first, so one call ends both kinds of request. noMore overwrites
        // the previous value, so a later call with false lets load-more run again.
        stopRefresh();
        loading = false;
        this.noMore = noMore;
        updateFooter();
    }

    /**
     * Shows in the header how long ago the list was last refreshed.
     */
    public void calculateTime() {
        // Relative text such as minutes ago is built by DateUtils from the stored refresh time.
        if (lastRefreshTime == 0) {
            headerTime.setVisibility(GONE);
        } else {
            headerTime.setVisibility(VISIBLE);
            headerTime.setText(getContext().getString(R.string.widget_xlist_last_update,
                    DateUtils.getRelativeTimeSpanString(lastRefreshTime)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no tracked start gives a delta of 0 instead of a jump.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = getVisibleHeaderHeight();
                // The pull is handled only with the list at its top and either the header already
                // showing (so an upward move shrinks it) or the finger moving down.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (visible > 0 || deltaY > 0)) {
                    if (visible == 0 && deltaY > 0 && listener != null) {
                        listener.onStartPullDown();
                    }
                    // With 40 px visible and an 18 px move, the header becomes 40 + 10 = 50. A
                    // negative result is clamped to 0 by setVisibleHeaderHeight.
                    setVisibleHeaderHeight((int) (visible + deltaY / PULL_RATIO));
                    setSelection(0);
                    // Consuming the move keeps the ListView from scrolling its rows while the
                    // header is being resized.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A cancel, or a release short of the threshold, collapses the header. With a 120
                // px content height, 130 px starts a refresh and 100 px collapses.
                if (!refreshing && getVisibleHeaderHeight() > 0) {
                    if (pullRefreshEnable && getVisibleHeaderHeight() >= headerContentHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setVisibleHeaderHeight(0);
                    }
                }
                break;
        }
        // DOWN, UP and unconsumed MOVE events still reach the ListView, so clicks and normal
        // scrolling keep working.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // The flag is set before the resize so the header shows the progress view and the
        // refreshing hint.
        refreshing = true;
        setVisibleHeaderHeight(headerContentHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The wrapped adapter's count includes headers and footers, so they are subtracted: 3 rows
        // plus 1 header and 1 footer gives 5 - 1 - 1 = 3.
        int dataCount = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (!pullLoadEnable || noMore || loading || refreshing || dataCount <= 0) {
            return;
        }
        // The flag is set before the callback, so further scroll events during the request return
        // at the gate above.
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getVisibleHeaderHeight() {
        // Reads the requested height rather than the measured one, so a value set during a drag is
        // seen at once.
        return headerView.getLayoutParams().height;
    }

    private void setVisibleHeaderHeight(int height) {
        if (headerContentHeight == 0) {
            // An unspecified measure gives the header content's natural height. The floor of 1
            // keeps the threshold positive and stops a repeat measure on each call.
            headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerContentHeight = Math.max(1, headerView.getMeasuredHeight());
        }
        height = Math.max(0, height);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        headerHint.setText(refreshing ? R.string.widget_xlist_refreshing
                : height >= headerContentHeight ? R.string.widget_xlist_release : R.string.widget_xlist_pull);
    }

    private void updateFooter() {
        // Only the footer content is hidden when load-more is disabled; the footer row itself
        // stays in the list.
        footerContent.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        footerHint.setText(loading ? R.string.widget_xlist_loading
                : noMore ? R.string.widget_xlist_no_more : R.string.widget_xlist_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaches for the next page, not a layout pass.
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
