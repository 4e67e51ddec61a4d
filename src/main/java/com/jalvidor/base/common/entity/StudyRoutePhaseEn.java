/*
 * Phases of one route, with read-only passed and total counts and a revoked flag; items holds the
 * MapPhase entries.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class StudyRoutePhaseEn extends BaseEntity {
    private int passed_num;
    private int total_num;
    private boolean revoked;
    public List<MapPhase> items;

    public int getPassed_num() {
        return passed_num;
    }

    public int getTotal_num() {
        return total_num;
    }

    public boolean isRevoked() {
        return revoked;
    }
}
