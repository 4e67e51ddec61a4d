/*
 * Detail of a solution: its id, name, info, thumbnail, labels, two Plan values (plan and
 * completed_in_plan) and a list of SolutionNode entries, all private and read through getters,
 * next to a public valid_status. Unlike MyExamEn, getPlan here returns the field as is and may
 * give null.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.course.entity.CourseLabelEn;

import java.util.ArrayList;
import java.util.List;

public class SolutionDetailEn extends BaseEntity {
    public String valid_status;
    private long id;
    private String name;
    private String info;
    private String thumbnail_url;
    private Plan plan;
    private Plan completed_in_plan;
    private boolean need_update_complete_status;
    private ArrayList<CourseLabelEn> labels;
    private List<SolutionNode> nodes;

    /**
     * One node of the solution with its id, node_id, name, cover, type and study count;
     * exam_unchecked, success and fail are separate booleans, and nothing in this class keeps them
     * from being set together.
     */
    public static class SolutionNode {
        private long id;
        private long node_id;
        private String node_name;
        private String node_cover_url;
        private int node_type;
        private int study_count;
        private boolean exam_unchecked;
        private boolean success;
        private boolean fail;

        public long getId() {
            return id;
        }

        public long getNode_id() {
            return node_id;
        }

        public String getNode_name() {
            return node_name;
        }

        public String getNode_cover_url() {
            return node_cover_url;
        }

        public int getNode_type() {
            return node_type;
        }

        public int getStudy_count() {
            return study_count;
        }

        public boolean isExam_unchecked() {
            return exam_unchecked;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isFail() {
            return fail;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public Plan getPlan() {
        return plan;
    }

    public Plan getCompleted_in_plan() {
        return completed_in_plan;
    }

    public boolean isNeed_update_complete_status() {
        return need_update_complete_status;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up in this
     * object.
     */
    public ArrayList<CourseLabelEn> getLabels() {
        return labels;
    }

    public List<SolutionNode> getNodes() {
        return nodes;
    }
}
