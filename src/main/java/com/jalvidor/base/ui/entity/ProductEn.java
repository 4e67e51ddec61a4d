package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

/**
 * product_id is a String here but an int in ProductDetailEn.
 */
public class ProductEn extends BaseEntity {

	public String product_img_url;
	public String product_id;
	public String product_name;

	public int is_num_limit;
}
