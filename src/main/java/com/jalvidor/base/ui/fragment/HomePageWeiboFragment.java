/*
 * Shows one user's moments in a pull-to-refresh list and hands every network request to the
 * MomentsRequester held in mDelegate. The adapter wraps the moments list itself, so each result
 * handler changes that list and then calls notifyDataSetChanged. Loads start from onViewCreated,
 * from pull-to-refresh and from the empty view's retry button. Results come in through
 * onMomentsLoaded, which replaces the list, or onMoreMomentsLoaded, which appends to it. The
 * EmptyEmbeddedContainer switches between loading, normal, no-data and retry states according to
 * those results.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.MicroblogAdapter2;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentOwnerEn;

import java.util.ArrayList;

public class HomePageWeiboFragment extends BaseFragment<HomePageWeiboFragment.MomentsRequester> implements
		XListView.IXListViewListener {

	private XListView listView;
	private MicroblogAdapter2 adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place rather than reassigned, so the
	 * adapter keeps seeing the same instance.
	 */
	private ArrayList<MomentEn> moments = new ArrayList<MomentEn>();
	private EmptyEmbeddedContainer emptyContainer;

	/**
	 * Stores userId in the arguments bundle under "userId", where the framework keeps it across
	 * fragment recreation.
	 */
	public static HomePageWeiboFragment newInstance(String userId) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		HomePageWeiboFragment fragment = new HomePageWeiboFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_page_weibo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
		emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {

			@Override
			public void onRetry() {
				loadMoments();
			}
		});
		listView = (XListView) view.findViewById(R.id.moments_list);
		// Only pull-to-refresh is enabled here; load-more availability is then passed to the list
		// through onLoadComplete.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		adapter = new MicroblogAdapter2(moments);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// The loading state is set before the first request, so the empty container covers the
		// list until onMomentsLoaded changes it.
		emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
		loadMoments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		loadMoments();
	}

	@Override
	public void onLoadMore() {
		// load the moments older than the last one shown
		int size = moments.size();
		// The last loaded moment's blog id is the cursor for the older page, so this relies on at
		// least one moment being loaded.
		loadMomentsBefore(moments.get(size - 1).getBlogId());
	}

	@Override
	public void onStartPullDown() {
		// Ends the list's refresh state as soon as a pull-down starts.
		listView.stopRefresh();
	}

	private void loadMoments() {
		// The fragment passes itself so the requester can report back to it.
		mDelegate.requestMoments(this);
	}

	private void loadMomentsBefore(long beforeTime) {
		mDelegate.requestMomentsBefore(this, beforeTime);
	}

	public void onMomentsLoaded(boolean success, String msg, MomentOwnerEn userMoments) {
		// The container is reset to normal first, and the branches below switch it to no-data or
		// retry only when there is nothing to show.
		emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
		if (success) {
			if (userMoments != null && userMoments.getBlogs() != null) {
				moments.clear();
				moments.addAll(userMoments.getBlogs());
				if (moments.isEmpty()) {
					emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
				}
				adapter.notifyDataSetChanged();
				// true when less than a full page of 20 came back
				listView.onLoadComplete(userMoments.getBlogs().size() < 20 ? true : false);
			} else {
				// When the response has no blog list, the current list is kept and the page-size
				// check runs against it.
				listView.onLoadComplete(moments.size() < 20 ? true : false);
			}
		} else {
			// A failed refresh keeps earlier moments on screen and offers retry only when the list
			// is empty.
			if (moments.isEmpty()) {
				emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
			}
			listView.onLoadComplete(false);
		}
	}

	public void onMoreMomentsLoaded(boolean success, String msg, long beforeTime,
			ArrayList<MomentEn> moreMoments) {
		emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
		if (success) {
			// Older moments go after the current ones; for example, 20 shown plus 8 more gives 28,
			// and since 8 < 20, onLoadComplete gets true.
			if (moreMoments != null) {
				moments.addAll(moreMoments);
				adapter.notifyDataSetChanged();
				listView.onLoadComplete(moreMoments.size() < 20 ? true : false);
			}
		} else {
			listView.onLoadComplete(false);
		}
	}

	/**
	 * Implemented by the delegate that BaseFragment exposes as mDelegate; requestMoments backs the
	 * full reload, and requestMomentsBefore backs load-more, which passes the last blog id.
	 */
	public interface MomentsRequester {
		public void requestMoments(Fragment fragment);

		public void requestMomentsBefore(Fragment fragment, long beforeTime);
	}
}
