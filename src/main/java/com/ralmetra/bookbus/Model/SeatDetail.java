/*
 * Mutable bean for one seat: its number, row and column position, online availability, fare
 * figures with service charge and tax, and booking and blocking status. Every value is a String
 * written and read through setter and getter pairs with no parsing or checks.
 */
package com.ralmetra.bookbus.Model;

public class SeatDetail {
    String seat_no;
    String row_no;
    String is_available_online;
    /**
     * Row and column are strings, so placing a seat on a grid needs parsing by the caller.
     */
    String column_no;
    String Fare;
    String Amount;
    String Netfare;
    String serviceCharge;
    String Tax;
    String serviceChargeAmount;
    /**
     * serviceCharge and Tax are kept separate from serviceChargeAmount and serviceTaxAmount; this
     * class never derives one from the other.
     */
    String serviceTaxAmount;
    String booking_status;
    String blocking_status;

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public String getRow_no() {
        return row_no;
    }

    public void setRow_no(String row_no) {
        this.row_no = row_no;
    }

    public String getIs_available_online() {
        return is_available_online;
    }

    public void setIs_available_online(String is_available_online) {
        this.is_available_online = is_available_online;
    }

    public String getColumn_no() {
        return column_no;
    }

    public void setColumn_no(String column_no) {
        this.column_no = column_no;
    }

    public String getFare() {
        return Fare;
    }

    /**
     * The field is capitalised and the parameter is not, so the bare assignment reaches the field;
     * renaming the parameter to Fare would make it assign to itself and leave the field null.
     */
    public void setFare(String fare) {
        Fare = fare;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getNetfare() {
        return Netfare;
    }

    public void setNetfare(String netfare) {
        Netfare = netfare;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getTax() {
        return Tax;
    }

    public void setTax(String tax) {
        Tax = tax;
    }

    public String getServiceChargeAmount() {
        return serviceChargeAmount;
    }

    public void setServiceChargeAmount(String serviceChargeAmount) {
        this.serviceChargeAmount = serviceChargeAmount;
    }

    public String getServiceTaxAmount() {
        return serviceTaxAmount;
    }

    public void setServiceTaxAmount(String serviceTaxAmount) {
        this.serviceTaxAmount = serviceTaxAmount;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public void setBlocking_status(String blocking_status) {
        this.blocking_status = blocking_status;
    }

    public String getBlocking_status() {
        return blocking_status;
    }
}
