package com.ralmetra.bookbus.utils;

/**
 * Push event codes, sent by the server as the notification title.
 */
public class KeyConstant {

    // The server's codes are not in the tree; these values are a guess.
    public static final int PUSH_NOTIFICATION_SUCCESSFUL_PAYMENT = 1;
    public static final int PUSH_NOTIFICATION_BUS_OFFER = 2;
    public static final int PUSH_NOTIFICATION_UPCOMING_TRIP = 3;
    public static final int PUSH_NOTIFICATION_JOURNEY_FEEDBACK = 4;
    public static final int PUSH_NOTIFICATION_CANCEL_TICKET = 5;
    public static final int PUSH_NOTIFICATION_BUS_CANCELLATION = 6;
}
