/*
 * Lists announcements of one type. It asks AccountManager for them and takes the answer through an
 * ApiResponseObserver registered for the screen's lifetime. The answer replaces the shared notices
 * list, which the adapter draws, and switches the empty container between loading, retry, no-data
 * and normal. Tapping a row marks it read in memory only and opens its detail page by item id.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.NoticeEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The announcements of one type (extra "show_type"; a push of changed announcements opens type 1).
 * Unread ones carry a dot; a row opens the announcement.
 */
public class MessageNoticeActivity extends TitlebarActivity implements AdapterView.OnItemClickListener {

    /**
     * Read once from the intent; it both selects the request and filters which answers this screen
     * accepts.
     */
    private int showType;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * Owned by the activity and handed to the adapter, so it is refilled in place and never
     * replaced.
     */
    private final List<NoticeEn> notices = new ArrayList<>();
    private NoticeAdapter adapter;

    public static void start(Context context, int showType) {
        Intent intent = new Intent(context, MessageNoticeActivity.class);
        intent.putExtra("show_type", showType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice);
        setTitle(R.string.announcements);
        showType = getIntent().getIntExtra("show_type", 0);
        ListView listView = (ListView) findViewById(R.id.lv_notice);
        adapter = new NoticeAdapter(notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        // The retry state calls load again, so a failed request can be repeated by the user.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                load();
            }
        });
        // Registered before the first load so that an answer arriving quickly is not missed.
        appRuntime.addObserver(noticeListener);
        load();
    }

    private void load() {
        // The loading state stays until onAnnouncements answers for this type.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((AccountManager) appRuntime.getManager(1)).requestAnnouncements(showType);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so that no answer reaches views of a finished screen.
        appRuntime.removeObserver(noticeListener);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeEn notice = notices.get(position);
        // Only the in-memory entry changes, which hides the dot. A later reload shows whatever the
        // server sends.
        notice.read_status = 1;
        adapter.notifyDataSetChanged();
        NoticeDetailWebActivity.start(this, String.valueOf(notice.item_id));
    }

    private ApiResponseObserver noticeListener = new ApiResponseObserver() {
        @Override
        public void onAnnouncements(boolean success, int type, ArrayList<NoticeEn> list) {
            // Answers for other types may reach every open notice screen, so they are ignored
            // here.
            if (type != showType) {
                return;
            }
            // A null list is treated like a failure, and the old rows stay on screen behind the
            // retry state.
            if (!success || list == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                return;
            }
            // The list is cleared and refilled in place because the adapter holds this same list.
            notices.clear();
            notices.addAll(list);
            adapter.notifyDataSetChanged();
            // An empty successful answer shows no-data rather than retry.
            emptyContainer.setType(notices.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                    : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }
    };

    /**
     * Static, so it holds no reference to the activity; it draws only the list passed in.
     */
    private static class NoticeAdapter extends BaseListAdapter<NoticeEn> {

        NoticeAdapter(List<NoticeEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_message_notice;
        }

        @Override
        protected void bindView(ViewHolder holder, NoticeEn notice, int position) {
            holder.findTextView(R.id.tv_title).setText(notice.title);
            holder.findTextView(R.id.tv_category).setText(notice.cate_name);
            holder.findTextView(R.id.tv_time).setText(notice.begin_time);
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
            holder.findView(R.id.iv_unread).setVisibility(notice.read_status == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
