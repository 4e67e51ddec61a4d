/*
 * One page of classifications: the page info and that page's items.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.entity.PageInfo;

import java.util.List;

public class ClassificationNameEn extends BaseEntity {
    public PageInfo page;
    public List<Classification> items;
}
