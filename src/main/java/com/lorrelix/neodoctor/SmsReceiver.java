package com.lorrelix.neodoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS_RECEIVED and hands the 4-digit code of a message to OtpVerificationActivity as the
 * "otp" local broadcast, in its "message" extra.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
            Matcher code = Pattern.compile("\\b\\d{4}\\b").matcher(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
            if (code.find()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", code.group()));
            }
        }
    }
}
