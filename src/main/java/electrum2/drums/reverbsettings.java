/*
 * Edits the reverb of globalSounds.selectedSound. Room size, mix and damp are floats from 0 to 1,
 * shown on seek bars from 0 to 100. A value is converted back and the sound re-rendered only when
 * the finger lifts. ClearFx and DoFx both re-run SetPitch, which can change samplefulllen, then
 * move the start and end points in proportion before ApplyEffects. Every re-render holds
 * globalSounds.lockstring.
 */
package electrum2.drums;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

public class reverbsettings extends Activity {

	CheckBox reverbon;
	SeekBar roomsizeseek;
	SeekBar drywetmixseek;
	SeekBar dampseek;
	float roomsize;
	float drywetmix;
	float damp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fxreverbsettings);
		roomsize = globalSounds.selectedSound.fxreverbroomsize;
		drywetmix = globalSounds.selectedSound.fxreverbdrywetmix;
		damp = globalSounds.selectedSound.fxreverbdamp;
		roomsizeseek = (SeekBar) findViewById(R.id.roomsizeseekbar);
		roomsizeseek.setMax(100);
		roomsizeseek.setOnTouchListener(roomsizetouch);
		drywetmixseek = (SeekBar) findViewById(R.id.drywetmixseekbar);
		drywetmixseek.setOnTouchListener(drywetmixtouch);
		drywetmixseek.setMax(100);
		drywetmixseek = (SeekBar) findViewById(R.id.drywetmixseekbar);
		drywetmixseek.setOnTouchListener(drywetmixtouch);
		drywetmixseek.setMax(100);
		dampseek = (SeekBar) findViewById(R.id.dampseekbar);
		dampseek.setOnTouchListener(damptouch);
		dampseek.setMax(100);
		// Float to progress truncates, so 0.555 shows as 55.
		roomsizeseek.setProgress((int)(roomsize * 100f));
		drywetmixseek.setProgress((int)(drywetmix * 100f));
		dampseek.setProgress((int)(damp * 100f));
		reverbon = (CheckBox) findViewById(R.id.reverbcheckbox);
		reverbon.setChecked(globalSounds.selectedSound.hasReverb);
		reverbon.setOnCheckedChangeListener(reverbonlistener);
	}
	
	/**
	 * Removes the reverb, then rebuilds the sound the same way DoFx does.
	 */
	private void ClearFx() {
		globalSounds.selectedSound.ClearReverb();
		int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
		globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
		// The ratios use the full length saved before SetPitch. With old length 1000, samplelen
		// 800 and startpos 100, a new length of 1200 gives samplelen 960 and startpos 120.
		double endpointdiff = (double)globalSounds.selectedSound.samplelen/(double)oldsamplefulllen;
		double startposdiff = (double)globalSounds.selectedSound.startpos/(double)oldsamplefulllen;
		globalSounds.selectedSound.samplelen = (int)(globalSounds.selectedSound.samplefulllen * endpointdiff);
		globalSounds.selectedSound.startpos = (int)(globalSounds.selectedSound.samplefulllen * startposdiff);
		// Truncation and rounding must not push the end past the sample or the start below zero.
		if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
			globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
		if (globalSounds.selectedSound.startpos < 0)
			globalSounds.selectedSound.startpos = 0;
		// On failure the sound supplies its own message text for the toast.
		if (!globalSounds.selectedSound.ApplyEffects(false)) 
		{
			Toast temptoast = Toast.makeText(reverbsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG);
			temptoast.show();
		}
		// Requests a collection after the sample buffers have been rebuilt.
		System.gc();
	}
	private void DoFx() {
		// When reverb is off, slider moves only store the new value. It is applied once the
		// checkbox turns reverb on.
		if (globalSounds.selectedSound.hasReverb) 
		{
			globalSounds.selectedSound.SetReverbParams(roomsize, drywetmix, damp);
			Log.i("params", "room: " + (new Float(roomsize)).toString() + " mix: " + (new Float(drywetmix)).toString()
					+ " damp: " + (new Float(damp)).toString());
			int oldsamplefulllen = globalSounds.selectedSound.samplefulllen;
			globalSounds.selectedSound.SetPitch(globalSounds.selectedSound.pitch);
			double endpointdiff = (double)globalSounds.selectedSound.samplelen/(double)oldsamplefulllen;
			double startposdiff = (double)globalSounds.selectedSound.startpos/(double)oldsamplefulllen;
			globalSounds.selectedSound.samplelen = (int)(globalSounds.selectedSound.samplefulllen * endpointdiff);
			globalSounds.selectedSound.startpos = (int)(globalSounds.selectedSound.samplefulllen * startposdiff);
			if (globalSounds.selectedSound.samplelen > globalSounds.selectedSound.samplefulllen) 
				globalSounds.selectedSound.samplelen = globalSounds.selectedSound.samplefulllen;
			if (globalSounds.selectedSound.startpos < 0)
				globalSounds.selectedSound.startpos = 0;
			if (!globalSounds.selectedSound.ApplyEffects(false)) 
			{
				Toast temptoast = Toast.makeText(reverbsettings.this, globalSounds.selectedSound.errmessage, Toast.LENGTH_LONG);
				temptoast.show();
			}
			System.gc();
		}
	}
	CheckBox.OnCheckedChangeListener reverbonlistener = new CheckBox.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// hasReverb is set before the call, because DoFx checks it.
			if (isChecked == false) {
				globalSounds.selectedSound.hasReverb = false;
				synchronized(globalSounds.lockstring) {
					ClearFx();
				}
			} else {
				globalSounds.selectedSound.hasReverb = true;
				synchronized(globalSounds.lockstring) {
					DoFx();
				}
			}
		}
	};
	OnTouchListener roomsizetouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Re-rendering only on ACTION_UP avoids a full render for every drag step. Returning
			// false leaves the touch to the SeekBar itself.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int newvalue = roomsizeseek.getProgress();
				// For example, progress 42 becomes 0.42.
				float newfloat = (float)newvalue/100f;
				roomsize = newfloat;
				synchronized(globalSounds.lockstring) {
					DoFx();
				}
			}
			return false;
		}
	};
	OnTouchListener drywetmixtouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int newvalue = drywetmixseek.getProgress();
				float newfloat = (float)newvalue/100f;
				drywetmix = newfloat;
				synchronized(globalSounds.lockstring) {
					DoFx();
				}
			}
			return false;
		}
	};
	OnTouchListener damptouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int newvalue = dampseek.getProgress();
				float newfloat = (float)newvalue/100f;
				damp = newfloat;
				synchronized(globalSounds.lockstring) {
					DoFx();
				}
			}
			return false;
		}
	};
}
