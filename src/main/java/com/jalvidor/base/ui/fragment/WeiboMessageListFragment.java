/*
 * Shared list behind the notice tabs. onViewCreated builds the adapter over items, wires the
 * XListView and asks for the newest page. Results arrive through onNewestNotices, which replaces
 * items, and onMoreNotices, which appends. Subclasses read items, listView and adapter directly.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;

/**
 * One tab of WeiboMessageActivity: notices of one kind, newest first, 20 a page, which the activity
 * hands in (CommunityListFragment lists the community feed the same way). Subclasses give the row
 * adapter and the two requests.
 */
public abstract class WeiboMessageListFragment<I, A extends BaseListAdapter<I>> extends BaseFragment
        implements XListView.IXListViewListener {
    protected XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * The one list handed to createAdapter; the two result handlers change it in place and then
     * notify the adapter.
     */
    protected ArrayList<I> items = new ArrayList<>();
    protected A adapter;

    protected abstract A createAdapter(ArrayList<I> items);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.moment_msgfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling super first runs BaseFragment's status-bar hook before the list is set up.
        super.onViewCreated(view, savedInstanceState);
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        adapter = createAdapter(items);
        listView = (XListView) view.findViewById(R.id.moments_list);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Shows the loading state before the first request; onNewestNotices later swaps it.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        onRefresh();
    }

    public void onNewestNotices(boolean success, ArrayList<I> notices) {
        // On failure or a null page the old rows stay.
        if (success && notices != null) {
            items.clear();
            items.addAll(notices);
            adapter.notifyDataSetChanged();
        }
        // True only on a successful short or null page: 12 rows gives true, a full 20 gives false,
        // and a failure gives false.
        listView.onLoadComplete(success && (notices == null || notices.size() < 20));
        // Rows shown win over the result: a failed refresh that keeps earlier rows stays NORMAL;
        // an empty list shows NODATA after success and RETRY after failure.
        emptyContainer.setType(!items.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL
                : success ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
    }

    public void onMoreNotices(boolean success, ArrayList<I> notices) {
        if (success && notices != null) {
            items.addAll(notices);
            adapter.notifyDataSetChanged();
        }
        listView.onLoadComplete(success && (notices == null || notices.size() < 20));
    }

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }
}
