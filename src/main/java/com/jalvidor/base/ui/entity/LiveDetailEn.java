/*
 * Detail of one live. Public fields carry its status, begin and end times as longs, HTML
 * description, intro, lecturer, header URL, signature, on_live_num, industries and catalog lives.
 * The id, name, img, type, has_record and labels are private and read through getters. status is
 * public and also has getStatus, and both read the same field.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class LiveDetailEn extends BaseEntity {
    public String status;
    public long begin_time;
    public long end_time;
    public String description_html;
    public String period_intro;
    public String lecturer;
    public String header_url;
    public String signature;
    public int on_live_num;
    public List<LiveIndustry> industries;
    public List<CatalogItem> lives;
    private long id;
    private String name;
    private String img;
    private String type;
    private int has_record;
    private List<LiveLabel> labels;

    public static class LiveLabel {
        private String name;

        public String getName() {
            return name;
        }
    }

    public String getStatus() {
        return status;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    public int getHas_record() {
        return has_record;
    }

    public List<LiveLabel> getLabels() {
        return labels;
    }
}
