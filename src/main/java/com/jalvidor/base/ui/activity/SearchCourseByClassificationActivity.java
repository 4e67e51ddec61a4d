/*
 * Lists the courses of one classification in two tabs, study_arrange and elective, built through
 * the TabPageBaseActivity hooks. The classification comes from the intent or the saved state;
 * initData fills the titles and fragments that getTabTitles and createFragments hand to the base.
 * searchListener, registered in onCreate and removed in onDestroy, sends each successful response
 * to the fragment whose search type matches and writes the total into that tab's title.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.Classification;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.SearchByClassificationResultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分类查询，课程列表界面
 */
public class SearchCourseByClassificationActivity extends TabPageBaseActivity {

    private String[] tabTitles;
    private List<SearchByClassificationResultFragment> resultFragments = new ArrayList<>(2);
    private Classification classification;

    /**
     * No null check on context here, unlike SearchCourseActivity.start.
     */
    public static void start(Context context, Classification classification) {
        Intent intent = new Intent(context, SearchCourseByClassificationActivity.class);
        intent.putExtra("classification", classification);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appRuntime.addObserver(searchListener);

        if (classification != null) {
            setTitle(classification.name);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(searchListener);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        classification = intent.getParcelableExtra("classification");
    }

    /**
     * Keeps the classification across recreation; onRestoreData reads it back under the same key.
     */
    @Override
    protected void onSaveData(Bundle outState) {
        outState.putParcelable("classification",classification);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        classification = savedInstanceState.getParcelable("classification");
    }

    /**
     * Fragment order must match the title order, since searchListener updates tabAdapter title i
     * for fragment i.
     */
    @Override
    protected void initData() {
        tabTitles = new String[]{getString(R.string.study_plan) + "(0)", getString(R.string.elective) + "(0)"};
        resultFragments.add(SearchByClassificationResultFragment.newInstance("study_arrange", classification));
        resultFragments.add(SearchByClassificationResultFragment.newInstance("elective", classification));
    }

    @Override
    protected String[] getTabTitles() {
        return tabTitles;
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        return resultFragments;
    }

    private ResponseDispatcher searchListener = new ResponseDispatcher() {
        @Override
        public void onStudyArrangeSearchByClassification(boolean result, ApiResponse<StudyArrangeSearchEn> response) {
            if (response.extras.getBoolean("needShowFirstTab", false) &&
                    tabPager.getCurrentItem() != 0) {

                tabPager.setCurrentItem(0);
            }

            String type = response.extras.getString("type");
            for (int i = 0; i < resultFragments.size(); i++) {
                SearchByClassificationResultFragment fragment = resultFragments.get(i);
                // Failed responses are skipped entirely, so no fragment is told about a failure.
                if (!result || type == null || !type.equals(fragment.getSearchType())) {
                    continue;
                }

                //更新标签显示
                String title = tabAdapter.getTitle(i).replaceAll("\\d+", Integer.toString(response.data.page.total_size));
                tabAdapter.setTitle(i, title);
                tabIndicator.notifyDataSetChanged();

                fragment.onResultLoaded(result, response);
            }
        }
    };
}
