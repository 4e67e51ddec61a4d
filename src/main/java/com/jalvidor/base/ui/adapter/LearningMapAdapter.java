/*
 * Binds learning routes into grid cells of a fixed height, sized from the width and height given
 * at construction. showRouteName is fixed at construction and picks one mode for every cell: the
 * route name shown over a hidden image, or the image shown with the name hidden. Only in name mode
 * does a cell get this adapter as its click listener and the route as a tag, and a click then
 * opens the route list screen for that route id. Routes that are null or have id 0 collapse to
 * GONE.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.LearningRoute;
import com.jalvidor.base.ui.activity.LearningMapRouteListActivity;
import com.jalvidor.base.view.StrokeTextView;

import java.util.List;

public class LearningMapAdapter extends BaseListAdapter<LearningRoute> implements View.OnClickListener {
    private int itemWidth;
    private int itemHeight;
    private boolean showRouteName;
    private Context context;

    public LearningMapAdapter(Context context, List<LearningRoute> items, int width, int height, boolean showRouteName) {
        super(items);
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
        this.showRouteName = showRouteName;

    }

    @Override
    protected void bindView(ViewHolder holder, LearningRoute data, int position) {
        View view = holder.getItemView();
        ViewGroup.LayoutParams ps = view.getLayoutParams();
        ps.height = itemHeight;
        view.setLayoutParams(ps);
        // The route is stored under the R.string.tag key so onClick can read it back from the
        // clicked view.
        if (showRouteName) {
            view.setOnClickListener(this);
            view.setTag(R.string.tag, data);
        }
        StrokeTextView tvRouteName = (StrokeTextView) view.findViewById(R.id.tv_route_name);
        ImageView imgRoute = holder.findImageView(R.id.iv_route);
        if (data != null && data.getId() != 0) {
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = imgRoute.getLayoutParams();
            layoutParams.width = itemWidth;
            // Keeps the image at a 258:181 width-to-height proportion using integer division, e.g.
            // itemWidth 516 gives height 362.
            layoutParams.height = itemWidth * 181 / 258;
            imgRoute.setLayoutParams(layoutParams);
            if (showRouteName) {
                tvRouteName.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                imgRoute.setVisibility(View.INVISIBLE);
                tvRouteName.setText(data.getName());
            } else {
                imgRoute.setVisibility(View.VISIBLE);
                tvRouteName.setVisibility(View.INVISIBLE);
            }

        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_map_learning;
    }

    @Override
    public void onClick(View v) {
        // Acts only when the clicked view's id is llyt_item, and passes the route id as a decimal
        // string, e.g. 42 becomes "42".
        LearningRoute data = (LearningRoute) v.getTag(R.string.tag);
        switch (v.getId()) {
            case R.id.llyt_item:
                if (data != null && data.getId() != 0) {
                    LearningMapRouteListActivity.start(context, data.getId() + "");
                }
                break;
        }
    }
}
