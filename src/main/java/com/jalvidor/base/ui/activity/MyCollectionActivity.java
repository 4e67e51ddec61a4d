/*
 * Shows the user's collected courses. It requests page 1, with 20 items, from QaManager in
 * onCreate and takes the answer in a ResponseDispatcher that feeds MyCollectionAdapter. The
 * listener stays registered until onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.MyCollectionAdapter;
import com.jalvidor.base.common.entity.MyCollectionEn;

import java.util.ArrayList;

/**
 * The courses I collected (my/favor/list).
 */
public class MyCollectionActivity extends TitlebarActivity {

    private MyCollectionAdapter adapter;

    /**
     * Every answer either fills the adapter or puts it in its empty state, then redraws.
     */
    private final ResponseDispatcher favorListener = new ResponseDispatcher() {
        @Override
        public void onMyFavorList(boolean hasInternet, int page, ArrayList<MyCollectionEn> list) {
            // A null list and an empty one both lead to the empty state.
            if (list == null || list.isEmpty()) {
                adapter.showEmptyState();
            } else {
                adapter.setItems(list);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        setTitle(R.string.my_collection_title);
        adapter = new MyCollectionAdapter(this);
        ((ListView) findViewById(R.id.lv_collection)).setAdapter(adapter);
        // The listener is registered before the request so that the answer cannot arrive unheard.
        appRuntime.addObserver(favorListener);
        ((QaManager) appRuntime.getManager(3)).requestFavorCourses(1, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here, so no answers reach the adapter after destruction.
        appRuntime.removeObserver(favorListener);
    }
}
