package electrum2.drums;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

public class electrum extends Activity {

	ImageView drumbutton1;
	ImageView drumbutton2;
	ImageView drumbutton3;
	ImageView drumbutton4;
	ImageView drumbutton5;
	ImageView drumbutton6;
	ImageView drumbutton7;
	ImageView drumbutton8;
	ImageView drumbutton9;
	ImageView drumbutton10;
	ImageView drumbutton11;
	ImageView drumbutton12;
	ImageView drumbutton13;
	ImageView drumbutton14;
	ImageView drumbutton15;
	ImageView drumbutton16;

	ImageView soundslot1;
	ImageView soundslot2;
	ImageView soundslot3;
	ImageView soundslot4;
	ImageView soundslot5;
	ImageView soundslot6;
	ImageView soundslot7;
	ImageView soundslot8;
	ImageView soundslot9;
	ImageView soundslot10;
	ImageView soundslot11;
	ImageView soundslot12;
	ImageView soundslot13;
	ImageView soundslot14;
	ImageView soundslot15;
	ImageView soundslot16;

	AudioTrack audioTrack;
	boolean wasMuted;

	boolean IsPlaying = false;
	boolean CreatingSound = false;
	/**
	 * Static fields are shared by every instance of this activity.
	 */
	public static int externalsequencepatternpos = 0;
	public boolean PatternSequenceMode = false;

