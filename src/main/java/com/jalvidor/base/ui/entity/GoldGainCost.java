/*
 * Read-only gold totals: total, gained and spent counts, all kept as strings. They reach callers
 * unparsed and read as null if never filled.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class GoldGainCost extends BaseEntity {
    private String total_count;
    private String gain_count;
    private String cost_count;

    public String getTotal_count() {
        return total_count;
    }

    public String getGain_count() {
        return gain_count;
    }

    public String getCost_count() {
        return cost_count;
    }
}
