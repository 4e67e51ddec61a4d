/*
 * setGridData copies the items and setSelectedGridData stores the choice, and both then call
 * rebuild. rebuild recreates every row and item view from data, then calls applyViewMode.
 * applyViewMode hides every row but the selected item's row unless the grid is expanded, shows the
 * toggle only when there is more than one row, and sets the toggle's label. A tap on an item
 * selects it through setSelectedGridData, which rebuilds the whole grid to recolour it, before the
 * click listener is told.
 */
package com.jalvidor.lib.ui.widget.ExpandGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of selectable text items, four to a row. Expanded it shows every row; collapsed only
 * the row holding the selected item. A toggle under the grid switches between the two.
 */
public class ExpandGridView extends LinearLayout {

    /**
     * The two values viewMode takes; setViewMode accepts them as the plain ints 0 and 1.
     */
    private static final int MODE_EXPAND = 0;
    private static final int MODE_COLLAPSE = 1;

    private static final int COLUMNS = 4;

    /**
     * The grid's own copy of the items, so later changes to the caller's list do not show until
     * setGridData is called again.
     */
    private final List<BaseExpandGridData> data = new ArrayList<>();
    private final LinearLayout rows;
    private final TextView toggle;
    private BaseExpandGridData selected;
    private IGridItemClick gridItemClick;
    /**
     * Starts collapsed, so a new grid shows only the selected item's row, or the first row when
     * nothing is selected.
     */
    private int viewMode = MODE_COLLAPSE;

    public ExpandGridView(Context context) {
        this(context, null);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setGravity(Gravity.CENTER);
        int pad = getResources().getDimensionPixelSize(R.dimen.lib_grid_item_padding);
        toggle.setPadding(pad, pad, pad, pad);
        toggle.setTextColor(getResources().getColor(R.color.lib_grid_toggle_text));
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode; applyViewMode then updates both the row visibility and the
                // toggle label.
                setViewMode(viewMode == MODE_EXPAND ? MODE_COLLAPSE : MODE_EXPAND);
            }
        });
        addView(toggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIGridItemClick(IGridItemClick gridItemClick) {
        this.gridItemClick = gridItemClick;
    }

    public void setGridData(List<? extends BaseExpandGridData> list) {
        // A null list leaves the grid empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        rebuild();
    }

    public void setSelectedGridData(BaseExpandGridData gridData) {
        // Rebuilds everything just to recolour. If the item is not in data, nothing is highlighted
        // and the first row counts as the selected row.
        selected = gridData;
        rebuild();
    }

    /**
     * 0 shows every row, 1 only the row of the selected item.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        // Only visibility and the toggle change here; no views are recreated.
        applyViewMode();
    }

    private void rebuild() {
        rows.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            // A new row starts at every fourth item, so items 0–3 fill row 0 and items 4–7 fill
            // row 1. Ten items give rows of 4, 4 and 2.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // A weight sum of 4 with weight 1 per item keeps a short last row's items at
                // quarter width instead of stretching them.
                row.setWeightSum(COLUMNS);
                rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItem(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        applyViewMode();
    }

    private TextView createItem(final int position) {
        final BaseExpandGridData item = data.get(position);
        TextView view = new TextView(getContext());
        int pad = getResources().getDimensionPixelSize(R.dimen.lib_grid_item_padding);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(item.getGridText());
        // Compares by reference, while applyViewMode finds the selected row with indexOf, which
        // uses equals.
        view.setTextColor(getResources().getColor(item == selected ? R.color.lib_grid_item_selected : R.color.lib_grid_item_text));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting first means the listener sees the grid already rebuilt. position is
                // the item's index in data.
                setSelectedGridData(item);
                if (gridItemClick != null) {
                    gridItemClick.onItemClick(position, item);
                }
            }
        });
        return view;
    }

    private void applyViewMode() {
        // indexOf gives -1 when nothing is selected or the item is unknown, and max clamps that to
        // row 0. An item at index 6 gives row 6 / 4 = 1.
        int selectedRow = Math.max(0, data.indexOf(selected)) / COLUMNS;
        for (int i = 0; i < rows.getChildCount(); i++) {
            boolean shown = viewMode == MODE_EXPAND || i == selectedRow;
            rows.getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
        }
        // With a single row there is nothing to collapse, so the toggle is hidden.
        toggle.setVisibility(rows.getChildCount() > 1 ? VISIBLE : GONE);
        // The label names what the next tap will do.
        toggle.setText(viewMode == MODE_EXPAND ? R.string.lib_grid_collapse : R.string.lib_grid_expand);
    }
}
