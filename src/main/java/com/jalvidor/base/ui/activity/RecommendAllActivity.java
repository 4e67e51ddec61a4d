/*
 * Shows recommended optional courses of one label in two tabs, hottest and newest. In onPagerReady
 * it asks QaManager for page 1, with 20 labels, and gives the first label's id to both fragments
 * as their type code. Course results then come back through the same listener and go to the
 * matching fragment. Scrolling a list hides the tab strip until the list rests.
 */
package com.jalvidor.base.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.ClassificationEn;
import com.jalvidor.base.ui.entity.OptionalCourseEn;
import com.jalvidor.base.ui.fragment.RecommendCourseLabelFragment;
import com.jalvidor.base.ui.fragment.RecommendCourseLabelHottestFragment;
import com.jalvidor.base.ui.fragment.RecommendCourseLabelNewestFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The recommended optional courses of the first label, hottest and newest, one tab each.
 */
public class RecommendAllActivity extends TabPageBaseActivity {

    /**
     * Field instances, so the listener and the pager share the same two fragments.
     */
    private final RecommendCourseLabelFragment hottest = new RecommendCourseLabelHottestFragment();
    private final RecommendCourseLabelFragment newest = new RecommendCourseLabelNewestFragment();

    private final ResponseDispatcher recommendListener = new ResponseDispatcher() {
        @Override
        public void onOptionalCourseClassification(boolean hasInternet, ApiResponse<List<ClassificationEn>> response) {
            // Nothing is set if the request fails or returns no labels, so the tabs get no type
            // code.
            if (hasInternet && response.data != null && !response.data.isEmpty()) {
                // Only the first label is used. For example an id of 7 becomes the type code "7"
                // for both tabs.
                String typeCode = String.valueOf(response.data.get(0).id);
                hottest.setTypeCode(typeCode);
                newest.setTypeCode(typeCode);
            }
        }

        @Override
        public void onHottestByClassification(boolean hasInternet, String typeCode, List<OptionalCourseEn> list) {
            // The type code is passed on with the list so that the fragment can match the result
            // to the label it asked for.
            hottest.onResult(hasInternet, typeCode, list);
        }

        @Override
        public void onNewestByClassification(boolean hasInternet, String typeCode, List<OptionalCourseEn> list) {
            newest.onResult(hasInternet, typeCode, list);
        }
    };

    @Override
    protected String[] getTabTitles() {
        // The title order must match the fragment order in createFragments.
        return new String[]{getString(R.string.recommend_hottest), getString(R.string.recommend_newest)};
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        return Arrays.asList(hottest, newest);
    }

    @Override
    protected void onPagerReady() {
        setTitle(R.string.recommend_all_title);
        // The listener is registered before the request so that the label answer is heard.
        appRuntime.addObserver(recommendListener);
        ((QaManager) appRuntime.getManager(3)).requestOptionalCourseClassifications(1, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed, so no results reach the fragments after destruction.
        appRuntime.removeObserver(recommendListener);
    }

    /**
     * The tabs step aside while a list is dragged and come back when it rests.
     */
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        // tabIndicator is inherited from TabPageBaseActivity; every state other than idle hides
        // it.
        tabIndicator.setVisibility(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
    }
}
