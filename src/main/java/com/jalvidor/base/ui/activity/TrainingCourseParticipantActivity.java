/*
 * Pages through the approved learners of one training class in an XListView. onRefresh and
 * onLoadMore both go through load, which records the page in index and asks QaManager for it. The
 * listener then replaces the list for page 1 or appends for later pages, and it updates the empty
 * view. The empty view's retry and the list's refresh both restart from page 1.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.StudentEn;
import com.jalvidor.base.ui.offlinetrain.ParticipantLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The learners approved for a training class, 20 a page.
 */
public class TrainingCourseParticipantActivity extends TitlebarActivity implements XListView.IXListViewListener {

    private String planId;
    /** The page asked for last. */
    private int index = 1;
    private List<StudentEn> students = new ArrayList<>();
    private XListView listView;
    private BaseListAdapter<StudentEn> adapter;
    private EmptyEmbeddedContainer emptyContainer;

    public static void launch(Context context, String planId) {
        Intent intent = new Intent(context, TrainingCourseParticipantActivity.class);
        intent.putExtra("plan_id", planId);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        planId = intent.getStringExtra("plan_id");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // planId is kept across recreation because every page request needs it.
        outState.putString("plan_id", planId);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        planId = savedInstanceState.getString("plan_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_participant);
        setTitle(R.string.training_participants);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        adapter = new BaseListAdapter<StudentEn>(students) {
            @Override
            protected int getLayoutId() {
                return R.layout.item_training_participant;
            }

            @Override
            protected void bindView(ViewHolder holder, StudentEn student, int position) {
                ((ParticipantLayout) holder.getItemView()).setItem(student);
            }
        };
        listView.setAdapter(adapter);
        appRuntime.addObserver(listener);
        // The loading view is set once here; after that, only the answers switch the empty view.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        onRefresh();
    }

    private void load(int page) {
        // Set before the request goes out: the answer carries no page number, so the listener
        // reads index to decide between replacing and appending.
        index = page;
        ((QaManager) appRuntime.getManager(3)).loadTrainingStudents(planId, page);
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        load(index + 1);
    }

    @Override
    public void onStartPullDown() {
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onTrainingStudents(boolean isOnline, List<StudentEn> list) {
            if (isOnline && list != null) {
                if (index == 1) {
                    students.clear();
                }
                students.addAll(list);
                adapter.notifyDataSetChanged();
                // A page under 20 rows is taken as the last: e.g. 13 learners on page 2 passes
                // true, while a full 20 passes false.
                listView.onLoadComplete(list.size() < 20);
                // The no-data view can appear only when page 1 itself came back empty, since later
                // pages only add rows.
                emptyContainer.setType(students.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                        : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else {
                // A failed later page can be asked for again by scrolling.
                index = Math.max(index - 1, 1);
                // index has been stepped back: e.g. if page 3 fails, index goes back to 2 and the
                // next scroll asks for 3 again; after a failed page 1 it stays at 1.
                listView.onLoadComplete(false);
                // A failure keeps any rows already shown; the retry view only replaces an empty
                // list.
                if (students.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}
