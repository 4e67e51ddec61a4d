/*
 * Shows two tabbed fragments for one author, identified by a user id and titled with a display
 * name. start passes both values in intent extras, and initData reads them, sets the title,
 * registers the observer and builds the two fragments. Results from the shared ResponseDispatcher
 * are routed by kind: answer results go to the first fragment and comment results to the second.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.TaReplyAnswerFragment;
import com.jalvidor.base.ui.fragment.TaReplyQuestionFragment;
import com.jalvidor.base.ui.lg.entity.CommentEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;

import java.util.ArrayList;
import java.util.List;

public class AnswerOwnerListActivity extends TabPageBaseActivity {

    /**
     * Forwards each author query result to the fragment that shows it. The null checks drop any
     * result that arrives before initData has created the fragments.
     */
    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onAnswersByAuthor(boolean result, String authorId ,long lastUpdateId,  ArrayList<LGAnswerEn> answers) {
            if (questionFragment != null) {
                questionFragment.onLoadResult(result,authorId, lastUpdateId, answers);
            }
        }

        @Override
        public void onCommentsByAuthor(boolean result, String authorId, long lastUpdateId, ArrayList<CommentEn> comments) {
            if (answerFragment != null) {
                answerFragment.onLoadResult(result, authorId, lastUpdateId, comments);
            }
        }
    };

    private TaReplyQuestionFragment questionFragment;
    private TaReplyAnswerFragment answerFragment;
    /**
     * The order here matches getTabTitles: the reply_question tab first, then reply_answer.
     */
    private List<Fragment> fragments = new ArrayList<>(2);

    public static void start(Context start, String ta, String uname) {
        Intent intent = new Intent();
        intent.setClass(start, AnswerOwnerListActivity.class);
        // These extra keys must match the ones initData reads.
        intent.putExtra("INTENT_EXTRA_USERID", ta);
        intent.putExtra("INTENT_EXTRA_UNAME", uname);
        start.startActivity(intent);
    }

    @Override
    protected void initData() {
        String uname = getIntent().getStringExtra("INTENT_EXTRA_UNAME");
        setTitle(uname);
        String userId = getIntent().getStringExtra("INTENT_EXTRA_USERID");
        // Registered here and removed in onDestroy. The fragments below are created after
        // registration, which is why the listener checks for null.
        appRuntime.addObserver(listener);

        questionFragment = TaReplyQuestionFragment.newInstance(userId);
        answerFragment = TaReplyAnswerFragment.newInstance(userId);
        fragments.add(questionFragment);
        fragments.add(answerFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initData.
        appRuntime.removeObserver(listener);
    }

    @Override
    protected String[] getTabTitles() {
        // The title order must match the order in which initData adds the fragments.
        return new String[]{this.getString(R.string.reply_question),
                this.getString(R.string.reply_answer)};
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        // Returns the list filled in initData; before initData runs, the list is empty.
        return fragments;
    }

}
