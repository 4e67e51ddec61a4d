/*
 * Read-only credit record: a long id plus credit, reason, remark and time, all kept as strings.
 * The amount reaches callers as text, so they must parse it themselves, and fields never filled
 * read as null.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class CreditItem extends BaseEntity {
    private long item_id;
    private String item_credit;
    private String item_reason;
    private String item_remark;
    private String item_time;

    public long getItem_id() {
        return item_id;
    }

    public String getItem_credit() {
        return item_credit;
    }

    public String getItem_reason() {
        return item_reason;
    }

    public String getItem_remark() {
        return item_remark;
    }

    public String getItem_time() {
        return item_time;
    }
}
