/*
 * Binds the phases of a map course into cells of a fixed height. Each cell shows a monster image
 * taken from the hosting MapCourseDetailActivity's monsterImages array, or a done image once the
 * phase is passed. The activity is taken from the constructor's context and also receives every
 * cell click through showTask. Phases without a positive task id are hidden.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.MapPhase;
import com.jalvidor.base.ui.activity.MapCourseDetailActivity;

import java.util.List;

public class MapPhaseAdapter extends BaseListAdapter<MapPhase> implements View.OnClickListener {
    private int itemHeight;
    private MapCourseDetailActivity activity;
    private int columnCount;

    public MapPhaseAdapter(Context context, List<MapPhase> items, int columnCount, int itemHeight) {
        super(items);
        this.columnCount = columnCount;
        this.itemHeight = itemHeight;
        // Only a MapCourseDetailActivity context is kept; both bindView and onClick read from this
        // field.
        if (context instanceof MapCourseDetailActivity) {
            activity = (MapCourseDetailActivity) context;
        }
    }

    @Override
    protected void bindView(ViewHolder holder, MapPhase data, int position) {
        View view = holder.getItemView();
        ViewGroup.LayoutParams ps = view.getLayoutParams();
        ps.height = itemHeight;
        view.setLayoutParams(ps);
        view.setOnClickListener(this);
        view.setTag(R.string.tag, data);
        ImageView imgPhase = holder.findImageView(R.id.iv_phase);
        if (data != null && data.getTask_id() > 0) {
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams pstem = imgPhase.getLayoutParams();
            // The image width is six sevenths of the cell height using integer division, e.g.
            // itemHeight 140 gives 120.
            pstem.width = itemHeight * 6 / 7;
            imgPhase.setLayoutParams(pstem);

            // data.getIndex() must be a valid index into monsterImages; for a passed phase the
            // next line overwrites this image.
            imgPhase.setImageResource(activity.monsterImages[data.getIndex()]);//显示怪兽
            if (data.isIs_pass()) {//已通过
                imgPhase.setImageResource(R.drawable.map_monster_done);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_map_phase_detail;
    }

    @Override
    public void onClick(View v) {
        MapPhase data = (MapPhase) v.getTag(R.string.tag);
        switch (v.getId()) {
            case R.id.llyt_item:
                activity.showTask(data, true);
                break;
        }
    }
}
