/*
 * Shows six switches whose on/off states are kept in the "mySharedPreferences" store, plus buttons
 * that open the Custom and TestSensors screens. onCreate restores each switch from keys "check" to
 * "check6", defaulting to on. onClick and onDestroy write all six back, so the store tracks the
 * screen after every tap. On a first run on Android 5.0 or later it opens AccessNotification, and
 * onDestroy clears that first-run flag. An interstitial ad is loaded at start, shown only on
 * navigation and reloaded whenever it is closed.
 */
package app.club.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    Switch checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6;
    SharedPreferences sp;
    String string; // ids of the switches clicked so far, in order
    /**
     * donated is read from "donate" at the end of onCreate and is unboxed in onClick, so it must
     * be set before any switch tap.
     */
    Boolean firstStartApp, donated;
    Button action_test_sensor, action_settings;
    InterstitialAd mInterstitialAdMob;

    /**
     * Runs for taps on all six switches; the switch has already toggled, so isChecked gives the
     * new state.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {

        Toast.makeText(getApplicationContext(), getString(R.string.mainToast), Toast.LENGTH_SHORT).show();

        sp = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // All six states are saved on every tap, not only the tapped one, so the store always
        // holds a full snapshot.
        editor.putBoolean("check", checkBox.isChecked()); // value to save
        editor.putBoolean("check2", checkBox2.isChecked()); // value to save
        editor.putBoolean("check3", checkBox3.isChecked()); // value to save
        editor.putBoolean("check4", checkBox4.isChecked()); // value to save
        editor.putBoolean("check5", checkBox5.isChecked()); // value to save
        editor.putBoolean("check6", checkBox6.isChecked()); // value to save

        // While not donated, each tap's id is appended to string and the whole history is compared
        // to a fixed ten-tap order; string is never shortened, so only a history that equals that
        // order from the first tap matches.
        if (!donated) {
            // secret click sequence that unlocks the full version
            String stringPro = String.valueOf(R.id.checkBox) + R.id.checkBox3 + R.id.checkBox5 + R.id.checkBox2 + R.id.checkBox4 + R.id.checkBox2 + R.id.checkBox4 + R.id.checkBox + R.id.checkBox3 + R.id.checkBox5;
            // The int id becomes its decimal digits; ids are joined without separators, so the
            // comparison is on one digit string.
            String idd = String.valueOf(v.getId());
            string += idd;

            if (stringPro.equals(string)) {
                // code pro here
                editor.putBoolean("donate", true);
                Toast.makeText(getApplicationContext(), "Restart app to get full version!", Toast.LENGTH_LONG).show();

            }
        }

// commit all changes you made
        editor.apply();
    }

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_start);

            // Must run before loadAdmobAd, which loads into the mInterstitialAdMob field.
            mInterstitialAdMob = createAdmobFullAd();
            loadAdmobAd();

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Safe to dereference because setSupportActionBar has just installed the toolbar; the
            // up arrow arrives as android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.app_name);

            string = "";
            checkBox = findViewById(R.id.checkBox);
            checkBox2 = findViewById(R.id.checkBox2);
            checkBox3 = findViewById(R.id.checkBox3);
            checkBox4 = findViewById(R.id.checkBox4);
            checkBox5 = findViewById(R.id.checkBox5);
            checkBox6 = findViewById(R.id.checkBox6);
            action_test_sensor = findViewById(R.id.action_test_sensor);
            action_settings = findViewById(R.id.action_settings);
            checkBox.setOnClickListener(this);
            checkBox2.setOnClickListener(this);
            checkBox3.setOnClickListener(this);
            checkBox4.setOnClickListener(this);
            checkBox5.setOnClickListener(this);
            checkBox6.setOnClickListener(this);

            action_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StartActivity.this, Custom.class);
                    startActivity(intent);
                    // The next screen starts first; the ad appears only if one has finished
                    // loading, otherwise navigation happens without it.
                    showGoogleInterstitial();
                }
            });

            action_test_sensor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentTest = new Intent(StartActivity.this, TestSensors.class);
                    startActivity(intentTest);
                    showGoogleInterstitial();
                }
            });

            sp = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
            // Defaults to true so a fresh install counts as a first start; only onDestroy sets it
            // false, so AccessNotification opens on every onCreate until this activity has been
            // destroyed once.
            firstStartApp = sp.getBoolean("theFirstStartApp", true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && firstStartApp) {
                Intent intent = new Intent(this, AccessNotification.class);
                startActivity(intent);
            }

            if (sp != null) {
                // Default true means every switch starts on before anything has been saved.
                checkBox.setChecked(sp.getBoolean("check", true));
                checkBox2.setChecked(sp.getBoolean("check2", true));
                checkBox3.setChecked(sp.getBoolean("check3", true));
                checkBox4.setChecked(sp.getBoolean("check4", true));
                checkBox5.setChecked(sp.getBoolean("check5", true));
                checkBox6.setChecked(sp.getBoolean("check6", true));

                donated = sp.getBoolean("donate", false);
            }
        }

    /**
     * Builds the interstitial from the ad unit id resource; its listener only requests a new ad
     * when one is closed, so another is ready for the next navigation.
     */
    private InterstitialAd createAdmobFullAd() {
        final InterstitialAd mAdmobFullAd = new InterstitialAd(this);
        mAdmobFullAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdListener admobListener = new AdListener() {
            @Override
            public void onAdLoaded() { //This method is called when an ad is received. This means that the ad request was successful and the view has completed loading
            }

            @Override
            public void onAdClosed() { //This method is called when an interstitial ad has been closed and control is returning to the application.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {//This method is called when an ad action is completed and control is about to be returned to the application.
            }

        };
        mAdmobFullAd.setAdListener(admobListener);
        return mAdmobFullAd;
    }

    private void loadAdmobAd() {
        AdRequest fullScreenAdmobReq = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(fullScreenAdmobReq);
    }

    private void showGoogleInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Saves the final switch states and marks the first start as done before calling super.
     */
    @Override
    public void onDestroy() {
        sp = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("check", checkBox.isChecked()); // value to save
        editor.putBoolean("check2", checkBox2.isChecked()); // value to save
        editor.putBoolean("check3", checkBox3.isChecked()); // value to save
        editor.putBoolean("check4", checkBox4.isChecked()); // value to save
        editor.putBoolean("check5", checkBox5.isChecked()); // value to save
        editor.putBoolean("check6", checkBox6.isChecked()); // value to save
        editor.putBoolean("theFirstStartApp", false); // value to save
        editor.apply();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Below Android 5.0 a toast with per_android4 is shown instead of opening
        // AccessNotification.
        if (id == R.id.action_check_permissiion) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(this, AccessNotification.class);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getText(R.string.per_android4), Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes instead of the default behaviour; the back key and the toolbar up arrow both end
     * here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
