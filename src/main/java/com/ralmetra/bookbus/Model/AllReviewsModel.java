/*
 * Carries one review row: an int PNR, the reviewer's id and name, journey and bus details, the
 * comment text, and three rating fields plus an average, all as strings. The positional
 * constructor sets every value, and getters read them back; the class has no setter.
 */
package com.ralmetra.bookbus.Model;

public class AllReviewsModel {

    int pnr_number;
    String user_id;
    String user_name;
    String  journey_date;
    String comment;
    String bus_name;
    String departure_time;
    String arrival_time;
    String fromCity;
    String toCity;
    /**
     * Quality, punctuality, behaviour and average are kept as strings, so any arithmetic or
     * sorting on them needs parsing by the caller; an empty or non-numeric value is stored exactly
     * as given.
     */
    String quality;
    String punctuality;
    String behaviour;
    String average;

    /**
     * Fourteen arguments, thirteen of them String, are matched by position, so swapping two string
     * arguments at a call site still compiles and puts values in the wrong fields.
     */
    public AllReviewsModel(int pnr_number, String user_id, String user_name, String journey_date, String comment, String bus_name, String departure_time, String arrival_time, String fromCity, String toCity, String quality, String punctuality, String behaviour, String average) {
        this.pnr_number = pnr_number;
        this.user_id = user_id;
        this.user_name = user_name;
        this.journey_date = journey_date;
        this.comment = comment;
        this.bus_name = bus_name;
        this.departure_time = departure_time;
        this.arrival_time = arrival_time;
        this.fromCity = fromCity;
        this.toCity = toCity;
        this.quality = quality;
        this.punctuality = punctuality;
        this.behaviour = behaviour;
        this.average = average;
    }

    public int getPnr_number() {
        return pnr_number;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getJourney_date() {
        return journey_date;
    }

    public String getComment() {
        return comment;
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

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public String getQuality() {
        return quality;
    }

    public String getPunctuality() {
        return punctuality;
    }

    public String getBehaviour() {
        return behaviour;
    }

    public String getAverage() {
        return average;
    }
}
