/*
 * Pairs an invitee's id and name, both strings. Being Serializable lets LGProblemEn's invitee list
 * pass through Parcel.writeList.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class LGInvitedPeopleEn extends BaseEntity implements Serializable {
    private String invitee_id;
    private String invitee_name;

    public void setInvitee_id(String invitee_id) {
        this.invitee_id = invitee_id;
    }

    public String getInvitee_name() {
        return invitee_name;
    }

    public void setInvitee_name(String invitee_name) {
        this.invitee_name = invitee_name;
    }
}
