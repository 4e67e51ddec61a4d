/*
 * Lists a user's topics in an XListView inside an empty-state container. The first load and
 * pull-to-refresh go through requestMoments with page at 1, while load-more raises page and calls
 * requestMomentsBefore. onTopicsLoaded merges each result into the topics list the adapter was
 * built with. onLikeResult and onCommentResult update counts in place on the matching loaded
 * topic.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.TopicAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;
import java.util.List;

public class HomePageTopicFragment extends BaseFragment<HomePageWeiboFragment.MomentsRequester> implements XListView.IXListViewListener {
    private XListView listView;
    private TopicAdapter adapter;

    /**
     * List handed to TopicAdapter; a page-1 result clears it first, and any other page appends to
     * it.
     */
    private ArrayList<TopicEn> topics = new ArrayList<>();
    /**
     * Page of the latest request. At 1 the next result replaces the list; it is lowered again when
     * a later page fails.
     */
    private int page = 1;

    private EmptyEmbeddedContainer emptyContainer;

    public static HomePageTopicFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        HomePageTopicFragment fragment = new HomePageTopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry reloads through requestMoments without resetting page.
                loadTopics();
            }
        });

        adapter = new TopicAdapter(getActivity(), topics);

        listView = (XListView) view.findViewById(R.id.moments_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false); // 不让上拉加载更多
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);

        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        loadTopics();
    }

    private void loadTopics() {
        mDelegate.requestMoments(this);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        ++page;
        loadPage(page);
    }

    @Override
    public void onStartPullDown() {
        // Stops the refresh indicator as soon as a pull begins.
        listView.stopRefresh();
    }

    /******* 获取用户的动态的回调 **********/
    public void onTopicsLoaded(boolean isSuccess, ApiResponse<List<TopicEn>> response) {
        // response must be non-null even on failure, because data is read before isSuccess is
        // checked.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        List<TopicEn> topicEns = response.data;
        if (isSuccess) {
            if (topicEns != null) {
                if (page == 1) {
                    // 下拉刷新时，清空之前的
                    topics.clear();
                }

                // 加载一页回来
                topics.addAll(topicEns);
                adapter.notifyDataSetChanged();
                // Passes true when fewer than 20 rows came back: 12 rows give true and 20 give
                // false.
                listView.onLoadComplete(topicEns.size() < 20);
                if (topics.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
            } else {
                // A success with null data leaves the list as it is and checks the whole list size
                // against 20.
                listView.onLoadComplete(topics.size() < 20);
            }
        } else {
            // On failure the retry view shows only when nothing is loaded. page steps back so the
            // next load-more asks for the same page: if page 3 fails, page returns to 2 and the
            // next load-more requests 3 again.
            if (topics.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
            if (page > 1) {
                page--;
            }
            listView.onLoadComplete(false);
        }

    }


    /***************** 点赞回调 *****************/
    public void onLikeResult(boolean isSuccess, ApiResponse<Boolean> response) {

        if (isSuccess) {

            // Works on the first topic with the target id. The count moves by one only when its
            // flag differs from the result: flag false, count 4 and result true give count 5 and
            // flag true.
            long targetId = response.targetId;
            boolean likeFlag = response.data;
            int size = topics.size();
            for (int i = 0; i < size; i++) {
                TopicEn topic = topics.get(i);
                if (targetId == topic.getTopicId()) {
                    // A like made on this row was counted by toggleTopicLike; one made on
                    // another copy, such as the detail screen's, is counted here.
                    if (topic.isLikeFlag() != likeFlag) {
                        topic.setLikeCount(topic.getLikeCount() + (likeFlag ? 1 : -1));
                    }
                    topic.setLikeFlag(likeFlag);

                    // While visible, only that row's views are updated; otherwise the whole
                    // adapter refreshes.
                    if (isVisible()) {
                        // 列表顶部有头部布局，计算子 View 位置时需加 1
                        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
                        // For example, topic 5 with first visible position 3 maps to child 5 + 1 -
                        // 3 = 3.
                        int childIndex = i + 1 - firstVisibleItemPosition;
                        View child = listView.getChildAt(childIndex);
                        adapter.updateLikeView(child, i);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }


    /***************** 评论回调 *****************/
    public void onCommentResult(boolean isSuccess, ApiResponse<Void> response) {
        // Adds one comment to the first topic with the target id and refreshes the list; results
        // for topics that are not loaded change nothing.
        if (isSuccess) {
            long targetId = response.targetId;
            for (TopicEn topicEn : topics) {
                if (targetId == topicEn.getTopicId()) {
                    topicEn.setCommentCount(topicEn.getCommentCount() + 1);//加一条评论
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    //加载第page页
    private void loadPage(int page) {

        // Asks the host for the given page through requestMomentsBefore; onLoadMore has already
        // raised page.
        mDelegate.requestMomentsBefore(this, page);
    }


}
