/*
 * A paged list of recently viewed items in an XListView. page is shared by refresh, load-more and
 * the response handler. An answer is used only if it is for the page last requested. Page 1
 * replaces the rows, later pages append, and fewer than 20 rows ends load-more. A tapped row opens
 * a course, exam or solution screen according to its task type.
 */
package com.jalvidor.base.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.CourseHistoryEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the learner opened lately (courses, exams, solutions), newest first, 20 a page. A row opens
 * the item again.
 */
public class CourseHistoryActivity extends TitlebarActivity implements XListView.IXListViewListener {

    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private List<CourseHistoryEn> items = new ArrayList<>();
    private HistoryAdapter adapter;
    /**
     * 1-based number of the page last requested.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_history);
        setTitle(R.string.course_history);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry starts over from page 1.
                onRefresh();
            }
        });
        listView = (XListView) findViewById(R.id.lv_history);
        adapter = new HistoryAdapter(items);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header and footer; their items are not
                // CourseHistoryEn, so taps on them are ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof CourseHistoryEn) {
                    open((CourseHistoryEn) item);
                }
            }
        });
        appRuntime.addObserver(listener);
        // The loading state shows only for this first request; later refreshes and pages use the
        // list's own header and footer.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        loadPage();
    }

    private void loadPage() {
        ((QaManager) appRuntime.getManager(3)).loadViewHistory(page);
    }

    private void open(CourseHistoryEn item) {
        // An empty solution id becomes 0. Any other value is parsed as a long and throws if it is
        // not numeric.
        long solutionId = TextUtils.isEmpty(item.solution_id) ? 0 : Long.parseLong(item.solution_id);
        // A task type other than the three below opens nothing.
        if ("course".equals(item.task_type)) {
            CourseDetailActivity.launchCourseWithSolution(this, item.getPlan().getId(), solutionId, item.task_id);
        } else if ("exam".equals(item.task_type)) {
            ExamDetailActivity.start(this, String.valueOf(item.task_id), item.name, String.valueOf(solutionId),
                    item.getPlan().getId(), item.getPlan().getName());
        } else if ("solution".equals(item.task_type)) {
            SolutionCourseDetailActivity.start(this, String.valueOf(item.getPlan().getId()), String.valueOf(item.task_id));
        }
    }

    @Override
    public void onRefresh() {
        // Old rows stay visible until page 1 arrives and clears them.
        page = 1;
        loadPage();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; a failed answer lowers it again.
        page++;
        loadPage();
    }

    @Override
    public void onStartPullDown() {
        // Refreshes the last-update text as the pull begins.
        listView.calculateTime();
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onViewHistory(boolean hasInternet, int currentPosition, ArrayList<CourseHistoryEn> list) {
            // Answers for any other page are dropped. If a refresh resets page to 1 while page 3
            // is pending, the page 3 answer is ignored.
            if (currentPosition != page) {
                return;
            }
            if (!hasInternet || list == null) {
                // The next load-more asks for the failed page again.
                if (page > 1) {
                    page--;
                }
                // false keeps load-more open, so the failed page can be asked for again.
                listView.onLoadComplete(false);
                // The retry state appears only when nothing is shown; otherwise the loaded rows
                // stay.
                if (items.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
                return;
            }
            if (page == 1) {
                items.clear();
            }
            items.addAll(list);
            adapter.notifyDataSetChanged();
            // A short page ends the list: 20 rows keep load-more on, 7 turn it off. A final page
            // of exactly 20 is followed by one more request that returns fewer.
            listView.onLoadComplete(list.size() < 20);
            emptyContainer.setType(items.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                    : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }
    };

    private static class HistoryAdapter extends BaseListAdapter<CourseHistoryEn> {

        HistoryAdapter(List<CourseHistoryEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_course_history;
        }

        @Override
        protected void bindView(ViewHolder holder, CourseHistoryEn item, int position) {
            SimpleDraweeView cover = holder.findView(R.id.iv_cover);
            // The thumbnail address gets a size suffix from FrescoHelper before loading.
            cover.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.thumbnail_url)));
            holder.findTextView(R.id.tv_name).setText(item.name);
            // Any task type other than exam or solution is labelled as a course.
            int type = "exam".equals(item.task_type) ? R.string.exam
                    : "solution".equals(item.task_type) ? R.string.solution : R.string.course;
            holder.findTextView(R.id.tv_type).setText(type);
            holder.findTextView(R.id.tv_view_time).setText(item.view_time);
        }
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}
