/*
 * Holds a list of rule strings in one public field.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class StimulateRule extends BaseEntity {
    public List<String> rules;
}
