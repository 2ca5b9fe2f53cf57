package app.club.autoearpickup;

import android.widget.SeekBar;
import android.widget.Toast;

public class ProgressCha1 implements SeekBar.OnSeekBarChangeListener {
    final Custom custom;

    ProgressCha1(final Custom custom) {
        this.custom = custom;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // The addition runs before the string join, so the label is progress plus one. For
        // example, progress 4 shows "5".
        this.custom.textView_shake.setText(1+ this.custom.seekBar_shake.getProgress() +"");
        // counterB is 0 only before the first change, so the toast appears once per Custom.
        if(this.custom.counterB==0){
            Toast.makeText(this.custom.getApplicationContext(), this.custom.toastMessage, Toast.LENGTH_SHORT).show();
            this.custom.counterB ++;
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
