/*
 * A search keyword whose equality and hash depend on keyword alone, so collections find or drop
 * duplicates by text.
 */
package com.jalvidor.base.common.entity;

import android.text.TextUtils;

import com.jalvidor.base.base.BaseEntity;

public class CourseSearchKeyword extends BaseEntity {
    public String keyword;

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null keywords as equal, which matches hashCode returning 0
        // for null.
        return o instanceof CourseSearchKeyword && TextUtils.equals(keyword, ((CourseSearchKeyword) o).keyword);
    }

    @Override
    public int hashCode() {
        return keyword == null ? 0 : keyword.hashCode();
    }
}
