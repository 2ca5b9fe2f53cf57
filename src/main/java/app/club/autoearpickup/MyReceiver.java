/*
 * Reacts to phone state broadcasts according to EXTRA_STATE. When the phone rings, it starts
 * NotificationReceiverService (Lollipop and later) and SmartAnswer. When the phone goes idle, it
 * stops SmartAnswer and OutgoingService and resets speakerphone and mic mute. The off-hook state
 * matches neither branch, so the started services keep running through the call.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    TelephonyManager telephonyManager;
    AudioManager audioManager;
    String callState = null;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The two checks are separate ifs, but one broadcast carries a single state, so at most
        // one branch runs.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intentN = new Intent(context, NotificationReceiverService.class);
                    context.startService(intentN);
                }
                Intent intentCall = new Intent(context, SmartAnswer.class);
                context.startService(intentCall);
                Log.d("Smart Answer", "START");
        }

        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)){

                Intent intent1 = new Intent(context, SmartAnswer.class);
                context.stopService(intent1);

                Intent intent2 = new Intent(context, OutgoingService.class);
                context.stopService(intent2);

                // OutgoingService's sensor handling may have left the speaker on or the mic muted.
                // Its onDestroy restores only the ringer mode, so the audio routing is reset here.
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMicrophoneMute(false);


        }
    }
}
