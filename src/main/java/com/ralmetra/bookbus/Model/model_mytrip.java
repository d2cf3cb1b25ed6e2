/*
 * Holds one trip's ticket number as a public field with accessor methods.
 */
package com.ralmetra.bookbus.Model;

public class model_mytrip {

    public String Ticketno;

    public String getTicketno() {
        return Ticketno;
    }

    public void setTicketno(String ticketno) {
        Ticketno = ticketno;
    }
}
