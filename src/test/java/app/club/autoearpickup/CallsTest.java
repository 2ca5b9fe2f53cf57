/*
 * Drives the app's receivers and services under Robolectric. Phone-state and outgoing-call
 * broadcasts are routed by the manifest, while SmartAnswer and OutgoingService are built directly
 * and then fed proximity and accelerometer events through PhoneTest.feed. Each service test first
 * sets the shadow TelephonyManager's call state and then creates the service. The outcomes are
 * read from AudioManager's speaker, mute and ringer settings, from a mocked telecom
 * MediaController, from the recorded service starts and stops, and from the sensor listener list.
 */
package app.club.autoearpickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Calls reach the receivers and services as the manifest registers them, and the services act on
 * sensor events.
 */
public class CallsTest extends PhoneTest {
    /**
     * These are gravity vectors in m/s2: positive z is the screen facing up, positive y is the
     * phone held upright, and negative z is face down.
     */
    static final float[] FACE_UP = {0, 0, 9.8f}, UPRIGHT = {0, 9.8f, 0}, FACE_DOWN = {0, 0, -9.8f};

    AudioManager audio;

    @Before
    public void getAudio() {
        audio = app.getSystemService(AudioManager.class);
    }

    void feed(Sensor sensor, float... values) {
        // Events are stamped with the elapsed-realtime clock in nanoseconds, the same units
        // SensorEvent.timestamp uses.
        feed(SystemClock.elapsedRealtimeNanos(), sensor, values);
    }

    void callState(int state) {
        // Sets the value the shadow TelephonyManager returns from getCallState.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
    }

    void broadcast(Intent intent) {
        // An ordered broadcast is delivered on the main looper, so idling the looper runs the
        // receivers before the caller checks anything.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Near while face up, then covered in the given orientation, as SmartAnswer takes it. */
    void raiseToEar(float[] orientation) throws InterruptedException {
        // The sequence is a 3 cm reading, two FACE_UP readings 350 ms apart, then 0 cm, and only
        // then the final orientation.
        feed(proximity, 3);
        feed(accelerometer, FACE_UP);
        Thread.sleep(350); // SmartAnswer reads the wall clock: readings count 300 ms after the first
        feed(accelerometer, FACE_UP);
        feed(proximity, 0);
        feed(accelerometer, orientation);
    }

    @Test
    public void phoneStateStartsAndStopsTheServices() {
        // Speaker and mute are switched on first, so the IDLE broadcast can be seen to switch both
        // off.
        audio.setSpeakerphoneOn(true);
        audio.setMicrophoneMute(true);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The RINGING broadcast starts NotificationReceiverService and then SmartAnswer; each
        // getNextStartedService call consumes one start, in order.
        assertEquals(NotificationReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SmartAnswer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The IDLE broadcast asks SmartAnswer and then OutgoingService to stop, and it also clears
        // the speaker and mute.
        assertEquals(SmartAnswer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OutgoingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void ringingAnswersOnceWhenRaisedToTheEarAndNotFaceUp() throws Exception {
        // A mocked controller reporting the telecom package is registered with the shadow
        // MediaSessionManager, so the key event sent to answer the call lands on it and can be
        // counted.
        MediaController telecom = mock(MediaController.class);
        when(telecom.getPackageName()).thenReturn("com.android.server.telecom");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecom);
        callState(TelephonyManager.CALL_STATE_RINGING);
        Robolectric.buildService(SmartAnswer.class).create();

        // At the ear but still face up, nothing is dispatched. Two UPRIGHT readings after that
        // give exactly one HEADSETHOOK event, so a repeated reading does not answer twice.
        raiseToEar(FACE_UP);
        verify(telecom, never()).dispatchMediaButtonEvent(argThat(e -> true));
        feed(accelerometer, UPRIGHT);
        feed(accelerometer, UPRIGHT);
        verify(telecom, times(1)).dispatchMediaButtonEvent(argThat(e -> e.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK));
    }

    @Test
    public void ringingFaceDownSilencesTheRingerUntilTheServiceEnds() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING);
        ServiceController<SmartAnswer> service = Robolectric.buildService(SmartAnswer.class).create();

        // Covering the phone face down silences the ringer. Destroying the service restores normal
        // ringing and leaves no sensor listener registered.
        raiseToEar(FACE_DOWN);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        service.destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "app.club.autoearpickup") // SmartAnswer then reads Robolectric's clock
    public void theProximitySensorIsJudgedFailingOnlyWhenItReportsLate() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1L << 31)); // the clock's int value is negative
        callState(TelephonyManager.CALL_STATE_RINGING);
        // Both services are created after the jump, so they read the large clock from the start.
        SmartAnswer service = Robolectric.buildService(SmartAnswer.class).create().get();
        feed(accelerometer, UPRIGHT);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        feed(proximity, 3);
        // With only 100 ms between the accelerometer reading and the proximity reading, nearFlag
        // stays 0.
        assertEquals(0, service.nearFlag);

        service = Robolectric.buildService(SmartAnswer.class).create().get();
        feed(accelerometer, UPRIGHT);
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        feed(proximity, 3);
        // With 700 ms between the same two readings, nearFlag becomes 1.
        assertEquals(1, service.nearFlag);
    }

    @Test
    public void ringingWithoutAProximitySensorKeepsTheServiceRunning() {
        shadowOf(sensors).removeSensor(proximity);
        callState(TelephonyManager.CALL_STATE_RINGING);
        // This passes as long as creating and destroying SmartAnswer with no proximity sensor
        // throws nothing.
        Robolectric.buildService(SmartAnswer.class).create().destroy();
    }

    @Test
    public void inCallSpeakerAwayFromTheEarAndMuteFaceDown() throws Exception {
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        ServiceController<SmartAnswer> incoming = Robolectric.buildService(SmartAnswer.class).create();
        // With the call off hook, a single face-up reading is enough to turn the speaker on.
        feed(accelerometer, FACE_UP);
        assertTrue(audio.isSpeakerphoneOn());
        raiseToEar(FACE_DOWN);
        assertTrue(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        incoming.destroy();

        // Mute is cleared by hand so that OutgoingService starts unmuted. There, a 0 cm reading
        // followed by FACE_DOWN is enough, without raiseToEar's full sequence.
        audio.setMicrophoneMute(false);
        Robolectric.buildService(OutgoingService.class).create();
        feed(accelerometer, FACE_UP);
        assertTrue(audio.isSpeakerphoneOn());
        feed(proximity, 0);
        feed(accelerometer, FACE_DOWN);
        assertTrue(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void dialingAStarCodeStartsTheOutgoingService() {
        // The ordinary number 5551234 starts no service, while *21# starts OutgoingService.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*21#"));
        assertEquals(OutgoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void voiceAnsweringStartsNoRecognizerWithoutTheFullVersion() {
        // check6 reads true here (the default passed is also true), and with that value
        // SmartAnswer creates no SpeechRecognizer.
        assertTrue(app.getSharedPreferences("mySharedPreferences", 0).getBoolean("check6", true));
        callState(TelephonyManager.CALL_STATE_RINGING);
        Robolectric.buildService(SmartAnswer.class).create();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }
}
