/*
 * Mutable bean describing one bus in a search result: identity, timing, fare, seat counts, rating,
 * type, seat arrangement, city, and two string lists for pickup and drop stops. Each value goes in
 * through a setter and comes back through the matching getter, with no validation or conversion
 * between them. Numeric-looking values such as fare, seats, rating and review count are all
 * strings.
 */
package com.ralmetra.bookbus.Model;

import java.util.ArrayList;

public class BusListingModel {
    /**
     * Every String field here is null until its setter runs, and nothing checks for empty or
     * malformed text.
     */
    String bus_id;
    String bus_name;
    String sleeper_available;
    String general_ticket_rate;
    String total_seats;
    String arrival_time;
    String duration;
    String departure_time;
    String overall_rating;
    String bus_type_id;
    String  total_reviews;
    /**
     * Starts as an empty list, so getBus_stops_pickup_list returns a usable list even if no setter
     * ran; it becomes null only if null is passed to the setter.
     */
    ArrayList<String> bus_stops_pickup_list = new ArrayList<>();
    String city_id;
    String city_name;
    String seat_arch_id;
    String seat_arch_type;
    /**
     * Same empty-list default as the pickup list, with the same reference sharing through its
     * getter and setter.
     */
    ArrayList<String> drops_list = new ArrayList<>();
    String bus_type;
    String deoj;
    String partial_journey;

    public String getBus_id() {
        return bus_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public String getBus_name() {
        return bus_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public String getSleeper_available() {
        return sleeper_available;
    }

    public void setSleeper_available(String sleeper_available) {
        this.sleeper_available = sleeper_available;
    }

    public String getGeneral_ticket_rate() {
        return general_ticket_rate;
    }

    public void setGeneral_ticket_rate(String general_ticket_rate) {
        this.general_ticket_rate = general_ticket_rate;
    }

    public String getTotal_seats() {
        return total_seats;
    }

    public void setTotal_seats(String total_seats) {
        this.total_seats = total_seats;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(String arrival_time) {
        this.arrival_time = arrival_time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getOverall_rating() {
        return overall_rating;
    }

    public void setOverall_rating(String overall_rating) {
        this.overall_rating = overall_rating;
    }

    public String getBus_type_id() {
        return bus_type_id;
    }

    public void setBus_type_id(String bus_type_id) {
        this.bus_type_id = bus_type_id;
    }

    public String getTotal_reviews() {
        return total_reviews;
    }

    public void setTotal_reviews(String total_reviews) {
        this.total_reviews = total_reviews;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this model.
     */
    public ArrayList<String> getBus_stops_pickup_list() {
        return bus_stops_pickup_list;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here too; the previous list, including the initial empty one, is dropped.
     */
    public void setBus_stops_pickup_list(ArrayList<String> bus_stops_pickup_list) {
        this.bus_stops_pickup_list = bus_stops_pickup_list;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getSeat_arch_id() {
        return seat_arch_id;
    }

    public void setSeat_arch_id(String seat_arch_id) {
        this.seat_arch_id = seat_arch_id;
    }

    public String getSeat_arch_type() {
        return seat_arch_type;
    }

    public void setSeat_arch_type(String seat_arch_type) {
        this.seat_arch_type = seat_arch_type;
    }

    public ArrayList<String> getDrops_list() {
        return drops_list;
    }

    public void setDrops_list(ArrayList<String> drops_list) {
        this.drops_list = drops_list;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    /**
     * deoj and partial_journey default to null like the other string fields, so reading them
     * before their setters run gives null.
     */
    public String getDeoj() {
        return deoj;
    }

    public void setDeoj(String deoj) {
        this.deoj = deoj;
    }

    public String getPartial_journey() {
        return partial_journey;
    }

    public void setPartial_journey(String partial_journey) {
        this.partial_journey = partial_journey;
    }
}
