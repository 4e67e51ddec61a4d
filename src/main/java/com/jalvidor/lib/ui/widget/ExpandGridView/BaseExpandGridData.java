package com.jalvidor.lib.ui.widget.ExpandGridView;

/**
 * An item of an {@link ExpandGridView}.
 */
public interface BaseExpandGridData {

    /**
     * The text the grid shows for this item.
     */
    String getGridText();
}
