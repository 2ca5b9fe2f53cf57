package app.club.autoearpickup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This Android receiver listens for the outgoing call broadcast and may start
 * the outgoing service.
 * This service allows for some proximity features using sensors
 */
public class OutgoingDetect extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes the first character of the dialed number. An empty or missing number throws before
        // anything else runs.
        char firstChar = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).charAt(0);
        Log.d("AutoAnswer", String.valueOf(firstChar));
        if (firstChar == '*') {
            Intent intent4 = new Intent(context, OutgoingService.class);
            context.startService(intent4);
            Log.d("OutgoingService", "START");
        }
    }
}
