/*
 * Robolectric tests for the screens that play or route sound apart from the main grid: the mixer,
 * broadcast control, live mode's song list, vocal recording, the multitouch pads and the storage
 * root setting. Helpers draw views so faders place their knobs, drag a fader's knob, send
 * multi-finger touch events, tap live mode rows by position and count samples of a given value in
 * the last track written. Some checks also go through the main screen and export helpers to see
 * that these screens' changes reach playback, saved patches and files. An @After method stops any
 * playback and resets bpm and the loop flag, which are static.
 */
package electrum2.drums;

import static electrum2.drums.Screens.drag;
import static electrum2.drums.Screens.image;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayingScreensTest {
	/**
	 * Storage root for the main screen; the vocals, patterns, exported and drumkits folders are
	 * checked under electrum/ here.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stop() {
		// Only stops when playing, and MainScreen may be null after
		// broadcastsSetTheBpmStartAndStopPlayback.
		if (globalSounds.MainScreen != null && globalSounds.MainScreen.IsPlaying) globalSounds.MainScreen.StopPlaying();
		electrum.bpm = 120;
		globalSounds.patternlooped = false; // statics outlive a test; a new process starts with false
	}

	/** Draws the view as the screen would (the faders place their knobs when drawn). */
	static void draw(View v) {
		// The bitmap is the view's own size, so drawing runs its layout of knobs as on screen.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Drags a mixer fader's knob up by dy pixels. */
	static void slide(fadercontrol f, float dy) {
		draw(f);
		// newypos is the knob's top after drawing; adding half the knob height grabs its centre.
		float y = f.newypos + globalSounds.mixerknobsizey / 2f;
		// A positive dy drags up and a negative dy drags down, since y grows downward.
		drag(f, f.getWidth() / 2f, y, f.getWidth() / 2f, y - dy);
	}

	@Test
	public void mixerSetsVolumesPanMutesAndResets() {
		electrum e = Screens.main(tmp.getRoot());
		// Tapping the master volume knob on the main screen opens the mixer.
		Screens.tap(Screens.view(e, "mastervolumeknob"));
		mixer m = Screens.started(e, mixer.class).get();
		fadercontrol f1 = (fadercontrol) Screens.view(m, "fader1"), f3 = (fadercontrol) Screens.view(m, "fader3");
		// 30 px up raises the volume above 1.3, and the fader passes its value on to sound1.
		slide(f1, 30);
		assertTrue(f1.GetVolume() > 1.3f);
		assertEquals(f1.GetVolume(), globalSounds.sound1.GetVolume(), 0f);
		slide(f3, -30);
		assertTrue(f3.GetVolume() < 0.7f);
		assertEquals(f3.GetVolume(), globalSounds.sound3.GetVolume(), 0f);
		fadercontrol f17 = (fadercontrol) Screens.view(m, "fader17");
		// Fader 17 is the master fader, which sets globalVolume.
		slide(f17, -40);
		assertTrue(globalSounds.globalVolume < 0.8);
		// Sound 2's fader was not touched and keeps volume 1.
		assertEquals(1f, globalSounds.sound2.GetVolume(), 0f);

		// the pan slider pans the sound last touched (fader 3)
		assertEquals(globalSounds.sound3.drumname, ((TextView) Screens.view(m, "panname")).getText().toString());
		SeekBar pan = (SeekBar) Screens.view(m, "panslider");
		// A press at 90 % of the width with start and end equal jumps the slider there.
		drag(pan, pan.getWidth() * 0.9f, pan.getHeight() / 2f, pan.getWidth() * 0.9f, pan.getHeight() / 2f);
		assertTrue(pan.getProgress() > 75);
		assertEquals(pan.getProgress(), globalSounds.sound3.GetPan());
		// Only the pan of the last touched sound changes; sound1 stays at the centre, 50.
		assertEquals(50, globalSounds.sound1.GetPan());

		Button mute2 = (Button) Screens.view(m, "mutebutton2");
		Screens.tap(mute2);
		assertTrue(globalSounds.sound2.getTrackMute());
		assertEquals(Color.RED, mute2.getCurrentTextColor());
		// A mixer track mute also shows on the main screen's pad slot.
		assertEquals(R.drawable.soundslotmuted, image(e, "soundslot2"));
		assertEquals(R.drawable.soundslotnormal, image(e, "soundslot3"));
		assertEquals(R.drawable.soundslotselected, image(e, "soundslot1")); // the selection stays
		Screens.tap(mute2);
		assertFalse(globalSounds.sound2.getTrackMute());
		assertEquals(Color.BLACK, mute2.getCurrentTextColor());

		// Reset sets every sound, the master volume and the faders back to 1.
		Screens.tap(Screens.view(m, "resetmixer"));
		for (soundObj s : globalSounds.sounds) assertEquals(1f, s.GetVolume(), 0f);
		assertEquals(1.0, globalSounds.globalVolume, 0);
		assertEquals(1f, f1.GetVolume(), 0f);

		ViewFlipper pages = (ViewFlipper) Screens.view(m, "viewflip");
		Screens.tap(Screens.view(m, "flipbutton"));
		assertEquals(1, pages.getDisplayedChild());
		fadercontrol f5 = (fadercontrol) Screens.view(m, "fader5");
		// A drag to the right over a fader flips back to the first page; a drag to the left flips
		// forward again.
		drag(f5, 0, 20, 200, 20);
		assertEquals(0, pages.getDisplayedChild());
		drag(f5, 200, 20, 0, 20);
		assertEquals(1, pages.getDisplayedChild());
	}

	/** Waits in real time (at most 15 s) until the check holds. */
	/** Whether the sequencer's audio track is playing. */
	static boolean playing(electrum e) {
		// audioTrack is null until the sequencer first starts, hence the null check.
		return e.audioTrack != null && e.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	static void broadcast(Intent i) {
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling runs the broadcast's delivery on the main looper before the caller checks.
		Screens.idle(0);
	}

	@Test
	public void broadcastsSetTheBpmStartAndStopPlayback() throws InterruptedException {
		// Start and stop broadcasts sent with no main screen must not fail.
		globalSounds.MainScreen = null; // a new process: the main screen is not created yet
		broadcast(new Intent(globalSounds.START_PLAYBACK));
		broadcast(new Intent(globalSounds.STOP_PLAYBACK));
		ActivityController<electrum> c = Screens.mainController(tmp.getRoot());
		electrum e = c.get();
		// The bpm extra sets electrum.bpm directly, without starting playback.
		broadcast(new Intent(globalSounds.BPM_SET_EXTERNAL).putExtra("bpmval", 100f));
		assertEquals(100f, electrum.bpm, 0f);
		assertFalse(globalSounds.IsPlaying);
		broadcast(new Intent(globalSounds.START_PLAYBACK));
		Screens.until(() -> playing(e));
		// 100 bpm at 1/16 resolution: 0.6 s is 13230 samples, / 4 gives 3307.
		assertEquals(3307, electrum.samplesperslot);
		broadcast(new Intent(globalSounds.BPM_SET_EXTERNAL).putExtra("bpmval", 150f));
		assertEquals(150f, electrum.bpm, 0f);
		// At 150 bpm: 0.4 s is 8820 samples, / 4 gives 2205; the play thread picks up the change
		// while playing.
		Screens.until(() -> playing(e) && electrum.samplesperslot == 2205);
		broadcast(new Intent(globalSounds.STOP_PLAYBACK));
		assertFalse(e.IsPlaying);
		assertFalse(globalSounds.IsPlaying);
		c.pause().stop().destroy(); // a start after the main screen is gone does nothing
		broadcast(new Intent(globalSounds.START_PLAYBACK));
		// After the screen is destroyed, a start broadcast does not begin creating sound.
		assertFalse(e.CreatingSound);
	}


	/** Taps row n of the live mode's sequence list. */
	static void row(livemode l, int n) {
		// The live mode's list view is read from a static field of livemode.
		View list = livemode.insideclass;
		// Rows are 60 dp tall; the centre of row n is (n + 0.5) * 60 * density px, e.g. 210 px for
		// row 3 at density 1.
		float y = (n + 0.5f) * 60 * l.getResources().getDisplayMetrics().density;
		// A drag with equal start and end points is a tap at that point.
		drag(list, 10, y, 10, y);
	}

	static void pattern(livemode l, int n) {
		Screens.tap(Screens.view(l, "drumbutton" + n));
	}

	@Test
	public void liveModeRecordsEditsAndPlaysTheSongSequence() throws InterruptedException {
		electrum e = Screens.main(tmp.getRoot());
		Screens.tap(Screens.view(e, "playbutton")); // a play before leaves the loop flag set
		Screens.until(() -> playing(e));
		Screens.tap(Screens.view(e, "stopbutton"));
		Screens.tap(Screens.view(e, "playlivebutton"));
		livemode l = Screens.started(e, livemode.class).get();
		List<String> song = globalSounds.songsequence;

		// record on: picked patterns go into the list; insert puts them after the selected row
		Screens.tap(Screens.view(l, "recordbutton"));
		// With recording on, each pattern picked is appended to the song.
		pattern(l, 7);
		assertEquals(List.of("7"), song);
		Screens.tap(Screens.view(l, "delete")); // the only row; the next one recorded plays from the sequence button
		pattern(l, 7);
		Screens.tap(Screens.view(l, "sequencebutton"));
		Screens.until(() -> playing(e));
		Screens.tap(Screens.view(l, "stopbutton"));
		assertEquals(List.of("7"), song);
		Screens.tap(Screens.view(l, "recordbutton")); // stop turned recording off
		Screens.tap(Screens.view(l, "deleteall"));
		assertTrue(song.isEmpty());
		Screens.tap(Screens.view(l, "sequencebutton"));
		assertEquals("There is no pattern sequence to play!", ShadowToast.getTextOfLatestToast());
		pattern(l, 2);
		pattern(l, 5);
		// Insert mode places new picks after the selected row, each after the previous pick: 2,5
		// with row 0 selected becomes 2,3,4,5.
		Screens.tap(Screens.view(l, "insert"));
		row(l, 0);
		pattern(l, 3);
		pattern(l, 4);
		assertEquals(List.of("2", "3", "4", "5"), song);
		Screens.tap(Screens.view(l, "insert"));
		// Row 3 holds "5", and delete removes the selected row.
		row(l, 3);
		Screens.tap(Screens.view(l, "delete"));
		assertEquals(List.of("2", "3", "4"), song);

		// playing: the picked pattern comes next and each pattern played is recorded
		Screens.tap(Screens.view(l, "playbutton"));
		// Playing records each pattern as it plays; the next entry is "4".
		Screens.until(() -> song.size() == 4);
		assertEquals("4", song.get(3));
		pattern(l, 6);
		// The picked pattern 6 is not recorded until it plays.
		assertEquals(List.of("2", "3", "4", "4"), song);
		Screens.until(() -> song.size() == 5);
		Screens.tap(Screens.view(l, "stopbutton"));
		assertEquals(List.of("2", "3", "4", "4", "6"), song);
		// currentpattern counts from 0, so pattern 6 is 5.
		assertEquals(5, e.currentpattern);
		assertFalse(e.IsPlaying);

		// sequence play from the selected row
		row(l, 1);
		Screens.tap(Screens.view(l, "sequencebutton"));
		Screens.until(() -> playing(e));
		// Row 1 holds "3", so play starts at pattern index 2 and song position 1.
		assertEquals(2, e.currentpattern);
		assertEquals(1, e.patterncounter);
		Screens.tap(Screens.view(l, "stopbutton"));
		assertFalse(e.IsPlaying);

		// back on the main screen, play-all plays the song from its first row
		l.onBackPressed();
		Screens.idle(0);
		Screens.tap(Screens.view(e, "playallbutton"));
		Screens.until(() -> playing(e));
		assertEquals(1, e.currentpattern);
		// Play-all starts from the first row, "2", at index 1 and position 0.
		assertEquals(0, e.patterncounter);
	}

	/** Clears the audio device, taps play and lets it play the given frames. */
	static void play(View button, int frames) throws InterruptedException {
		// Clearing first makes track 0 the one this play creates.
		ShadowPcmAudioTrack.tracks.clear();
		Screens.tap(button);
		// Two shorts a frame, so it waits for frames stereo frames written.
		Screens.until(() -> !ShadowPcmAudioTrack.tracks.isEmpty() && ShadowPcmAudioTrack.tracks.get(0).written().length >= 2 * frames);
	}

	/** Left-channel samples equal to v in what the last audio track played. */
	static int played(int v) {
		// Reads the newest track; the loop steps by 2 to visit left-channel samples only.
		short[] out = ShadowPcmAudioTrack.tracks.get(ShadowPcmAudioTrack.tracks.size() - 1).written();
		int n = 0;
		for (int i = 0; i < out.length; i += 2) if (out[i] == v) n++;
		return n;
	}

	@Test
	public void vocalsRecordPlayMuteAndSaveWithThePatch() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		Screens.tap(Screens.view(e, "vocalsbutton"));
		vocals v = Screens.started(e, vocals.class).get();
		// Takes the vocals screen's launch off the queue of started activities.
		shadowOf(e).getNextStartedActivityForResult();
		// the microphone: seven reads of 11024 samples at 44100 Hz, each taking its time, then a
		// read that the stop cuts short at 100 samples (38634 samples kept at 22050 Hz)
		vocals[] screen = {v};
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The first seven reads fill the buffer; later ones return only 100 samples.
				int n = reads.incrementAndGet() > 7 ? 100 : size;
				while (n < size && screen[0].recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) SystemClock.sleep(10);
				Arrays.fill(data, offset, offset + n, (short) 1000);
				// Sleeps as long as n samples last at 44100 Hz, so reads take real time.
				SystemClock.sleep(1000L * n / 44100);
				return n;
			}
		});
		File take = new File(tmp.getRoot(), "electrum/vocals/tempvocals.wav");
		Screens.tap(Screens.view(v, "vocalrecordbutton"));
		assertEquals(R.drawable.microphonerecordon, image(e, "vocalsbutton"));
		// 44 header bytes plus 7 * 11024 data bytes: each pair of 44100 Hz samples becomes one
		// 16-bit 22050 Hz sample.
		Screens.until(() -> take.length() == 44 + 7 * 11024 && playing(e));
		Screens.tap(Screens.view(v, "vocalstopbutton"));
		assertEquals(44 + 7 * 11024 + 100, take.length());
		// Offset 40 of a standard WAV header is the little-endian data size: 77268 bytes, that is
		// 38634 samples.
		assertEquals(7 * 11024 + 100, ByteBuffer.wrap(Files.readAllBytes(take.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(40));

		// the whole take plays once along the pattern
		play(Screens.view(v, "vocalplaybutton"), 50000);
		// At volume 1 every kept sample plays as 1000, once.
		assertEquals(38634, played(1000));
		Screens.tap(Screens.view(v, "vocalstopbutton"));

		// volume fader and latency slider (the latency skips the take's first samples)
		fadercontrol volume = (fadercontrol) Screens.view(v, "vocalvolume");
		slide(volume, 30);
		assertEquals(volume.GetVolume(), globalSounds.vocals.GetVolume(), 0f);
		SeekBar latency = (SeekBar) Screens.view(v, "latencybar");
		drag(latency, latency.getWidth() * 0.2f, latency.getHeight() / 2f, latency.getWidth() * 0.2f, latency.getHeight() / 2f);
		// The slider's progress is the number of samples skipped at the start of the take.
		int skip = latency.getProgress();
		assertTrue(skip > 1000);
		assertEquals(skip, globalSounds.vocals.getLatencyAdjust());
		// Shown in seconds at 44100 samples a second with two decimals, e.g. 4410 gives 0.10.
		assertEquals(new java.text.DecimalFormat("0.00").format(skip / 44100f), ((TextView) Screens.view(v, "latencydisplay")).getText().toString());
		play(Screens.view(v, "vocalplaybutton"), 50000);
		// Samples are scaled by the vocal volume and truncated, so the value counted is 1000 *
		// samplevolume.
		assertEquals(38634 - skip, played((int) (1000 * globalSounds.vocals.samplevolume)));
		Screens.tap(Screens.view(v, "vocalstopbutton"));

		// muted, the pattern plays without it
		Screens.tap(Screens.view(v, "vocalmutecheck"));
		assertTrue(globalSounds.vocals.getMute());
		assertEquals(Color.RED, ((Button) Screens.view(e, "vocalmutebutton")).getCurrentTextColor());
		v.onBackPressed();
		// 11025 frames is half a second at 22050 Hz.
		play(Screens.view(e, "playbutton"), 11025);
		assertEquals(0, played((int) (1000 * globalSounds.vocals.samplevolume)));
		Screens.tap(Screens.view(e, "stopbutton"));

		// saved with a patch
		Screens.menu(e, "Save Patch");
		savesettings save = Screens.started(e, savesettings.class).get();
		((TextView) Screens.view(save, "savesettingtext")).setText("take");
		Screens.tap(Screens.view(save, "saveokbutton"));
		Screens.answer(e, save);
		File saved = new File(tmp.getRoot(), "electrum/vocals/take.wav");
		assertEquals(take.length(), saved.length());
		String pat = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "electrum/patterns/take.pat").toPath()));
		// The patch ends with the vocal lines, CRLF separated, including volume, latency and the
		// take's file name.
		assertTrue(pat, pat.endsWith("vocals\r\n1\r\n1\r\n" + globalSounds.vocals.samplevolume + "\r\n" + skip + "\r\n/take.wav\r\n"));

		// delete drops it
		Screens.tap(Screens.view(e, "vocalsbutton"));
		v = Screens.started(e, vocals.class).get();
		shadowOf(e).getNextStartedActivityForResult();
		Screens.tap(Screens.view(v, "vocaldeletebutton"));
		// Confirming the delete removes the saved take and clears hasvocals.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertFalse(saved.exists());
		assertFalse(globalSounds.hasvocals);
		assertEquals(R.drawable.microphonerecord, image(e, "vocalsbutton"));

		// a new take lets the microphone of the last one go
		screen[0] = v;
		Screens.tap(Screens.view(v, "vocalrecordbutton"));
		AudioRecord first = v.recorder;
		Screens.tap(Screens.view(v, "vocalstopbutton"));
		Screens.tap(Screens.view(v, "vocalrecordbutton"));
		// Recording again releases the previous recorder.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
		Screens.tap(Screens.view(v, "vocalstopbutton"));

		// the patch whose take was deleted exports, unmuted, without errors from the vocals
		v.onBackPressed();
		Screens.menu(e, "Load Patch");
		loadsettings load = Screens.started(e, loadsettings.class).get();
		// take.pat still names take.wav, which was deleted above.
		Screens.pick((ListView) Screens.view(load, "selectfilelist"), "take.pat");
		Screens.tap(Screens.view(load, "bpmokbuttonload"));
		Screens.answer(e, load);
		// The patch was saved muted; this tap unmutes the vocals.
		Screens.tap(Screens.view(e, "vocalmutebutton"));
		assertTrue(globalSounds.hasvocals && !globalSounds.vocals.getMute());
		ExportTest.steps(e, 1, 1);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// stderr is captured so a printed vocaltrack.Tick stack trace would show up in the check
		// below.
		System.setErr(new PrintStream(err, true));
		try {
			ExportTest.export(e, "Export WAV (Loop)", "novocals");
		} finally {
			System.setErr(stderr);
		}
		assertTrue(new File(tmp.getRoot(), "electrum/exported/novocals_120_BPM.wav").exists());
		assertFalse(err.toString().contains("vocaltrack.Tick"));
	}

	/** A touch event with a finger per point (finger i has id i). */
	static void fingers(View v, int action, float[]... points) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Finger i gets pointer id i, so the index of each point is also its id.
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = points[i][0];
			at[i].y = points[i][1];
		}
		long t = SystemClock.uptimeMillis();
		// Builds an event with all points at one time; metaState, buttonState, deviceId,
		// edgeFlags, source and flags are 0 and the precisions 1.
		MotionEvent e = MotionEvent.obtain(t, t, action, points.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched.
		e.recycle();
	}

	static float[] middle(multidrumpads.pad p) {
		// Centre of a pad in the view's coordinates.
		return new float[] {p.left + p.width / 2f, p.top + p.height / 2f};
	}

	static void assertPlays(ShadowPcmAudioTrack t, soundObj s) {
		// A pad hit writes the sample from startpos up to samplelen.
		assertArrayEquals(Arrays.copyOfRange(s.sounddata, s.startpos, s.samplelen), t.written());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void multitouchPadsPlayEachTouchedPadAndTheLoopZoneToggles() {
		electrum e = Screens.main(tmp.getRoot());
		Screens.menu(e, "Play Multitouch Pads");
		multipadsactivity a = Screens.started(e, multipadsactivity.class).get();
		multidrumpads pads = (multidrumpads) ((ViewGroup) Screens.view(a, "background")).getChildAt(0);
		multidrumpads.pad one = pads.padarray[0], six = pads.padarray[5];
		ShadowPcmAudioTrack.tracks.clear();
		fingers(pads, MotionEvent.ACTION_DOWN, middle(one));
		// The second finger's index, 1, is shifted into the action.
		fingers(pads, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle(one), middle(six));
		assertTrue(one.active && six.active);
		// One track a pad, in the order they were touched.
		assertEquals(2, ShadowPcmAudioTrack.tracks.size());
		assertPlays(ShadowPcmAudioTrack.tracks.get(0), globalSounds.sound1);
		assertPlays(ShadowPcmAudioTrack.tracks.get(1), globalSounds.sound6);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, ShadowPcmAudioTrack.tracks.get(1).track().getPlayState());
		fingers(pads, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle(one), middle(six));
		fingers(pads, MotionEvent.ACTION_UP, middle(one));
		assertFalse(one.active || six.active);

		// the loop zone (the pad's bottom right corner) switches looping on, then off, which stops the pad
		float[] corner = {one.left + one.width, one.top + one.height};
		fingers(pads, MotionEvent.ACTION_DOWN, corner);
		fingers(pads, MotionEvent.ACTION_UP, corner);
		assertTrue(one.looped);
		// Toggling looping plays nothing by itself.
		assertEquals(2, ShadowPcmAudioTrack.tracks.size());
		fingers(pads, MotionEvent.ACTION_DOWN, middle(one));
		fingers(pads, MotionEvent.ACTION_UP, middle(one));
		AudioTrack looping = ShadowPcmAudioTrack.tracks.get(2).track();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, looping.getPlayState());
		fingers(pads, MotionEvent.ACTION_DOWN, corner);
		fingers(pads, MotionEvent.ACTION_UP, corner);
		assertFalse(one.looped);
		// Switching looping off stops the looping track.
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, looping.getPlayState());

		// a resized window lays the pads out again as at first
		int w = pads.getWidth(), h = pads.getHeight(), top = one.top;
		// Shrinks the view, then restores it: the pads must be laid out as at the first layout.
		pads.layout(0, 0, w, h / 2);
		pads.layout(0, 0, w, h);
		assertEquals(top, pads.padarray[0].top);
	}

	@Test
	public void changedRootPathIsUsedOnTheNextStart() throws Exception {
		ActivityController<electrum> c = Screens.mainController(tmp.getRoot());
		electrum e = c.get();
		Screens.menu(e, "Change root sdcard path");
		// The path screen covers the main screen.
		c.pause();
		changesdpath p = Screens.started(e, changesdpath.class).get();
		TextView path = (TextView) Screens.view(p, "sdpathtext");
		// The field opens with the current root.
		assertEquals(tmp.getRoot().getPath(), path.getText().toString());
		File card = tmp.newFolder("card");
		path.setText(card.getPath() + "/none");
		Screens.tap(Screens.view(p, "pathokbutton"));
		// A path that does not exist is refused.
		assertEquals("Invalid path - " + card.getPath() + "/none does not exist", ShadowToast.getTextOfLatestToast());
		path.setText(card.getPath());
		Screens.tap(Screens.view(p, "pathokbutton"));
		// An existing folder without an electrum folder inside is refused, and the root stays the
		// same.
		assertEquals("Invalid path, there is no \"electrum\" folder under this path.", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertEquals(tmp.getRoot().getPath(), globalSounds.externalstorage);
		assertTrue(new File(card, "electrum/exported").mkdirs());
		// A path ending in the electrum folder is accepted and the root becomes its parent.
		path.setText(card.getPath() + "/electrum");
		Screens.tap(Screens.view(p, "pathokbutton"));
		assertEquals("New path set!", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		assertEquals(card.getPath(), globalSounds.externalstorage);

		// exports go under the new root at once
		shadowOf(e).getNextStartedActivityForResult();
		c.resume();
		ExportTest.steps(e, 1, 1);
		ExportTest.export(e, "Export WAV (Loop)", "afterchange");
		assertTrue(new File(card, "electrum/exported/afterchange_120_BPM.wav").isFile());

		// leaving the main screen autosaves under the new root; the next start uses it
		c.pause().stop().destroy();
		// The autosave on leaving goes to the new root.
		assertTrue(new File(card, "electrum/tempfile.pat").isFile());
		// The start argument is still the old root, yet the saved path wins and folders are made
		// under card.
		Screens.main(tmp.getRoot());
		assertEquals(card.getPath(), globalSounds.externalstorage);
		assertTrue(new File(card, "electrum/drumkits").isDirectory());
	}
}
