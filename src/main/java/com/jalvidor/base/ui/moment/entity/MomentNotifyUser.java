/*
 * Holds a user's id and name; the id setter accepts any CharSequence and stores its String form,
 * and a null argument stays null.
 */
package com.jalvidor.base.ui.moment.entity;

import com.jalvidor.base.base.BaseEntity;

public class MomentNotifyUser extends BaseEntity {
    private String userId;
    private String userName;

    public void setUserId(CharSequence userId) {
        this.userId = userId == null ? null : userId.toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
