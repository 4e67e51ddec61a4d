/*
 * Provides the shared layout and display states for search result tabs: a list with a load-more
 * footer, a loading indicator, and a no-data panel with tappable hints. onCreateView builds these
 * views, asks the subclass for its adapter through createAdapter and attaches it, so the subclass
 * data list must exist by that point. A subclass calls startSearch before requesting data, then
 * calls showResult, showNoData, showLoadMoreButton or hideFooter when data arrives. loadMore is
 * called back from the footer button, and also when a scroll stops at the end of the list.
 * highlightKeyword is a static helper that shortens long text before the first match and colours
 * that match.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.QuestionCreateActivity;
import com.jalvidor.base.ui.activity.QuestionSearchActivity;
import com.jalvidor.lib.thread.ThreadPool;

public abstract class SearchResultBaseFragment extends BaseFragment {
    /**
     * Null until onCreateView runs. showNoData and showResult check for that, but showLoading,
     * hideLoading and the footer helpers do not, so those need the view to exist first.
     */
    public ListView listView;
    private View noDataLayout;
    private TextView noDataTv01;    //文本
    private TextView noDataTv02;
    private TextView noDataTv03;

    private View progressLayout;
    private TextView loadingText;

    private View footerView;
    private View loadMoreProgressLayout;
    private View loadProgress;
    private View loadMoreButton;
    private TextView loadMoreTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建view，通常这里的view包含listView和进度条
        View parentView = inflater.inflate(R.layout.fragment_search_result_base, null);

        listView = (ListView) parentView.findViewById(R.id.module_lg_search_result_listView);
        noDataLayout = parentView.findViewById(R.id.module_lg_search_result_nodataLL);
        noDataTv01 = (TextView) parentView.findViewById(R.id.module_lg_search_result_nodata_tv01);
        noDataTv02 = (TextView) parentView.findViewById(R.id.module_lg_search_result_nodata_tv02);
        noDataTv03 = (TextView) parentView.findViewById(R.id.module_lg_search_result_nodata_tv03);

        //设置点击事件
        noDataTv01.setOnClickListener(noDataClickListener);
        noDataTv02.setOnClickListener(noDataClickListener);
        noDataTv03.setOnClickListener(noDataClickListener);

        progressLayout = parentView.findViewById(R.id.progressBarRL);
        loadingText = (TextView) parentView.findViewById(R.id.loading_text);

        //创建加载更多的尾部
        footerView = inflater.inflate(R.layout.loadmore_list_footer_layout, null);
        loadProgress = footerView.findViewById(R.id.loadmore_list_footer_layout_load_progress);
        loadMoreTitle = (TextView) footerView.findViewById(R.id.loadmore_list_footer_layout_load_titleTV);
        loadMoreProgressLayout = footerView.findViewById(R.id.loadmore_list_footer_layout_progressLL);
        loadMoreButton = footerView.findViewById(R.id.loadmore_list_footer_layout_btn);
        hideFooter();
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //loading动画
                showLoadingMore();
                //需要在每个fragment中重写这个方法请求数据
                loadMore();
            }
        });
        //把加载更多的尾部添加到listView中
        listView.addFooterView(footerView, false, false);
        //添加滚动监听
        listView.setOnScrollListener(scrollListener);

        //默认先隐藏
        hideFooter();
        //加载条目的样式布局在adapter里面修改
        BaseAdapter adapter = createAdapter();
        // A subclass may return null, and then the list is left without an adapter.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }


        // Picks the concrete subclass and names the other two search tabs, in quotes and joined by
        // the ideographic comma, for the first no-data hint; any other subclass gets an empty
        // string.
        String target_tag = "";
        if (this instanceof SearchProblemResultFragment) {
            target_tag = "\"" + getString(R.string.answer) + "、" + getString(R.string.people) + "\"";
        } else if (this instanceof SearchAnswerResultFragment) {
            target_tag = "\"" + getString(R.string.question) + "、" + getString(R.string.people) + "\"";
        } else if (this instanceof SearchPeopleResultFragment) {
            target_tag = "\"" + getString(R.string.answer) + "、" + getString(R.string.question) + "\"";
        }

        //设置无数据时的提示文字
        noDataTv01.setText(getString(R.string.hint_search_result_1, target_tag));
        noDataTv02.setText(R.string.hint_search_result_2);
        SpannableString hintText = new SpannableString(getString(R.string.hint_search_result_3));
        // Only the appended phrase takes the link colour, so the hint reads as a sentence with one
        // coloured part, although the whole TextView receives the click.
        hintText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.link_text_color)), 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataTv02.append(hintText);
        noDataTv03.setText(R.string.hint_search_result_4);
        SpannableString hintText2 = new SpannableString(getString(R.string.ask));
        hintText2.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.link_text_color)), 0, hintText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataTv03.append(hintText2);
        noDataTv03.append(getString(R.string.hint_search_result_5));
        return parentView;
    }

    //每个fragment的adapter
    public abstract BaseAdapter createAdapter();

    /**
     * Called from the footer button and from the scroll listener; a subclass requests its next
     * page here and later sets the footer state through showLoadMoreButton or hideFooter.
     */
    protected abstract void loadMore();

    //没数据时提示文字的点击事件
    private View.OnClickListener noDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // tv01 shares this listener but matches no case, so tapping it does nothing. tv02
            // opens a new search and finishes the current activity, while tv03 opens question
            // creation and keeps the current screen.
            switch (v.getId()) {
                case R.id.module_lg_search_result_nodata_tv02:
                    QuestionSearchActivity.start(mActivity);//去搜索页
                    getActivity().finish();
                    break;
                case R.id.module_lg_search_result_nodata_tv03:
                    QuestionCreateActivity.start(mActivity);//去提问页
                    break;
            }
        }
    };

    //开始搜索是的统一内容
    public void startSearch(String keyword) {
        //请求数据前，显示列表并隐藏尾部
        showResult();
        hideFooter();
        //然后显示loading动画
        showLoading(getString(R.string.data_loading));
    }

    //listview 搜索为空
    protected void showNoData() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    //listView 显示结果
    protected void showResult() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    //显示加载
    protected void showLoading(String text) {
        // progressLayout is used without a null check, so this requires onCreateView to have run.
        progressLayout.setVisibility(View.VISIBLE);
        loadingText.setText(text);
    }

    //隐藏加载
    protected void hideLoading() {
        progressLayout.setVisibility(View.GONE);
    }

    //显示加载更多的按钮，调用后隐藏底部loading动画，显示点击加载更多
    public void showLoadMoreButton() {
        // Footer states: button visible means the next page can be requested by tapping, progress
        // visible means a request is running, and footer gone means nothing more will be offered.
        footerView.setVisibility(View.VISIBLE);
        loadMoreProgressLayout.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    //显示加载更多的loading动画   因为是在开始请求更多的时候
    public void showLoadingMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreProgressLayout.setVisibility(View.VISIBLE);
        loadMoreButton.setVisibility(View.GONE);
    }

    //隐藏加载更多的尾部
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    //关键字高亮显示
    public static SpannableString highlightKeyword(Context context, String source, String keyword) {
        //异常判断
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(keyword)) {
            // Returns null rather than plain text, so every caller must handle null.
            return null;
        }
        //关键字前面超过40个字时，省略成...并只保留前40个字
        int begin = source.toLowerCase().indexOf(keyword.toLowerCase());
        StringBuilder finalSB = new StringBuilder();

        if (begin >= 0) {
            if (begin > 40) {
                finalSB.append("...");
                finalSB.append(source.substring(begin - 40, begin));
            } else {
                finalSB.append(source.substring(0, begin));
            }
            finalSB.append(source.substring(begin, source.length()));
        }
        //如果source中没有关键字，只是直接添加进来而已
        else {
            finalSB.append(source);
        }

        //对finalSB变颜色操作
        SpannableString spannable = new SpannableString(finalSB);
        //还是通过关键字对应的下标进行截取
        int from = finalSB.toString().toLowerCase().indexOf(keyword.toLowerCase());
        int to = from + keyword.toLowerCase().length();
        // The match is searched again in the rebuilt text because trimming moved it. With no match
        // in the source, no span is set and the text comes back uncoloured.
        if (from >= 0) {
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_f)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    //跟listView元素滚动和listView添加尾部有关的
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Loads automatically only when scrolling stops, the footer is visible, its bottom is
        // flush with the list bottom and the last position (the footer counts as one) is on
        // screen. Any other stop with a visible footer resets it to the tap button.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            //滚动条状态变为：停止时：
            if (scrollState == SCROLL_STATE_IDLE) {
                if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
                    if (footerView.getBottom() == view.getHeight() && view.getLastVisiblePosition() == view.getCount() - 1) {
                        showLoadingMore();

                        // The loading footer is already shown when loadMore is posted through
                        // ThreadPool instead of being called directly here.
                        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("pullUp", 2) {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        });
                    } else {
                        showLoadMoreButton();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
