/*
 * Holds a user's gold, level name and credit, plus personal and organisational details, staff and
 * account codes, and the bound phone and email, and is Java-serializable.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class UserInfoEn extends BaseEntity implements Serializable{
	
	public String gold;
	public String level_name;
	public double credit;

	public String personal_signature;
	public String dept_name;
	public String position_name;
	public String post_name;
	public String sex;
	public String person_name;
	public String staff_code;
	public String header_url;
	public String birthday;
	public String account_code;
	public String marital_status;
	public String binded_mobile_phone;
	public String binded_email;
}
