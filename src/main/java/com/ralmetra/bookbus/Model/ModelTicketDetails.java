/*
 * Read-only record of one booked ticket: bus, boarding point, journey date and time, passenger,
 * seat, order status, payment source and a fare breakdown, all as strings. The full constructor
 * fills every field. The no-argument constructor leaves every field null, and since there are no
 * setters they stay null unless code in this package writes the package-private fields directly.
 */
package com.ralmetra.bookbus.Model;

public class ModelTicketDetails {

    String busName;
    String busType;
    String  busSeatArc;
    String boardPoint;
    String joutneyDate;
    String journeyTime;
    String passengerName;
    String passengerGender;
    String passengerAge;
    String seatNumber;
    String orderStatus;
    String paymentCardName;
    String paymentFrom;
    String ticketBasefare;
    String ticketDiscount;
    String ticketTotalAmount;
    /**
     * Two separate fare fields exist: ticketBasefare comes from the ticketBaseFare argument and
     * baseFare from the later baseFare argument, so getTicketBasefare and getBaseFare read
     * different fields.
     */
    String baseFare;
    /**
     * is_insured is kept as raw text; nothing here turns it into a boolean.
     */
    String is_insured;




    public ModelTicketDetails() {
    }

    /**
     * Eighteen String parameters are matched by position only, so reordering arguments at a call
     * site still compiles and mixes up fields such as the two fares, the discount and the total.
     */
    public ModelTicketDetails(String busName, String busType, String busSeatArc, String boardPoint, String joutneyDate, String journeyTime, String passengerName, String passengerGender, String passengerAge, String seatNumber, String orderStatus, String paymentCardName, String paymentFrom,String ticketBaseFare,String ticketDiscount,String ticketTotalAmount, String baseFare,String is_insured) {
        this.busName = busName;
        this.busType = busType;
        this.busSeatArc = busSeatArc;
        this.boardPoint = boardPoint;
        this.joutneyDate = joutneyDate;
        this.journeyTime = journeyTime;
        this.passengerName = passengerName;
        this.passengerGender = passengerGender;
        this.passengerAge = passengerAge;
        this.seatNumber = seatNumber;
        this.orderStatus = orderStatus;
        this.paymentCardName = paymentCardName;
        this.paymentFrom = paymentFrom;
        this.ticketBasefare=ticketBaseFare;
        this.ticketDiscount=ticketDiscount;
        this.ticketTotalAmount=ticketTotalAmount;
        this.baseFare = baseFare;
        this.is_insured=is_insured;
    }

    public String getIs_insured() {
        return is_insured;
    }

    public String getBusName() {
        return busName;
    }

    public String getBusType() {
        return busType;
    }

    public String getBusSeatArc() {
        return busSeatArc;
    }

    public String getBoardPoint() {
        return boardPoint;
    }

    public String getJoutneyDate() {
        return joutneyDate;
    }

    public String getJourneyTime() {
        return journeyTime;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public String getPassengerGender() {
        return passengerGender;
    }

    public String getPassengerAge() {
        return passengerAge;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentCardName() {
        return paymentCardName;
    }

    public String getPaymentFrom() {
        return paymentFrom;
    }

    public String getTicketBasefare() {
        return ticketBasefare;
    }

    public String getTicketDiscount() {
        return ticketDiscount;
    }

    public String getTicketTotalAmount() {
        return ticketTotalAmount;
    }


    public String getBaseFare() {
        return baseFare;
    }
}
