/*
 * Base class for the Robolectric tests. Before each test it fetches the application and the
 * SensorManager and registers a shadow proximity sensor and an accelerometer, which subclasses
 * reach through these fields. feed builds a SensorEvent with the given sensor, values and
 * timestamp and passes it to every listener registered for that sensor. The tests assert right
 * after feeding, so delivery happens within the call.
 */
package app.club.autoearpickup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Robolectric stands in for the phone: a proximity sensor with a 5 cm range and an accelerometer,
 * whose events the tests feed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    Application app;
    SensorManager sensors;
    Sensor proximity, accelerometer;

    @Before
    public void addSensors() {
        app = RuntimeEnvironment.getApplication();
        sensors = app.getSystemService(SensorManager.class);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 is what the settings bar's maximum and the sensor screen's first "d
        // = 5 cm" label are checked against.
        shadowOf(proximity).setMaximumRange(5);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /**
     * The caller chooses the timestamp, which lets ShakeTest space events in exact steps.
     */
    void feed(long timestamp, Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(timestamp).build(), sensor);
    }
}
