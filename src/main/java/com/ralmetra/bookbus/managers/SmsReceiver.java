package com.ralmetra.bookbus.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the OTP out of an incoming SMS and hands it to the open OTP screen as the local "otp"
 * broadcast, whose "message" extra fills the OTP field.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher otp = Pattern.compile("\\d{4,}").matcher(sms.getMessageBody());
            if (otp.find()) {
                Intent otp_intent = new Intent("otp");
                otp_intent.putExtra("message", otp.group());
                LocalBroadcastManager.getInstance(context).sendBroadcast(otp_intent);
            }
        }
    }
}
