/*
 * Called by ExpandGridView after a tap selects an item, with the item's index in the grid data.
 */
package com.jalvidor.lib.ui.widget.ExpandGridView;

public interface IGridItemClick {

    void onItemClick(int position, BaseExpandGridData gridData);
}
