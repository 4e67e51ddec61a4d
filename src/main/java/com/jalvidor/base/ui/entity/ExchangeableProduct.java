/*
 * Public-field holder: item id, name, time, exp amount and a type string.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class ExchangeableProduct extends BaseEntity {
    public int item_id;
    public String item_name;
    public String item_time;
    public int item_exp;
    public String type;
}
