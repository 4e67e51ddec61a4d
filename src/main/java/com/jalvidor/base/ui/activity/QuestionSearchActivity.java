/*
 * Runs one keyword search over three result tabs: questions, answers and people. The three
 * fragments are created once as fields, so the pager and the response listener work on the same
 * instances. A search action in the keyword box calls startSearch on each fragment. Each answer
 * type is routed by searchListener to its own fragment.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.Staff;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.SearchAnswerResultFragment;
import com.jalvidor.base.ui.fragment.SearchPeopleResultFragment;
import com.jalvidor.base.ui.fragment.SearchProblemResultFragment;
import com.jalvidor.base.ui.fragment.SearchResultBaseFragment;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Q&A search: one keyword searched as questions, answers and people, one tab each.
 */
public class QuestionSearchActivity extends TabPageBaseActivity {

    /**
     * Field instances, not pager-created ones, so the listener below always reaches the fragments
     * on screen.
     */
    private final SearchProblemResultFragment problemFragment = new SearchProblemResultFragment();
    private final SearchAnswerResultFragment answerFragment = new SearchAnswerResultFragment();
    private final SearchPeopleResultFragment peopleFragment = new SearchPeopleResultFragment();

    public static void start(Context context) {
        context.startActivity(new Intent(context, QuestionSearchActivity.class));
    }

    /**
     * Each response kind goes to exactly one tab's fragment.
     */
    private final ResponseDispatcher searchListener = new ResponseDispatcher() {
        @Override
        public void onQaSearchQuestion(boolean hasInternet, ArrayList<LGProblemEn> problemEns) {
            problemFragment.onProblemsLoaded(hasInternet, problemEns);
        }

        @Override
        public void onQaSearchAnswer(boolean hasInternet, ArrayList<ProblemAndAnswerEn> answerEns) {
            answerFragment.appendAnswers(hasInternet, answerEns);
        }

        @Override
        public void onUserReferences(boolean hasInternet, ApiResponse<List<Staff>> response) {
            peopleFragment.onStaffLoaded(hasInternet, response);
        }
    };

    /**
     * The title order must match the fragment order in createFragments, or the tabs show the wrong
     * names.
     */
    @Override
    protected String[] getTabTitles() {
        return new String[]{getString(R.string.search_tab_question), getString(R.string.search_tab_answer), getString(R.string.search_tab_people)};
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        return Arrays.asList(problemFragment, answerFragment, peopleFragment);
    }

    /**
     * Work starts here rather than in onCreate, once the pager and its tabs exist.
     */
    @Override
    protected void onPagerReady() {
        setTitle(R.string.search_question_title);
        appRuntime.addObserver(searchListener);
        EditText keywordEdit = (EditText) findViewById(R.id.et_search);
        // The search box is made visible here, so it shows only on screens that ask for it.
        keywordEdit.setVisibility(android.view.View.VISIBLE);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString().trim();
                // Only the search action with a non-blank, trimmed keyword starts a search; the
                // same keyword goes to all three tabs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(keyword)) {
                    for (SearchResultBaseFragment fragment : Arrays.<SearchResultBaseFragment>asList(problemFragment, answerFragment, peopleFragment)) {
                        fragment.startSearch(keyword);
                    }
                }
                // Returning true consumes every editor action, including ones that start no
                // search.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed, so no results reach fragments after the screen is gone.
        appRuntime.removeObserver(searchListener);
    }
}
