/*
 * Describes one passenger's ticket within a booking, together with a selection flag: PNR,
 * passenger name and gender, ticket id, price, seat, age, payment references, a float net price, a
 * cancellation charge, and insurance status and price. The constructor fixes most values; only the
 * checked flag and the two insurance fields have setters.
 */
package com.ralmetra.bookbus.Model;

public class TIcketDetailsModel {

    String pnrNumber;
    String PassangerName;
    String tickrtId;
    String passangerGender;
    String ticketPrice;
    String seat_no;
    String age,insurance_status,insurance_price;
    boolean isChecked;
    String tracking_id, bank_ref_number, order_id, cancellation_charge;
    /**
     * netPrice is the only numeric field, a float, while ticketPrice and cancellation_charge stay
     * strings.
     */
    float netPrice;

    /**
     * Parameter order differs from field order: age follows seat_no, isChecked comes before the
     * payment references, netPrice sits between order_id and cancellation_charge, and insurance
     * status and price come last.
     */
    public TIcketDetailsModel(String pnrNumber, String passangerName, String tickrtId, String passangerGender,
                              String ticketPrice, String seat_no,String age, boolean isChecked, String tracking_id, String bank_ref_number,
                              String order_id, float netPrice, String cancellation_charge, String insurance_status,
                              String insurance_price) {
        this.pnrNumber = pnrNumber;
        // The field name is capitalised and the parameter is not, so this assignment reaches the
        // field without needing this.
        PassangerName = passangerName;
        this.tickrtId = tickrtId;
        this.passangerGender = passangerGender;
        this.ticketPrice = ticketPrice;
        this.seat_no = seat_no;
        this.age=age;
        this.isChecked=isChecked;
        this.tracking_id = tracking_id;
        this.bank_ref_number = bank_ref_number;
        this.order_id = order_id;
        this.netPrice = netPrice;
        this.cancellation_charge = cancellation_charge;
        this.insurance_status = insurance_status;
        this.insurance_price = insurance_price;
    }

    public String getPnrNumber() {
      return pnrNumber;
    }

    public String getPassangerName() {
        return PassangerName;
    }

    public String getTickrtId() {
        return tickrtId;
    }

    public String getPassangerGender() {
        return passangerGender;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public String getSeat_no() {
        return seat_no;
    }
    /**
     * Named setCheckedStatus rather than setChecked; it writes the same flag that isChecked reads.
     */
    public void setCheckedStatus(boolean isChecked){
        this.isChecked=isChecked;
    }
    public boolean isChecked() {
        return isChecked;
    }

    public String getAge() {
        return age;
    }

    public String getInsurance_status() {
        return insurance_status;
    }

    public void setInsurance_status(String insurance_status) {
        this.insurance_status = insurance_status;
    }

    public String getInsurance_price() {
        return insurance_price;
    }

    public void setInsurance_price(String insurance_price) {
        this.insurance_price = insurance_price;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public String getBank_ref_number() {
        return bank_ref_number;
    }

    public String getOrder_id() {
        return order_id;
    }

    public float getNetPrice() {
        return netPrice;
    }

    public String getCancellation_charge() {
        return cancellation_charge;
    }
}
