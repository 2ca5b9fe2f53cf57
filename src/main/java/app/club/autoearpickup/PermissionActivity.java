/*
 * Lets the user grant three permission groups (phone, contacts, microphone) through three
 * switches, and closes through a button. onCreate sets each switch to checked when its whole group
 * is already granted. A switch click asks for that group. onRequestPermissionsResult then sets the
 * switch from the first grant result. The button shows a toast when any switch is still off and
 * finishes either way.
 */
package app.club.autoearpickup;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView textViewPermission;
    private Switch switchPhone,switchContact,switchMicrophone;
    private Button buttonPermission;

    /**
     * Request codes let onRequestPermissionsResult tell which switch started a request, so the
     * three values must stay distinct.
     */
    final int phoneRequestCode = 1;
    final int contactRequestCode = 2;
    final int microphoneRequestCode = 3;


    /**
     * The result handler reads only grantResults[0], so the phone switch follows READ_PHONE_STATE
     * alone and ignores the CALL_PHONE outcome.
     */
    final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
    };
    final String[] contactPermissions = {
            Manifest.permission.GET_ACCOUNTS,
    };
    final String[] microphonePermissions ={
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Counts the granted entries and returns true only when every one is granted. An empty array
     * returns true, since 0 == 0.
     */
    public boolean hasAllPermissions(Context context, String[] permissions) {
        int hasQuantity = 0;
        int permissionQuantity = permissions.length;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                hasQuantity += 1;
            }
        }

        return hasQuantity == permissionQuantity;
    }

    public void warnAndFinish() {
        Log.e("@@","hello");
        Context context = getApplicationContext();
        String text = (String) getText(R.string.stringPermission);
        int duration = Toast.LENGTH_LONG;
        // The message depends only on the switches' checked state, not on a fresh permission
        // check. finish() runs whether or not the toast is shown.
        if(!switchPhone.isChecked()||!switchContact.isChecked()||!switchMicrophone.isChecked()){
            Toast.makeText(context,text,duration).show();
        }
        finish();
    }

    /**
     * requestPermissions is the Activity method added in API 23 (M). The annotation tells lint
     * that this call is made knowingly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // A Switch flips its checked state before the listener runs, so tapping a checked switch
        // unchecks it first. The request result then sets it back to the real state, e.g. checked
        // again when the permission is already granted.
        switch (v.getId()){
            case R.id.switchPhone:
                requestPermissions(phonePermissions,phoneRequestCode);
                break;
            case R.id.switchContact:
                requestPermissions(contactPermissions,contactRequestCode);
                break;
            case R.id.switchMicrophone:
                requestPermissions(microphonePermissions,microphoneRequestCode);
                break;
            // As the last case it needs no break.
            case R.id.buttonPermission:
                warnAndFinish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Keeps the window from closing on a touch outside it when shown in a dialog style.
        setFinishOnTouchOutside(false);
        textViewPermission = findViewById(R.id.textViewPermission);

        switchPhone = findViewById(R.id.switchPhone);
        switchContact = findViewById(R.id.switchContact);
        switchMicrophone = findViewById(R.id.switchMicrophone);

        buttonPermission = findViewById(R.id.buttonPermission);

        switchPhone.setOnClickListener(this);
        switchContact.setOnClickListener(this);
        switchMicrophone.setOnClickListener(this);

        buttonPermission.setOnClickListener(this);

        // These checks run after the listeners are attached. setChecked fires no click, so no
        // permission request starts here.
        boolean hasPhonePermission = hasAllPermissions(this,phonePermissions);
        boolean hasContactPermission = hasAllPermissions(this,contactPermissions);
        boolean hasMicrophonePermission = hasAllPermissions(this,microphonePermissions);

        // Switches are only ever set to checked here, so a missing grant leaves the layout's
        // default state.
        if (hasPhonePermission) {
            switchPhone.setChecked(true);
        }
        if (hasContactPermission) {
            switchContact.setChecked(true);
        }
        if (hasMicrophonePermission) {
            switchMicrophone.setChecked(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was interrupted
        switch (requestCode){
            case phoneRequestCode:
                // An interrupted request gives an empty array, and the length check turns that
                // into unchecked.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    switchPhone.setChecked(true);
                }
                else{
                    switchPhone.setChecked(false);
                }

                break;
            case contactRequestCode:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    switchContact.setChecked(true);
                }
                else{
                    switchContact.setChecked(false);
                }
                break;
            case microphoneRequestCode:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    switchMicrophone.setChecked(true);
                }
                else{
                    switchMicrophone.setChecked(false);
                }
                break;
        }
    }
}
