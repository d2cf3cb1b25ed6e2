/*
 * Summary of a bus's reviews: average quality, punctuality and behaviour, an overall rating, and
 * the route, bus name and times they apply to. The constructor sets all nine values as strings,
 * and getters read them.
 */
package com.ralmetra.bookbus.Model;

public class OverAllReviewModel {

    /**
     * The averages are stored as text, so callers must parse them before any numeric use.
     */
    String  total_avg_quality;
    String total_avg_punctulaity;
    String total_avg_behaviour;
    String overall_rating;
    String travels_from;
    String travels_to;
    String bus_name;
    String  departure_time;
    String arrival_time;

    /**
     * Parameters are matched by position: first the three averages in the order quality,
     * punctuality, behaviour, then the overall rating, route from and to, bus name, and departure
     * and arrival times.
     */
    public OverAllReviewModel(String total_avg_quality, String total_avg_punctulaity, String total_avg_behaviour, String overall_rating, String travels_from, String travels_to, String bus_name, String departure_time, String arrival_time) {
        this.total_avg_quality = total_avg_quality;
        this.total_avg_punctulaity = total_avg_punctulaity;
        this.total_avg_behaviour = total_avg_behaviour;
        this.overall_rating = overall_rating;
        this.travels_from = travels_from;
        this.travels_to = travels_to;
        this.bus_name = bus_name;
        this.departure_time = departure_time;
        this.arrival_time = arrival_time;
    }

    public String getTotal_avg_quality() {
        return total_avg_quality;
    }

    public String getTotal_avg_punctulaity() {
        return total_avg_punctulaity;
    }

    public String getTotal_avg_behaviour() {
        return total_avg_behaviour;
    }

    public String getOverall_rating() {
        return overall_rating;
    }

    public String getTravels_from() {
        return travels_from;
    }

    public String getTravels_to() {
        return travels_to;
    }

    public String getBus_name() {
        return bus_name;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public String getArrival_time() {
        return arrival_time;
    }
}
