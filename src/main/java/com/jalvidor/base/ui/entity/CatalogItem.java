/*
 * Public-field holder: id, name, lecturer, begin_time, status and a hasRecord flag.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class CatalogItem extends BaseEntity {
    public long id;
    public String name;
    public String lecturer_name;
    public long begin_time;
    public String status;
    public boolean hasRecord;
}
