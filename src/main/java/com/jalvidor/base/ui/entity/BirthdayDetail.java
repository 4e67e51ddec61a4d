/*
 * Data holder: an id, staff and department names, and a header image address.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class BirthdayDetail extends BaseEntity {
    public long id;
    public String staff_name;
    public String dept_name;
    public String header_url;
}
