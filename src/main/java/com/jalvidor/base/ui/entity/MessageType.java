/*
 * Wraps a single type string in a public field.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class MessageType extends BaseEntity {
    public String type;
}
