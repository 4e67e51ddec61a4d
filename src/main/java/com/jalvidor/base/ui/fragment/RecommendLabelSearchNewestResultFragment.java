/*
 * Standalone list of the newest courses for a type code passed at creation, paged by page number
 * through QaManager. onCreateView takes the code from the arguments, wires the list and empty
 * container, and sends the first request at once. onResult drops replies for other codes and hands
 * the rest to onDataLoaded, which merges them into labels, the list the adapter shows. page moves
 * forward after each merge that leaves rows in the list.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.CourseListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.OptionalCourseEn;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐标签课程列表
 */
public class RecommendLabelSearchNewestResultFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private CourseListAdapter adapter;
    /**
     * Next page to ask for; a reply while it is 1 replaces the list.
     */
    private int page=1;
    /**
     * Lets onResult skip replies that belong to a different code.
     */
    private String typeCode;
    private ArrayList<OptionalCourseEn> labels = new ArrayList<>();

    /**
     * The code goes in under type_code, the key onCreateView reads.
     */
    public static RecommendLabelSearchNewestResultFragment newInstance(String typeCode) {
        Bundle bundle = new Bundle();
        RecommendLabelSearchNewestResultFragment alBatchList = new RecommendLabelSearchNewestResultFragment();
        bundle.putString("type_code", typeCode);
        alBatchList.setArguments(bundle);

        return alBatchList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qa_message, container,false);
        // null if the arguments carry no type_code.
        typeCode = getArguments().getString("type_code");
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

        emptyContainer = (EmptyEmbeddedContainer) parnet.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry asks again for the current page.
                loadData();
            }
        });
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        // Loading shows until the first reply reaches onResult.
        loadData();
    }

    private void loadData(){
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.requestNewestLabelCourses(typeCode,page);
    }


    /**
     * Does nothing unless the fragment is attached to an activity.
     */
    public void reloadIfAdded() {
        if(mActivity!=null && isAdded()){
            onRefresh();
        }
    }

    /**
     * A failure with no rows just shows retry; with rows, they stay and onLoadComplete is called.
     */
    public void onResult(boolean result, String typeCode,List<OptionalCourseEn> data) {
        if(!typeCode.equals(this.typeCode)){
            return;
        }
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if(result) {
            onDataLoaded(data);
        }else {
            if(labels.isEmpty()){
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            } else {
                listView.onLoadComplete(labels.size() < 20);
            }
        }
    }

    /**
     * Example: on page 2 with 20 rows loaded, a reply of 20 appends to 40, page becomes 3, and
     * onLoadComplete gets false.
     */
    private void onDataLoaded(List<OptionalCourseEn> data) {
        if(data != null){
            if(page == 1){
                labels.clear();
            }
            labels.addAll(data);
            adapter.notifyDataSetChanged();
            // No rows after the merge resets page to 1 and shows the no-data view.
            if(labels.size() == 0){
                page = 1;
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
            } else {
                page++;
            }
            listView.onLoadComplete(data.size() < 20);
        } else {
            // A null list on success leaves both the rows and page as they were.
            listView.onLoadComplete(labels.size() < 20);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 1 so the reply replaces the rows.
        page = 1;
        loadData();

    }

    @Override
    public void onLoadMore() {
        loadData();

    }

    /**
     * Ends the refresh indicator as soon as a pull starts.
     */
    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }
}
