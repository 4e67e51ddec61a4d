/*
 * Base list of courses for one label type code, paged by page number, whose actual request comes
 * from subclasses through loadData. Wiring the view loads nothing; the first request happens when
 * setTypeCode sets the code. Replies come back through onResult, which drops any reply for another
 * code. onDataLoaded merges a batch into labels, which the adapter renders, and advances page so
 * that onLoadMore fetches the next one. Scroll-state changes go to the host activity when it is a
 * RecommendAllActivity.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.RecommendAllActivity;
import com.jalvidor.base.ui.adapter.CourseListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.OptionalCourseEn;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐标签课程列表
 */
public class RecommendCourseLabelFragment extends BaseFragment implements AbsListView.OnScrollListener, XListView.IXListViewListener {
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private CourseListAdapter adapter;

    /**
     * Next page to request, starting at 1; a page-1 reply replaces the list, and later replies
     * append.
     */
    protected int page=1;
    /**
     * Sent with each request, and compared in onResult to discard replies meant for another code.
     */
    protected String typeCode;
    private ArrayList<OptionalCourseEn> labels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the message layout, which supplies msg_list and empty_container.
        View view = inflater.inflate(R.layout.fragment_qa_message, container,false);
        initView(view);
        return view;
    }

    private void initView(View parnet){
        listView = (XListView) parnet.findViewById(R.id.msg_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new CourseListAdapter(labels);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        emptyContainer = (EmptyEmbeddedContainer) parnet.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        // Stays in the loading state until setTypeCode sends a request and onResult answers.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }

    /**
     * Empty here; subclasses send the request for typeCode and page.
     */
    protected void loadData(){
    }

    /**
     * Changing the code restarts at page 1, so the next reply clears rows from the previous code.
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
        page = 1;
        loadData();
    }

    /**
     * Refreshes only while attached to an activity; otherwise the call does nothing.
     */
    public void reloadIfAdded() {
        if(mActivity!=null && isAdded()){
            onRefresh();
        }
    }

    /**
     * A failed reply keeps the current rows and shows retry only when the list is empty.
     */
    public void onResult(boolean result, String typeCode,List<OptionalCourseEn> data) {
        if(!typeCode.equals(this.typeCode)){
            return;
        }
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if(result) {
            onDataLoaded(data);
        }else {
            listView.onLoadComplete(labels.size() < 20);
            if(labels.isEmpty()){
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    }

    /**
     * Example: page 1 returns 20 items, so labels is cleared and refilled with 20, page becomes 2,
     * and onLoadComplete gets false. A next page of 7 then makes 27 rows, page becomes 3, and the
     * flag is true.
     */
    private void onDataLoaded(List<OptionalCourseEn> data) {
        if(data != null){
            if(page == 1){
                labels.clear();
            }
            labels.addAll(data);
            adapter.notifyDataSetChanged();
            // An empty list after the merge puts page back at 1 and shows the no-data view.
            if(labels.size() == 0){
                page = 1;
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
            } else {
                page++;
            }
            listView.onLoadComplete(data.size() < 20);
        } else {
            listView.onLoadComplete(labels.size() < 20);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();

    }

    @Override
    public void onLoadMore() {
        loadData();

    }

    /**
     * Stops the refresh indicator as soon as a pull begins.
     */
    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }

    /**
     * Only a RecommendAllActivity host is told about scroll-state changes; other hosts get
     * nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(mActivity instanceof RecommendAllActivity){
            ((RecommendAllActivity)mActivity).onListScrollStateChanged(view,scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
