/*
 * One staff member: user id, name, department name and header URL, all as strings.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class Staff extends BaseEntity {
    public String user_id;
    public String name;
    public String department_name;
    public String header_url;
}
