/*
 * Receives the topic text (with '#' removed) and a type, shows the topic's questions in an
 * XListView backed by items, and requests page 1. page holds the last page loaded successfully;
 * loadData asks for page + 1, and onRefresh resets page to 0 so the next request is page 1 again.
 * topicListener ignores replies for other topics and clears the list on a page 1 reply. It also
 * removes deleted questions, while onActivityResult updates the view and answer counts of a
 * returned question.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer.EmptyListener;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer.EmptyStyle;
import com.jalvidor.base.ui.adapter.QaListAdapter;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.thirdpart.list.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions for one topic, page by page, in QaListAdapter.
 */
public class QaTopicActivity extends TitlebarActivity implements
		EmptyListener, IXListViewListener {
	String topicContent;
	EmptyEmbeddedContainer emptyContainer;
	private XListView listView;
	QaListAdapter adapter;
	private List<LGProblemEn> items;
	private int page;
	private String type;

	@Override
	public void onRetry() {
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// Every '#' is stripped, for example "#abc#" becomes "abc". This stripped text is also
			// what replies are matched against.
			topicContent = intent.getStringExtra("topicContent").replaceAll(
					"#", "");
			type = intent.getStringExtra("type");
		} else {
			finish();
		}
		setTitle(topicContent);
		
		listView = (XListView) findViewById(R.id.xlist);
		emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
		emptyContainer.setEmptyInterface(this);
		// The "micro" type only swaps the no-data image and text.
		if ("micro".equals(type)) {
			emptyContainer.setNoDataDefault(R.drawable.icon_no_micro_topic);
			emptyContainer.setNoDataDefault(getString(R.string.hint_topic));
		}

		items = new ArrayList<LGProblemEn>();
		adapter = new QaListAdapter(items);
		listView.setAdapter(adapter);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);

		loadData();

		appRuntime.addObserver(topicListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appRuntime.removeObserver(topicListener);
	}

	public static void start(Context context, String topicContent, String type) {
		Intent intent = new Intent(context, QaTopicActivity.class);
		intent.putExtra("topicContent", topicContent);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private ResponseDispatcher topicListener = new ResponseDispatcher() {

		@Override
		public void onQaSearchCourse(boolean result, int pno, String topic,
				ArrayList<LGProblemEn> problems) {
			// A null topic is accepted; only a different non-null topic is ignored.
			if (topic != null && !topic.equals(topicContent)) {
				return;
			}
			if (result) {
				// page advances only on success, so a failed load-more asks for the same page
				// again.
				page = pno;
				if (pno == 1) {
					emptyContainer.setType(EmptyStyle.EmptyStyle_NORMAL);
					items.clear();
				}
				if (problems != null && problems.size() > 0) {
					items.addAll(problems);
					// fewer than a full page of 20 means there is nothing more to load
					listView.onLoadComplete(problems.size() < 20);
				} else {
					listView.onLoadComplete(true);
				}
				if (items.size() == 0) {
					emptyContainer.setType(EmptyStyle.EmptyStyle_NODATA);
				}
				adapter.notifyDataSetChanged();
			} else {
				// A failure on a later page leaves the loaded rows in place and changes no state.
				if (pno == 1) {
					emptyContainer.setType(EmptyStyle.EmptyStyle_RETRY);
					listView.onLoadComplete(true);
				}
			}

		}

		@Override
		public void onQuestionDeleted(boolean result, long id) {
			if (result) {
				for (int i = 0; i < items.size(); i++) {
					LGProblemEn item = items.get(i);
					if (item.getId() == id) {
						// Only the first question with that id is removed.
						items.remove(item);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

	};

	public void loadData() {
		// The loading state is shown only when the list is empty, so rows already shown stay
		// visible during refresh and load-more.
		if (items.size() == 0) {
			emptyContainer.setType(EmptyStyle.EmptyStyle_LOADING);
		}
		QaManager qaManager = (QaManager) appRuntime.getManager(3);
		qaManager.requestTopicQuestions(page + 1, topicContent);
	}

	@Override
	public void onRefresh() {
		page = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onStartPullDown() {
		listView.calculateTime();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 12345, the returned question's view and answer counts are copied onto
		// the first row with the same id.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 12345) {
			if (data != null) {
				LGProblemEn result = data
						.getParcelableExtra("data_result");
				if (result != null) {
					int length = items.size();
					for (int i = 0; i < length; i++) {
						LGProblemEn item = items.get(i);
						if (item.id == result.id) {
							item.view_cnt = result.view_cnt;
							item.answer_cnt = result.answer_cnt;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
}
