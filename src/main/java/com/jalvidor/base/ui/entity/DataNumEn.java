/*
 * Adds a single integer data field to the API error response shape.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.common.entity.ApiError;

public class DataNumEn extends ApiError {

	public static final int DATA_NUM = 5;
	public int data;

}
