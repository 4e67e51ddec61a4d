/*
 * Keeps the comment list of one moment in an XListView. It asks FocusManager for pages of
 * comments, and the results come back through onRefreshResult, onLoadMoreResult and
 * onCommentDeleted, which replace or extend the comments list and redraw the adapter. Loading,
 * empty and error states are shown as a single placeholder entry in that same list. setAdapter
 * must run before setupListView or any result, because every redraw goes through adapter, and the
 * callback from setListener is used after deletions. Pull-to-load stays enabled only while the
 * last page came back full.
 */
package com.jalvidor.base.ui.moment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

public class CommentListPresenter extends BaseListAdapter<CommentEntity> implements XListView.IXListViewListener {

    WeiboDetailActivity.CommentAdapter adapter;
    ArrayList<CommentEntity> comments;
    XListView listView;
    /**
     * True only when the last page held 20 or more comments, and it decides whether pull-to-load
     * is offered.
     */
    boolean hasMore = false;
    MomentEn moment;
    CommentListCallback listener;
    FragmentActivity activity;

    public interface CommentListCallback {
        public void onRefreshRequested();

        public void setCommentCount(int commentCount);

        public void updateCommentCount(int count);
    }

    public CommentListPresenter(FragmentActivity activity, XListView listView, MomentEn moment) {
        this.activity = activity;
        comments = new ArrayList<CommentEntity>();
        this.listView = listView;
        this.moment = moment;
        this.listView.setPullRefreshEnable(true);
        // Load-more starts disabled because hasMore stays false until a full page arrives.
        this.listView.setPullLoadEnable(hasMore);
    }

    public void setAdapter(WeiboDetailActivity.CommentAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public void setupListView() {
        listView.setPullLoadEnable(hasMore);
        // An empty list means nothing has been fetched yet, so a first request is made without
        // notifying the listener; otherwise the comments already held are only redrawn.
        if (comments.size() == 0) {
            requestComments(false);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setXListViewListener(this);
    }

    public void onCommentDeleted(boolean result, final CommentEntity comment, final MomentEn moment) {
        // Removal relies on CommentEntity equality. When the last comment goes, the empty
        // placeholder replaces the list and the count is reset to zero; otherwise the count is
        // read back from the moment. listener must be set by then.
        if (result && comment != null) {
            comments.remove(comment);
            adapter.notifyDataSetChanged();
            if (comments.size() == 0) {
                comments.clear();
                showPlaceholder(2);
                adapter.notifyDataSetChanged();
                listener.setCommentCount(0);
            } else {
                listener.updateCommentCount(moment.getCommentCount());
            }
        }
    }

    public void deleteComment(final CommentEntity comment) {
        CommonDialog.showTwoButtonDialog(activity, activity.getString(R.string.dlg_title),
                activity.getString(R.string.is_delete_comment), activity.getString(R.string.okay),
                new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        // Before the delete request is sent, the comment is stamped with the id of
                        // the moment's author.
                        comment.author_id = moment.getAuthorId();
                        ((FocusManager) ElnApplication.getInstance().getAppRuntime()
                                .getManager(2))
                                .deleteComment(comment, moment);
                    }
                }, activity.getString(R.string.cancel),
                null);
    }

    public void setListener(CommentListCallback listener) {
        this.listener = listener;
    }

    // flag: 1 = loading, 2 = empty, 3 = error
    public void showPlaceholder(int flag) {
        // The placeholder is one entry whose flag the adapter reads, so the list holds one item
        // while a state is shown.
        comments.clear();
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.setFlag(flag);
        comments.add(commentEntity);
        adapter.notifyDataSetChanged();
    }

    public void onRefreshResult(boolean result, long num, ArrayList<CommentEntity> ens) {
        if (result && ens != null) {
            // The received list is used as it is and replaces any placeholder.
            comments = ens;
            adapter.notifyDataSetChanged();
            // Pages hold up to 20 comments. If 20 come back, more may follow and load-more stays
            // on; if 7 come back, paging ends.
            hasMore = !(comments.size() < 20);
            listView.onLoadComplete(!hasMore);
            if (comments.size() == 0) {
                showPlaceholder(2);
            }
        } else {
            // A failed refresh shows the error placeholder and turns paging off.
            showPlaceholder(3);
            hasMore = false;
            listView.onLoadComplete(!hasMore);
        }
    }

    public void onLoadMoreResult(boolean result, long num, ArrayList<CommentEntity> ens) {
        if (result && ens != null) {
            comments.addAll(ens);
            adapter.notifyDataSetChanged();
            // Only the size of this page decides hasMore. For example, 45 comments in total with 5
            // in this page ends paging.
            hasMore = !(ens.size() < 20);
            listView.onLoadComplete(!hasMore);
        } else {
            // On failure, paging stays available so the user can pull again.
            listView.onLoadComplete(false);
        }
    }

    public void requestComments(boolean blockingRefresh) {
        // Only a refresh started by the user tells the listener, and the loading placeholder
        // appears only when nothing is listed yet.
        if (listener != null && blockingRefresh) {
            listener.onRefreshRequested();
        }
        if (comments == null || comments.size() == 0) {
            showPlaceholder(1);
        }
        ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).requestComments(moment
                .getBlogId());
    }

    /**
     * Asks for the comments after commentId, which serves as the paging cursor.
     */
    void loadMoreComments(long commentId) {
        ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).requestMoreComments(moment
                .getBlogId(), commentId);
    }

    public ArrayList<CommentEntity> getComments() {
        return comments;
    }

    @Override
    public void onRefresh() {
        requestComments(true);
    }

    @Override
    public void onLoadMore() {
        // The id of the last listed comment is the cursor, so the list must not be empty here.
        loadMoreComments(comments.get(comments.size() - 1).getCommentId());
    }

    @Override
    public void onStartPullDown() {
        // The refresh indicator is stopped as soon as a pull starts.
        listView.stopRefresh();
    }


}
