/*
 * Holds one trip entry from a user's bookings: ticket and payment status, prices with
 * service-charge and sales-tax percentages, journey and booking dates, a rated flag, bus, PNR,
 * times, stop points, route, seats and a filterText value. Every value is a String passed to a
 * single 21-argument constructor and afterwards only read through getters. The fields are
 * package-private, so after construction only code in this package could change them.
 */
package com.ralmetra.bookbus.Model;

public class MyTripModel {

    String ticket_id;
    String ticket_status;
    String payment_status;
    String ticket_price;
    String net_price;
    /**
     * Percentages and prices are strings, so any charge calculation must parse them first; nothing
     * here checks that net_price agrees with the price plus charges.
     */
    String service_charge_percent;
    String sales_tax_percent;
    String journey_date;
    String booked_date;
    /**
     * is_rated is a string rather than a boolean, so callers must compare its text.
     */
    String is_rated;
    String bus_id;
    String pnr_number;
    String bus_name;
    String dep_time;
    String arr_time;
    String stop_points;
    String time;
    String travel_from;
    String travel_to;
    String seats;
    String filterText;

    /**
     * All 21 arguments are Strings taken by position, from ticket id through seats and then
     * filterText; swapping two of them compiles without error and stores values in the wrong
     * fields.
     */
    public MyTripModel(String ticket_id,String ticket_status,String payment_status,String ticket_price,String net_price,String service_charge_percent,
                       String sales_tax_percent,String journey_date,String booked_date,String is_rated,String bus_id,String pnr_number,
                       String bus_name,String dep_time,String arr_time,String stop_points,String time,String travel_from,String travel_to,
                       String seats, String filterText) {

        this.ticket_id = ticket_id;
        this.ticket_status = ticket_status;
        this.payment_status = payment_status;
        this.ticket_price = ticket_price;
        this.net_price = net_price;
        this.service_charge_percent = service_charge_percent;
        this.sales_tax_percent = sales_tax_percent;
        this.journey_date = journey_date;
        this.booked_date = booked_date;
        this.is_rated = is_rated;
        this.bus_id = bus_id;
        this.pnr_number = pnr_number;
        this.bus_name = bus_name;
        this.dep_time = dep_time;
        this.arr_time = arr_time;
        this.stop_points = stop_points;
        this.time = time;
        this.travel_from = travel_from;
        this.travel_to = travel_to;
        this.seats = seats;
        // filterText is stored alongside the trip data but is not used anywhere inside this class;
        // it is read only through getFilterText.
        this.filterText=filterText;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public String getTicket_status() {
        return ticket_status;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public String getNet_price() {
        return net_price;
    }

    public String getService_charge_percent() {
        return service_charge_percent;
    }

    public String getSales_tax_percent() {
        return sales_tax_percent;
    }

    public String getJourney_date() {
        return journey_date;
    }

    public String getBooked_date() {
        return booked_date;
    }

    public String getIs_rated() {
        return is_rated;
    }

    public String getBus_id() {
        return bus_id;
    }

    public String getSeats() {
        return seats;
    }

    public String getTravel_to() {
        return travel_to;
    }

    public String getTravel_from() {
        return travel_from;
    }

    public String getTime() {
        return time;
    }

    public String getPnr_number() {
        return pnr_number;
    }

    public String getBus_name() {
        return bus_name;
    }

    public String getDep_time() {
        return dep_time;
    }

    public String getArr_time() {
        return arr_time;
    }

    public String getStop_points() {
        return stop_points;
    }

    public String getFilterText() {
        return filterText;
    }
}
