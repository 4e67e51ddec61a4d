package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

/**
 * Result of a post that passes the content filter: the new id, or the flagged words in data.
 */
public class FilterResult extends BaseEntity {
    public long id;
    public List<String> data;
}
