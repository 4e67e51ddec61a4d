/*
 * One photo: a boxed file_store_id that may be null, and its file path; it is also Serializable.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class UploadPhoto extends BaseEntity implements Serializable {
    public Long file_store_id;
    public String filepath;
}
