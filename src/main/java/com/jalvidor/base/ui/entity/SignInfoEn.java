/*
 * Sign-in data kept entirely as Strings, coordinates included. signId and courseId have getters
 * and setters; endTime, province, city, district, address, latitude and longitude have setters
 * only.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class SignInfoEn extends BaseEntity {
    private String signId;
    private String courseId;
    private String endTime;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Latitude and longitude are stored as text exactly as passed, with no parsing or range check,
     * so whatever format the caller uses is kept.
     */
    private String latitude;
    private String longitude;

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
