/*
 * Public-field holder: a staff id, names, a header image address, blessing_count and a has_blessed
 * flag.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class BirthdayItem extends BaseEntity {
    public int staff_id;
    public String staff_name;
    public String dept_name;
    public String header_url;
    public int blessing_count;
    public boolean has_blessed;
}
