/*
 * OrmLite row of course_download_info, one record for each course package download. DownloadTask
 * and ZipDownloadTask read and update it through the download DAO.
 */
package com.jalvidor.base.service.download.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalvidor.base.service.download.DownloadState;

/**
 * One course package download of one user: where it goes, how far it got and in which state.
 */
@DatabaseTable(tableName = "course_download_info")
public class DownloadTaskInfo {
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String planId;
    @DatabaseField
    public String solutionId;
    @DatabaseField
    public String planName;
    @DatabaseField
    public String courseId;
    @DatabaseField
    public String courseName;
    @DatabaseField
    public String thumbnailUrl;
    @DatabaseField
    public String url;
    /**
     * Counted in the same unit as downloaded, which holds bytes received. ZipDownloadTask asks for
     * totalSize minus downloaded as free space.
     */
    @DatabaseField
    public long totalSize;
    @DatabaseField
    public int version;
    /**
     * Empty until the first run, which fills it with the folder from createCourseDir.
     */
    @DatabaseField
    public String path;
    @DatabaseField
    public long downloaded;
    /**
     * OrmLite stores this enum by its constant name, so a renamed constant no longer matches rows
     * saved before.
     */
    @DatabaseField
    public DownloadState downloadState;
    @DatabaseField
    public long time;

    public DownloadTaskInfo() {
    }

    /**
     * Leaves path, downloaded, downloadState and time at their defaults. A null downloadState is
     * not STARTED, WAIT or FINISHED, so start() queues it.
     */
    public DownloadTaskInfo(String userId, String planId, String planName, String solutionId, String courseId, String courseName, String url,
                            long totalSize, int version, String thumbnailUrl) {
        this.userId = userId;
        this.planId = planId;
        this.planName = planName;
        this.solutionId = solutionId;
        this.courseId = courseId;
        this.courseName = courseName;
        this.url = url;
        this.totalSize = totalSize;
        this.version = version;
        this.thumbnailUrl = thumbnailUrl;
    }
}
