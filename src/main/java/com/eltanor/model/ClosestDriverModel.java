/*
 * Holds details of one nearby vehicle as plain strings: coordinates, image, distance and estimated
 * time. Latitude and longitude are text, so a map position needs them parsed to double first, and
 * that parse fails on null or malformed values.
 */
package com.eltanor.model;

public class ClosestDriverModel {

    /**
     * All five fields default to null and are package-private; the setters store values as given,
     * with no trimming and no range check on coordinates.
     */
    String closest_latitude,closest_longitude,closest_vehicle_image,closest_distance,closest_estemated_time;

    public String getClosest_latitude() {
        return closest_latitude;
    }

    public void setClosest_latitude(String closest_latitude) {
        this.closest_latitude = closest_latitude;
    }

    public String getClosest_longitude() {
        return closest_longitude;
    }

    public void setClosest_longitude(String closest_longitude) {
        this.closest_longitude = closest_longitude;
    }

    public String getClosest_vehicle_image() {
        return closest_vehicle_image;
    }

    public void setClosest_vehicle_image(String closest_vehicle_image) {
        this.closest_vehicle_image = closest_vehicle_image;
    }

    public String getClosest_distance() {
        return closest_distance;
    }

    public void setClosest_distance(String closest_distance) {
        this.closest_distance = closest_distance;
    }

    public String getClosest_estemated_time() {
        return closest_estemated_time;
    }

    public void setClosest_estemated_time(String closest_estemated_time) {
        this.closest_estemated_time = closest_estemated_time;
    }
}
