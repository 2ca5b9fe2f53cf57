/*
 * Foreground service that runs during a call. It switches speakerphone and mic mute from proximity
 * and tilt, and can end the call on a shake. onCreate registers this service for proximity and
 * accelerometer events, reads the check flags and bar values, and starts a ShakeDetector that
 * calls back onShake. Each sensor event updates proximity or the tilt angles, then re-applies the
 * audio rules. onDestroy removes both listeners and restores the ringer mode saved at creation.
 * OutgoingDetect starts it and MyReceiver stops it when the phone goes idle.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.club.autoearpickup.Interface.ShakeListener;
import app.club.autoearpickup.Interface.ITelephony;

import java.lang.reflect.Method;

public class OutgoingService extends Service implements SensorEventListener, ShakeListener {

    SensorManager sensorManager;
    Sensor proximitySensor;
    Sensor accelSensor;

    AudioManager audioManager;
    int proximity;
    SharedPreferences prefs;
    Boolean autoAnswerEnabled;
    Boolean speakerEnabled;
    Boolean muteRingerOnCover;
    Boolean micMuteEnabled;
    Boolean endCallEnabled;
    ITelephony telephony;
    TelephonyManager telephonyManager;
    int originalRingerMode;

    int proximityThreshold;
    int shakeSensitivity;
    double accelX = 0;
    double accelY = 0;
    double accelZ = 0;
    double accelMagnitude = 0;
    double angleX,angleZ;
    ShakeDetector shakeDetector;

    public OutgoingService() {
    }

    @Override
    public void onShake() {
        // The call is ended only when nothing is near the sensor. With threshold 1, a far reading
        // of 5 lets a shake end the call, while a near reading of 0 ignores the shake.
        if (proximity >= proximityThreshold && endCallEnabled) {
            try {
                // Gets the hidden getITelephony method from TelephonyManager's runtime class
                // through reflection and casts the result to the ITelephony interface. Any failure
                // is printed and the call goes on.
                final Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
                final Method methodGetITelephony = telephonyClass.getDeclaredMethod("getITelephony");
                methodGetITelephony.setAccessible(true);
                telephony = (ITelephony) methodGetITelephony.invoke(telephonyManager);

                telephony.endCall();
                Log.d("", "End Call");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    @SuppressLint({"WrongConstant", "NewApi"})
    public void onCreate() {
        super.onCreate();
        // The notification with id 10 marks the service as foreground for as long as it runs.
        startForeground(10, new Notification.Builder(getApplicationContext())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.content_foce_ground))
            .build());

        // The starting value is far above the proximity bar's range, so until the first proximity
        // reading arrives the phone counts as away from the ear.
        proximity = 1000;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);

        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Kept so that onDestroy can restore the ringer mode that was active when the service
        // started.
        originalRingerMode = audioManager.getRingerMode();
        prefs = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        autoAnswerEnabled = prefs.getBoolean("check", true);
        speakerEnabled = prefs.getBoolean("check2", true);
        muteRingerOnCover = prefs.getBoolean("check3", true);
        micMuteEnabled = prefs.getBoolean("check4", true);
        endCallEnabled = prefs.getBoolean("check5", true);
        //This is the proximity threshold from the settings bar
        proximityThreshold = prefs.getInt("seekBarProSet", 1);
        // A higher bar value gives a lower sensitivity value: bar 2 gives 13, and bar 0 gives 15.
        shakeSensitivity = 15 - prefs.getInt("seekBarShakeSet", 2);

        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);
        shakeDetector.setSensitivity(shakeSensitivity);
        Log.d("AutoAnswer", "shake_set = " + shakeSensitivity);
    }

    @Override
    public void onDestroy() {
        // Removes this service from both sensors. The shake detector is removed separately from
        // the same manager.
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(shakeDetector);
        audioManager.setRingerMode(originalRingerMode);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Casting truncates the distance, so a reading of 4.9 becomes 4.
            proximity = (int) event.values[0];
        }

        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];

            // The length of the acceleration vector, about 9.81 when the phone is at rest.
            accelMagnitude = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);

            // Angles in degrees between gravity and each axis. Face up, angleZ is near 0; face
            // down, accelZ/magnitude is near -1, so angleZ is near 180. A zero magnitude makes
            // acos return NaN, and Math.round turns that into 0.
            angleX = Math.round(Math.toDegrees(Math.acos(accelX / accelMagnitude)));
            angleZ = Math.round(Math.toDegrees(Math.acos(accelZ / accelMagnitude)));

        }

        // When the phone is away from the ear and no wired headset is plugged in, the speaker is
        // turned on and the mic is unmuted.
        if (speakerEnabled) {
            if (proximity >= proximityThreshold) {
                if (!audioManager.isSpeakerphoneOn() && !audioManager.isWiredHeadsetOn()) {
                    Log.d("AutoAnswer", "SPEAKER ON");
                    Log.d("AutoAnswer", "MICRO ON");
                    audioManager.setSpeakerphoneOn(true);
                    if (audioManager.isMicrophoneMute()) {
                        audioManager.setMicrophoneMute(false);
                    }
                }
            }
        }

        // When the phone is near and lying face down (angleZ 160–180), the mic is muted and the
        // speaker turned off. Because that turns the speaker off first, the next check then skips
        // and the mic stays muted. In any other near position, the speaker is turned off and the
        // mic unmuted.
        if (proximity < proximityThreshold) {
            if (micMuteEnabled && angleZ >= 160 && angleZ <= 180) {
                if (!audioManager.isMicrophoneMute()) {
                    Log.d("AutoAnswer", "MICRO OFF");
                    audioManager.setMicrophoneMute(true);
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                    }
                }
            }

            if (audioManager.isSpeakerphoneOn()) {
                Log.d("AutoAnswer", "SPEAKER OFF");
                audioManager.setSpeakerphoneOn(false);
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                }
            }
        }
    }

}
