/*
 * Shows question search results as a paged list on top of the shared search-result layout of
 * SearchResultBaseFragment. startSearch resets the page to 1, clears the list and sends a request
 * through QaManager. loadMore asks for the page number left behind by the last load, using the
 * stored keyword. onProblemsLoaded appends each delivered page to the problems list that the
 * adapter also holds, advances the page, and then shows one of three states: the no-data panel,
 * the list with a load-more button, or the list with the footer hidden. onAnswerAdded and
 * onViewCountUpdated adjust counts on rows already shown, and each row highlights the keyword and
 * opens a detail screen when tapped.
 */
package com.jalvidor.base.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.util.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchProblemResultFragment extends SearchResultBaseFragment {
    /**
     * Created once by createAdapter over the same problems list instance, so rows appear by adding
     * to problems and calling notifyDataSetChanged on this adapter.
     */
    private ProblemResultAdapter adapter;
    private List<LGProblemEn> problems;
    private String keyword;
    /**
     * 1-based number of the next page to request; startSearch sets it back to 1 and it rises by
     * one only after a non-empty page arrives.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflate, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A false result shows the no-data panel. A true result with a null or empty list adds nothing
     * and leaves page unchanged, so only the empty state and the footer are worked out again.
     */
    public void onProblemsLoaded(boolean result, ArrayList<LGProblemEn> list) {
        hideLoading();
        if (result) {
            boolean canLoadMore = false;
            if (list != null && !list.isEmpty()) {
                //将该页的数据都添加进list
                canLoadMore = true;
                for (LGProblemEn problem : list) {
                    problems.add(problem);
                    adapter.notifyDataSetChanged();
                    //不足一页说明没有更多了
                    if (listView != null) {
                        // 20 is treated as the page size: a page of, say, 12 items means nothing
                        // further exists, so the footer is hidden instead of offering load-more.
                        if (list.size() < 20) {
                            canLoadMore = false;
                        }
                    }
                }
                //请求到了数据就说明可以加载更多，所以页号++
                page++;
            }
            // This checks the whole accumulated list, not just this page, so an empty later page
            // still leaves earlier results on screen.
            if (problems == null || problems.isEmpty()) {
                showNoData();
            } else {
                showResult();
                if (canLoadMore) {
                    showLoadMoreButton();
                } else {
                    hideFooter();
                }
            }
        } else {
            //请求失败
            showNoData();
        }
    }

    private void requestSearch(String keyword, int page) {
        // Manager slot 3 is cast to QaManager. Nothing comes back from this call; the list only
        // changes when onProblemsLoaded is later called.
        QaManager qm = (QaManager)appRuntime.getManager(3);
        qm.searchProblems(keyword, page);
    }

    @Override
    public BaseAdapter createAdapter() {
        // Called from the base onCreateView; the null checks keep a single list and adapter across
        // view re-creation, so rows already loaded are kept.
        if (problems == null) {
            problems = new ArrayList<LGProblemEn>();
        }
        if (adapter == null) {
            adapter = new ProblemResultAdapter(getActivity(), problems);
        }
        return adapter;
    }

    @Override
    public void startSearch(String keyword) {
        super.startSearch(keyword);
        page = 1;
        this.keyword = keyword;
        // problems is null until createAdapter has run, so a search started before the view exists
        // skips the clear.
        if (problems != null) {
            problems.clear();
            adapter.notifyDataSetChanged();
        }
        requestSearch(keyword, page);
    }

    //用当前关键字请求下一页
    @Override
    protected void loadMore() {
        // page moves only after a successful non-empty load, so repeating a failed load-more asks
        // for the same page again.
        requestSearch(keyword, page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onAnswerAdded(boolean result, LGAnswerEn answer, AnswerDraftEn draft) {
        // Answers without a positive question id cannot be matched to a row and are ignored.
        if (answer == null || answer.getQuestion_id() <= 0) {
            return;
        }
        LGProblemEn target = new LGProblemEn();
        target.id = answer.getQuestion_id();
        // The probe holds only the id, so a match depends on LGProblemEn equality comparing by id.
        // If nothing matches, index is -1 and the method returns without changes.
        int index = problems.indexOf(target);
        if (index < 0 || index >= problems.size()) {
            return;
        }
        LGProblemEn problem = problems.get(index);
        problem.answer_cnt++;
        adapter.notifyDataSetChanged();
    }

    /**
     * The row is found by the id argument, not by the problem object, which is only checked for
     * null; only the first row with that id is incremented.
     */
    public void onViewCountUpdated(boolean result, long id, final LGProblemEn problem) {
        if (!result || problem == null) {
            return;
        }

        long target_id = id;
        int size = problems.size();
        for (int i = 0; i < size; i++) {
            LGProblemEn p = problems.get(i);
            if (p.id == target_id) {
                p.view_cnt++;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the fragment's own list instance without copying it; getItemId simply returns the
     * position.
     */
    private class ProblemResultAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<LGProblemEn> problems;

        public ProblemResultAdapter(Activity activity, List<LGProblemEn> problems) {
            this.activity = activity;
            this.problems = problems;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return problems != null ? problems.size() : 0;
        }

        public Object getItem(int position) {
            return getProblem(position);
        }

        public LGProblemEn getProblem(int position) {
            return problems != null ? problems.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A view, its holder and its click listener are built only when convertView is null. The
         * tapped problem is read from the row's tag, which is set again on every bind, so a
         * recycled row opens the item it now shows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ProblemItemHolder hereHolder = new ProblemItemHolder();
                convertView = inflater.inflate(R.layout.search_problem_result_item, null);
                hereHolder.topView = convertView.findViewById(R.id.tvTop);
                hereHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                hereHolder.answerNumView = (TextView) convertView.findViewById(R.id.tv_answer_num);
                hereHolder.browseNumView = (TextView) convertView.findViewById(R.id.tv_browse_num);
                hereHolder.itemLayout = convertView.findViewById(R.id.layoutItem);
                convertView.setTag(hereHolder);

                hereHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (obj == null || !(obj instanceof LGProblemEn)) {
                            return;
                        }
                        LGProblemEn hereEn = (LGProblemEn) obj;

                        MobclickAgent.onEvent(activity, "50036");
                        QaDetailActivity.start(activity, hereEn);
                    }
                });
            }

            ProblemItemHolder holder = (ProblemItemHolder) convertView.getTag();

            //设置数据
            LGProblemEn problem = getProblem(position);
            if (problem != null) {
                String finalText = problem.getContent();
                // highlightKeyword returns null for an empty text or keyword, and that null
                // becomes an empty title on the next line.
                CharSequence spannable = highlightKeyword(mActivity, finalText, keyword);
                holder.titleView.setText(spannable != null ? spannable : "");
                // The count selects the plural form, and NumberUtils formats the number that is
                // shown.
                holder.answerNumView.setText(activity.getResources().getQuantityString(R.plurals.answer_the_question, problem.answer_cnt, NumberUtils.format(problem.answer_cnt)));
                holder.browseNumView.setText(activity.getResources().getQuantityString(R.plurals.follow_the_question, problem.follow_cnt, NumberUtils.format(problem.follow_cnt)));
                holder.itemLayout.setTag(problem);
            }

            return convertView;
        }

        private class ProblemItemHolder {
            View topView;
            TextView titleView;
            TextView answerNumView;
            TextView browseNumView;
            View itemLayout;
        }
    }
}
