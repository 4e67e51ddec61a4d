/*
 * A record of an item's id, name, gold, time and type, all kept as Strings and exposed through
 * getters only; the class defines no setters or constructor of its own.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class GoldItem extends BaseEntity {
    private String item_id;
    private String item_name;
    private String item_gold;
    private String item_time;
    private String type;

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_gold() {
        return item_gold;
    }

    public String getItem_time() {
        return item_time;
    }

    public String getType() {
        return type;
    }
}
