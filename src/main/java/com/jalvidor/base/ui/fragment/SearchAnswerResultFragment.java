/*
 * Lists answer search results for a keyword, fetched page by page from the QaManager. Results
 * arrive through appendAnswers, which fills the answers list behind the adapter and sets the
 * footer state. startSearch resets paging to page 1, and loadMore requests whatever page number
 * appendAnswers last advanced to.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.lg.ProblemAnswerAdapter;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;

import java.util.ArrayList;
import java.util.List;

public class SearchAnswerResultFragment extends SearchResultBaseFragment {
    private List<ProblemAndAnswerEn> answers;
    private ProblemAnswerAdapter answerAdapter;
    private int pageNo = 1;
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setBackgroundResource(R.drawable.transparent);
        return view;
    }

    /**
     * On failure this only hides the loading view. A page with fewer than 20 answers clears
     * hasMore. pageNo advances only when a non-empty page arrives, so after an empty page the next
     * loadMore asks for the same page number again.
     */
    public void appendAnswers(boolean isSuccess, ArrayList<ProblemAndAnswerEn> res) {
        hideLoading();
        if (isSuccess) {
            boolean hasMore = true;
            if (res != null && !res.isEmpty()) {
                for (ProblemAndAnswerEn s : res) {
                    answers.add(s);
                    answerAdapter.notifyDataSetChanged();
                    if (listView != null && res.size() < 20) {
                        hasMore = false;
                    }
                }
                pageNo++;
            }
            if (answers == null || answers.isEmpty()) {
                showNoData();
            } else {
                if (hasMore) {
                    showLoadMoreButton();
                } else {
                    hideFooter();
                }
                showResult();
            }
        }
    }

    private void requestAnswers(String keyword, int pageNo) {
        final QaManager courseManager = (QaManager) appRuntime.getManager(3);
        courseManager.searchAnswers(keyword, pageNo);
    }

    @Override
    public BaseAdapter createAdapter() {
        // Creates the list and the adapter once and returns the same adapter on later calls.
        if (answers == null) {
            answers = new ArrayList<>();
        }
        if (answerAdapter == null) {
            answerAdapter = new ProblemAnswerAdapter(getActivity(), answers);
        }
        return answerAdapter;
    }

    @Override
    public void startSearch(String keyword) {
        super.startSearch(keyword);
        // Resets paging, passes the keyword to the adapter, requests page 1, and clears any
        // earlier answers so the new search starts from an empty list.
        pageNo = 1;
        this.keyword = keyword;
        if(answerAdapter != null){
            answerAdapter.setKeyword(this.keyword);
        }
        requestAnswers(keyword, pageNo);
        if (answers != null) {
            answers.clear();
            answerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void loadMore() {
        // appendAnswers already advanced pageNo after the last page arrived.
        requestAnswers(keyword, pageNo);
    }
}
