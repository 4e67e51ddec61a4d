/*
 * Detail of a study route: name, description, revoked flag and its MapCourse list. The three
 * private fields are read-only through getters, while items is public.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class StudyRouteDetailEn extends BaseEntity {
    private String route_name;
    private String route_description;
    private boolean revoked;
    public List<MapCourse> items;

    public String getRoute_name() {
        return route_name;
    }

    public String getRoute_description() {
        return route_description;
    }

    public boolean isRevoked() {
        return revoked;
    }
}
