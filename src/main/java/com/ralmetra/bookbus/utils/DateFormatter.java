/*
 * Keeps two SimpleDateFormat patterns per instance, one for day/month/year text and one for day
 * with a short month name. getFormattedDate parses its input with the first and catches any error.
 */
package com.ralmetra.bookbus.utils;

import java.text.SimpleDateFormat;

public class DateFormatter {

    SimpleDateFormat first_Formatter;
    SimpleDateFormat date_Formatter;

    public DateFormatter() {
        first_Formatter = new SimpleDateFormat("dd/MM/yyyy");
        date_Formatter = new SimpleDateFormat("dd-MMM");

    }

    public String getFormattedDate(String converted_date) {
        try {
            first_Formatter.parse(converted_date);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }
}
