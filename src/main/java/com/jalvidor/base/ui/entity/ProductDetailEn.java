package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

/**
 * product_id is an int here but a String in ProductEn.
 */
public class ProductDetailEn extends BaseEntity {

	public String product_img_url;
	public int product_id;
	public String product_name;
	public int cost_fee;
	public int is_num_limit;
	public String cost_fee_object;
	public int id;

}
