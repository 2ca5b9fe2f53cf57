/*
 * Feeds timed accelerometer samples to OutgoingService and to a bare ShakeDetector, then counts
 * either the end-call attempts read back from captured stderr or the listener calls. One
 * nanosecond clock advances 20 ms per sample and is never reset within a test, so successive moves
 * continue a single timeline.
 */
package app.club.autoearpickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A shake, fed to the ShakeDetector that OutgoingService creates, ends the call away from the ear.
 * Under Robolectric the hidden getITelephony() gives null, so each end-call attempt ends in the
 * exception that onShake catches and prints; the test counts those.
 */
public class ShakeTest extends PhoneTest {
    static final long MS = 1_000_000L;
    /**
     * 20 squared is 400, above 13 squared (169), while 9.8 squared is about 96, below it; each
     * sample's verdict is therefore fixed by which constant is used.
     */
    static final float STRONG = 20, WEAK = 9.8f; // the services' default sensitivity is 15 - 2 = 13 m/s2

    long clock = 1000 * MS;

    /** Feeds accelerometer samples every 20 ms for the given time, strong ones where pattern says 's'. */
    void move(int millis, String pattern) {
        // The loop runs millis/20 + 1 times, so 300 ms gives 16 samples. The pattern repeats, so
        // "sw" alternates strong and weak samples.
        for (int t = 0, i = 0; t <= millis; t += 20, i++) {
            float z = pattern.charAt(i % pattern.length()) == 's' ? STRONG : WEAK;
            clock += 20 * MS;
            feed(clock, accelerometer, 0, 0, z);
        }
    }

    int endCallAttempts(int millis, String pattern) {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stderr is swapped out only while moving and is restored in finally even if feeding
        // throws.
        System.setErr(new PrintStream(printed));
        try {
            move(millis, pattern);
        } finally {
            System.setErr(err);
        }
        // A limit of -1 keeps trailing empty pieces, so n occurrences of the onShake frame always
        // split into n + 1 pieces.
        return printed.toString().split("OutgoingService.onShake\\(", -1).length - 1;
    }

    int shakes(int millis, String pattern) {
        int[] shakes = {0};
        // The one-element array lets the lambda raise the count. Unregistering at the end means
        // each call counts only its own detector, not earlier ones.
        ShakeDetector detector = new ShakeDetector(() -> shakes[0]++);
        detector.start(sensors);
        detector.setSensitivity(13);
        move(millis, pattern);
        sensors.unregisterListener(detector);
        return shakes[0];
    }

    @Test
    public void aShakeAwayFromTheEarTriesToEndTheCallOnce() {
        ServiceController<OutgoingService> service = Robolectric.buildService(OutgoingService.class).create();
        assertEquals(1, endCallAttempts(300, "s"));
        feed(clock, proximity, 0);
        // After a 0 cm proximity reading, the same strong movement makes no attempt.
        assertEquals(0, endCallAttempts(300, "s"));
        service.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void slowShortOrPatchyMovementIsNoShake() {
        // Only a steady 300 ms of strong samples counts as a shake; 200 ms is too short, and
        // alternating samples are too patchy.
        assertEquals(1, shakes(300, "s"));
        assertEquals(0, shakes(1000, "w"));
        assertEquals(0, shakes(200, "s"));
        assertEquals(0, shakes(1000, "sw"));
    }
}
