/*
 * OrmLite row of offline_course_data holding a course's JSON for one user, plan, solution and
 * version.
 */
package com.jalvidor.base.service.download.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The course JSON kept so a downloaded course opens without network.
 */
@DatabaseTable(tableName = "offline_course_data")
public class OfflineCourseData {
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String planId;
    @DatabaseField
    public String solutionId;
    @DatabaseField
    public String courseId;
    @DatabaseField
    public int version;
    @DatabaseField
    public String offlineJson;

    /**
     * OrmLite uses this no-argument constructor when it reads rows.
     */
    public OfflineCourseData() {
    }

    /**
     * The parameter order differs from the field order: planId comes first and userId fifth, so
     * callers must pass arguments in this order.
     */
    public OfflineCourseData(String planId, String solutionId, String courseId, String offlineJson, String userId, int version) {
        this.planId = planId;
        this.solutionId = solutionId;
        this.courseId = courseId;
        this.offlineJson = offlineJson;
        this.userId = userId;
        this.version = version;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getOfflineJson() {
        return offlineJson;
    }
}
