/*
 * Request body for an evaluation: target biz_id and type_code, a float score and text.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class EvaluationRequestEn extends BaseEntity {
    public String biz_id;
    public String type_code;
    public float score;
    public String content;
}
