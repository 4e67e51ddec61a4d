/*
 * Describes one place in a list of nearby places: two text lines, a city and coordinates, each set
 * through a setter without validation.
 */
package com.jalvidor.base.common.location;

/**
 * One place offered for a post: a name, its address line and its position.
 */
public class LocationItem {
    private String title;
    private String subTitle;
    private String city;
    /**
     * Coordinates default to 0.0 when never set, so an item without a position cannot be told
     * apart from one at 0,0.
     */
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
