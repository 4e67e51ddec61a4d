/*
 * Public-field holder for a knowledge query: paging by index and size, plus class_id, order, sort
 * and keyword.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class KnowledgeQueryEn extends BaseEntity {
    public int index;
    public int size;
    public String class_id;
    public String order;
    public String sort;
    public String keyword;
}
