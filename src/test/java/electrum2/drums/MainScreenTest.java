/*
 * Robolectric tests that drive the main sequencer screen and its BPM settings screen as a user
 * would, through taps, long presses, drags, menu titles and key events. Each test then checks
 * drawables, texts, static sequencer state, toasts and the PCM frames the shadow audio tracks
 * received. The sequencer keeps its settings and play thread in static fields that outlive a test,
 * so a @Before method restores the values a new process starts with and an @After method stops any
 * playback left running. Sub-screens are opened from the menu and fetched with Screens.started,
 * and their results are handed back with Screens.answer.
 */
package electrum2.drums;

import static electrum2.drums.Screens.drag;
import static electrum2.drums.Screens.image;
import static electrum2.drums.Screens.streamed;
import static electrum2.drums.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs (JOBS.md 2-10), run as a user: touches, menu titles, keys, results. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * A new empty root for each test, handed to Screens.main as the app's storage root. Tests that
	 * start the main screen twice in one test reuse it, which is how saved state reaches the
	 * second start.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void freshProcess() { // the statics a new app process starts with
		// These are also the values Reset All restores, so
		// resetAllYesResetsEverythingAndNoLeavesIt and the timing arithmetic in the play tests
		// depend on them being set here.
		electrum.bpm = 120;
		electrum.slotspermeasure = 16;
		electrum.numberofslots = 16;
		globalSounds.shuffleamount = 0f;
		globalSounds.usepriority = true;
		globalSounds.projectname = "Untitled";
		// The tests read the played audio from this list, so clearing it makes track indexes and
		// streamed() start empty for this test.
		ShadowPcmAudioTrack.tracks.clear();
	}

	@After
	public void stopSequencer() {
		// MainScreen is static and may be null when a test never started the main screen; without
		// the stop, a play thread could keep writing into the next test's tracks.
		if (globalSounds.MainScreen != null) globalSounds.MainScreen.StopPlaying();
	}

	/**
	 * Looks a view up in the activity by its id name, as the layout declares it.
	 */
	static View v(Activity a, String id) {
		return Screens.view(a, id);
	}

	static void tap(Activity a, String id) {
		Screens.tap(v(a, id));
	}

	/**
	 * The 100 ms idle moves the clock between the two taps, so they arrive as two separate, close
	 * touches rather than one.
	 */
	static void doubleTap(Activity a, String id) {
		tap(a, id);
		Screens.idle(100);
		tap(a, id);
	}

	/** Asserts the left and right channels from frame `at` carry the pad's normal hit (0.4) for n frames. */
	static void assertHit(short[] out, int at, soundObj pad, int n) {
		// Output is interleaved stereo: frame f has its left sample at 2f and its right sample at
		// 2f+1, and both must equal the scaled pad sample.
		for (int i = 0; i < n; i++) {
			// The product is truncated toward zero by the int cast, e.g. a sample of 1001 gives
			// 400.4 and then 400, and -1001 gives -400.
			short want = (short) (int) (pad.sounddata[pad.startpos + i] * 0.4);
			assertEquals("frame " + (at + i), want, out[2 * (at + i)]);
			assertEquals("frame " + (at + i), want, out[2 * (at + i) + 1]);
		}
	}

	/**
	 * from and to are frames, end exclusive, so the loop walks samples 2*from up to 2*to - 1, both
	 * channels included.
	 */
	static void assertSilent(short[] out, int from, int to) {
		for (int i = 2 * from; i < 2 * to; i++) assertEquals("sample " + i, 0, out[i]);
	}

	/**
	 * Opens the BPM screen through its menu title and returns the controller of the bpmsettings
	 * activity that was started.
	 */
	static ActivityController<bpmsettings> bpmScreen(electrum e) {
		Screens.menu(e, "BPM/Res/Len");
		return Screens.started(e, bpmsettings.class);
	}

	static void setBpmScreen(Activity b, String bpm, String res, String len) {
		((TextView) v(b, "bpmsetting")).setText(bpm);
		((TextView) v(b, "resolutionsetting")).setText(res);
		((TextView) v(b, "pattlen")).setText(len);
		// OK runs the screen's checks; on success it finishes, and the main screen only applies
		// the values once Screens.answer delivers the result.
		tap(b, "bpmokbutton");
	}

	@Test
	public void programAPattern() {
		// Pad 1 starts selected, which the soundslot1 check below relies on.
		electrum e = Screens.main(tmp.getRoot());
		tap(e, "soundslot2");
		assertSame(globalSounds.sound2, globalSounds.selectedSound);
		// Only the selected slot shows the selected drawable; the one selected before falls back
		// to normal.
		assertEquals(R.drawable.soundslotselected, image(e, "soundslot2"));
		assertEquals(R.drawable.soundslotnormal, image(e, "soundslot1"));
		tap(e, "drumbutton1");
		assertEquals(R.drawable.drumbuttonenabled, image(e, "drumbutton1"));
		// Buttons count from 1 and play slots from 0, so drumbutton1 is slot 0.
		assertTrue(globalSounds.sound2.getPlaySlot(0));
		tap(e, "drumbutton1");
		assertEquals(R.drawable.drumbuttonnormal, image(e, "drumbutton1"));
		assertFalse(globalSounds.sound2.getPlaySlot(0));
		// a long press accents the step
		Screens.touch(v(e, "drumbutton3"), MotionEvent.ACTION_DOWN);
		// A 1000 ms hold before the release is what makes the touch a long press, and a long press
		// sets both the step and its accent.
		Screens.idle(1000);
		Screens.touch(v(e, "drumbutton3"), MotionEvent.ACTION_UP);
		Screens.idle(0);
		assertEquals(R.drawable.drumbuttonpushed, image(e, "drumbutton3"));
		assertTrue(globalSounds.sound2.getPlaySlot(2) && globalSounds.sound2.getAccentSlot(2));

		// patterns 1..32: down stops at 1, up at 32; each pattern has its own steps
		tap(e, "patterndownbutton");
		// Down at pattern 1 stays at 1.
		assertEquals("Pat: 1", text(e, "patterntext"));
		// 40 taps up from 1 stop at 32, showing the upper bound.
		for (int i = 0; i < 40; i++) tap(e, "patternupbutton");
		assertEquals("Pat: 32", text(e, "patterntext"));
		// Pattern 32 has none of pattern 1's steps, so button 3 shows normal here.
		assertEquals(R.drawable.drumbuttonnormal, image(e, "drumbutton3"));
		// 31 taps down go exactly from 32 to 1, where the accented step is shown again.
		for (int i = 0; i < 31; i++) tap(e, "patterndownbutton");
		assertEquals("Pat: 1", text(e, "patterntext"));
		assertEquals(R.drawable.drumbuttonpushed, image(e, "drumbutton3"));

		// the flip buttons and a swipe show the other pad page and select its first sound
		ViewFlipper flip = (ViewFlipper) v(e, "padflip");
		tap(e, "flipbutton");
		// The second page holds pads 9 to 16, and flipping selects its first sound, sound9.
		assertEquals(1, flip.getDisplayedChild());
		assertSame(globalSounds.sound9, globalSounds.selectedSound);
		tap(e, "soundslot12");
		tap(e, "drumbutton4");
		assertTrue(globalSounds.sound12.getPlaySlot(3));
		tap(e, "flipbutton2");
		assertEquals(0, flip.getDisplayedChild());
		assertSame(globalSounds.sound1, globalSounds.selectedSound);
		// A drag from x 300 to x 100 on a pad swipes left and shows the next page, like the flip
		// button.
		drag(v(e, "soundslot1"), 300, 10, 100, 10);
		assertEquals(1, flip.getDisplayedChild());
		assertSame(globalSounds.sound9, globalSounds.selectedSound);
		// The opposite drag goes back to the first page and selects sound1.
		drag(v(e, "soundslot9"), 100, 10, 300, 10);
		assertEquals(0, flip.getDisplayedChild());
		assertSame(globalSounds.sound1, globalSounds.selectedSound);
	}

	/** A one-step pattern writes the pad's sample at that step in the stream. */
	@Test
	public void playMixesThePadsAtTheirStepsAndStopStopsIt() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		// Steps 1 and 2 stay empty, so the stream must be silent for its first two slots.
		tap(e, "soundslot3"); // 808 CH
		tap(e, "drumbutton3"); // not a shuffle step (those start one frame late even at 0 %)
		tap(e, "playbutton");
		// At 120 bpm a beat is 0.5 s, that is 11025 samples at 22050 Hz, and a 1/16 resolution has
		// four slots per beat, so sps = 11025 / 4 = 2756 after integer division.
		int sps = (int) (60f / 120 * 22050) / 4;
		// Two shorts per stereo frame; waits until four slots have been streamed.
		Screens.until(() -> streamed().length >= 2 * 4 * sps);
		assertTrue(globalSounds.IsPlaying);
		tap(e, "stopbutton");
		assertFalse(globalSounds.IsPlaying);
		// The play thread works out samplesperslot from bpm and resolution, and it must match the
		// value derived above.
		assertEquals(sps, electrum.samplesperslot);
		short[] out = streamed();
		assertTrue(out.length >= 2 * 4 * sps);
		assertSilent(out, 0, 2 * sps);
		soundObj ch = globalSounds.sound3;
		// The hit for step 3 starts at slot index 2, frame 2 * sps.
		assertHit(out, 2 * sps, ch, ch.samplelen - 221);
		Screens.waitFor(200);
		// Nothing more is written 200 ms after the stop, so the stop really ends the stream.
		assertEquals(out.length, streamed().length);

		// a play after a stop during step 1 starts with step 1's hit again
		tap(e, "drumbutton1");
		// Clearing the tracks makes the next play's stream start at frame 0.
		ShadowPcmAudioTrack.tracks.clear();
		tap(e, "playbutton");
		// 17 slots means the first 16-step loop is done and step 1 of the second loop has begun.
		Screens.until(() -> streamed().length >= 2 * 17 * sps); // the second loop's step 1 is playing
		tap(e, "stopbutton");
		ShadowPcmAudioTrack.tracks.clear();
		tap(e, "playbutton");
		Screens.until(() -> streamed().length >= 2 * 2 * sps);
		tap(e, "stopbutton");
		// The restarted stream begins with step 1's hit at frame 0 rather than resuming mid-loop.
		assertHit(streamed(), 0, ch, ch.samplelen - 221);

		// a ringing call stops playback, and so does the space key
		tap(e, "playbutton");
		Screens.until(() -> PlayingScreensTest.playing(e));
		// Going to a ringing call state must stop playback at once.
		shadowOf(e.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(globalSounds.IsPlaying);
		tap(e, "playbutton");
		Screens.until(() -> PlayingScreensTest.playing(e));
		// While playing, a space key press and release stops the sequencer like the stop button.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
		assertFalse(globalSounds.IsPlaying);
	}

	@Test
	public void playAllPlaysTheSongsPatternsInTurn() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		ActivityController<bpmsettings> b = bpmScreen(e);
		// A pattern length of 2 makes each pattern last 2 * sps frames, so patterns change every
		// two slots.
		setBpmScreen(b.get(), "120.0", "16", "2");
		Screens.answer(e, b.get());
		tap(e, "soundslot2");
		tap(e, "drumbutton1"); // pattern 1: 808 Rim on step 1
		tap(e, "patternupbutton");
		tap(e, "soundslot3");
		tap(e, "drumbutton1"); // pattern 2: 808 CH on step 1
		// Writing to songsequence directly sets the song order: pattern 2, then pattern 1.
		globalSounds.songsequence.add("2"); // the song (live mode records it)
		globalSounds.songsequence.add("1");
		tap(e, "playallbutton");
		int sps = (int) (60f / 120 * 22050) / 4;
		// Five slots cover pattern 2, pattern 1 and the start of pattern 2 again, showing the song
		// loops back to its first entry.
		Screens.until(() -> streamed().length >= 2 * 5 * sps);
		tap(e, "stopbutton");
		assertEquals(sps, electrum.samplesperslot);
		short[] out = streamed();
		assertTrue(out.length >= 2 * 5 * sps);
		assertHit(out, 0, globalSounds.sound3, sps); // pattern 2
		assertHit(out, 2 * sps, globalSounds.sound2, sps); // then pattern 1
		assertHit(out, 4 * sps, globalSounds.sound3, sps); // and pattern 2 again
	}

	@Test
	public void playAllWithoutASongSaysThereIsNothingToPlay() {
		electrum e = Screens.main(tmp.getRoot());
		tap(e, "drumbutton1");
		tap(e, "playallbutton");
		// With an empty songsequence the play-all button only shows a toast.
		assertEquals("No pattern sequence data to play!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		// While stopped, the space key gives the same toast as play-all, so with no song it starts
		// nothing either.
		assertEquals("No pattern sequence data to play!", ShadowToast.getTextOfLatestToast());
		assertFalse(globalSounds.IsPlaying);
		// No audio track received any frames.
		assertEquals(0, streamed().length);
	}

	@Test
	public void doubleTapWhilePlayingMutesAndTheVocalsMuteToggles() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		tap(e, "drumbutton1");
		tap(e, "playbutton");
		Screens.until(() -> PlayingScreensTest.playing(e));
		// Double-tapping a pad while playing toggles its mute instead of just selecting it.
		doubleTap(e, "soundslot2");
		assertTrue(globalSounds.sound2.mute);
		assertEquals(R.drawable.soundslotselectedmute, image(e, "soundslot2"));
		tap(e, "soundslot1");
		// Once another pad is selected, the muted pad shows the plain muted drawable.
		assertEquals(R.drawable.soundslotmuted, image(e, "soundslot2"));
		doubleTap(e, "soundslot2");
		assertFalse(globalSounds.sound2.mute);
		assertEquals(R.drawable.soundslotselected, image(e, "soundslot2"));
		tap(e, "stopbutton");

		// The vocals' mute is static state that other tests may change, so the start value is read
		// and the test checks two clicks return to it.
		boolean muted = globalSounds.vocals.getMute();
		v(e, "vocalmutebutton").performClick();
		assertEquals(!muted, globalSounds.vocals.getMute());
		v(e, "vocalmutebutton").performClick();
		assertEquals(muted, globalSounds.vocals.getMute());
	}

	/** A pad touched while stopped plays its sample from startpos through a static track. */
	@Test
	public void padTouchedWhileStoppedPlaysItsSample() {
		electrum e = Screens.main(tmp.getRoot());
		soundObj snare = globalSounds.sound5;
		// startpos is where playback begins; the written data must start from sample 100, not 0.
		snare.startpos = 100; // as the wave editor sets it
		ShadowPcmAudioTrack.tracks.clear();
		tap(e, "soundslot5");
		// One touch while stopped creates exactly one track.
		assertEquals(1, ShadowPcmAudioTrack.tracks.size());
		ShadowPcmAudioTrack pad = ShadowPcmAudioTrack.tracks.get(0);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, pad.track().getPlayState());
		assertArrayEquals(Arrays.copyOfRange(snare.sounddata, 100, snare.samplelen), pad.written());
	}

	@Test
	public void copyPasteAndClearPatterns() {
		electrum e = Screens.main(tmp.getRoot());
		// Clear All Patterns sets the project name back to "Untitled", which the last check shows
		// by starting from another name.
		globalSounds.projectname = "Beat";
		tap(e, "drumbutton1");
		tap(e, "drumbutton3");
		Screens.menu(e, "Copy Pattern");
		tap(e, "patternupbutton");
		assertEquals(R.drawable.drumbuttonnormal, image(e, "drumbutton1"));
		Screens.menu(e, "Paste Pattern");
		assertEquals(R.drawable.drumbuttonenabled, image(e, "drumbutton1"));
		assertEquals(R.drawable.drumbuttonenabled, image(e, "drumbutton3"));
		// playslot is indexed [pattern][step], so pattern 2 step 1 is [1][0].
		assertTrue(globalSounds.sound1.playslot[1][0] && globalSounds.sound1.playslot[1][2]);
		Screens.menu(e, "Clear Pattern");
		assertEquals(R.drawable.drumbuttonnormal, image(e, "drumbutton1"));
		assertFalse(globalSounds.sound1.playslot[1][0]);
		// Clear Pattern only clears the shown pattern; pattern 1 ([0]) keeps its step.
		assertTrue(globalSounds.sound1.playslot[0][0]);
		Screens.menu(e, "Clear All Patterns");
		assertFalse(globalSounds.sound1.playslot[0][0] || globalSounds.sound1.playslot[0][2]);
		// Clear All Patterns also goes back to pattern 1.
		assertEquals("Pat: 1", text(e, "patterntext"));
		assertEquals("Untitled", text(e, "projecttext"));
	}

	@Test
	public void resetAllYesResetsEverythingAndNoLeavesIt() {
		electrum e = Screens.main(tmp.getRoot());
		tap(e, "drumbutton1");
		tap(e, "soundslot3");
		// what the other screens change: a sample's name, volumes, mutes, timing, the song
		globalSounds.sound1.drumname = "Mine";
		globalSounds.sound2.SetVolume(0.3f);
		globalSounds.sound3.mute = true;
		globalSounds.globalVolume = 0.5;
		electrum.bpm = 90;
		electrum.slotspermeasure = 8;
		electrum.numberofslots = 4;
		globalSounds.songsequence.add("1");
		Screens.menu(e, "Reset All");
		// The negative button leaves every changed value as it was, including the one-entry song.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(0);
		assertEquals("Mine", globalSounds.sound1.drumname);
		assertTrue(globalSounds.sound1.playslot[0][0] && globalSounds.sound3.mute);
		assertEquals(90f, electrum.bpm, 0);
		assertEquals(1, globalSounds.songsequence.size());

		Screens.menu(e, "Reset All");
		AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button resets sounds, volumes, mutes, timing, the song and the project
		// name.
		yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertEquals("808 Kick", text(e, "soundslot1name"));
		assertFalse(globalSounds.sound1.playslot[0][0]);
		assertEquals(1.0f, globalSounds.sound2.GetVolume(), 0);
		assertEquals(1.0, globalSounds.globalVolume, 0);
		assertFalse(globalSounds.sound3.mute);
		// The mute is cleared but pad 3 stays the selected pad.
		assertEquals(R.drawable.soundslotselected, image(e, "soundslot3")); // unmuted, still selected
		assertEquals(R.drawable.soundslotnormal, image(e, "soundslot16"));
		assertEquals(120f, electrum.bpm, 0);
		assertEquals("120.0 bpm", text(e, "bpmtext"));
		assertEquals("1/16 Res.", text(e, "resolutiontext"));
		assertEquals(16, electrum.slotspermeasure);
		assertEquals(16, electrum.numberofslots);
		assertTrue(globalSounds.songsequence.isEmpty());
		assertEquals("Untitled", text(e, "projecttext"));
	}

	@Test
	public void customBackgroundIsKeptForTheNextStart() {
		ActivityController<electrum> c = Screens.mainController(tmp.getRoot());
		// Menu titles and the background drawable each should set, index for index; the loop ends
		// on Orange.
		String[] titles = {"Red", "Blue", "Green", "Default", "Orange"};
		int[] backs = {R.drawable.background_red, R.drawable.background_blue, R.drawable.background_green,
				R.drawable.background, R.drawable.background_orange};
		for (int i = 0; i < titles.length; i++) {
			Screens.menu(c.get(), titles[i]);
			assertEquals(titles[i], backs[i], shadowOf(v(c.get(), "background").getBackground()).getCreatedFromResId());
		}
		// Shutting down the first screen and starting another with the same root checks that the
		// last choice, Orange, was kept.
		c.pause().stop().destroy();
		electrum again = Screens.main(tmp.getRoot());
		assertEquals(R.drawable.background_orange, shadowOf(v(again, "background").getBackground()).getCreatedFromResId());
	}

	/** Help opens helppage, which sets no result, so the main screen takes nothing back. */
	@Test
	public void helpOpensTheHelpPageWhichSetsNoResult() {
		electrum e = Screens.main(tmp.getRoot());
		Screens.menu(e, "Help");
		// Help starts its screen for a result with request code 12.
		assertEquals(12, shadowOf(e).peekNextStartedActivityForResult().requestCode);
		ActivityController<helppage> h = Screens.started(e, helppage.class);
		h.get().finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(h.get()).getResultCode());
		// A cancelled result leaves the main screen's bpm text as it was and shows no toast.
		Screens.answer(e, h.get());
		assertEquals("120.0 bpm", text(e, "bpmtext"));
		assertNull(ShadowToast.getLatestToast());
	}

	/** The first-run help opens 2 s after the first start, not on a later start. */
	@Test
	public void firstRunHelpOpensTwoSecondsAfterTheFirstStartOnly() {
		electrum first = Screens.main(tmp.getRoot());
		// After 1900 ms nothing has been started yet.
		Screens.idle(1900);
		assertNull(shadowOf(first).getNextStartedActivity());
		// 200 ms more passes the 2 s mark, and the help page is started.
		Screens.idle(200);
		Intent help = shadowOf(first).getNextStartedActivity();
		assertEquals(helppage.class.getName(), help.getComponent().getClassName());
		// Same root as the first start; this start must not open help even after 3 s.
		electrum second = Screens.main(tmp.getRoot());
		Screens.idle(3000);
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void bpmScreenOkSetsTheTextsAndTheSequencerTiming() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		tap(e, "drumbutton1");
		// Starts playback first, so the new timing must be picked up while playing.
		tap(e, "playbutton");
		Screens.until(() -> PlayingScreensTest.playing(e));
		ActivityController<bpmsettings> b = bpmScreen(e);
		// The BPM screen opens filled in with the current bpm, resolution and pattern length.
		assertEquals("120.0", text(b.get(), "bpmsetting"));
		assertEquals("16", text(b.get(), "resolutionsetting"));
		assertEquals("16", text(b.get(), "pattlen"));
		// Sets 100 bpm, eighth notes and 12 steps.
		setBpmScreen(b.get(), "100", "8", "12");
		assertTrue(b.get().isFinishing());
		Screens.answer(e, b.get());
		assertEquals("100 bpm", text(e, "bpmtext"));
		assertEquals("1/8 Res.", text(e, "resolutiontext"));
		assertEquals(R.drawable.drumbuttonenabled, image(e, "drumbutton1"));
		// Step 12 is the last step of a 12-step pattern and stays usable.
		assertEquals(R.drawable.drumbuttonnormal, image(e, "drumbutton12"));
		// Steps past the pattern length show as disabled.
		assertEquals(R.drawable.drumbuttondisabled, image(e, "drumbutton13"));
		// playing goes on with the new timing, which the play thread works out once it runs
		Screens.until(() -> PlayingScreensTest.playing(e) && electrum.samplesperslot == (int) (60f / 100 * 22050) / 2);
		tap(e, "stopbutton");
	}

	@Test
	public void bpmScreenButtonsTapTempoShuffleKnobAndOptions() {
		electrum e = Screens.main(tmp.getRoot());
		Activity b = bpmScreen(e).get();
		// Each tap moves the bpm by 1.
		tap(b, "bpmup");
		assertEquals("121.0", text(b, "bpmsetting"));
		tap(b, "bpmdown");
		tap(b, "bpmdown");
		assertEquals("119.0", text(b, "bpmsetting"));
		// held: a click every 100 ms after 900 ms, and the click of the release
		Screens.touch(v(b, "bpmup"), MotionEvent.ACTION_DOWN);
		Screens.idle(1250);
		Screens.touch(v(b, "bpmup"), MotionEvent.ACTION_UP);
		Screens.idle(0);
		assertEquals("124.0", text(b, "bpmsetting"));
		// tap tempo: taps 400 ms apart give 150 bpm (clicks: a touch's redraw moves the clock 15 ms)
		for (int i = 0; i < 3; i++) {
			v(b, "bpmtap").performClick();
			Screens.idle(400);
		}
		assertEquals("150.0", text(b, "bpmsetting"));
		// dragging the knob 45 px up turns it 90 degrees: 50 % shuffle
		drag(v(b, "shuffleknob"), 10, 100, 10, 55);
		assertEquals(0.5f, globalSounds.shuffleamount, 0.01f);
		assertEquals("Shuffle: 50.0%", text(b, "shuffletext"));
		// A drag far past the top clamps at 1, the 100 % maximum.
		drag(v(b, "shuffleknob"), 10, 100, 10, -100); // far past the top: full shuffle
		assertEquals(1f, globalSounds.shuffleamount, 0f);
		assertEquals("Shuffle: 100.0%", text(b, "shuffletext"));
		// each option box flips its setting
		String[] boxes = {"patternlightscheck", "playpadwhenhit", "cutpadscheck", "useprioritycheck"};
		boolean[] was = {globalSounds.showslotlights, globalSounds.playpadwhenhit, globalSounds.cutpadswhenhit,
				globalSounds.usepriority};
		// Taps each box once; the loop below compares every setting with its start value.
		for (String box : boxes) tap(b, box);
		boolean[] now = {globalSounds.showslotlights, globalSounds.playpadwhenhit, globalSounds.cutpadswhenhit,
				globalSounds.usepriority};
		for (int i = 0; i < 4; i++) {
			assertEquals(boxes[i], !was[i], now[i]);
			assertEquals(boxes[i], now[i], ((CheckBox) v(b, boxes[i])).isChecked());
		}
	}

	@Test
	public void bpmScreenRefusesBadValues() {
		electrum e = Screens.main(tmp.getRoot());
		ActivityController<bpmsettings> c = bpmScreen(e);
		Activity b = c.get();
		// An empty BPM field is refused with the missing-value toast.
		setBpmScreen(b, "", "16", "16");
		assertEquals("Please be sure to enter a value for BPM, Resolution, and pattern length", ShadowToast.getTextOfLatestToast());
		// 17 is above the maximum length of 16.
		setBpmScreen(b, "120", "16", "17");
		assertEquals("Sorry, Max pattern length is 16. Min length is 2.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// 1 is below the minimum length of 2.
		setBpmScreen(b, "120", "16", "1");
		assertEquals("Sorry, Max pattern length is 16. Min length is 2.", ShadowToast.getTextOfLatestToast());
		setBpmScreen(b, "120", "16", "x");
		assertEquals("Please enter a numeric value for Pattern length", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A resolution of 10 shows no toast but the screen does not finish either, so it is
		// refused silently.
		setBpmScreen(b, "120", "10", "16");
		assertNull(ShadowToast.getLatestToast());
		assertFalse(b.isFinishing());
		((TextView) v(b, "bpmsetting")).setText("fast");
		// The up button parses the bpm field and toasts when it is not a number.
		tap(b, "bpmup");
		assertEquals("Invalid BPM number format", ShadowToast.getTextOfLatestToast());
		// the bpm itself is only read by the main screen, which refuses it there
		setBpmScreen(b, "fast", "16", "16");
		assertTrue(b.isFinishing());
		Screens.answer(e, b);
		assertEquals("Error changing BPM or Resolution. Did you enter a proper number?", ShadowToast.getTextOfLatestToast());
		assertEquals("120.0 bpm", text(e, "bpmtext"));
		assertEquals(120f, electrum.bpm, 0);
	}
}
