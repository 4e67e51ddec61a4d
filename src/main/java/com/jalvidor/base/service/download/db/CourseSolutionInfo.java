/*
 * Maps a row of course_solution_info through OrmLite. The row ties a solution's offline JSON to a
 * user, plan, course and version.
 */
package com.jalvidor.base.service.download.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The offline solution JSON saved with a downloaded course.
 */
@DatabaseTable(tableName = "course_solution_info")
public class CourseSolutionInfo {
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
     * OrmLite builds rows read from the table through this no-argument constructor.
     */
    public CourseSolutionInfo() {
    }
}
