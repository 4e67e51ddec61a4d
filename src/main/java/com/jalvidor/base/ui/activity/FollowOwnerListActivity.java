/*
 * Shows, as a plain text list, the questions one user follows, and opens a question's detail
 * screen when its row is tapped. start passes the user id and the title as extras. onCreate binds
 * an ArrayAdapter to contents, registers followListener with appRuntime and asks QaManager for the
 * followed questions from index 0. The listener appends each reply to two parallel lists:
 * questions for the click handler and contents for the adapter, so one row position indexes both.
 * The listener is removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionFollowEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions one user follows; a row opens the question.
 */
public class FollowOwnerListActivity extends TitlebarActivity {

    /**
     * Kept in step with contents: entry i here backs row i of the list, which is how a tapped
     * position finds its question id.
     */
    private final List<LGQuestionFollowEn> questions = new ArrayList<>();
    /**
     * Row texts behind the ArrayAdapter; the adapter reads this list itself, so new entries appear
     * only after notifyDataSetChanged.
     */
    private final List<String> contents = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The userId extra both selects what is loaded and filters the replies in followListener;
     * title becomes the title bar text.
     */
    public static void start(Context context, String userId, String title) {
        Intent intent = new Intent(context, FollowOwnerListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private final ResponseDispatcher followListener = new ResponseDispatcher() {
        @Override
        public void onQuestionsFollowed(boolean hasInternet, String id, long index, ArrayList<LGQuestionFollowEn> followEns) {
            // Replies are dropped when there is no internet, when the list is null, or when they
            // were loaded for another user, since every registered observer gets the same
            // callback; TextUtils.equals also treats two nulls as equal.
            if (hasInternet && followEns != null
                    && TextUtils.equals(id, FollowOwnerListActivity.this.getIntent().getStringExtra("userId"))) {
                // Results are appended rather than replacing the lists, so questions and contents
                // grow together with the same order and length.
                questions.addAll(followEns);
                for (LGQuestionFollowEn question : followEns) {
                    contents.add(question.content);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(getIntent().getStringExtra("title"));
        // The adapter exists before followListener is registered at the end of onCreate, so a
        // reply never meets a null adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contents);
        ListView listView = (ListView) findViewById(R.id.lv_simple);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the id and the content are copied into a new LGProblemEn, and that is all
                // QaDetailActivity receives.
                LGProblemEn problem = new LGProblemEn();
                problem.setId(questions.get(position).question_id);
                problem.setContent(questions.get(position).content);
                QaDetailActivity.start(FollowOwnerListActivity.this, problem);
            }
        });
        // Registered before the load call, so the listener is in place when the reply comes.
        appRuntime.addObserver(followListener);
        ((QaManager) appRuntime.getManager(3)).loadFollowedQuestions(getIntent().getStringExtra("userId"), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps replies from reaching the lists and adapter of this
        // destroyed screen.
        appRuntime.removeObserver(followListener);
    }
}
