/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open TabActivity.
 * onMessageReceived passes the notification body and title to sendNotification, which treats the
 * title as an event selector: either one fixed greeting text, or a number compared with the
 * KeyConstant push codes. Each event that shows a notification first writes its tag into the
 * static AppConstants.GET_PUSH_NOTIFICATION_RECIEVER and puts the same tag in the intent's "MSG"
 * extra. All shown notifications share notification id 0 and request code 0.
 */
package com.ralmetra.bookbus.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.TabActivity;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.KeyConstant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";
    /**
     * Every notification shows this fixed title, never the title from the push, so numeric event
     * codes are not shown to the user.
     */
    public String APP_PUSH_NOTIFICATION_TITLE = "BookBus";
    SharedPreferences myprefs, prefs;
    SharedPreferences.Editor editor;


    @Override
    public void onMessageReceived(RemoteMessage message) {


        // Only messages carrying a notification payload are handled; for data-only messages
        // getNotification() returns null and nothing is shown.
        if (message.getNotification() == null) {
            return;
        }
        String message_body = message.getNotification().getBody();

        String message_title = message.getNotification().getTitle();

        sendNotification(message_body, message_title);

    }


    private void sendNotification(String message, String title) {
        // Matching ignores case, so "greetings from bookbus" also takes this branch; a null title
        // throws NullPointerException here, and any other title must parse as an integer or
        // convertInt throws NumberFormatException.
        if (title.equalsIgnoreCase("Greetings From BookBus")) {
            /****** Setting which event notification arrives *********/
            AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "Other";
            Intent intent = new Intent(this, TabActivity.class);
            Bundle bundle = new Bundle();
            // Every branch sends Notification_MyTrip as false; only MSG differs between events.
            bundle.putBoolean("Notification_MyTrip", false);
            bundle.putString("MSG", "Other");
            intent.putExtras(bundle);
            // CLEAR_TOP closes any activities above an existing TabActivity in the task so that it
            // ends up on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent fire only once; FLAG_UPDATE_CURRENT gives a
            // pending intent left from an earlier, untapped push this push's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The large icon is decoded from the app icon resource again on every push.
            Bitmap notification_icon = BitmapFactory.decodeResource(getResources(),R.drawable.bookbus_appicon);


            // setAutoCancel(true) removes the notification once tapped, and FLAG_ONE_SHOT keeps
            // its PendingIntent from firing a second time.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.bookbus_appicon,100)
                    .setLargeIcon(notification_icon)
                    .setAutoCancel(true)
                    .setContentTitle(APP_PUSH_NOTIFICATION_TITLE)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is used in every branch, so a new push replaces any notification from this
            // service still on screen rather than adding another.
            notificationManager.notify(0, notificationBuilder.build());
        } else {

            // convertInt parses the title again in each else-if test; a number matching none of
            // the codes falls through every test, and nothing is shown or set.
            if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_SUCCESSFUL_PAYMENT) {
                Intent intent;
                /**** Set the boolean value to false in order to show the PayMentStatus Dialog ***/
                AppConstants.isUserenteredToPaymentDetailsPage = false;
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "PayMent";
                intent = new Intent(this, TabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Notification_MyTrip", false);
                bundle.putString("MSG", "PayMent");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and the same target in every branch make these one shared
                // PendingIntent; FLAG_UPDATE_CURRENT swaps its extras for the newest event's MSG.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Bitmap logo_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookbus_appicon);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bookbus_appicon, 100)
                        .setLargeIcon(logo_bitmap)
                        .setAutoCancel(true)
                        .setContentTitle(APP_PUSH_NOTIFICATION_TITLE)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notificationBuilder.build());

            } else if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_BUS_OFFER) {
                /****** No notification is shown for bus offers *****/
            } else if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_UPCOMING_TRIP) {
                /*** Setting which event notification arrives ***/
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "Upcoming_Trip";
                // Upcoming-trip, ticket-cancel and bus-cancellation pushes repeat the payment
                // branch's steps with their own tag, while bus-offer and journey-feedback codes
                // match but set nothing and show nothing.
                Intent intent = new Intent(this, TabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Notification_MyTrip", false);
                bundle.putString("MSG", "Upcoming_Trip");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Bitmap logo_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookbus_appicon);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bookbus_appicon, 100)
                        .setLargeIcon(logo_bitmap)
                        .setAutoCancel(true)
                        .setContentTitle(APP_PUSH_NOTIFICATION_TITLE)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notificationBuilder.build());

            } else if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_JOURNEY_FEEDBACK) {
            } else if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_CANCEL_TICKET) {
                /*** Setting which event notification arrives ***/
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "Cancel_TIcket";
                // The tag "Cancel_TIcket", with its mixed case, goes to both the static field and
                // the extra, so any comparison against either needs this exact spelling.
                Intent intent = new Intent(this, TabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Notification_MyTrip", false);
                bundle.putString("MSG", "Cancel_TIcket");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Bitmap logo_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookbus_appicon);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bookbus_appicon, 100)
                        .setLargeIcon(logo_bitmap)
                        .setAutoCancel(true)
                        .setContentTitle(APP_PUSH_NOTIFICATION_TITLE)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notificationBuilder.build());


            } else if (convertInt(title) == KeyConstant.PUSH_NOTIFICATION_BUS_CANCELLATION) {
                /*** Setting which event notification arrives ***/
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "Bus_Cancellation";
                // As in every branch that shows a notification, the static tag and the MSG extra
                // get the same value, so the two agree for the latest shown push.
                Intent intent = new Intent(this, TabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Notification_MyTrip", false);
                bundle.putString("MSG", "Bus_Cancellation");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Bitmap logo_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookbus_appicon);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bookbus_appicon, 100)
                        .setLargeIcon(logo_bitmap)
                        .setAutoCancel(true)
                        .setContentTitle(APP_PUSH_NOTIFICATION_TITLE)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notificationBuilder.build());
            }
        }

    }

    /**
     * Integer.valueOf parses base-10 text and is auto-unboxed: "+5" and "05" both give 5, while "5
     * " with a space or "" throws NumberFormatException, which propagates out of
     * onMessageReceived.
     */
    public int convertInt(String s) {
        return Integer.valueOf(s);
    }


}
