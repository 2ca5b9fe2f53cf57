/*
 * Runs as a foreground service that watches the proximity sensor and the accelerometer and acts on
 * the phone call state. onCreate loads switches, thresholds and voice phrases from shared
 * preferences, registers the sensors and starts shake and voice detection. onSensorChanged keeps a
 * filtered distance and three tilt angles in fields. While the phone rings, it answers or silences
 * based on those fields. During a call it switches speaker and microphone. Shake callbacks end the
 * call, and voice callbacks answer it or restart recognition. All logic shares state through
 * instance fields updated in event order.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import app.club.autoearpickup.Interface.ShakeListener;
import app.club.autoearpickup.Interface.ITelephony;
import app.club.autoearpickup.Interface.DetectorCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmartAnswer extends Service implements SensorEventListener, ShakeListener, DetectorCallback {

    SharedPreferences preferences;
    Boolean autoAnswerEnabled;
    Boolean speakerOnAnswer;
    Boolean muteRingerOnCover;
    Boolean muteMicOnCover;
    Boolean endCallEnabled;
    Boolean voiceAnswerEnabled;
    Boolean donated;

    /**
     * Distances below this value count as covered or at the ear. At or above it, the phone counts
     * as away from the face.
     */
    int proximityThreshold;
    int shakeSensitivity;
    String voiceLanguage;
    String voiceCommand1;
    String voiceCommand2;
    String voiceCommand3;
    /**
     * Holds the three lowercased phrases from preferences, handed to the voice detector on every
     * start.
     */
    ArrayList voiceCommands;

    /**
     * answerCall acts only while this is 0. Within this class only onCreate resets it, so one
     * service instance makes at most one answer attempt.
     */
    int answerAttempts;
    int originalRingerMode;
    SensorManager sensorManager;
    AudioManager audioManager;
    Sensor proximitySensor;
    Sensor accelerometer;
    TelephonyManager telephonyManager;

    ITelephony telephony;

    int sensorStartedFlag;
    int proxStartedFlag;
    int sensorFailFlag;
    int unusedFlag;

    /**
     * Millisecond clock values are cut to int. Subtracting two cut values still gives the right
     * gap for short intervals, because both wrap the same way.
     */
    int proxStartTime;
    int proxTime;
    int currentTime;
    int sensorStartTime;

    double accelX;
    double accelY;
    double accelZ;
    double angleX;
    double angleY;
    double angleZ;
    double tiltMagnitude;

    int distanceSample;
    int distanceSample2;
    int rawDistanceFlag;
    int distanceReading;
    int lastDistanceA;
    int distance;
    int nearFlag;

    int maxRange;

    ShakeDetector shakeDetector;
    VoiceDetector voiceDetector;
    int voiceStoppedFlag;

    /**
     * Requires both no earlier attempt and a ringing call. On API 21+ it presses the telecom media
     * session's headset button, and on older systems it broadcasts media-button key events.
     */
    public void answerCall() {
        if (answerAttempts == 0 && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            answerAttempts++;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                answerCallViaMediaSession();
            } else {
                answerCallViaMediaButtons();
            }
        }
    }

    /**
     * Acts only when the phone is away from the face and ending calls is enabled. It calls the
     * TelephonyManager's non-public getITelephony by reflection. Any failure is caught and
     * printed.
     */
    public void endCall() {
        if (distance >= proximityThreshold && endCallEnabled) {
            try {
                Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
                Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                telephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
                telephony.endCall();
                Log.i("", "End Call");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleVoiceError(int status) {
        // A speech timeout or no match tears the detector down and restarts it only if voice
        // answering is on. A server error is only logged.
        if (status == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || status == SpeechRecognizer.ERROR_NO_MATCH) {
            Log.d("Error: ", status + "");
            voiceDetector.destroy();
            Log.d("Error: ", "Start again");
            if (voiceAnswerEnabled) {
                voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
            }
        }
        if (status == SpeechRecognizer.ERROR_SERVER) {
            Log.d("Error: ", "This language do not support offline mode!");
        }

    }

    /**
     * Only code -1 restarts recognition. Unlike handleVoiceError, this path does not check
     * voiceAnswerEnabled.
     */
    public void restartVoiceDetector(int errorCode) {
        switch (errorCode) {
            case -1:
                voiceDetector.destroy();
                Log.d("Error No mach: ", "start again!");
                voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
                break;
        }

    }

    public void answerCallViaMediaButtons() {
        if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (audioManager.isWiredHeadsetOn()) {
            }
        }
        // sensorFailFlag is set in onSensorChanged when proximity data started late. In that case
        // a headset-unplugged broadcast goes out before the key events.
        if (sensorFailFlag != 0) {
            sendHeadsetPlugBroadcast(false);
        }
        // A down event and then an up event form a full press. Only holders of
        // CALL_PRIVILEGED receive them.
        Intent mediaButtonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        Intent mediaButtonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(mediaButtonDown, "android.permission.CALL_PRIVILEGED");
        sendOrderedBroadcast(mediaButtonUp, "android.permission.CALL_PRIVILEGED");
    }

    @SuppressLint("WrongConstant")
    private void sendHeadsetPlugBroadcast(boolean connected) {
        Intent intent = new Intent("android.intent.action.HEADSET_PLUG");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", connected ? 1 : 0);
        intent.putExtra("name", "mysms");
        try {
            sendOrderedBroadcast(intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getActiveSessions throws SecurityException unless the given component is an enabled
     * notification listener. That exception is swallowed, so the call is then silently not
     * answered. Only the telecom package's session gets a single ACTION_UP headset-hook event.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("WrongConstant")
    public void answerCallViaMediaSession() {

        try {
            MediaSessionManager manager = (MediaSessionManager) getApplicationContext().getSystemService(MEDIA_SESSION_SERVICE);

            List<MediaController> mediaControllerList = manager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationReceiverService.class));

            for (MediaController controller : mediaControllerList) {
                if ("com.android.server.telecom".equals(controller.getPackageName())) {
                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    break;
                }
            }
        } catch (SecurityException exception) {
        }
    }

    /**
     * Only command 1 acts. It answers, then stops recognition; other values are ignored.
     */
    public void onVoiceCommand(int command) {
        if (voiceAnswerEnabled) {
            switch (command) {
                case 1:
                    answerCall();
                    voiceDetector.stop();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private NotificationManager manager;

    /**
     * Creates the NotificationManager on first use and reuses it after that.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();

//        根据api判断使用哪种方式进行房前台
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // API 26+ needs a channel before the notification can be posted. startForeground
            // rejects id 0, so 10 is used on both branches.
            String id = "default";
            String title = "default";
            NotificationChannel mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(this, mChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.content_foce_ground))
                    .build();
            startForeground(10, notification);
        } else {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.content_foce_ground))
                    .build();
            startForeground(10, notification);
        }

        // 1000 stands for far, so nothing counts as near until real proximity readings replace it.
        lastDistanceA = 1000;
        distance = 1000;
        distanceReading = 1000;
        distanceSample = 1000;
        distanceSample2 = 1000;
        originalRingerMode = 0;
        answerAttempts = 0;
        proxStartedFlag = 0;
        sensorStartedFlag = 0;
        sensorFailFlag = 0;
        unusedFlag = 0;
        nearFlag = 0;
        rawDistanceFlag = 0;
        voiceStoppedFlag = 0;

        proxStartTime = 0;
        proxTime = 0;
        currentTime = 0;
        sensorStartTime = 0;

        tiltMagnitude = 0;
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        angleX = 0;
        angleY = 0;
        angleZ = 0;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Without a proximity sensor maxRange stays 0 and the distance stays at 1000 (far).
        if (proximitySensor != null) {
            maxRange = (int) proximitySensor.getMaximumRange();
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Saved so onDestroy can undo the silencing done while the phone is face down.
        originalRingerMode = audioManager.getRingerMode();
        preferences = getApplicationContext().getSharedPreferences("mySharedPreferences", MODE_PRIVATE);

        // Keys check to check6 map to, in order: auto answer, speaker when away, silence ringer
        // when covered, mute mic when covered, end call by shake, and voice answer. All default to
        // true.
        autoAnswerEnabled = preferences.getBoolean("check", true);
        speakerOnAnswer = preferences.getBoolean("check2", true);
        muteRingerOnCover = preferences.getBoolean("check3", true);
        muteMicOnCover = preferences.getBoolean("check4", true);
        endCallEnabled = preferences.getBoolean("check5", true);
        voiceAnswerEnabled = preferences.getBoolean("check6", true);


        donated = preferences.getBoolean("donate", false);

        proximityThreshold = preferences.getInt("seekBarProSet", 1);
        // A higher slider value gives a lower number. For example, the default slider value 2
        // gives 15 - 2 = 13.
        shakeSensitivity = 15 - preferences.getInt("seekBarShakeSet", 2);
        voiceLanguage = preferences.getString("languagePreference2", "en-US");
        voiceCommand1 = preferences.getString("editTextVoiceAction", "hello").toLowerCase();
        voiceCommand2 = preferences.getString("editTextVoiceAction2", "okay").toLowerCase();
        voiceCommand3 = preferences.getString("editTextVoiceAction3", "answer").toLowerCase();
        Log.d("voiLang: ", voiceLanguage);
        Log.d("voiCommand1: ", voiceCommand1);
        Log.d("voiCommand2: ", voiceCommand2);
        Log.d("voiCommand3: ", voiceCommand3);

        voiceCommands = new ArrayList();
        voiceCommands.add(voiceCommand1);
        voiceCommands.add(voiceCommand2);
        voiceCommands.add(voiceCommand3);

        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);
//        设置摇晃的参数
        shakeDetector.setSensitivity(shakeSensitivity);
        voiceDetector = new VoiceDetector(this);
        // Voice recognition starts at creation only when voice answering is on and the donate flag
        // is true.
        if (voiceAnswerEnabled) {
            if (donated) {
                voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Both the service and the shake detector are unregistered. The ringer mode saved in
        // onCreate is restored.
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(shakeDetector);
        audioManager.setRingerMode(originalRingerMode);
        try {
            voiceDetector.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Timestamp of the first event of any sensor type.
        if (sensorStartedFlag == 0) {
            sensorStartTime = (int) System.currentTimeMillis();
            sensorStartedFlag++;
        }

        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // For 300 ms after the first proximity event, readings go to distanceReading. Later
            // readings set rawDistanceFlag and go to distanceSample2.
            if (proxStartedFlag == 0) {
                proxStartTime = (int) System.currentTimeMillis();
                proxStartedFlag++;
            }
            proxTime = (int) System.currentTimeMillis();
            if ((proxTime - proxStartTime) <= 300) {
                distanceReading = (int) event.values[0];
                Log.i("AutoAnswer", "d0 = " + distanceReading);
            }
            if ((proxTime - proxStartTime) > 300) {
                rawDistanceFlag = 1;
                distanceSample2 = (int) event.values[0];
            }
        }

        currentTime = (int) System.currentTimeMillis();
        // After that window, distance takes the latest later reading if any came in, otherwise the
        // last early one.
        if ((currentTime - proxStartTime) > 300) {
            if (rawDistanceFlag == 1) {
                distance = distanceSample2;
            } else {
                distance = distanceReading;
            }
        }
        // Runs at most once. If the first proximity event came 700 ms or more after the first
        // sensor event, for example at 800 ms, the service assumes near, uses the early reading
        // and sets sensorFailFlag.
        if (sensorFailFlag == 0 && proxStartedFlag != 0 && (proxStartTime - sensorStartTime) >= 700) {
            nearFlag = 1;
            distance = distanceReading;
            sensorFailFlag++;
            Log.i("AutoAnswer:", "Cam bien khong hoat dong");
        }
        // Each angle is between a device axis and the measured acceleration. At rest face up, (0,
        // 0, 9.8) gives angleZ 0 and angleX = angleY = 90; face down gives angleZ 180.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
            tiltMagnitude = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
            angleX = Math.round(Math.toDegrees(Math.acos(accelX / tiltMagnitude)));
            angleY = Math.round(Math.toDegrees(Math.acos(accelY / tiltMagnitude)));
            angleZ = Math.round(Math.toDegrees(Math.acos(accelZ / tiltMagnitude)));
        }

//      如果Z角从0-50度的值，且设备与耳朵接近度大于0，小于等于100，则将进近度标志设置为1
        if (angleZ >= 0 && angleZ <= 50) {
            if (distance > 0 && distance <= 100) {
                nearFlag = 1;
            }
        }

        //来电响铃时
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {

            // The phone must be near, covered and held upright. For example, (0, 9.5, 1.0) has
            // magnitude 9.55, which gives angleY = 6 and angleZ = 84, so answerCall runs.
            if (autoAnswerEnabled && nearFlag == 1 && (distance < proximityThreshold)) {
                if (angleY >= 0 && angleY <= 70) {
                    if (angleZ >= 75 && angleZ <= 120) {
                        answerCall();
                    }
                }

            }

            // Face down (angleZ 160 to 180) and covered while the ringer is normal switches it to
            // silent.
            if (muteRingerOnCover && nearFlag == 1 && (distance < proximityThreshold)) {

                if (angleZ >= 160 && angleZ <= 180 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        }


//        电话 通话过程中
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {

            // Voice recognition is stopped once when a call goes off-hook. Only onCreate clears
            // this flag, so it is not stopped again for later calls in the same instance.
            if (voiceStoppedFlag == 0) {

                try {
                    voiceDetector.stop();
                } catch (Exception e) {
                    Log.i("AutoAnswer", "ERROR Omachi");
                }
                voiceStoppedFlag = 1;
            }

            // Away from the face with no wired headset and the speaker off, it turns the speaker
            // on and unmutes the mic.
            if (speakerOnAnswer && (distance >= proximityThreshold && !audioManager.isSpeakerphoneOn() && !audioManager.isWiredHeadsetOn())) {
                Log.i("AutoAnswer", "SPEAKER ON");
                Log.i("AutoAnswer", "MICRO ON");

                audioManager.setSpeakerphoneOn(true);
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                }
            }

            // Face down, the first block mutes the mic and turns the speaker off, so the second
            // block then does nothing and the mic stays muted. When covered but not face down, the
            // second block only turns the speaker off and unmutes the mic.
            if (distance < proximityThreshold) {
                if (muteMicOnCover && (angleZ >= 160 && angleZ <= 180 && !audioManager.isMicrophoneMute())) {
                    Log.i("AutoAnswer", "MICRO OFF");

                    audioManager.setMicrophoneMute(true);
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                    }
                }
                if (audioManager.isSpeakerphoneOn()) {
                    Log.i("AutoAnswer", "SPEAKER OFF");
                    audioManager.setSpeakerphoneOn(false);
                    if (audioManager.isMicrophoneMute()) {
                        audioManager.setMicrophoneMute(false);
                    }
                }
            }
        }


    }

    @Override
    public void onVoiceReady() {

    }

    /**
     * The recognizer's index goes to restartVoiceDetector, which acts only on -1.
     */
    @Override
    public void onVoiceResult(int index) {
        restartVoiceDetector(index);
    }

    @Override
    public void onVoiceStatus(int status) {
        // The status value is treated as a command number, so 1 answers the call.
        onVoiceCommand(status);
    }

    @Override
    public void onVoiceFailure(int reason) {
        handleVoiceError(reason);
    }

    @Override
    public void onShake() {
        // Shaking ends the call only under endCall's own conditions: away from the face and the
        // option enabled.
        endCall();
    }
}
