/*
 * Wraps four ORMLite DAOs from DownloadDatabaseHelper for the course, solution, offline JSON and
 * node tables of downloaded courses. Rows are identified by user, plan, solution and course id,
 * usually together with a version. The "Older" deletes remove every version below the given one,
 * and the replace methods delete matching rows before writing the new one. Failures are printed
 * and swallowed, so queries then return null, "" or 0 and writes leave the table as the failure
 * found it. A static lock serializes some course-info and offline-info methods, while the others
 * run without it.
 */
package com.jalvidor.base.service.download;

import android.content.Context;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.service.download.db.CourseSolutionInfo;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.service.download.db.NodeDownloadInfo;
import com.jalvidor.base.service.download.db.OfflineCourseData;
import com.jalvidor.lib.util.ToastUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DownloadDao {
    /**
     * Static, so it is shared even by DownloadDao instances created separately.
     */
    private static final Object lock = new Object();

    private DownloadDatabaseHelper dbHelper;
    /**
     * The four DAO fields are declared with Long ids, but every method here selects rows by column
     * filters, not by id.
     */
    private Dao<DownloadTaskInfo, Long> courseInfoDao;
    private Dao<CourseSolutionInfo, Long> solutionInfoDao;
    private Dao<OfflineCourseData, Long> offlineInfoDao;
    private Dao<NodeDownloadInfo, Long> nodeInfoDao;

    /**
     * Database access is set up eagerly. When any DAO cannot be obtained, a toast reports it and
     * the constructor still returns normally.
     */
    public DownloadDao(Context context) {
        dbHelper = new DownloadDatabaseHelper(context);

        if (!initDaos()) {
            ToastUtil.showToast(ElnApplication.getInstance(), context.getString(R.string.download_error));
        }
    }

    /**
     * The four DAOs are fetched in order and the first SQLException stops the sequence. Fields
     * after the failing one stay null, and the result is false.
     */
    private boolean initDaos() {
        boolean bCreated = false;
        try {
            courseInfoDao = dbHelper.getCourseInfoDao();
            solutionInfoDao = dbHelper.getSolutionInfoDao();
            offlineInfoDao = dbHelper.getOfflineInfoDao();
            nodeInfoDao = dbHelper.getNodeInfoDao();

            bCreated = true;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return bCreated;
    }

    /**
     * Returns null, not an empty list, when the query throws. DownloadController.loadUserTasks
     * checks for that null.
     */
    public List<DownloadTaskInfo> queryCourseInfosByUser(String userId) {
        synchronized (lock) {
            List<DownloadTaskInfo> infos = null;
            try {
                infos = courseInfoDao.queryBuilder().where().eq("userId", userId).query();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infos;
        }
    }

    /**
     * Version is left out of the filter, so this user's row for the plan, solution and course is
     * removed whatever its version before the new one is inserted. The delete and the create are
     * separate statements, so if create throws, the old row is already gone.
     */
    public void replaceCourseInfo(DownloadTaskInfo info) {

        try {
            DeleteBuilder<DownloadTaskInfo, Long> deleteBuilder = courseInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", info.courseId).and().eq("userId", info.userId).and().eq("planId", info.planId).and().eq("solutionId",
                                                                                                                                         info.solutionId);
            deleteBuilder.delete();
            courseInfoDao.create(info);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Version is part of the filter, so only the row whose version equals info.version is updated,
     * and nothing changes when no such row exists. Only downloaded, downloadState and, when
     * requested, time are written.
     */
    public void updateCourseInfo(DownloadTaskInfo info, boolean isUpdateTime) {
        synchronized (lock) {
            try {
                UpdateBuilder<DownloadTaskInfo, Long> updateBuilder = courseInfoDao.updateBuilder();
                updateBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                        .eq("version", info.version).and().eq("solutionId", info.solutionId);
                updateBuilder.updateColumnValue("downloaded", info.downloaded);
                updateBuilder.updateColumnValue("downloadState", info.downloadState);
                if (isUpdateTime) {
                    // Stores the current epoch milliseconds. DownloadController sorts tasks by
                    // this field, newest first.
                    updateBuilder.updateColumnValue("time", new Date().getTime());
                }
                updateBuilder.update();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The Where is built before the lock is taken, and only the query runs under it. There is no
     * version filter, so a finished row of any version may be returned. Null means no row matched
     * or the query failed.
     */
    public DownloadTaskInfo queryFinishedCourseInfo(String planId, String solutionId, String courseId, String userId) {
        DownloadTaskInfo taskInfo = null;
        Where<DownloadTaskInfo, Long> where = courseInfoDao.queryBuilder().where();
        synchronized (lock) {
            try {
                taskInfo = where.eq("courseId", courseId).and().eq("planId", planId).and().eq("solutionId", solutionId).and()
                        .eq("downloadState", DownloadState.FINISHED).and().eq("userId", userId).queryForFirst();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return taskInfo;
    }

    public int countCourseInfo(String courseId, String userId, int version) {
        int count = 0;
        try {
            // count(*) yields a single row, so the loop ends holding that one value. Version is
            // bound as text, and the result is 0 on error.
            GenericRawResults<String[]> rawResults = courseInfoDao.queryRaw("select count(*) from " + "course_download_info"
                                                                              + " where courseId=? and userId=? and version=?", courseId,
                                                                            userId, String.valueOf(version));
            if (rawResults != null) {
                for (String[] resultArray : rawResults) {
                    count = Integer.parseInt(resultArray[0]);
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return count;
    }

    public int countFinishedCourseInfo(String courseId, String userId, int version) {
        int count = 0;
        // The state is written into the SQL as the quoted string form of DownloadState.FINISHED,
        // so it matches only rows that store that same text. The ids and version are still bound
        // as parameters.
        String sql = "select count(*) from " + "course_download_info" + " where downloadState='" + DownloadState.FINISHED
            + "'and courseId=? and userId=? and version=?";
        try {
            GenericRawResults<String[]> rawResults = courseInfoDao.queryRaw(sql, courseId, userId, String.valueOf(version));
            if (rawResults != null) {
                for (String[] resultArray : rawResults) {
                    count = Integer.parseInt(resultArray[0]);
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return count;
    }

    public int countStartedCourseInfo(String courseId, String userId, int version) {
        int count = 0;
        // SQLite accepts "==" as equality, so this counts this course, user and version's rows in
        // the STARTED state, again using the string form of the enum.
        String sql = "select count(*) from " + "course_download_info" + " where downloadState" + "=='" + DownloadState.STARTED + "'"
            + "and courseId=? and userId=? and version=?";
        try {
            GenericRawResults<String[]> rawResults = courseInfoDao.queryRaw(sql, courseId, userId, String.valueOf(version));
            if (rawResults != null) {
                for (String[] resultArray : rawResults) {
                    count = Integer.parseInt(resultArray[0]);
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return count;
    }

    /**
     * Removes only the row with exactly this version, unlike replaceCourseInfo, which ignores
     * version.
     */
    public void deleteCourseInfo(DownloadTaskInfo info) {
        try {
            DeleteBuilder<DownloadTaskInfo, Long> deleteBuilder = courseInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                    .eq("version", info.version).and().eq("solutionId", info.solutionId);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Filters with lt on version. For info.version 3, rows with versions 1 and 2 are removed and
     * rows with 3 and above stay.
     */
    public void deleteOlderCourseInfo(DownloadTaskInfo info) {

        try {
            DeleteBuilder<DownloadTaskInfo, Long> deleteBuilder = courseInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                    .eq("solutionId", info.solutionId).and().lt("version", info.version);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Applies the same below-this-version rule as deleteOlderCourseInfo, here to the solution
     * table.
     */
    public void deleteOlderSolutionInfo(DownloadTaskInfo info) {

        try {
            DeleteBuilder<CourseSolutionInfo, Long> deleteBuilder = solutionInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                    .eq("solutionId", info.solutionId).and().lt("version", info.version);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Exact-version counterpart of deleteOlderSolutionInfo, so solution rows for other versions
     * remain.
     */
    public void deleteSolutionInfo(DownloadTaskInfo info) {

        try {
            DeleteBuilder<CourseSolutionInfo, Long> deleteBuilder = solutionInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                    .eq("solutionId", info.solutionId).and().eq("version", info.version);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Unlike replaceCourseInfo, this delete includes version, so offline JSON for other versions
     * of the course is kept. createOrUpdate then writes the row, and any exception, not only
     * SQLException, is printed and dropped.
     */
    public void replaceOfflineInfo(OfflineCourseData data) {
        synchronized (lock) {
            try {
                DeleteBuilder<OfflineCourseData, Long> deleteBuilder = offlineInfoDao.deleteBuilder();
                deleteBuilder.where().eq("courseId", data.getCourseId()).and().eq("planId", data.planId).and().eq("userId", data.userId).and()
                        .eq("solutionId", data.solutionId).and().eq("version", data.version);
                deleteBuilder.delete();
                offlineInfoDao.createOrUpdate(data);
            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the offline JSON for exactly this version. Other versions remain until
     * deleteOlderOfflineInfo or a matching delete reaches them.
     */
    public void deleteOfflineInfo(DownloadTaskInfo info) {
        synchronized (lock) {
            try {
                DeleteBuilder<OfflineCourseData, Long> deleteBuilder = offlineInfoDao.deleteBuilder();
                deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                        .eq("solutionId", info.solutionId).and().eq("version", info.version);
                deleteBuilder.delete();
            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same lt filter on version as deleteOlderCourseInfo, but runs under the shared lock.
     */
    public void deleteOlderOfflineInfo(DownloadTaskInfo info) {
        synchronized (lock) {
            try {
                DeleteBuilder<OfflineCourseData, Long> deleteBuilder = offlineInfoDao.deleteBuilder();
                deleteBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                        .eq("solutionId", info.solutionId).and().lt("version", info.version);
                deleteBuilder.delete();
            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" both when no row matches and when the query fails, so callers cannot tell the two
     * cases apart. A matching row returns whatever getOfflineJson holds.
     */
    public String queryOfflineJson(DownloadTaskInfo info) {

        try {
            QueryBuilder<OfflineCourseData, Long> queryBuilder = offlineInfoDao.queryBuilder();
            queryBuilder.where().eq("courseId", info.courseId).and().eq("planId", info.planId).and().eq("userId", info.userId).and()
                    .eq("solutionId", info.solutionId).and().eq("version", info.version);
            OfflineCourseData data = queryBuilder.queryForFirst();
            if (data != null) {
                return data.getOfflineJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void replaceNodeInfo(NodeDownloadInfo info) {

        try {
            DeleteBuilder<NodeDownloadInfo, Long> deleteBuilder = nodeInfoDao.deleteBuilder();
            // This delete filters by userId, as queryNodeInfo does. Replacing a node therefore
            // removes only this user's row with the same course, plan, node, solution and version.
            // The node table uses course_id, plan_id and node_id but camel-case
            // solutionId and userId.
            deleteBuilder.where().eq("course_id", info.course_id).and().eq("plan_id", info.plan_id).and().eq("node_id", info.node_id).and()
                    .eq("solutionId", info.solutionId).and().eq("version", info.version).and().eq("userId", info.userId);
            deleteBuilder.delete();
            // This write runs after the delete in a separate step, so if it throws, the earlier
            // row has already been removed.
            nodeInfoDao.createOrUpdate(info);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * All six columns must match. Column names follow the node table's mixed naming described in
     * replaceNodeInfo. Returns null when nothing matches or the query fails.
     */
    public NodeDownloadInfo queryNodeInfo(String planId, String solutionId, String courseId, String nodeId, String userId, int version) {
        NodeDownloadInfo nodeInfo = null;
        try {
            QueryBuilder<NodeDownloadInfo, Long> queryBuilder = nodeInfoDao.queryBuilder();
            queryBuilder.where().eq("node_id", nodeId).and().eq("userId", userId).and().eq("version", version).and().eq("course_id", courseId)
                         .and().eq("plan_id", planId).and().eq("solutionId", solutionId);
            nodeInfo = queryBuilder.queryForFirst();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return nodeInfo;
    }

    /**
     * delete all course node
     */
    public void deleteNodeInfos(DownloadTaskInfo info) {

        // Scoped to one version: every node row of this course version for this user, plan and
        // solution is deleted, and rows for other versions stay.
        try {
            DeleteBuilder<NodeDownloadInfo, Long> deleteBuilder = nodeInfoDao.deleteBuilder();
            deleteBuilder.where().eq("course_id", info.courseId).and().eq("userId", info.userId).and().eq("version", info.version).and()
                         .eq("plan_id", info.planId).and().eq("solutionId", info.solutionId);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Maps the task's courseId and planId onto the node table's course_id and plan_id columns,
     * then removes every node row whose version is below info.version.
     */
    public void deleteOlderNodeInfos(DownloadTaskInfo info) {

        try {
            DeleteBuilder<NodeDownloadInfo, Long> deleteBuilder = nodeInfoDao.deleteBuilder();
            deleteBuilder.where().eq("course_id", info.courseId).and().lt("version", info.version).and().eq("userId", info.userId).and()
                         .eq("plan_id", info.planId).and().eq("solutionId", info.solutionId);
            deleteBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Version is included in the filter, so solution rows for other versions survive. In contrast,
     * replaceCourseInfo replaces rows across all versions.
     */
    public void replaceSolutionInfo(CourseSolutionInfo solutionInfo) {
        try {
            DeleteBuilder<CourseSolutionInfo, Long> deleteBuilder = solutionInfoDao.deleteBuilder();
            deleteBuilder.where().eq("courseId", solutionInfo.courseId).and().eq("userId", solutionInfo.userId).and()
                    .eq("version", solutionInfo.version).and().eq("planId", solutionInfo.planId).and().eq("solutionId", solutionInfo.solutionId);
            deleteBuilder.delete();
            solutionInfoDao.createOrUpdate(solutionInfo);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The Where is taken outside the try and the query runs without the shared lock. Null means no
     * match or a failed query.
     */
    public CourseSolutionInfo querySolutionInfo(DownloadTaskInfo info) {
        CourseSolutionInfo solutionInfo = null;
        Where<CourseSolutionInfo, Long> where = solutionInfoDao.queryBuilder().where();
        try {
            solutionInfo = where.eq("userId", info.userId).and().eq("courseId", info.courseId).and().eq("version", info.version).and()
                    .eq("planId", info.planId).and().eq("solutionId", info.solutionId).queryForFirst();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return solutionInfo;
    }
}
