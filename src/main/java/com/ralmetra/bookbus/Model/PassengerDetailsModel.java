/*
 * Pairs a clicked position with a clicked gender, both kept as strings.
 */
package com.ralmetra.bookbus.Model;

public class PassengerDetailsModel {

    String clickedPosition;
    String clickedgender;



    /**
     * Leaves both fields null until the setters run; the two-argument constructor sets both at
     * once.
     */
    public PassengerDetailsModel() {
    }

    public PassengerDetailsModel(String clickedPosition, String clickedgender) {
        this.clickedPosition = clickedPosition;
        this.clickedgender = clickedgender;
    }

    public void setClickedPosition(String clickedPosition) {
        this.clickedPosition = clickedPosition;
    }

    public void setClickedgender(String clickedgender) {
        this.clickedgender = clickedgender;
    }

    public String getClickedPosition() {
        return clickedPosition;
    }

    public String getClickedgender() {
        return clickedgender;
    }
}
