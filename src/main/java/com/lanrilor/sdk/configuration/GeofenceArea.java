/*
 * Holds one geofence area (name, radius, unique id and a center point given as two doubles),
 * filled in through setters. It defines value equality and hashing over all five fields, so two
 * areas built from the same settings compare equal and hash alike.
 */
package com.lanrilor.sdk.configuration;

import com.lanrilor.util.ObjectUtils;

public class GeofenceArea {

    /**
     * Every field starts at an empty string or zero, so an area that never had a setter called
     * still prints and compares without nulls, though the setters accept null strings.
     */
    private String name = "";
    private int radius = 0;
    private String uniqueId = "";
    private double centerX = 0.0;
    private double centerY = 0.0;

    public int getRadius() {
        return radius;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || GeofenceArea.class != o.getClass()) {
            return false;
        }

        GeofenceArea that = (GeofenceArea) o;

        // Two areas are equal only when the radius matches and each of the other four fields
        // passes ObjectUtils.equalsNullSafe.
        return !(
                this.radius != that.radius
                        || !ObjectUtils.equalsNullSafe(this.centerX, that.centerX)
                        || !ObjectUtils.equalsNullSafe(this.centerY, that.centerY)
                        || !ObjectUtils.equalsNullSafe(this.name, that.name)
                        || !ObjectUtils.equalsNullSafe(this.uniqueId, that.uniqueId)
        );
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal areas give equal hash codes.
        return ObjectUtils.hashAll(name, radius, uniqueId, centerX, centerY);
    }

    @Override
    public String toString() {
        return "(Name: " + name + ", Radius: " + radius + ", UniqueID: " + uniqueId + ", Location: (" + centerX
                + "," + centerY + ") )";
    }
}
