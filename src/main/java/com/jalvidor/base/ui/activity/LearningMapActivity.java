/*
 * Shows a learning map as a grid of twelve route slots, together with the user's name, pass count
 * and avatar. Each onResume resets all slots to one shared placeholder, registers the listener and
 * requests the study route. The response puts each returned route into the slot its position
 * names, then refreshes two adapters over the same list: one for the main grid, one for the top
 * grid. Tapping the avatar opens a details dialog, but only once a response has stored mapInfo.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.LearningRoute;
import com.jalvidor.base.common.entity.StudyRouteEn;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.LearningMapAdapter;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LearningMapActivity extends TitlebarActivity implements View.OnClickListener {
    private GridView routeGrid, routeTopGrid;
    private TextView nameText, passNumText;
    private SimpleDraweeView avatarView;
    /**
     * 12 slots: four rows of three columns, matching the height split in initViews.
     */
    private ArrayList<LearningRoute> routeItems = new ArrayList<>(12);
    /**
     * Both adapters wrap the same routeItems list with the same cell size and differ only in the
     * last constructor flag. Each change to the list must therefore notify both.
     */
    private LearningMapAdapter routeAdapter, routeTopAdapter;
    /**
     * Holds the data from the last successful response. It stays null until one arrives, and the
     * avatar click checks for that.
     */
    private StudyRouteEn mapInfo;

    public static void start(Context context) {
        Intent it = new Intent(context, LearningMapActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_map);
        setTitle(R.string.text_learn_map);

        initViews();
    }

    private void initViews() {
        int width = EnvironmentUtils.getScreenWidth() / 3;
        // Holds the full screen height until it is cut to one row's share. For example, 1920 px
        // minus dip2px(130) = 390 at density 3, minus a 72 px status bar, divided by 4 gives 364
        // px per row.
        int height = EnvironmentUtils.getScreenHeight();
        int statusHeight = EnvironmentUtils.getStatusBarHeight();

        RelativeLayout avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();

        // each of the four grid rows shares the height left below the header and status bar
        height = (height - EnvironmentUtils.dip2px(130.0F) - statusHeight) / 4;

        nameText = (TextView) findViewById(R.id.tv_name);
        passNumText = (TextView) findViewById(R.id.tv_pass_num);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        avatarLayout.setOnClickListener(this);


        routeGrid = (GridView) findViewById(R.id.gd_route);
        routeTopGrid = (GridView) findViewById(R.id.gd_route_top);

        // Three columns over twelve slots gives the four rows that the height split assumes.
        routeGrid.setNumColumns(3);
        routeTopGrid.setNumColumns(3);

        routeAdapter = new LearningMapAdapter(this, routeItems, width, height, false);
        routeGrid.setAdapter(routeAdapter);

        routeTopAdapter = new LearningMapAdapter(this, routeItems, width, height, true);
        routeTopGrid.setAdapter(routeTopAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, so a return from another screen shows
        // fresh progress.
        loadData();
    }

    /**
     * After clear, the loop adds exactly 12 references to a single placeholder LearningRoute.
     * Slots the server does not fill still show a default entry, and set() by position stays
     * within bounds.
     */
    private void loadData() {
        appRuntime.addObserver(listener);
        LearningRoute en = new LearningRoute();
        routeItems.clear();
        for (int i = 0; i < 12; i++) {
            routeItems.add(i, en);
        }
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.loadStudyRoute();
        // The progress indicator is dismissed in onStudyRoutes, whether or not the call succeeded.
        showProgress();
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onStudyRoutes(boolean isSucceeded, ApiResponse<StudyRouteEn> response) {
            dismissProgress();
            if (isSucceeded) {
                StudyRouteEn en = response.data;
                // mapInfo is replaced even when response.data is null, which sends later avatar
                // taps back to the toast.
                mapInfo = en;
                showUserInfo(en);
                if (en != null && en.items != null) {
                    List<LearningRoute> items = en.items;
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            LearningRoute item = items.get(i);
                            int position = item.getPosition();
                            // Positions outside 0 to 11 are dropped. If two items share a
                            // position, the later one in the list wins.
                            if (position < 0 || position > 11) {
                                continue;
                            }
                            routeItems.set(position, item);
                        }
                    }
                    // Both grids are refreshed only when the response carried an item list;
                    // otherwise they keep the placeholder slots.
                    routeAdapter.notifyDataSetChanged();
                    routeTopAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                // Without a stored response the dialog would have no data, so a fixed toast is
                // shown instead.
                if (mapInfo != null) {
                    showInfoDialog(this, mapInfo);
                } else {
                    ToastUtil.showToast(this, "网络异常");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(listener);
    }

    /**
     * Name and avatar are overwritten only when non-empty, so earlier values survive blank fields.
     * The pass count is always written.
     */
    private void showUserInfo(StudyRouteEn en) {
        if (en != null) {
            String user_name = en.getUser_name();
            if (!TextUtils.isEmpty(user_name)) {
                nameText.setText(user_name);
            }
            passNumText.setText(en.getPass_total_num() + "");
            if (!TextUtils.isEmpty(en.getImg_url())) {
                avatarView.setImageURI(Uri.parse(en.getImg_url()));
            }
        }
    }


    /**
     * Builds the dialog from an inflated layout, shows it, then fills the fields. It cannot be
     * cancelled, so only the confirm image closes it.
     */
    private void showInfoDialog(Context context, StudyRouteEn en) {
        View imageLayout = LayoutInflater.from(context).inflate(R.layout.dialog_learning_map_info, null);
        final SimpleDraweeView img = (SimpleDraweeView) imageLayout.findViewById(R.id.iv_dialog_avatar);
        final TextView nameText = (TextView) imageLayout.findViewById(R.id.tv_dialog_name);
        final TextView positionText = (TextView) imageLayout.findViewById(R.id.tv_dialog_position);
        final TextView timeText = (TextView) imageLayout.findViewById(R.id.tv_create_time);
        final TextView detailText = (TextView) imageLayout.findViewById(R.id.tv_study_progress);
        final ImageView sureView = (ImageView) imageLayout.findViewById(R.id.iv_sure);
        final CommonDialog dialog = new CommonDialog.Builder(context)
                .setBackground(context.getResources().getDrawable(R.drawable.bg_map_userinfo))
                .setCustomView(imageLayout)
                .show();
        dialog.setCancelable(false);

        if (!TextUtils.isEmpty(en.getImg_url())) {
            img.setImageURI(en.getImg_url());
        }

        if (!TextUtils.isEmpty(en.getUser_name())) {
            nameText.setText(en.getUser_name());
        }

        if (!TextUtils.isEmpty(en.getDepartment_name())) {
            positionText.setText(en.getDepartment_name());
        }

        if (!TextUtils.isEmpty(en.getPosition_create_time())) {
            timeText.setText(context.getString(R.string.map_create_time) + en.getPosition_create_time());
        }

        // Each progress line is followed by a newline, so the text also ends with one. A null list
        // leaves the layout's text as it is.
        if (en.study_process_list != null) {
            ArrayList<String> infos = (ArrayList<String>) en.study_process_list;
            StringBuilder buffer = new StringBuilder(500);
            for (int i = 0; i < infos.size(); i++) {
                String info = infos.get(i);
                buffer.append(info);
                buffer.append("\n");
            }
            detailText.setText(buffer.toString());
        }


        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
