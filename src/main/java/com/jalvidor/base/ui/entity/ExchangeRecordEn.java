/*
 * Describes one exchange record: when it happened, how many units, the product's name and image,
 * and its cost, cost object and unit name.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class ExchangeRecordEn extends BaseEntity {

	public String exchange_date;
	public int exchange_num;
	public int id;
	public String product_img_url;
	public String product_name;
	public int cost_fee;
	public String cost_fee_object;
	public String unit_name;

}
