/*
 * Keeps the Custom screen's proximity label in step with its seek bar, in centimetres. On the
 * first change only, it also shows Custom's toastMessage, using Custom's proximityToastCount as
 * the flag.
 */
package app.club.autoearpickup;

import android.widget.SeekBar;
import android.widget.Toast;

public class ProximityBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * This is the Custom activity whose views and counter are read and written; its textView_pro
     * and seekBar_pro must already be set when the first change arrives.
     */
    final Custom custom;

    ProximityBarListener(final Custom custom) {
        this.custom = custom;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The label shows the raw progress value followed by " cm".
        this.custom.textView_pro.setText((this.custom.seekBar_pro.getProgress()) +" cm");
        // proximityToastCount is 0 only before the first change, so the toast appears once per
        // Custom.
        if(this.custom.proximityToastCount==0){
            Toast.makeText(this.custom.getApplicationContext(), this.custom.toastMessage, Toast.LENGTH_SHORT).show();
            this.custom.proximityToastCount ++;
        }

    }

    /**
     * The start and end of a touch need no action, because the label is updated only in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
