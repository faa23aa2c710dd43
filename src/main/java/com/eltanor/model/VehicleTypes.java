/*
 * Plain string holder read by VehicleTypeAdapter: vehicle_type_name, person_capacity and
 * vehicle_logo fill a row's name, capacity and logo, and max_distance is shown in the row's fare
 * field. id is the value a tap stores as the selected vehicle. Numbers stay strings and are shown
 * as given.
 */
package com.eltanor.model;

/**
 * One vehicle type offered for a trip.
 */
public class VehicleTypes {

    String id;
    String vehicle_type_name;
    String max_distance;
    String vehicle_logo;
    String person_capacity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicle_type_name() {
        return vehicle_type_name;
    }

    public void setVehicle_type_name(String vehicle_type_name) {
        this.vehicle_type_name = vehicle_type_name;
    }

    public String getMax_distance() {
        return max_distance;
    }

    public void setMax_distance(String max_distance) {
        this.max_distance = max_distance;
    }

    public String getVehicle_logo() {
        return vehicle_logo;
    }

    public void setVehicle_logo(String vehicle_logo) {
        this.vehicle_logo = vehicle_logo;
    }

    public String getPerson_capacity() {
        return person_capacity;
    }

    public void setPerson_capacity(String person_capacity) {
        this.person_capacity = person_capacity;
    }
}
