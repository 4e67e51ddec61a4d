/*
 * Opens the SQLite database of course downloads through OrmLite and hands out one DAO for each of
 * its four entity classes. Callers fetch a Dao from a getter and run their queries through it. The
 * helper itself holds no state beyond what OrmLiteSqliteOpenHelper keeps.
 */
package com.jalvidor.base.service.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalvidor.base.service.download.db.CourseSolutionInfo;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.service.download.db.NodeDownloadInfo;
import com.jalvidor.base.service.download.db.OfflineCourseData;

import java.sql.SQLException;

/**
 * The database of the course downloads: the download tasks, the course solutions, the offline
 * course data and the downloaded nodes.
 */
public class DownloadDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "course_download.db";
    /**
     * SQLite compares this with the version stored in the file. A higher value sends the open
     * through onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // onCreate runs only for a new database file. The if-not-exists form stops a repeated call
        // from failing on a table that is already there.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DownloadTaskInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseSolutionInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineCourseData.class);
            TableUtils.createTableIfNotExists(connectionSource, NodeDownloadInfo.class);
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so a schema that cannot be built
            // fails the open instead of leaving tables missing.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Each DAO is keyed by Long because every entity's id column is a generated long.
     */
    public Dao<DownloadTaskInfo, Long> getCourseInfoDao() throws SQLException {
        return getDao(DownloadTaskInfo.class);
    }

    public Dao<CourseSolutionInfo, Long> getSolutionInfoDao() throws SQLException {
        return getDao(CourseSolutionInfo.class);
    }

    public Dao<OfflineCourseData, Long> getOfflineInfoDao() throws SQLException {
        return getDao(OfflineCourseData.class);
    }

    public Dao<NodeDownloadInfo, Long> getNodeInfoDao() throws SQLException {
        return getDao(NodeDownloadInfo.class);
    }
}
