/*
 * Mirrors the Custom screen's shake seek bar in its label as a number counted from one. On the
 * first change only, it shows Custom's toastMessage, with Custom's shakeToastCount as the flag,
 * which is kept apart from the proximity bar's counter.
 */
package app.club.autoearpickup;

import android.widget.SeekBar;
import android.widget.Toast;

public class ShakeBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * This is the Custom activity whose textView_shake, seekBar_shake and shakeToastCount are read
     * and written here; the views must exist before the first change.
     */
    final Custom custom;

    ShakeBarListener(final Custom custom) {
        this.custom = custom;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The addition runs before the string join, so the label is progress plus one. For
        // example, progress 4 shows "5".
        this.custom.textView_shake.setText(1+ this.custom.seekBar_shake.getProgress() +"");
        // shakeToastCount is 0 only before the first change, so the toast appears once per
        // Custom.
        if(this.custom.shakeToastCount==0){
            Toast.makeText(this.custom.getApplicationContext(), this.custom.toastMessage, Toast.LENGTH_SHORT).show();
            this.custom.shakeToastCount ++;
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
