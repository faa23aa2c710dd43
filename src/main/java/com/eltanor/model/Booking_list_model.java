/*
 * Mutable holder for one booking row: every value, including price, duration, distance and time,
 * is kept as a String and passed through its accessor unchanged, with no parsing or validation.
 * Fields that are never set read back as null.
 */
package com.eltanor.model;

public class Booking_list_model {

    /**
     * The fields are package-private, so code in the same package can read or write them without
     * the setters; a change made inside a setter would not cover that access.
     */
    String vehicle_name, booking_status, total_duration, total_price, pickup_location, first_location;
    /**
     * Price and currency are stored separately; nothing here combines them.
     */
    String second_location, book_time, distance, cash_collection_method, str_currency, order_id;
    /**
     * The image is a string like the rest; nothing checks whether it is a path, a URL or empty.
     */
    String vehicle_image;

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_image() {
        return vehicle_image;
    }

    public void setVehicle_image(String vehicle_image) {
        this.vehicle_image = vehicle_image;
    }

    public String getBook_time() {
        return book_time;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }
    /**
     * Returns the raw price text; any arithmetic needs parsing first, and a non-numeric value will
     * only fail at that point.
     */
    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getFirst_location() {
        return first_location;
    }

    public void setFirst_location(String first_location) {
        this.first_location = first_location;
    }

    public String getSecond_location() {
        return second_location;
    }

    public void setSecond_location(String second_location) {
        this.second_location = second_location;
    }

    public String getCash_collection_method() {
        return cash_collection_method;
    }

    public void setCash_collection_method(String cash_collection_method) {
        this.cash_collection_method = cash_collection_method;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getStr_currency() {
        return str_currency;
    }

    public void setStr_currency(String str_currency) {
        this.str_currency = str_currency;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * No equals or hashCode is defined, so two instances with the same order id remain distinct
     * objects in collections.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
