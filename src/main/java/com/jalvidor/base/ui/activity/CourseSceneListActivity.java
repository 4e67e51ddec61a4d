/*
 * Shows one course's scene-training progress and its list of scene records, and reloads the list
 * whenever a record for the same course is posted. The challenge and course arrive as parcelable
 * extras and are kept across recreation through the saved-state hooks. They must be set before
 * onCreate reads them for the title, the progress line and the request ids. loadScenes puts the
 * empty container into its loading state and asks the QA manager for the records; the registered
 * dispatcher then refills the shared scenes list that the adapter reads, and sets the container to
 * retry, no-data or normal.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseSceneEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene training of a course: how far the learner is towards passing and the scene records
 * made so far. A new record is made in CourseSceneCreateActivity.
 */
public class CourseSceneListActivity extends TitlebarActivity {

    private CourseChallengeEn challenge;
    private CourseInfoEn course;
    private List<CourseSceneEn> scenes = new ArrayList<>();
    private SceneAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;

    /**
     * Only the challenge and the course are put into the intent, under the keys that
     * onResolveIntent reads back.
     */
    public static void start(Activity activity, CourseChallengeEn challenge, CourseInfoEn course, CourseTrainAndChapterEn trainAndChapter) {
        Intent intent = new Intent(activity, CourseSceneListActivity.class);
        intent.putExtra("challenge", challenge);
        intent.putExtra("course", course);
        activity.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        challenge = intent.getParcelableExtra("challenge");
        course = intent.getParcelableExtra("course");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Stored under the same keys as the intent extras, so onRestoreData can read both fields
        // back by name.
        outState.putParcelable("challenge", challenge);
        outState.putParcelable("course", course);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        challenge = savedInstanceState.getParcelable("challenge");
        course = savedInstanceState.getParcelable("course");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_scene_list);
        // Reads course, so course must already be set from the intent or from the saved state.
        setTitle(course.getCourse_name());
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.scene_record);
        // The text slot of the title bar opens record creation for this course's course, solution
        // and plan ids, with null as the first record argument.
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                CourseSceneCreateActivity.launch(CourseSceneListActivity.this, null, course.getCourse_id(),
                        course.getSolution_id(), course.plan.getId());
                return true;
            }
        });
        ((TextView) findViewById(R.id.tv_scene_progress)).setText(getString(R.string.scene_progress,
                challenge.getFinish_learn_num(), challenge.getTotal_learn_num()));

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setNoDataDefault(getString(R.string.no_scene_record));
        // Retry reruns the same request that onCreate starts.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadScenes();
            }
        });
        // The adapter wraps the same list object that the dispatcher clears and refills, so
        // notifyDataSetChanged is enough to redraw; assigning a new list to scenes would leave the
        // adapter showing the old one.
        adapter = new SceneAdapter(scenes);
        ((ListView) findViewById(R.id.lv_scene)).setAdapter(adapter);
        // Registered before the first request, so its reply already has a listener.
        appRuntime.addObserver(listener);
        loadScenes();
    }

    private void loadScenes() {
        // Shows the loading state before asking for the records of this plan, solution and course;
        // the reply arrives in listener.onCourseScene.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((QaManager) appRuntime.getManager(3)).requestCourseScenes(course.plan.getId(), course.getSolution_id(), course.getCourse_id(), 1);
    }

    /**
     * Filters replies by the plan, solution and course ids carried in their extras. All three must
     * equal this course's ids, so a reply for any other course leaves the screen unchanged.
     */
    private boolean isThisCourse(ApiResponse response) {
        return response.extras.getLong("planId") == course.plan.getId()
                && response.extras.getLong("solutionId") == course.getSolution_id()
                && response.extras.getLong("courseId") == course.getCourse_id();
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onCourseScene(boolean hasInternet, ApiResponse<List<CourseSceneEn>> result) {
            if (!isThisCourse(result)) {
                return;
            }
            // A network failure or missing data keeps the current rows and switches the container
            // to retry.
            if (!hasInternet || result.data == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                return;
            }
            // The list is replaced, not appended to, so an answer to a reload never duplicates
            // rows.
            scenes.clear();
            scenes.addAll(result.data);
            adapter.notifyDataSetChanged();
            emptyContainer.setType(scenes.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                    : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }

        @Override
        public void onPostCourseScene(boolean hasInternet, ApiResponse<CourseSceneResultEn> result) {
            // A record made for this course joins the list.
            if (hasInternet && isThisCourse(result)) {
                loadScenes();
            }
        }
    };

    /**
     * Binds each record's content, its time and, when the record has images, only the first one.
     */
    private static class SceneAdapter extends BaseListAdapter<CourseSceneEn> {

        SceneAdapter(List<CourseSceneEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_course_scene;
        }

        @Override
        protected void bindView(ViewHolder holder, CourseSceneEn scene, int position) {
            holder.findTextView(R.id.tv_content).setText(scene.content);
            holder.findTextView(R.id.tv_time).setText(scene.create_time);
            SimpleDraweeView image = holder.findView(R.id.iv_image);
            boolean hasImage = scene.imgs != null && !scene.imgs.isEmpty();
            // Visibility is set on every bind, because a recycled row may still show an earlier
            // record's image.
            image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                image.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(scene.imgs.get(0))));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so a late reply cannot reach the views of a destroyed
        // activity.
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}
