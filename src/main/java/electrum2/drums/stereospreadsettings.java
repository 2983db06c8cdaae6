/*
 * Edits the stereo spread of the shared globalSounds.selectedSound. The checkbox switches
 * hasStereoSpread as soon as it changes. The seek bar delay in frames is applied through
 * SetStereoSpreadParams only when the finger lifts, and it is first clamped to 1..882.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class stereospreadsettings extends Activity {

	SeekBar stereospread;
	CheckBox spreadon;
	int delayframes;
	CompoundButton.OnCheckedChangeListener spreadonlistener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				globalSounds.selectedSound.hasStereoSpread = false;
			} else {
				globalSounds.selectedSound.hasStereoSpread = true;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fxstereospreadsettings);
		delayframes = globalSounds.selectedSound.stereodelaylength;

		stereospread = (SeekBar) findViewById(R.id.stereospreadseekbar);
		// The bar runs from 0 to 882, so its upper limit matches the clamp applied on release.
		stereospread.setMax(882);
		stereospread.setOnTouchListener(bartouch);
		stereospread.setProgress(delayframes);
		spreadon = (CheckBox) findViewById(R.id.stereospreadcheckbox);
		spreadon.setChecked(globalSounds.selectedSound.hasStereoSpread);
		spreadon.setOnCheckedChangeListener(spreadonlistener);
	}

	View.OnTouchListener bartouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// keep the delay between 1 and 882
				int newvalue = stereospread.getProgress();
				delayframes = newvalue;
				// A progress of 0 is raised to 1, so the applied delay is never zero.
				if (delayframes < 1) {
					delayframes = 1;
				}
				if (delayframes > 882) {
					delayframes = 882;
				}
				globalSounds.selectedSound.SetStereoSpreadParams(delayframes);

			}
			// Returning false lets the SeekBar handle the touch itself, so the thumb still moves
			// while dragging.
			return false;
		}
	};
}
