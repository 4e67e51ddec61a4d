package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class UploadPhoto extends BaseEntity {
    public Long file_store_id;
    public String filepath;
}
