/*
 * Lists courses, exams, training classes and solutions found for one classification and search
 * type, 20 per page. onCreateView reads both values from the arguments and requests page 1. The
 * QaManager result comes back through onResultLoaded, which replaces or extends items and sets the
 * empty container's state. Refresh and retry reload page 1, load-more requests the next page, and
 * each row opens a detail screen chosen by its item type.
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
import com.jalvidor.base.common.entity.Classification;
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

public class SearchByClassificationResultFragment extends BaseFragment {

    /**
     * The page last requested, starting at 1. loadPage overwrites it, and onResultLoaded reads it
     * to decide whether to clear the list.
     */
    private int page = 1;
    private XListView listView;
    private CourseItemAdapter resultAdapter;
    private EmptyEmbeddedContainer emptyContainer;
    private String searchType;
    private Classification classification;

    private List<CourseSearchItem> items = new ArrayList<>();

    /**
     * Stores the search type and the parcelable classification that onCreateView reads back.
     */
    public static SearchByClassificationResultFragment newInstance(String serachType,Classification classification) {
        SearchByClassificationResultFragment fragment = new SearchByClassificationResultFragment();
        Bundle args = new Bundle();
        args.putString("search_type", serachType);
        args.putParcelable("classification",classification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchType = bundle.getString("search_type");
            classification = (Classification) bundle.getParcelable("classification");
        }

        final View view = inflater.inflate(R.layout.fragment_search_course_result, container, false);
        bindViews(view);
        // The first load passes true for showProgress; retry, refresh and load-more all pass
        // false.
        loadPage(classification, page, true);

        return view;
    }


    private void bindViews(View view) {
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadPage(classification, 1, false);
            }
        });
        listView = (XListView) view.findViewById(R.id.lv_result);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled, and this class does not call setPullLoadEnable again.
        listView.setPullLoadEnable(false);

        resultAdapter = new CourseItemAdapter(items);
        listView.setAdapter(resultAdapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onStartPullDown() {

            }

            @Override
            public void onRefresh() {
                loadPage(classification, 1, false);
            }

            @Override
            public void onLoadMore() {
                // ++page updates the field before loadPage runs, so loadPage sees the new page
                // number.
                loadPage(classification, ++page, false);
            }
        });

    }

    private void loadPage(Classification classification, int page, boolean showProgress) {

        // Tests the page stored before this call, not the argument. The first load, with the field
        // at 1, shows the loading style. A refresh after reaching page 3 reloads page 1 while the
        // field is still 3, so it does not show the loading style.
        if (1 == this.page) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }

        this.classification = classification;
        this.page = page;
        final QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // Asks for 20 items; onResultLoaded compares against the same 20 to judge whether more
        // pages exist.
        qaManager.searchByClassification(this.page, 20, classification, searchType, showProgress);

    }

    public String getSearchType(){
        return searchType;
    }

    /**
     * Receives the result of searchByClassification. Page 1 clears items before the success check,
     * so a failed page-1 load leaves the list empty and shows the retry style.
     */
    public void onResultLoaded(boolean success, ApiResponse<StudyArrangeSearchEn> res) {
        List<CourseSearchItem> courses = res.data.items;
        if (1 == page) {
            items.clear();
        }
        if (success) {
            if (courses != null) {
                items.addAll(courses);
                // An empty list after a successful load means no results at all. The no-data view
                // is labeled with the classificationName extra, or with an empty string if the
                // extra is missing.
                if (items.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    String currenClassificationStr = res.extras.getString("classificationName","");
                    emptyContainer.setEmptyViewForSearchCourseByClassification(currenClassificationStr);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                // True when fewer than 20 courses came back; for example, 7 gives true and 20
                // gives false.
                listView.onLoadComplete(!(courses.size() >= 20));
            } else {
                // With a null course list, the no-data style is set only if nothing is loaded and
                // this was page 1.
                if (items.isEmpty() && 1 == page) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
                listView.onLoadComplete(true);
            }
            resultAdapter.notifyDataSetChanged();
        } else {
            // A failed later page keeps the rows already shown instead of switching to the retry
            // view.
            if (items.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    }

    /**
     * Binds one search row: title, date, thumbnail, plan name, finished badge and type icon. The
     * row's click target depends on item_type.
     */
    public class CourseItemAdapter extends BaseListAdapter<CourseSearchItem> {

        public CourseItemAdapter(List<CourseSearchItem> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.search_result_item;
        }

        @Override
        protected void bindView(ViewHolder holder, final CourseSearchItem item, int position) {
            final CourseSearchItem current = (CourseSearchItem)getItem(position);

            TextView title = holder.findTextView(R.id.course_name);
            title.setText(item.item_name);

            TextView date = holder.findTextView(R.id.time);
            date.setText(DateUtil2.toDateOnly(item.date));

            final SimpleDraweeView courseImage = (SimpleDraweeView) holder.findImageView(R.id.imgCourse);
            // FrescoHelper adds a size suffix to the image URL before it is loaded.
            courseImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(current.item_img_url)));

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the four types opens its own detail screen. Training classes get
                    // only the item id; courses, exams and solutions also get the plan id. Any
                    // other type does nothing on click.
                    if ("trainingClass".equals(item.item_type)) {
                        TrainingCourseDetailActivity.start(courseImage.getContext(), Long.toString(item.item_id));
                    } else if ("course".equals(item.item_type)) {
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
            TextView viewById = holder.findTextView(R.id.txtIsFinish);
            // INVISIBLE, rather than GONE, keeps the badge's space in the row.
            if (item.is_finished) {
                viewById.setVisibility(View.VISIBLE);
            } else {
                viewById.setVisibility(View.INVISIBLE);
            }

            ImageView imgType = holder.findImageView(R.id.imgType);

            // Courses show no type icon; exams, training classes and solutions each get their own
            // icon.
            switch (current.item_type) {
                case "course":
                    imgType.setVisibility(View.INVISIBLE);
                    break;
                case "exam":
                    imgType.setImageResource(R.drawable.icon_type_exam);
                    imgType.setVisibility(View.VISIBLE);
                    break;
                case "trainingClass":
                    imgType.setImageResource(R.drawable.icon_type_training);
                    imgType.setVisibility(View.VISIBLE);
                    break;
                case "solution":
                    imgType.setImageResource(R.drawable.icon_type_series);
                    imgType.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


}
