/*
 * Lists course-type search results (courses, training classes, exams and solutions) for one search
 * type passed in through the newInstance arguments, paged in a pull-to-refresh XListView. loadData
 * records the keyword and page and asks QaManager for 20 items of that page; refresh and retry
 * restart at page 1, and load-more raises page first. onDataLoaded clears items when page is 1 and
 * appends what arrived. It then sets the empty container to no-data, normal or retry, tells the
 * list whether more can be loaded, and rolls page back after a failed load-more. Rows are bound
 * through BaseListAdapter, and a tap opens the detail screen that matches the item's type.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.CourseSearchItem;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.CourseDetailActivity;
import com.jalvidor.base.ui.activity.ExamDetailActivity;
import com.jalvidor.base.ui.activity.SolutionCourseDetailActivity;
import com.jalvidor.base.ui.activity.TrainingCourseDetailActivity;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    private String keyword = "";
    private int page = 1;
    private XListView listView;
    private CourseResultAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * The adapter is built over this same list instance, so onDataLoaded changes it in place and
     * then notifies the adapter.
     */
    private List<CourseSearchItem> items = new ArrayList<>();
    private String searchType;

    public static SearchResultFragment newInstance(String type) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // searchType stays null without arguments and is passed unchanged into each request.
            searchType = arguments.getString("search_type");
        }
        View v = inflater.inflate(R.layout.fragment_search_course_result, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View root) {
        emptyContainer = (EmptyEmbeddedContainer) root.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadData(keyword, 1, false);
            }
        });
        listView = (XListView) root.findViewById(R.id.lv_result);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new CourseResultAdapter(items);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(keyword, 1, false);
            }

            @Override
            public void onLoadMore() {
                // The pre-increment changes the field before the call, so page already holds the
                // new number while the request is out; onDataLoaded lowers it again if that load
                // fails.
                loadData(keyword, ++page, false);
            }

            @Override
            public void onStartPullDown() {

            }
        });
    }

    public void loadData(String key, int page, boolean isOffline) {
        if (1 == this.page) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        keyword = key;
        this.page = page;
        QaManager manager = (QaManager) appRuntime.getManager(3);
        // 20 is the page size; onDataLoaded compares each result against the same 20 to decide
        // whether more pages exist.
        manager.searchCourses(this.page, 20, keyword, searchType, isOffline);
    }

    public String getSearchType() {
        return searchType;
    }

    public void onDataLoaded(boolean success, ApiResponse<StudyArrangeSearchEn> response) {
        // The keyword for the empty view comes from the request parameters, not from the field.
        String key = response.extras.getString("keyword", "");
        List<CourseSearchItem> infos = response.data == null ? null : response.data.items;
        // Page 1 replaces the list even when the request failed, so a failed refresh leaves the
        // list empty and shows the retry style.
        if (1 == page) {
            items.clear();
        }
        if (success) {
            if (infos != null) {
                items.addAll(infos);
                // Empty at this point means nothing at all has loaded for this keyword, because
                // later pages only append.
                if (items.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    emptyContainer.setEmptyViewForSearchCourse(key);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                // Passes true when fewer than 20 items came back: for example, 7 items gives true
                // and exactly 20 gives false.
                listView.onLoadComplete(infos.size() < 20);
            } else {
                if (items.isEmpty() && 1 == page) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
                listView.onLoadComplete(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Undoes the increment from onLoadMore: a failed request for page 3 sets page back to
            // 2, so the next pull asks for 3 again.
            if (page > 1) {
                page--;
            }
            if (items.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
            listView.onLoadComplete(false);
            adapter.notifyDataSetChanged();
        }
    }

    public class CourseResultAdapter extends BaseListAdapter<CourseSearchItem> {
        public CourseResultAdapter(List<CourseSearchItem> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.search_result_item;
        }

        @Override
        protected void bindView(ViewHolder holder, final CourseSearchItem item, int position) {
            final CourseSearchItem current = (CourseSearchItem) getItem(position);
            holder.findTextView(R.id.course_name).setText(item.item_name);
            holder.findTextView(R.id.time).setText(DateUtil2.toDateOnly(item.date));
            final SimpleDraweeView courseImage = (SimpleDraweeView) holder.findImageView(R.id.imgCourse);
            courseImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(current.item_img_url)));
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on item_type. trainingClass passes only the item id as a string;
                    // course and solution also pass the plan id; exam also passes the name,
                    // solution id and plan details. Any other type ignores the tap.
                    if ("trainingClass".equals(item.item_type))
                        TrainingCourseDetailActivity.start(courseImage.getContext(), Long.toString(item.item_id));
                    else if ("course".equals(item.item_type)) {
                        CourseDetailActivity.launchCourse(courseImage.getContext(), item.plan.getId(), item.item_id);
                    } else if ("exam".equals(item.item_type)) {
                        ExamDetailActivity.start((Context) courseImage.getContext(), Long.toString(item.item_id), item.item_name, item.solution_id, item.plan.getId(), current.plan.getName());
                    } else if ("solution".equals(item.item_type)) {
                        SolutionCourseDetailActivity.start(courseImage.getContext(), String.valueOf(item.plan.getId()), String.valueOf(item.item_id));
                    }
                }
            });
            holder.findView(R.id.ll_task).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tv_task_name).setText(item.plan.getName());
            TextView finishView = holder.findTextView(R.id.txtIsFinish);
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the finished
            // badge shows.
            if (item.is_finished) {
                finishView.setVisibility(View.VISIBLE);
            } else {
                finishView.setVisibility(View.INVISIBLE);
            }
            ImageView typeView = holder.findImageView(R.id.imgType);
            // A course shows no type icon, and training classes, exams and solutions each get
            // their own icon; any other type leaves the icon as the recycled row last had it.
            switch (current.item_type) {
                case "course":
                    typeView.setVisibility(View.INVISIBLE);
                    break;
                case "trainingClass":
                    typeView.setImageResource(R.drawable.icon_type_training);
                    typeView.setVisibility(View.VISIBLE);
                    break;
                case "exam":
                    typeView.setImageResource(R.drawable.icon_type_exam);
                    typeView.setVisibility(View.VISIBLE);
                    break;

                case "solution":
                    typeView.setImageResource(R.drawable.icon_type_series);
                    typeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
