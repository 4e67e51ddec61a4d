/*
 * Holds one notice entry with its title, text, start time, category name and a read status code,
 * and is Java-serializable.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class NoticeEn extends BaseEntity implements Serializable{

	public int item_id;
	public String title;
	public String content_text;
	public String begin_time;
	public String cate_name;
	
	public int read_status;

}
