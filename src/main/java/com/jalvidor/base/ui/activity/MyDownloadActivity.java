/*
 * Lists every download task that DownloadController holds and lets each be paused, resumed or
 * deleted. The tasks list is the adapter's data and is rebuilt from the controller by refreshList.
 * That happens on start, after each button action and on every course zip progress, success or
 * failure event heard by the registered observer. Deleting also clears the task's stored records
 * and files, then fires an EventManager event.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadDao;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.lib.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's course downloads, newest first: progress and state of each, pause or go on, delete.
 * Rows follow the download events as they come.
 */
public class MyDownloadActivity extends TitlebarActivity {

    /**
     * Shared with the adapter and refilled in place, never replaced.
     */
    private final List<DownloadTask> tasks = new ArrayList<>();
    private DownloadAdapter adapter;
    private TextView emptyView;

    /**
     * Every event rebuilds the whole list rather than one row, so each progress tick redraws all
     * rows.
     */
    private final BaseActionObserver downloadObserver = new BaseActionObserver() {
        @Override
        public void onCourseZipDownloadProgress(String courseId, long progress) {
            refreshList();
        }

        @Override
        public void onCourseZipDownloadSuccess(String courseId) {
            refreshList();
        }

        @Override
        public void onCourseZipDownloadFail(String courseId, int status) {
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        setTitle(R.string.my_download_title);
        emptyView = (TextView) findViewById(R.id.tv_download_empty);
        adapter = new DownloadAdapter(tasks);
        ((ListView) findViewById(R.id.lv_download)).setAdapter(adapter);
        appRuntime.addObserver(downloadObserver);
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(downloadObserver);
    }

    /**
     * Copies the controller's current tasks, so the screen shows the controller's order and
     * content. The empty text appears only when there are none.
     */
    private void refreshList() {
        tasks.clear();
        tasks.addAll(DownloadController.getInstance().getAllTasks());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Running or waiting tasks are paused. Any other state except FINISHED is started. A finished
     * task is left as it is, and its button is hidden anyway.
     */
    private void toggleTask(DownloadTask task) {
        DownloadState state = task.getInfo().downloadState;
        if (state == DownloadState.STARTED || state == DownloadState.WAIT) {
            task.pause(false);
            // The controller is told of the change after the task itself changes state.
            DownloadController.getInstance().notifyDownloadPaused();
        } else if (state != DownloadState.FINISHED) {
            task.start();
            DownloadController.getInstance().notifyDownloadStarted();
        }
        refreshList();
    }

    /**
     * Stops the task and drops it with its stored rows and files; the course screens hear of it
     * through the zip delete event.
     */
    private void deleteTask(DownloadTask task) {
        DownloadTaskInfo info = task.getInfo();
        // The task is paused before removal so that it stops writing before its rows and files go.
        task.pause(false);
        DownloadController controller = DownloadController.getInstance();
        controller.removeTask(task);
        DownloadDao dao = controller.getDownloadDao();
        // All four record kinds are deleted with the same info, so none of them is left behind.
        dao.deleteCourseInfo(info);
        dao.deleteSolutionInfo(info);
        dao.deleteOfflineInfo(info);
        dao.deleteNodeInfos(info);
        // A task without a path has no folder to remove.
        if (info.path != null) {
            FileUtil.deleteDir(new File(info.path));
        }
        ((EventManager) appRuntime.getManager(4)).fireZipDownloadDelete(info.planId, info.solutionId, info.courseId);
        refreshList();
    }

    /**
     * Maps a state to its label. STOPPED reads as failed, and any state not named here falls to
     * the paused label.
     */
    private String stateText(DownloadTaskInfo info) {
        switch (info.downloadState) {
            case FINISHED:
                return getString(R.string.download_state_finished);
            case STARTED:
                return getString(R.string.download_state_started);
            case WAIT:
                return getString(R.string.download_state_wait);
            case STOPPED:
                return getString(R.string.download_state_failed);
            default:
                return getString(R.string.download_state_paused);
        }
    }

    private class DownloadAdapter extends BaseListAdapter<DownloadTask> {

        DownloadAdapter(List<DownloadTask> list) {
            super(list);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_my_download;
        }

        @Override
        protected void bindView(ViewHolder holder, final DownloadTask task, int position) {
            DownloadTaskInfo info = task.getInfo();
            holder.findTextView(R.id.tv_download_course).setText(info.courseName);
            holder.findTextView(R.id.tv_download_plan).setText(info.planName);
            holder.findTextView(R.id.tv_download_state).setText(stateText(info));
            // Both sizes are formatted in short form for the current locale, for example "1.2 MB
            // of 5.0 MB".
            holder.findTextView(R.id.tv_download_size).setText(getString(R.string.download_size_of,
                    Formatter.formatShortFileSize(MyDownloadActivity.this, info.downloaded),
                    Formatter.formatShortFileSize(MyDownloadActivity.this, info.totalSize)));
            ProgressBar progressBar = holder.findView(R.id.pb_download);
            // The multiplication happens in long before the division. For example 512 of 2048
            // bytes gives 51200 / 2048 = 25. A zero or negative total shows 0 and avoids dividing
            // by zero.
            progressBar.setProgress(info.totalSize > 0 ? (int) (info.downloaded * 100 / info.totalSize) : 0);
            TextView toggle = holder.findTextView(R.id.btn_download_toggle);
            // A finished task has nothing to toggle, so its button is removed from the layout.
            toggle.setVisibility(info.downloadState == DownloadState.FINISHED ? View.GONE : View.VISIBLE);
            toggle.setText(info.downloadState == DownloadState.STARTED || info.downloadState == DownloadState.WAIT
                    ? R.string.download_pause : R.string.download_resume);
            // The listeners are set anew on each bind because recycled rows would otherwise act on
            // the task they showed before.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTask(task);
                }
            });
            holder.findTextView(R.id.btn_download_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTask(task);
                }
            });
        }
    }
}
