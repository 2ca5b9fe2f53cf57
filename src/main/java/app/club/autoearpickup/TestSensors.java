/*
 * Displays live readings from the device's default accelerometer and proximity sensor. onCreate
 * finds both sensors, shows the proximity sensor's maximum range until the first reading arrives,
 * and registers this activity as the listener for both. onSensorChanged writes each new value into
 * its TextView. onDestroy unregisters so that no events arrive after the views are gone.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TestSensors extends AppCompatActivity implements SensorEventListener {

    ImageView iv_back;
    Sensor accelerometerSensor, proximitySensor;
    private SensorManager sensorManager;

    private TextView textView_values_prox, textView_values_acc;
    int proximity;
    double accX, accY, accZ;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sensors);

        textView_values_acc = findViewById(R.id.textView_values_acc);
        textView_values_prox = findViewById(R.id.textView_values_prox);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new BackClickListener());

        sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE); // сохраняем SensorManager

        // сохраняем сенсоры
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (proximitySensor != null) {
            // The int cast drops the fraction, e.g. a maximum range of 5.0 shows "d = 5 cm".
            textView_values_prox.setText("d = " + (int) proximitySensor.getMaximumRange() + " cm");
        }

        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        // Ставим на паузу получение данных с датчиков
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Rounds to two decimals: 9.80665 gives Math.round(980.665) = 981, cast to double
            // before dividing, so 981 / 100 = 9.81 rather than integer division.
            accX = (double) Math.round(event.values[0] * 100.0) / 100; // обработка данных
            accY = (double) Math.round(event.values[1] * 100.0) / 100; // обработка данных
            accZ = (double) Math.round(event.values[2] * 100.0) / 100; // обработка данных
            textView_values_acc.setText("x = " + accX + " m/s2 \n" + "y = " + accY + " m/s2 \n" + "z = " + accZ + " m/s2");
        }
        // Each event comes from one sensor, so at most one of these two branches runs.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // The int cast truncates the distance, e.g. 4.9 shows as 4.
            proximity = (int) event.values[0]; // обработка данных
            textView_values_prox.setText("d = " + proximity + " cm" );
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Sends the back image tap through onBackPressed, so it closes the screen like the system back
     * key.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
