/*
 * Fills the counts on a user's home page. onViewCreated reads the userId argument and compares it
 * with the session user to pick first- or third-person labels. It then wires the rows and asks the
 * host delegate for the page data. updateCounts writes the counts once the data is given to it,
 * and onClick passes the same labels on to the list screens.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.HomePageInfo;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.ui.activity.AnswerOwnerListActivity;
import com.jalvidor.base.ui.activity.FollowOwnerListActivity;
import com.jalvidor.base.ui.activity.QaPersonInfoActivity;
import com.jalvidor.base.ui.activity.QuestionOwnerAskListActivity;

/**
 * Shows question, answer and follow counts on a user's home page; each row opens the matching list
 * for that user, and the row above them the user's Q&A personal page.
 */
public class HomePageQaFragment extends BaseFragment<HomePageWeiboFragment.MomentsRequester> implements View.OnClickListener {

    private String userId;
    /**
     * True when the page belongs to the signed-in user; it picks the my_ strings over the his_
     * strings for the row labels and the list screens.
     */
    private boolean isSelf = false;
    private TextView attentionCountText;
    private TextView questionCountText;
    private TextView answerCountText;


    public static HomePageQaFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        HomePageQaFragment fragment = new HomePageQaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home_page_qa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        UserSession userSession = UserSession.getInstance(getActivity());
        // userId must be non-null, since equals is called on it; an id that matches the session
        // marks the page as the user's own.
        if (userId.equals(userSession.user_id)) {
            isSelf = true;
        }

        LinearLayout myQuestionLayout = (LinearLayout) view.findViewById(R.id.ll_my_question);
        LinearLayout myAnswerLayout = (LinearLayout) view.findViewById(R.id.ll_my_answer);
        LinearLayout myAttentionLayout = (LinearLayout) view.findViewById(R.id.ll_my_attention);


        myQuestionLayout.setOnClickListener(this);
        myAnswerLayout.setOnClickListener(this);
        myAttentionLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_qa_personal).setOnClickListener(this);


        TextView myQuestion = (TextView) myQuestionLayout.findViewById(R.id.tv_my_question);
        TextView myAnswer = (TextView) myAnswerLayout.findViewById(R.id.tv_my_answer);
        TextView myAttention = (TextView) myAttentionLayout.findViewById(R.id.tv_my_attention);

        myQuestion.setText(isSelf ? getString(R.string.my_question) : getString(R.string.his_question));//我的提问
        myAnswer.setText(isSelf ? getString(R.string.my_answer) : getString(R.string.his_answer));//我的回答
        myAttention.setText(isSelf ? getString(R.string.my_attention) : getString(R.string.his_attention));//我的关注

        questionCountText = (TextView) myQuestionLayout.findViewById(R.id.tv_my_question_count);
        answerCountText = (TextView) myAnswerLayout.findViewById(R.id.tv_my_answer_count);
        attentionCountText = (TextView) myAttentionLayout.findViewById(R.id.tv_my_attention_count);

        loadCounts();
    }

    private void loadCounts() {
        // mDelegate is the host's MomentsRequester, and this fragment is passed along with the
        // request.
        mDelegate.requestMoments(this);
    }

    public void updateCounts(boolean isSuccess, HomePageInfo pageInfo) {

        // Only a non-null pageInfo changes the texts, so a null one leaves the previous counts.
        // The answer count adds answers and comments: 3 answers and 4 comments show 7.
        if (pageInfo != null) {
            int answer_count = pageInfo.answer_count + pageInfo.comment_count;
            questionCountText.setText(pageInfo.my_question_count);
            answerCountText.setText(String.valueOf(answer_count));
            attentionCountText.setText(pageInfo.my_focus_count);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_my_question) {
            // Each list screen gets the user id and the same label string shown on its row.
            QuestionOwnerAskListActivity.start(getActivity(), userId, isSelf ? getString(R.string.my_question) : getString(R.string.his_question));
        } else if (v.getId() == R.id.ll_my_answer) {
            AnswerOwnerListActivity.start(getActivity(), userId, isSelf ? getString(R.string.my_answer) : getString(R.string.his_answer));
        } else if (v.getId() == R.id.ll_my_attention) {
            FollowOwnerListActivity.start(getActivity(), userId, isSelf ? getString(R.string.my_attention) : getString(R.string.his_attention));
        } else if (v.getId() == R.id.tv_qa_personal) {
            QaPersonInfoActivity.start(getActivity(), userId);
        }
    }
}
