/*
 * Settings screen for the proximity threshold, the shake sensitivity, the voice language and three
 * voice command words, all stored in mySharedPreferences. onCreate loads saved values with
 * defaults, caps the proximity bar at the sensor's range and attaches listeners. Taps on the
 * language label go to Sender, whose result arrives back here through BroadCast and
 * BroadCastAdapter. The voice controls are enabled only when the donate flag is true. onPause and
 * onDestroy save the bars and commands back; OutgoingService reads the same bar keys when it is
 * created.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class Custom extends AppCompatActivity {


    SeekBar seekBar_pro,seekBar_shake;
    TextView textView_pro,textView_shake, textViewVoiceSet, textViewVoiceLang;
    ImageView back;
    EditText editTextCommand,editTextCommand2,editTextCommand3;
    int proximityToastCount, shakeToastCount, maxRange;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    SharedPreferences sharedPreferences;
    Boolean donateEnabled;
    String languagePreference,toastMessage;

    String selectedLanguage;
    ArrayList languageNames;

    /**
     * On Lollipop and later, the tag is parsed with Locale.forLanguageTag and shown in the default
     * locale. For example, "en-US" becomes "English (United States)" on an English device. Older
     * releases get the tag back unchanged.
     */
    public String toLanguageName(String languageType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale loc = Locale.forLanguageTag(languageType);
            return loc.getDisplayName();
        } else {
            return languageType;
        }
    }

    /**
     * Keeps the input order and size, which BroadCastAdapter relies on to pair a position with its
     * tag. Below Lollipop it returns the input list itself rather than a new one.
     */
    public ArrayList toLanguageNames(ArrayList languageTypes){
        ArrayList languageNames = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        for (Object n : languageTypes) {
            String item = (String) n;
            Locale loc = Locale.forLanguageTag(item);
            languageNames.add(loc.getDisplayName());
        }
            return languageNames;
        } else {
            return languageTypes;
        }
    }
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        toastMessage = getString(R.string.customToast);
        proximityToastCount = 0;
        shakeToastCount = 0;

        //Getting device specific Proximity Sensor Information
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The float range is truncated to whole units and becomes the proximity bar's upper limit;
        // without a proximity sensor it stays 0.
        if (proximitySensor != null) {
            maxRange = (int) proximitySensor.getMaximumRange();
        }

        seekBar_pro = findViewById(R.id.seekBar_pro);
        seekBar_shake = findViewById(R.id.seekBar_shake);

        textView_pro = findViewById(R.id.textView_pro);
        textView_shake = findViewById(R.id.textView_shake);
        textViewVoiceSet = findViewById(R.id.textViewVoiceSet);
        textViewVoiceLang = findViewById(R.id.textViewVoiceLang);
        editTextCommand = findViewById(R.id.editTextCommand);
        editTextCommand2 = findViewById(R.id.editTextCommand2);
        editTextCommand3 = findViewById(R.id.editTextCommand3);
        back = findViewById(R.id.back);

        // This sets the proximity bar's max to the device specific sensor range
        seekBar_pro.setMax(this.maxRange);

        // This is the back button listener. On click it goes back.
        back.setOnClickListener(new BackClickListener());

        sharedPreferences = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The defaults 1 and 2 match the defaults OutgoingService uses for the same keys.
            seekBar_pro.setProgress(sharedPreferences.getInt("seekBarProSet", 1));
            seekBar_shake.setProgress(sharedPreferences.getInt("seekBarShakeSet", 2));

            // The default label is computed from "en-US", so it appears as a display name like any
            // chosen language.
            textViewVoiceLang.setText(sharedPreferences.getString("textViewVoiceSetLang",toLanguageName("en-US")));

            editTextCommand.setText(sharedPreferences.getString("editTextVoiceAction","hello"));
            editTextCommand2.setText(sharedPreferences.getString("editTextVoiceAction2","okay"));
            editTextCommand3.setText(sharedPreferences.getString("editTextVoiceAction3","answer"));

            donateEnabled = sharedPreferences.getBoolean("donate", false);

        }

        int progress = seekBar_pro.getProgress();
        // Read after setProgress, so it shows the saved value after the SeekBar has clamped it to
        // the max. For example, a saved 3 with max 5 shows "3 cm".
        textView_pro.setText(progress + " cm");

        int progress2 = seekBar_shake.getProgress();
        // Evaluated left to right as integer addition before string concatenation, so progress 2
        // shows "3".
        textView_shake.setText(progress2 + 1 + "");

        seekBar_pro.setOnSeekBarChangeListener(new ProximityBarListener(this));
        seekBar_shake.setOnSeekBarChangeListener(new ShakeBarListener(this));

        // Sender gets this activity so that the broadcast handlers can later reach it as
        // sender.custom.
        textViewVoiceLang.setOnClickListener(new Sender(this));

        // The donate flag defaults to false, so without it the language label and command fields
        // stay greyed and disabled.
        if (donateEnabled) {
            textViewVoiceSet.setTextColor(Color.BLACK);
            textViewVoiceLang.setEnabled(true);
            editTextCommand.setEnabled(true);
            editTextCommand2.setEnabled(true);
            editTextCommand3.setEnabled(true);

        } else {
            textViewVoiceSet.setTextColor(Color.GRAY);
            textViewVoiceLang.setEnabled(false);
            editTextCommand.setEnabled(false);
            editTextCommand2.setEnabled(false);
            editTextCommand3.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Writes the same five keys as onPause. The language keys are not written here because
        // BroadCastAdapter saves them when a language is picked.
        sharedPreferences = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("seekBarProSet", seekBar_pro.getProgress());
        editor.putInt("seekBarShakeSet", seekBar_shake.getProgress());
        editor.putString("editTextVoiceAction", String.valueOf(editTextCommand.getText()));
        editor.putString("editTextVoiceAction2", String.valueOf(editTextCommand2.getText()));
        editor.putString("editTextVoiceAction3", String.valueOf(editTextCommand3.getText()));

        editor.apply();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saves the seek bars and the voice commands, so the services read current values even if
        // the screen is never destroyed.
        sharedPreferences = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("seekBarProSet", seekBar_pro.getProgress());
        editor.putInt("seekBarShakeSet", seekBar_shake.getProgress());
        editor.putString("editTextVoiceAction", String.valueOf(editTextCommand.getText()));
        editor.putString("editTextVoiceAction2", String.valueOf(editTextCommand2.getText()));
        editor.putString("editTextVoiceAction3", String.valueOf(editTextCommand3.getText()));
        editor.apply();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through onBackPressed, which finishes the activity and so triggers the onPause
            // save.
            onBackPressed();
        }
    }

}