	/**
	 * Every slot is first redrawn as normal or muted, so only one slot ends up highlighted. A
	 * soundid outside 1..16 leaves none highlighted.
	 */
	public void DisplaySelectedSound(int soundid) {

		if (globalSounds.sound1.mute == false)
			soundslot1.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot1.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound2.mute == false)
			soundslot2.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot2.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound3.mute == false)
			soundslot3.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot3.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound4.mute == false)
			soundslot4.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot4.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound5.mute == false)
			soundslot5.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot5.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound6.mute == false)
			soundslot6.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot6.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound7.mute == false)
			soundslot7.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot7.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound8.mute == false)
			soundslot8.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot8.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound9.mute == false)
			soundslot9.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot9.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound10.mute == false)
			soundslot10.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot10.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound11.mute == false)
			soundslot11.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot11.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound12.mute == false)
			soundslot12.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot12.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound13.mute == false)
			soundslot13.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot13.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound14.mute == false)
			soundslot14.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot14.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound15.mute == false)
			soundslot15.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot15.setImageResource(R.drawable.soundslotmuted);

		if (globalSounds.sound16.mute == false)
			soundslot16.setImageResource(R.drawable.soundslotnormal);
		else
			soundslot16.setImageResource(R.drawable.soundslotmuted);

		switch (soundid) {
		case 1:
			if (globalSounds.sound1.mute == true)
				soundslot1.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot1.setImageResource(R.drawable.soundslotselected);
			break;

		case 2:
			if (globalSounds.sound2.mute == true)
				soundslot2.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot2.setImageResource(R.drawable.soundslotselected);

			break;
		case 3:
			if (globalSounds.sound3.mute == true)
				soundslot3.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot3.setImageResource(R.drawable.soundslotselected);
			break;
		case 4:
			if (globalSounds.sound4.mute == true)
				soundslot4.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot4.setImageResource(R.drawable.soundslotselected);
			break;
		case 5:
			if (globalSounds.sound5.mute == true)
				soundslot5.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot5.setImageResource(R.drawable.soundslotselected);
			break;
		case 6:
			if (globalSounds.sound6.mute == true)
				soundslot6.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot6.setImageResource(R.drawable.soundslotselected);
			break;
		case 7:
			if (globalSounds.sound7.mute == true)
				soundslot7.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot7.setImageResource(R.drawable.soundslotselected);
			break;
		case 8:
			if (globalSounds.sound8.mute == true)
				soundslot8.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot8.setImageResource(R.drawable.soundslotselected);
			break;
		case 9:
			if (globalSounds.sound9.mute == true)
				soundslot9.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot9.setImageResource(R.drawable.soundslotselected);
			break;
		case 10:
			if (globalSounds.sound10.mute == true)
				soundslot10.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot10.setImageResource(R.drawable.soundslotselected);
			break;
		case 11:
			if (globalSounds.sound11.mute == true)
				soundslot11.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot11.setImageResource(R.drawable.soundslotselected);
			break;
		case 12:
			if (globalSounds.sound12.mute == true)
				soundslot12.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot12.setImageResource(R.drawable.soundslotselected);
			break;
		case 13:
			if (globalSounds.sound13.mute == true)
				soundslot13.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot13.setImageResource(R.drawable.soundslotselected);
			break;
		case 14:
			if (globalSounds.sound14.mute == true)
				soundslot14.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot14.setImageResource(R.drawable.soundslotselected);
			break;
		case 15:
			if (globalSounds.sound15.mute == true)
				soundslot15.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot15.setImageResource(R.drawable.soundslotselected);
			break;
		case 16:
			if (globalSounds.sound16.mute == true)
				soundslot16.setImageResource(R.drawable.soundslotselectedmute);
			else
				soundslot16.setImageResource(R.drawable.soundslotselected);
			break;

		}

	}

	boolean canStop = false;

	/**
	 * A soundid outside 1..16 keeps the previous selection. The mute toggle below then applies to
	 * that sound.
	 */
	private void SetSelectedSound(int soundid) {
		switch (soundid) {
		case 1:
			globalSounds.selectedSound = globalSounds.sound1;
			break;
		case 2:
			globalSounds.selectedSound = globalSounds.sound2;
			break;
		case 3:
			globalSounds.selectedSound = globalSounds.sound3;
			break;
		case 4:
			globalSounds.selectedSound = globalSounds.sound4;
			break;
		case 5:
			globalSounds.selectedSound = globalSounds.sound5;
			break;
		case 6:
			globalSounds.selectedSound = globalSounds.sound6;
			break;
		case 7:
			globalSounds.selectedSound = globalSounds.sound7;
			break;
		case 8:
			globalSounds.selectedSound = globalSounds.sound8;
			break;
		case 9:
			globalSounds.selectedSound = globalSounds.sound9;
			break;
		case 10:
			globalSounds.selectedSound = globalSounds.sound10;
			break;
		case 11:
			globalSounds.selectedSound = globalSounds.sound11;
			break;
		case 12:
			globalSounds.selectedSound = globalSounds.sound12;
			break;
		case 13:
			globalSounds.selectedSound = globalSounds.sound13;
			break;
		case 14:
			globalSounds.selectedSound = globalSounds.sound14;
			break;
		case 15:
			globalSounds.selectedSound = globalSounds.sound15;
			break;
		case 16:
			globalSounds.selectedSound = globalSounds.sound16;
			break;

		}

		// while wasMuted is set, selecting a sound toggles its mute flag;
		// unmuting a sound also clears wasMuted
		if (wasMuted == true) {
			if (globalSounds.selectedSound.mute == true) {
				globalSounds.selectedSound.mute = false;
				wasMuted = false;

			} else
				globalSounds.selectedSound.mute = true;

		}

		// Runs after the mute toggle so the slot images show the updated mute state.
		DisplaySelectedSound(soundid);
		DisplaySoundSlots();
	}

	public static boolean sequenceplayedfromexternal = false;

	/**
	 * Steps from this count up to 15 are shown disabled.
	 */
	public static int numberofslots = 16;
	public boolean IsExporting = false;

	/**
	 * PatternSequenceMode is set before the empty check, so it stays true even when nothing plays.
	 */
	private void PlaySequence() {
		PatternSequenceMode = true;

		if (globalSounds.songsequence.size() == 0) {

			Toast temptoast1 = Toast.makeText(this,
					"No pattern sequence data to play!", Toast.LENGTH_SHORT);

			temptoast1.show();
			return;
		}

		IsExporting = false;

		sequenceplayedfromexternal = false;
		externalsequencepatternpos = 0;
		// External and live flags are cleared before the sound is rebuilt, so CreateSound sees a
		// fresh sequence starting from pattern 0.
		globalSounds.livemode = false;

		// Any current playback is stopped before a new sound is created.
		StopPlaying();

		CreateSound();
	}

	/**
	 * canStop is cleared first so the wait below only ends once it is set true again elsewhere.
	 * Nothing in this method sets it.
	 */
	public void StopPlaying() {
		canStop = false;
		CreatingSound = false;

		try {

			stopAllPadTracks();
			if (globalSounds.hasvocals)
				globalSounds.vocals.closeTrack();

			// The flags, button lights and release below only change while the track is playing. A
			// paused or stopped track keeps IsPlaying as it was.
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

				// Blocks the calling thread in 20 ms steps with no timeout. This includes the
				// phone listener and onDestroy.
				while (canStop == false) {
					Thread.sleep(20);
				}
				audioTrack.stop();
				// A released AudioTrack cannot be played again, so later playback needs a newly
				// built track.
				audioTrack.release();
				IsPlaying = false;
				globalSounds.IsPlaying = false;
				ResetDrumButtonLights();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * disabled wins over everything else. The accent image only shows when the step is on.
	 */
	private void SetButtonLight(boolean onoroff, boolean accented,
			ImageView drum, boolean disabled) {
		if (disabled) {
			drum.setImageResource(R.drawable.drumbuttondisabled);
		} else if (onoroff) {
			if (accented)
				drum.setImageResource(R.drawable.drumbuttonpushed);
			else
				drum.setImageResource(R.drawable.drumbuttonenabled);
		} else {
			drum.setImageResource(R.drawable.drumbuttonnormal);
		}

	}

	/**
	 * Loop indexes are 0-based and buttons 1-based. Index 0 maps to drumbutton1.
	 */
	private void DisplaySoundSlots() {
		for (int count = 0; count <= 15; count++) {
			boolean testval = globalSounds.selectedSound.getPlaySlot(count);
			boolean accentval = globalSounds.selectedSound
					.getAccentSlot(count);

			boolean disabled = false;
			// Steps at or past numberofslots are drawn disabled whatever their play or accent
			// state. With the default of 16, none are.
			if (count >= numberofslots)
				disabled = true;

			switch (count) {
			case 0:
				SetButtonLight(testval, accentval, drumbutton1, disabled);
				break;
			case 1:
				SetButtonLight(testval, accentval, drumbutton2, disabled);
				break;
			case 2:
				SetButtonLight(testval, accentval, drumbutton3, disabled);
				break;
			case 3:
				SetButtonLight(testval, accentval, drumbutton4, disabled);
				break;
			case 4:
				SetButtonLight(testval, accentval, drumbutton5, disabled);
				break;
			case 5:
				SetButtonLight(testval, accentval, drumbutton6, disabled);
				break;
			case 6:
				SetButtonLight(testval, accentval, drumbutton7, disabled);
				break;
			case 7:
				SetButtonLight(testval, accentval, drumbutton8, disabled);
				break;
			case 8:
				SetButtonLight(testval, accentval, drumbutton9, disabled);
				break;
			case 9:
				SetButtonLight(testval, accentval, drumbutton10, disabled);
				break;
			case 10:
				SetButtonLight(testval, accentval, drumbutton11, disabled);
				break;
			case 11:
				SetButtonLight(testval, accentval, drumbutton12, disabled);
				break;
			case 12:
				SetButtonLight(testval, accentval, drumbutton13, disabled);
				break;
			case 13:
				SetButtonLight(testval, accentval, drumbutton14, disabled);
				break;
			case 14:
				SetButtonLight(testval, accentval, drumbutton15, disabled);
				break;
			case 15:
				SetButtonLight(testval, accentval, drumbutton16, disabled);
				break;
			}

		}
	}

	/**
	 * Only a ringing call stops playback. Other call states are ignored, and playback is not
	 * resumed afterwards.
	 */
	private PhoneStateListener telephonestate = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				electrum.this.StopPlaying();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		// Playback is stopped before the pad tracks are released.
		StopPlaying();

		releaseAllPadTracks(); // free all AudioTracks
		TelephonyManager telmanager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes this listener from telephony callbacks.
		telmanager.listen(telephonestate, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();

		// IsOwnActivity skips the save for a single pause only. It is cleared right after, so the
		// next pause saves again.
		if (!globalSounds.IsOwnActivity) {
			// Patterns and options go under the stored external path plus "/electrum".
			SavePatterns(globalSounds.externalstorage + "/electrum", true);
			SaveOptions(globalSounds.externalstorage + "/electrum/options.dat");
		}

		globalSounds.IsOwnActivity = false;

		SharedPreferences settings = getSharedPreferences(
				"ElectrumPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("externalsdpath", globalSounds.externalstorage);

		// commit writes the preference synchronously before onPause returns.
		editor.commit();

	}

	/**
	 * On failure the exception is dropped and both playing flags are cleared, so callers see
	 * playback as off.
	 */
	public void PlaySounds() {
		try {
			audioTrack.play();
			IsPlaying = true;
			globalSounds.IsPlaying = true;
		} catch (Exception ex) {
			IsPlaying = false;
			globalSounds.IsPlaying = false;
		}
	}

	/**
	 * Keeps the start point and length at the same fraction of the full range when that range
	 * changes. For example, oldfullrange 1000, startpos 500 and samplelen 250 with a new
	 * samplefulllen of 2000 give startpos 1000 and samplelen 500. Casting to int truncates toward
	 * zero.
	 */
	private void FixSoundRangePoints(soundObj soundin, int oldfullrange) {
		// fix location range points
		// keep same percentage values when zooming in and out

		// get % of the old full range

		double endpointdiff = soundin.samplelen / (double) oldfullrange;
		double startposdiff = soundin.startpos / (double) oldfullrange;

		// apply % to new range and set lengths accordingly

		soundin.samplelen = (int) (soundin.samplefulllen * endpointdiff);
		soundin.startpos = (int) (soundin.samplefulllen * startposdiff);

		// fix range if new length is longer than max loop length

		if (soundin.samplelen > soundin.samplefulllen) {
			soundin.samplelen = soundin.samplefulllen;
		}

		// fix startpos if < 0

		if (soundin.startpos < 0) {
			soundin.startpos = 0;
		}

	}

}
