/*
 * Holds one knowledge-base article: title, author, body, class name, last update time and its
 * attachments. Fields are private and have getters only. Each Attachment works the same way,
 * except that course_type also has a setter and so is the one value that can change after reading.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class KnowledgeDetailEn extends BaseEntity {
    private String title;
    private String author;
    private String content;
    private String knowledgeClassName;
    private String theLatestTime;
    /**
     * Null when absent; getAttachmentVoList hands back this list itself, not a copy.
     */
    private List<Attachment> attachmentVoList;

    /**
     * size is a bare int and sizeUnit a separate string, so both are needed to show a size.
     */
    public static class Attachment {
        private long id;
        private String name;
        private String type;
        private String url;
        private String status;
        private int size;
        private String sizeUnit;
        private int course_type;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getStatus() {
            return status;
        }

        public int getSize() {
            return size;
        }

        public String getSizeUnit() {
            return sizeUnit;
        }

        public int getCourse_type() {
            return course_type;
        }

        public void setCourse_type(int course_type) {
            this.course_type = course_type;
        }
    }

    /**
     * The lowercase names make succeeded.name() equal "succeeded", so a status string can be
     * compared with name() or passed to valueOf, which throws on an unknown or differently cased
     * value.
     */
    public enum AttachmentStatus {
        succeeded, failed, executing
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getKnowledgeClassName() {
        return knowledgeClassName;
    }

    public String getTheLatestTime() {
        return theLatestTime;
    }

    public List<Attachment> getAttachmentVoList() {
        return attachmentVoList;
    }
}
