/*
 * Checks each message carried by an incoming SMS broadcast and, for every body that
 * readLocationText parses, broadcasts UPDATE_MAP with the latitude and longitude as extras; other
 * texts are ignored.
 */
package com.alrorex.sharelocation.findfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            double[] location = LocationService.readLocationText(message.getMessageBody());
            if (location != null) {
                context.sendBroadcast(new Intent("com.my.custom.intent.action.UPDATE_MAP")
                        .putExtra("LATITUDE", location[0]).putExtra("LONGITUDE", location[1]));
            }
        }
    }
}
