/*
 * Classification with an id and a name; as BaseExpandGridData it gives its name as the grid cell
 * text.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.lib.ui.widget.ExpandGridView.BaseExpandGridData;

public class ClassificationEn extends BaseEntity implements BaseExpandGridData {
    public int id;
    public String name;

    @Override
    public String getGridText() {
        return name;
    }
}
