/*
 * A scene submission for course_id: text content and a list of image strings.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class SceneCommitData extends BaseEntity {
    public long course_id;
    public String content;
    public List<String> imgs;
}
