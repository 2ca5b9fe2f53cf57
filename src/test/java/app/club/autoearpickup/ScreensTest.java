/*
 * Exercises each activity under Robolectric, starting from the launch intent the manifest
 * declares. The checks cover which activity or settings action each screen opens, what it writes
 * to the mySharedPreferences file, which toasts it shows, and that its back controls finish it.
 * Switches, buttons and seek bars are driven through their views, menu items through the shadow
 * activity, and sensor readings through PhoneTest.feed.
 */
package app.club.autoearpickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens, from the launcher on.
 */
public class ScreensTest extends PhoneTest {
    SharedPreferences preferences;

    @Before
    public void getPreferences() {
        preferences = app.getSharedPreferences("mySharedPreferences", 0);
    }

    /**
     * Returns the class name of the next activity started, or the action when the intent names no
     * component, or null when nothing was started. Each call consumes one recorded intent.
     */
    String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    ActivityController<StartActivity> launch() {
        // Resolves the launcher entry, checks that it is StartActivity, and runs that activity
        // through setup with the same intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup();
    }

    @Test
    public void mainScreenSavesSwitchesAndOpensTheOtherScreens() {
        ActivityController<StartActivity> controller = launch();
        StartActivity main = controller.get();
        // On the first launch, StartActivity opens AccessNotification straight away.
        assertEquals(AccessNotification.class.getName(), nextStarted(main));

        // Clicking checkBox3 unchecks it, stores false under check3 and shows the mainToast text.
        main.findViewById(R.id.checkBox3).performClick();
        assertFalse(preferences.getBoolean("check3", true));
        assertEquals(app.getString(R.string.mainToast), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.action_settings).performClick();
        assertEquals(Custom.class.getName(), nextStarted(main));
        main.findViewById(R.id.action_test_sensor).performClick();
        assertEquals(TestSensors.class.getName(), nextStarted(main));
        // action_check_permissiion is a menu item and is clicked through the shadow, while
        // action_settings and action_test_sensor are clicked as views.
        shadowOf(main).clickMenuItem(R.id.action_check_permissiion);
        assertEquals(AccessNotification.class.getName(), nextStarted(main));

        ((Switch) main.findViewById(R.id.checkBox5)).setChecked(false);
        controller.pause().stop().destroy();
        assertFalse(preferences.getBoolean("check5", true));

        // A second launch opens nothing, shows checkBox3 unchecked from the saved preference, and
        // finishes when the home item is clicked.
        main = launch().get();
        assertNull(nextStarted(main));
        assertFalse(((Switch) main.findViewById(R.id.checkBox3)).isChecked());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsBarsShowTheirValuesAndAreSaved() {
        ActivityController<Custom> controller = Robolectric.buildActivity(Custom.class).setup();
        Custom settings = controller.get();
        SeekBar proximityBar = settings.findViewById(R.id.seekBar_pro), shakeBar = settings.findViewById(R.id.seekBar_shake);
        // The proximity bar's maximum of 5 matches the sensor range set in PhoneTest.
        assertEquals(5, proximityBar.getMax());

        // Two changes produce only one toast because the counter is raised on the first change,
        // and the label shows the last value, 3 cm.
        proximityBar.setProgress(4);
        proximityBar.setProgress(3);
        assertEquals("3 cm", ((TextView) settings.findViewById(R.id.textView_pro)).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
        // Shake progress 0 reads as 1, and because this bar has its own counter its first change
        // adds a second toast.
        shakeBar.setProgress(0);
        assertEquals("1", ((TextView) settings.findViewById(R.id.textView_shake)).getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.customToast), ShadowToast.getTextOfLatestToast());

        // Pausing writes both bar positions; the -1 defaults expose a missing write.
        controller.pause();
        assertEquals(3, preferences.getInt("seekBarProSet", -1));
        assertEquals(0, preferences.getInt("seekBarShakeSet", -1));

        // The voice-language label and the three command fields start disabled.
        for (int id : new int[]{R.id.textViewVoiceLang, R.id.editTextCommand, R.id.editTextCommand2, R.id.editTextCommand3}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void voiceLanguageIsNotAskedForWithoutTheFullVersion() {
        Custom settings = Robolectric.buildActivity(Custom.class).setup().get();
        View label = settings.findViewById(R.id.textViewVoiceLang);
        long now = SystemClock.uptimeMillis();
        // The tap is sent as a down event and an up event 50 ms later, and the looper is idled so
        // that any posted work runs before the broadcasts are checked.
        label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("android.speech.action.GET_LANGUAGE_DETAILS".equals(sent.getAction()));
        }
    }

    @Test
    public void sensorTestShowsLiveValues() {
        TestSensors test = Robolectric.buildActivity(TestSensors.class).setup().get();
        TextView distance = test.findViewById(R.id.textView_values_prox), acceleration = test.findViewById(R.id.textView_values_acc);
        // Before any event, the distance label shows the sensor's 5 cm maximum range.
        assertEquals("d = 5 cm", distance.getText().toString());

        // 1.234 is shown as 1.23, while -0.5 and 9.81 appear as given; the distance 2 is shown as
        // "d = 2 cm".
        feed(0, accelerometer, 1.234f, -0.5f, 9.81f);
        feed(0, proximity, 2);
        assertEquals("x = 1.23 m/s2 \ny = -0.5 m/s2 \nz = 9.81 m/s2", acceleration.getText().toString());
        assertEquals("d = 2 cm", distance.getText().toString());
        test.findViewById(R.id.iv_back).performClick();
        assertTrue(test.isFinishing());
    }

    @Test
    public void settingsAndSensorTestOpenWithoutAProximitySensor() {
        // This passes as long as neither screen throws during setup without a proximity sensor.
        shadowOf(sensors).removeSensor(proximity);
        Robolectric.buildActivity(Custom.class).setup();
        Robolectric.buildActivity(TestSensors.class).setup();
    }

    @Test
    public void notificationAccessFollowsTheSettingAndGoesOn() {
        // The secure setting lists this app's NotificationReceiverService as package/class, and
        // with that entry the switch starts on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationReceiverService.class.getName());
        ActivityController<AccessNotification> controller = Robolectric.buildActivity(AccessNotification.class).setup();
        AccessNotification access = controller.get();
        Switch accessSwitch = access.findViewById(R.id.switchAccessNoti);
        assertTrue(accessSwitch.isChecked());

        // The click opens the notification-listener settings. Once the setting is emptied, pause
        // and resume bring the switch to off.
        accessSwitch.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(access));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        controller.pause().resume();
        assertFalse(accessSwitch.isChecked());

        // The button opens PermissionActivity, shows stringAccessNoti and finishes the screen.
        access.findViewById(R.id.buttonAccessNoti).performClick();
        assertEquals(PermissionActivity.class.getName(), nextStarted(access));
        assertEquals(app.getString(R.string.stringAccessNoti), ShadowToast.getTextOfLatestToast());
        assertTrue(access.isFinishing());
    }

    @Test
    public void permissionSwitchesFollowTheResultsAndTheButtonWarns() {
        // Only RECORD_AUDIO is granted, so the microphone switch starts on and the phone switch
        // starts off.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Switch phone = permissions.findViewById(R.id.switchPhone);
        assertTrue(((Switch) permissions.findViewById(R.id.switchMicrophone)).isChecked());
        assertFalse(phone.isChecked());

        // The phone switch requests its permissions with code 1, and afterwards it follows the
        // result passed in: off for denied, on for granted.
        phone.performClick();
        assertEquals(1, shadowOf(permissions).getLastRequestedPermission().requestCode);
        permissions.onRequestPermissionsResult(1, permissions.phonePermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(phone.isChecked());
        permissions.onRequestPermissionsResult(1, permissions.phonePermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(phone.isChecked());

        // The button shows stringPermission and finishes the screen.
        permissions.findViewById(R.id.buttonPermission).performClick();
        assertEquals(app.getString(R.string.stringPermission), ShadowToast.getTextOfLatestToast());
        assertTrue(permissions.isFinishing());
    }
}
