/*
 * Holds one page of knowledge-base entries: the items list and a page object that has no fields of
 * its own. Each KnowledgeItem is read-only through getters. The enums use lowercase names:
 * AttachmentType lists video, audio, img and doc, and SortOrder has desc as its only value.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class KnowledgeEn extends BaseEntity {
    public List<KnowledgeItem> items;
    public KnowledgePage page;

    public enum AttachmentType {
        video, audio, img, doc
    }

    public enum SortOrder {
        desc
    }

    public static class KnowledgeItem {
        private int id;
        private String title;
        private String author;
        private String theLatestTime;
        private List<String> attachmentTagList;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getTheLatestTime() {
            return theLatestTime;
        }

        public List<String> getAttachmentTagList() {
            return attachmentTagList;
        }
    }

    public static class KnowledgePage {
    }
}
