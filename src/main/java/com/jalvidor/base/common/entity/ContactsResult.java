/*
 * Carries a contacts listing as two public lists, one of departments and one of staff members;
 * both stay null until something fills them.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.DepartmentEn;

import java.util.ArrayList;

public class ContactsResult extends BaseEntity {
    public ArrayList<DepartmentEn> department_vo_list;
    public ArrayList<ContactEn> staff_vo_list;
}
