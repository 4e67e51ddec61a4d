/*
 * Shows the courses of one learning route, whose id string comes from the launch bundle. onCreate
 * registers the listener, sets up the list and requests the route detail. The response either
 * shows a revoked dialog that closes the screen, or replaces the list and title. It can also show
 * a congratulation when the course matching the adapter's selectedCourseId is now fully finished.
 * The response handler and a DataSetObserver on the adapter both set the empty container's state.
 * A result from a screen started with the adapter's request code reloads the route.
 */
package com.jalvidor.base.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.MapCourse;
import com.jalvidor.base.common.entity.StudyRouteDetailEn;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.MapRouteAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;

public class LearningMapRouteListActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener {
    private String routeId = "";
    private EmptyEmbeddedContainer emptyContainer;
    private DataSetObserver mDataSetObserver;
    private XListView listView;
    private TextView routeTitleText;
    private ArrayList<MapCourse> items = new ArrayList<>();
    private MapRouteAdapter adapter;
    private ImageView introButton;
    private StudyRouteDetailEn routeInfo;

    /**
     * The id is nested in a bundle under the "bundle" key, and onCreate reads it back from there.
     */
    public static void start(Context context, String routeId) {
        Intent intent = new Intent(context, LearningMapRouteListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", routeId);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_map_route_list);
        setTitle(R.string.text_learn_map);
        routeId = getIntent().getBundleExtra("bundle").getString("id");
        // The listener is registered before loadRoute sends the first request.
        appRuntime.addObserver(listener);
        initViews();
        loadRoute();
    }

    private void initViews() {
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        // Retry sends the same detail request again with the stored route id.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadRoute();
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        // Pull refresh and load-more are both off, so the list callbacks further down have nothing
        // to do.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new MapRouteAdapter(this, items);
        // Any adapter notification with an empty list switches to no-data. The observer never sets
        // another state; the response handler sets those.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (emptyContainer != null) {
                    if (items.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    }
                }
            }
        };
        adapter.registerDataSetObserver(mDataSetObserver);
        listView.setAdapter(adapter);
        // The loading state lasts until the first response. It also stays if routeId is empty,
        // because loadRoute then sends nothing.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        routeTitleText = (TextView) findViewById(R.id.tv_route_title);

        introButton = (ImageView) findViewById(R.id.iv_map_intro);
        introButton.setOnClickListener(this);
    }

    private void showRouteInfo(StudyRouteDetailEn en) {
        if (!TextUtils.isEmpty(en.getRoute_name())) {
            routeTitleText.setText(en.getRoute_name());
        }
    }

    /**
     * An empty id sends no request. A non-empty id must be numeric for Long.parseLong.
     */
    private void loadRoute() {
        if (!TextUtils.isEmpty(routeId)) {
            long id = Long.parseLong(routeId);
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.loadStudyRouteDetail(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer created in initViews before removing the response listener.
        if (mDataSetObserver != null) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
        }
        appRuntime.removeObserver(listener);
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onStudyRouteDetail(boolean isSucceeded, ApiResponse<StudyRouteDetailEn> response) {
            // Only a success with a non-null response updates the screen. Anything else shows the
            // retry state.
            if (isSucceeded && response != null) {
                StudyRouteDetailEn en = response.data;
                if (en != null) {
                    // A revoked route stops here, before the title or list change. The dialog's
                    // button then finishes the activity.
                    if (en.isRevoked()) {
                        listView.onLoadComplete(true);
                        showRevokedDialog();
                        return;
                    }
                    routeInfo = en;
                    showRouteInfo(en);
                }
                // Replaces the list wholesale. notifyDataSetChanged also fires the observer, which
                // sets no-data for an empty list.
                if (en != null && en.items != null) {
                    items.clear();
                    items.addAll(en.items);
                    adapter.notifyDataSetChanged();

                    // Checks only when the adapter holds a selected course id and its
                    // hasUnfinished flag is set. The first route item with that id triggers the
                    // dialog when its finished count equals its total and is above zero: 5 of 5
                    // shows it, while 0 of 0 and 4 of 5 do not.
                    if (!TextUtils.isEmpty(adapter.selectedCourseId) && adapter.hasUnfinished) {
                        for (int i = 0; i < en.items.size(); i++) {
                            MapCourse item = en.items.get(i);
                            if (item.getId().equals(adapter.selectedCourseId)) {
                                if (item.getCourse_finished_num() == item.getCourse_total_num() && item.getCourse_finished_num() > 0) {
                                    showFinishDialog(self, item.getName());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Also runs when response.data is null; the state then reflects whatever items the
                // list already holds.
                if (items.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                listView.onLoadComplete(true);
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }

        }
    };

    /**
     * Pull refresh is disabled in initViews, so this never needs to act.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_intro:
                showIntroDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen dialog that closes on back or an outside tap. The route description is shown
     * with a leading indent only once routeInfo has arrived.
     */
    private void showIntroDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_full_screen);
        dialog.setContentView(R.layout.dialog_route_map_info);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView sureImage = (ImageView) dialog.findViewById(R.id.iv_sure);
        TextView descText = (TextView) dialog.findViewById(R.id.tv_intro);
        if (routeInfo != null && !TextUtils.isEmpty(routeInfo.getRoute_description())) {
            descText.setText("　　" + routeInfo.getRoute_description());
        }

        dialog.show();
        sureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Formats the course name into the congratulation string. The dialog cannot be cancelled, so
     * only the confirm image closes it.
     */
    private void showFinishDialog(Context context, String name) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_route_map_finish, null);
        final CommonDialog dialog= new CommonDialog.Builder(context)
                .setCustomView(layout)
                .setBackground(context.getResources().getDrawable(R.drawable.bg_dialog_map))
                .show();

        dialog.setCancelable(false);
        // Looked up through the dialog after show(), which finds views in the custom layout set on
        // the builder.
        TextView finishText = (TextView) dialog.findViewById(R.id.tv_finish_name);
        ImageView finishImage = (ImageView) dialog.findViewById(R.id.iv_sure);
        finishText.setText(String.format(context.getString(R.string.congratulation_you_have_finish), name));
        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the finish layout with fixed text. Confirming closes both the dialog and this
     * activity, so the revoked route cannot stay on screen.
     */
    private void showRevokedDialog() {
        View layout = LayoutInflater.from(self).inflate(R.layout.dialog_route_map_finish, null);
        final CommonDialog dialog = new CommonDialog.Builder(self)
                .setCustomView(layout)
                .setBackground(self.getResources().getDrawable(R.drawable.bg_dialog_map))
                .show();

        dialog.setCancelable(false);
        TextView finishText = (TextView) dialog.findViewById(R.id.tv_finish_name);
        ImageView finishImage = (ImageView) dialog.findViewById(R.id.iv_sure);
        finishText.setText(R.string.learning_map_has_been_revoked);
        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0x12f9 closes this screen. Otherwise, a result for the adapter's
        // request code reloads the route, so counts and the finish check run again. Any other
        // result is ignored.
        if (resultCode == 0x12f9) {
            finish();
        } else if (requestCode == adapter.requestCode) {
            loadRoute();
        }

    }
}
