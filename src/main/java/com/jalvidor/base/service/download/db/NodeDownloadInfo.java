package com.jalvidor.base.service.download.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Data saved for one node of a downloaded course (e.g. its break exercises as JSON).
 */
@DatabaseTable(tableName = "node_download_info")
public class NodeDownloadInfo {
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    public String userId;
    @DatabaseField
    public String plan_id;
    @DatabaseField
    public String solutionId;
    @DatabaseField
    public String course_id;
    @DatabaseField
    public String node_id;
    @DatabaseField
    public int version;
    @DatabaseField
    public String jsonString;

    public NodeDownloadInfo() {
    }
}
