package com.js.schoolapp.mvp.entity;

/**
 * A school from the school list: school (its name), school_id, lat and lng. name, sortLetters
 * (pinyin initial, '#' for anything else) and distance (metres from the device) are set by the
 * app. Natural order is by sortLetters with '#' last.
 */
public class SchoolEntity implements Comparable<SchoolEntity> {
    private String school;
    private String school_id;
    private double lat;
    private double lng;
    private transient String name;
    private transient char sortLetters;
    private transient float distance;

    public String getSchool() {
        return school;
    }

    public String getSchool_id() {
        return school_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(char sortLetters) {
        this.sortLetters = sortLetters;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(SchoolEntity other) {
        if (sortLetters == other.sortLetters) {
            return 0;
        }
        if (sortLetters == '#') {
            return 1;
        }
        if (other.sortLetters == '#') {
            return -1;
        }
        return sortLetters < other.sortLetters ? -1 : 1;
    }
}
