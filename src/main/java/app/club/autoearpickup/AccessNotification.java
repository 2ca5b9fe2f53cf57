/*
 * Shows whether this app holds notification access and walks the user to the system screen that
 * grants it. onCreate binds the switch and button and syncs the switch through updateSwitch, and
 * onResume syncs it again so a change made in system settings shows on return. Tapping the switch
 * opens the notification listener settings on Lollipop and later. The button re-checks access with
 * checkAccessAndNotify, which shows a toast when access is missing. On Marshmallow and later the
 * button also launches PermissionActivity first and then closes this screen.
 */
package app.club.autoearpickup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

public class AccessNotification extends AppCompatActivity {

    Button buttonAccessNoti;
    Switch switchAccessNoti;

    /**
     * Sets the switch from the system setting, matching on the package name. An unset setting
     * means no access.
     */
    public void updateSwitch(){
        Context ctx = getApplicationContext();

        try {
            // The secure setting holds the enabled listener components as one string, so a plain
            // substring match on the package name decides access.
            String enabledNotificationListeners = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");

            if (enabledNotificationListeners != null && enabledNotificationListeners.contains(ctx.getPackageName())) {
                switchAccessNoti.setChecked(true);
            } else {
                Log.d("L: ", "error");
                switchAccessNoti.setChecked(false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Runs the same check as updateSwitch but also toasts stringAccessNoti when access is missing,
     * and closes the activity if reading the setting throws.
     */
    public void checkAccessAndNotify() {
        Context ctx = getApplicationContext();
        String toastAccessNoti = (String) getText(R.string.stringAccessNoti);

        try {
            String enabledNotificationListeners = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");

            if (enabledNotificationListeners != null && enabledNotificationListeners.contains(ctx.getPackageName())) {
                switchAccessNoti.setChecked(true);
            } else {
                Log.d("L: ", "error 2");
                Toast.makeText(ctx,toastAccessNoti,Toast.LENGTH_LONG).show();
                switchAccessNoti.setChecked(false);
            }

        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_notification);
        // Touches outside the window bounds do not close the activity, so the user has to leave
        // through the button.
        setFinishOnTouchOutside(false);
        switchAccessNoti = findViewById(R.id.switchAccessNoti);
        buttonAccessNoti = findViewById(R.id.buttonAccessNoti);

        // The label tells the user what the button will do: on Marshmallow and later it moves on
        // to PermissionActivity, on older releases it only re-checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            buttonAccessNoti.setText("NEXT");
        } else {
            buttonAccessNoti.setText("OK");
        }

        try {
              updateSwitch();
           } catch (Exception e) {
            e.printStackTrace();
        }


        buttonAccessNoti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // PermissionActivity is started before the check and the finish, so a
                    // missing-access toast can still show and this screen leaves the back stack.
                    startActivity((new Intent(getApplicationContext(), PermissionActivity.class)));
                    checkAccessAndNotify();
                    finish();
                } else {
                    checkAccessAndNotify();
                }


            }
        });


        switchAccessNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The tap toggles the switch visually, but onResume rewrites it from the real
                    // setting when the user returns. Below Lollipop the tap changes nothing except
                    // the switch's own visual state.
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-syncs before the activity becomes interactive, picking up any grant or revoke made in
        // system settings.
        updateSwitch();
        super.onResume();
    }
}
