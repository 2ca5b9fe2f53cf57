/*
 * Turns accelerometer events into shake callbacks. Each event's squared magnitude is compared with
 * the squared sensitivity, and the verdict goes into a ShakeWindow together with the event's
 * timestamp. When the window triggers, it is cleared and the listener is called. start must run
 * before any events arrive. Until setSensitivity is called the sensitivity is 0, so any nonzero
 * reading counts as strong.
 */
package app.club.autoearpickup;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.club.autoearpickup.Interface.ShakeListener;

/**
 * Tells the listener when the phone is shaken: most accelerometer samples of the last moments
 * are stronger than the sensitivity (see ShakeWindow).
 */
public class ShakeDetector implements SensorEventListener {
    private final ShakeListener listener;
    private final ShakeWindow window = new ShakeWindow();
    private int sensitivity;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    public void start(SensorManager sensorManager) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Nothing here unregisters the listener, so the owner has to call unregisterListener on
        // the same SensorManager to stop the events.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * The acceleration, in m/s2, above which a sample counts as shaking.
     */
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Comparing squares avoids a square root. With sensitivity 13 the bound is 169, so (0, 0,
        // 20) at 400 counts as strong and (0, 0, 9.8) at 96.04 does not.
        boolean accelerating = x * x + y * y + z * z > sensitivity * sensitivity;
        window.add(event.timestamp, accelerating);
        if (window.isTriggered()) {
            // The window is cleared before the listener is told, so the samples behind this shake
            // cannot trigger it again on the next event.
            window.clear();
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
