package app.club.autoearpickup;

import android.widget.SeekBar;
import android.widget.Toast;

public class ProgressCha implements SeekBar.OnSeekBarChangeListener {
    final Custom custom;

    ProgressCha(final Custom custom) {
        this.custom = custom;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // The label shows the raw progress value followed by " cm".
        this.custom.textView_pro.setText((this.custom.seekBar_pro.getProgress()) +" cm");
        // counterA is 0 only before the first change, so the toast appears once per Custom.
        if(this.custom.counterA==0){
            Toast.makeText(this.custom.getApplicationContext(), this.custom.toastMessage, Toast.LENGTH_SHORT).show();
            this.custom.counterA ++;
        }

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
