/*
 * Drives the per-sound screens through Robolectric as a user would, and checks the selected
 * soundObj and the samples written to the shadow audio tracks. Before each test, start opens the
 * main screen on a fresh temporary folder and writes a ramp WAV into its samples folder. A pad's
 * settings screen opens by a long press, and each sub-screen is opened with open, then given its
 * result with Screens.answer, in that order. The helpers play and startPlaying run the sequencer
 * and read the interleaved stereo stream it writes.
 */
package electrum2.drums;

import static electrum2.drums.Screens.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 22-27 (per-sound screens) and the native libraries (filter, nativewavloader, fxmod, reverb) as soundObj's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {
	/**
	 * A fresh root for each test, which Screens.main makes the external storage, so files written
	 * by one test never reach another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	electrum main;
	/**
	 * The samples folder under the root; wav does not create it, so it is only written after the
	 * main screen has started.
	 */
	File samples;
	/**
	 * Frames in the ramp. Many expected lengths come from it, for example 2000 * 100 / 120 = 1666
	 * after fitting to the BPM.
	 */
	static final int N = 2000;
	/** The ramp every test loads: 16-bit 22050 Hz mono, x[i] = 10 i. */
	static final short[] RAMP = new short[N];
	static {
		// The peak is 10 * 1999 = 19990, well inside the short range, so the cast never wraps.
		for (int i = 0; i < N; i++) RAMP[i] = (short) (10 * i);
	}

	@Before
	public void start() throws Exception {
		// Screens.streamed returns the first stereo track in this shared list, so tracks left over
		// from an earlier test must not stay in it.
		ShadowPcmAudioTrack.tracks.clear();
		main = Screens.main(tmp.getRoot());
		// Idling 2.1 s lets the delayed help page start. Taking it off the queue of started
		// activities lets later peeks see the screen the test itself opened.
		Screens.idle(2100); // the first run's help page opens: set it aside
		shadowOf(main).getNextStartedActivityForResult();
		samples = new File(tmp.getRoot(), "electrum/samples");
		wav("loop_100_BPM.wav", 22050, 1, 16, ints(RAMP));
	}

	// ---- helpers: what a user does on these screens, and WAV files to load ----

	static int[] ints(short[] s) {
		// Widens the shorts so that wav takes one int array for every bit depth.
		int[] r = new int[s.length];
		for (int i = 0; i < s.length; i++) r[i] = s[i];
		return r;
	}

	/** Writes a PCM WAV (44-byte header) of the given raw sample values, interleaved; 8-bit values unsigned. */
	File wav(String name, int rate, int channels, int bits, int[] v) throws Exception {
		// Bytes per sample: 1, 2 or 3 for 8, 16 or 24 bit.
		int bytes = bits / 8;
		ByteBuffer b = ByteBuffer.allocate(44 + v.length * bytes).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the data size plus 36, which is the 44-byte header without its first 8
		// bytes. For 22050 Hz mono 16-bit, the byte rate is 44100, the block align is 2, and N
		// samples give 4000 data bytes.
		b.put("RIFF".getBytes()).putInt(36 + v.length * bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * channels * bytes).putShort((short) (channels * bytes))
				.putShort((short) bits).put("data".getBytes()).putInt(v.length * bytes);
		// Writes the low bytes of each value, least significant first. A 24-bit negative value
		// keeps its two's-complement sign, and an 8-bit value such as 200 becomes the byte 0xC8.
		for (int x : v)
			for (int k = 0; k < bytes; k++) b.put((byte) (x >> (8 * k)));
		// A name starting with "/" is taken as a full path, as for the exported mix; any other
		// name goes into the samples folder.
		File f = new File(name.startsWith("/") ? name : samples + "/" + name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(b.array());
		}
		return f;
	}

	static void touchAt(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Runs what the touch posted before the next event is sent.
		Screens.idle(0);
	}

	/** Slides a seek bar's thumb to about the given progress and lets go; returns the progress set. */
	static int slide(Activity a, String id, int progress) {
		SeekBar s = (SeekBar) Screens.view(a, id);
		// The thumb's x position is the left padding plus the progress fraction of the track
		// width. For example, 50 of 100 on a 200 px bar with 10 px padding on each side gives 10 +
		// 0.5 * 180 = 100.
		float x = s.getPaddingLeft() + (float) progress / s.getMax() * (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight());
		touchAt(s, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2f);
		touchAt(s, MotionEvent.ACTION_UP, x, s.getHeight() / 2f);
		// Pixel rounding can land near the asked value rather than on it, so callers use the
		// returned progress to compute what they expect.
		return s.getProgress();
	}

	/** Long press on a sound slot of the main screen: its settings open. */
	drumsettings settings(int slot) {
		View v = Screens.view(main, "soundslot" + slot);
		Screens.touch(v, MotionEvent.ACTION_DOWN);
		// One second between down and up makes the press a long press rather than a click.
		Screens.idle(1000);
		Screens.touch(v, MotionEvent.ACTION_UP);
		Screens.idle(0);
		// The long press starts drumsettings for a result; the screen is built from that intent.
		return Screens.started(main, drumsettings.class).get();
	}

	/** A screen the given one started for a result (answered later with Screens.answer). */
	static <T extends Activity> T open(Activity from, String button, Class<T> type) {
		Screens.tap(Screens.view(from, button));
		return Screens.started(from, type).get();
	}

	static String[] items(ListView list) {
		String[] r = new String[list.getCount()];
		for (int p = 0; p < r.length; p++) r[p] = (String) list.getItemAtPosition(p);
		// Sorting lets the tests compare the list's contents without depending on the adapter's
		// order.
		Arrays.sort(r);
		return r;
	}

	/** Load, pick the file, OK: the pad loads it. */
	static void load(drumsettings d, String name) {
		drumsample ds = open(d, "loadsamplebutton", drumsample.class);
		pick((ListView) Screens.view(ds, "samplelist"), name);
		// OK sets the picker's result; answer then hands it to the settings screen, which loads
		// the file.
		Screens.tap(Screens.view(ds, "sampleokbutton"));
		Screens.answer(d, ds);
	}

	static soundObj sound() {
		// The pad the settings screen works on; SampleLeft and SampleRight change which pad it is.
		return globalSounds.selectedSound;
	}

	static short[] played(soundObj s) {
		// Only the first samplefulllen values count as the sound, so the rest of the buffer stays
		// out of comparisons.
		return Arrays.copyOf(s.sounddata, s.samplefulllen);
	}

	/** Draws a frame of the view, as the screen does; returns the texts drawn. */
	static String frame(View v) {
		StringBuilder sb = new StringBuilder();
		// The view must be laid out with a nonzero size, because Bitmap.createBitmap rejects zero
		// sizes. Each text drawn is recorded followed by '|', so a check can match a whole label
		// such as "pitch: +1|".
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				sb.append(t).append('|');
			}
		});
		return sb.toString();
	}


	/** Presses play on the main screen and waits (at most 15 s) until the sequencer runs. */
	void startPlaying() throws InterruptedException {
		Screens.tap(Screens.view(main, "playbutton"));
		Screens.until(() -> PlayingScreensTest.playing(main));
	}

	/** Plays the pattern until the stream holds the given frames (at most 15 s), then stops. */
	short[] play(int frames) throws InterruptedException {
		startPlaying();
		// The stream is interleaved stereo: two values per frame.
		Screens.until(() -> Screens.streamed().length >= 2 * frames);
		Screens.tap(Screens.view(main, "stopbutton"));
		// Read again after stopping, so the array may hold more frames than were asked for.
		return Screens.streamed();
	}

	// ---- job 22: sound settings ----

	@Test
	public void soundSettingsChangeTheSelectedPad() throws Exception {
		drumsettings d = settings(1);
		load(d, "loop_100_BPM.wav");
		soundObj pad1 = sound();

		Screens.drag(Screens.view(d, "volumeknob"), 30, 40, 30, 30); // 10 px up: +20 degrees from 90 (vol 1.0)
		// 200 / 180 is about 1.1111, which the label shows rounded to one decimal as 111.1%.
		assertEquals(200 / 180.0, pad1.samplevolume, 1e-6);
		assertEquals("Vol: 111.1%", ((TextView) Screens.view(d, "volumetext")).getText().toString());

		Screens.tap(Screens.view(d, "test2button")); // pitch up: resampled by the filter library
		// Pitch 12 is no shift, so 13 is one semitone up.
		assertEquals(13, pad1.pitch);
		// The ratio 105.9463 / 100 is one equal-tempered semitone. 2000 * 100 / 105.9463 = 1887.7,
		// which truncates to 1887.
		assertEquals((int) (N * (100f / 105.9463f)), pad1.samplefulllen);
		assertTrue(frame(d.wave).contains("pitch: +1|"));
		Screens.tap(Screens.view(d, "testbutton"));
		Screens.tap(Screens.view(d, "testbutton"));
		assertTrue(frame(d.wave).contains("pitch: -1|"));
		// Back to pitch 12, so the BPM check below starts from the unpitched length N.
		Screens.tap(Screens.view(d, "test2button"));

		Screens.tap(Screens.view(d, "bpmbutton")); // 100 bpm in the name, project at 120 bpm
		assertTrue(pad1.dofitbpm);
		// The name gives 100 BPM against the project's 120: 2000 * 100 / 120 = 1666.67, which
		// truncates to 1666.
		assertEquals((int) (N * (100f / 120f)), pad1.samplefulllen);
		assertEquals(pad1.samplefulllen, pad1.samplelen);
		Screens.tap(Screens.view(d, "bpmbutton"));
		assertEquals(N, pad1.samplefulllen);

		Screens.tap(Screens.view(d, "reversebutton"));
		short[] rev = played(pad1);
		// Index 0 is left out; from index 1 onward, the reversed pad holds the ramp read
		// backwards.
		for (int i = 1; i < N; i++) assertEquals(RAMP[N - 1 - i], rev[i]);
		Screens.tap(Screens.view(d, "reversebutton"));
		assertEquals(RAMP[5], pad1.sounddata[5]);

		Screens.tap(Screens.view(d, "retrigbutton"));
		assertFalse(pad1.retrigger);

		Screens.tap(Screens.view(d, "copybutton"));
		Screens.tap(Screens.view(d, "SampleRight"));
		assertSame(globalSounds.sound2, sound());
		Screens.tap(Screens.view(d, "pastebutton"));
		assertArrayEquals(played(pad1), played(globalSounds.sound2));
		assertEquals(pad1.samplevolume, globalSounds.sound2.samplevolume, 0);
		assertFalse(globalSounds.sound2.retrigger);
		// From pad 2, 14 taps reach pad 16 and the 15th wraps to pad 1.
		for (int i = 0; i < 15; i++) Screens.tap(Screens.view(d, "SampleRight"));
		assertSame(globalSounds.sound1, sound()); // 16 -> 1
		Screens.tap(Screens.view(d, "SampleLeft"));
		assertSame(globalSounds.sound16, sound());
		Screens.tap(Screens.view(d, "SampleRight"));

		Screens.tap(Screens.view(d, "drumplaybutton"));
		ShadowPcmAudioTrack t = Shadow.extract(d.padtrack);
		// The preview track gets exactly the pad's current sound.
		assertArrayEquals(played(pad1), t.written());
		assertEquals(android.media.AudioTrack.PLAYSTATE_PLAYING, d.padtrack.getPlayState());
		Screens.tap(Screens.view(d, "drumstopbutton"));
		assertNull(d.padtrack);

		((TextView) Screens.view(d, "drumname")).setText("Long ramp name");
		Screens.tap(Screens.view(d, "drumokbutton"));
		Screens.answer(main, d);
		// The slot label shows the first eight characters of the name.
		assertEquals("Long ram", ((TextView) Screens.view(main, "soundslot1name")).getText().toString());
	}

	@Test
	public void fitToBpmIsRefusedWithoutABpmInTheName() {
		// Slot 3 is a built-in sound whose name holds no BPM, so fitting to a BPM must leave the
		// sound and the button as they were.
		drumsettings d = settings(3); // a built-in 808 sound
		int len = sound().samplefulllen;
		Screens.tap(Screens.view(d, "bpmbutton"));
		assertEquals("Error matching BPM.\nThe sample does not contain it's BPM in the sample's filename", ShadowToast.getTextOfLatestToast());
		assertFalse(sound().dofitbpm);
		assertFalse(d.bpmbutton.isChecked());
		assertEquals(len, sound().samplefulllen);
	}

	@Test
	public void pitchHalvesAndDoublesTheLengthAtItsEnds() {
		drumsettings d = settings(1);
		load(d, "loop_100_BPM.wav");
		// Twelve semitones up reaches pitch 24: an octave up, half the length.
		for (int i = 0; i < 12; i++) Screens.tap(Screens.view(d, "test2button"));
		assertEquals(24, sound().pitch);
		assertEquals(N / 2, sound().samplefulllen);
		// At half length each kept value is every second ramp sample, for example sounddata[3] =
		// RAMP[6] = 60.
		for (int j = 0; j < N / 2 - 1; j++) assertEquals(RAMP[2 * j], sound().sounddata[j]);
		Screens.tap(Screens.view(d, "test2button")); // no step past 24
		assertEquals(24, sound().pitch);
		for (int i = 0; i < 24; i++) Screens.tap(Screens.view(d, "testbutton"));
		assertEquals(0, sound().pitch);
		// Pitch 0 is an octave down, so the length doubles to 4000 and samplelen follows.
		assertEquals(2 * N, sound().samplefulllen);
		assertEquals(N * 2, sound().samplelen);
		for (int j = 0; j < N - 2; j++) {
			assertEquals(RAMP[j], sound().sounddata[2 * j]);
			// Odd slots are midpoints between neighbours, for example between 10 and 20 the value
			// is 15, which is RAMP[1] + 5.
			assertEquals(RAMP[j] + 5, sound().sounddata[2 * j + 1]);
		}
	}

	// ---- job 23: load a sample ----

	@Test
	public void loadScreenListsPreviewsAndLoadsEachKindOfWav() throws Exception {
		int[] wide = new int[2 * N], deep = new int[N], bytes = new int[N];
		for (int f = 0; f < N; f++) {
			wide[2 * f] = 10 * f; // 44.1 kHz stereo: left 10 f, right 6 f
			wide[2 * f + 1] = 6 * f;
			// Multiplying by 256 puts the 16-bit value in the top two of the three bytes, and the
			// 0x7F low byte is the part to be dropped. Subtracting 5000 makes early values
			// negative, so the sign is checked as well.
			deep[f] = (RAMP[f] - 5000) * 256 + 0x7F; // 24 bit: the low byte goes
			bytes[f] = f % 256;
		}
		wav("wide.wav", 44100, 2, 16, wide);
		wav("deep.wav", 22050, 1, 24, deep);
		wav("byte.wav", 22050, 1, 8, bytes);
		// A short silent file in the exported folder, listed only when the spinner switches to
		// that folder.
		wav(tmp.getRoot() + "/electrum/exported/mix.wav", 22050, 1, 16, new int[10]);
		drumsettings d = settings(1);
		drumsample ds = open(d, "loadsamplebutton", drumsample.class);
		ListView list = (ListView) Screens.view(ds, "samplelist");
		// The list shows a "/recordings" folder entry beside the WAVs in samples.
		assertArrayEquals(new String[] {"/recordings", "byte.wav", "deep.wav", "loop_100_BPM.wav", "wide.wav"}, items(list));
		Spinner folder = (Spinner) Screens.view(ds, "samplespinner");
		pick(list, "/recordings"); // a folder browsed, then the spinner still switches
		folder.setSelection(1, false); // one notice, as on a device (setSelection(1) gets two here)
		Screens.idle(0);
		assertTrue(Arrays.asList(items(list)).contains("mix.wav"));
		folder.setSelection(0);
		Screens.idle(0);

		pick(list, "deep.wav"); // 24 bit: previewed through the native loader
		short[] expected = new short[N];
		for (int i = 0; i < N; i++) expected[i] = (short) (RAMP[i] - 5000);
		// The preview track must hold the 24-bit samples reduced to 16 bits, RAMP - 5000.
		assertArrayEquals(expected, ((ShadowPcmAudioTrack) Shadow.extract(ds.padtrack)).written());
		assertEquals(android.media.AudioTrack.PLAYSTATE_PLAYING, ds.padtrack.getPlayState());
		String loop = samples + "/loop_100_BPM.wav";
		// ShadowMediaPlayer needs media info for a data source before it can prepare it: a 90 ms
		// duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(loop), new ShadowMediaPlayer.MediaInfo(90, 0));
		pick(list, "loop_100_BPM.wav"); // 16 bit: previewed by the media player
		assertTrue(ds.sampleMedia.isPlaying());
		assertEquals("loop_100_BPM.wav", ((TextView) Screens.view(ds, "samplefileselectedtext")).getText().toString());
		Screens.tap(Screens.view(ds, "sampleokbutton"));
		Screens.answer(d, ds);
		assertEquals(loop, sound().samplefilename); // 16-bit 22050 Hz: soundObj's Java decoder
		assertEquals(loop, ((TextView) Screens.view(d, "drumsamplefile")).getText().toString());
		assertArrayEquals(Arrays.copyOf(RAMP, N - 1), Arrays.copyOf(played(sound()), N - 1));

		load(d, "wide.wav"); // native: 22050 Hz mono, each output sample the mean of two mono frames
		assertEquals(N / 2, sound().samplefulllen);
		// Each stereo frame averages to (10f + 6f) / 2 = 8f, and each output averages two such
		// frames. For output i this gives (16i + 8i * 2 + 8) / 2 = 16i + 4, so i = 1 gives 20, and
		// 2000 frames give 1000 samples.
		for (int i = 0; i < N / 2; i++) assertEquals(16 * i + 4, sound().sounddata[i]);
		load(d, "deep.wav");
		assertArrayEquals(expected, played(sound()));
		load(d, "byte.wav"); // 8 bit: Java decoder, 128 is silence
		// Expected value (v - 128) / 128 * 32760, within 1. For example, byte 0 gives -32760 and
		// byte 128 gives 0.
		for (int i = 0; i < N - 1; i++) assertEquals((i % 256 - 128) / 128.0 * 32760, sound().sounddata[i], 1);
	}

	@Test
	public void backRestoresTheSoundAfterAPreviewDuringPlayback() throws Exception {
		int[] other = new int[N];
		Arrays.fill(other, 1234);
		wav("other.wav", 22050, 1, 16, other);
		drumsettings d = settings(1);
		load(d, "loop_100_BPM.wav");
		Screens.tap(Screens.view(d, "drumokbutton"));
		Screens.answer(main, d);
		startPlaying();
		d = settings(1);
		drumsample ds = open(d, "loadsamplebutton", drumsample.class);
		pick((ListView) Screens.view(ds, "samplelist"), "other.wav"); // while playing, the preview is the pad's sound
		// Midway through, the pad holds the previewed file's constant 1234 instead of the ramp.
		assertEquals(1234, sound().sounddata[N / 2]);
		ds.onBackPressed();
		Screens.answer(d, ds);
		Screens.tap(Screens.view(main, "stopbutton"));
		// Back from the picker must bring the ramp and its file name back, even though the preview
		// replaced the pad's data.
		assertArrayEquals(Arrays.copyOf(RAMP, N - 1), Arrays.copyOf(played(sound()), N - 1));
		assertEquals(samples + "/loop_100_BPM.wav", sound().samplefilename);
	}

	@Test
	public void anUnreadableFileKeepsTheSoundAndReportsTheError() throws Exception {
		// A 32-bit header of zeros goes to the native loader. The second file has no RIFF header
		// at all.
		wav("float.wav", 44100, 1, 32, new int[N]);
		try (FileOutputStream o = new FileOutputStream(new File(samples, "notes.wav"))) {
			o.write("not a wave file at all".getBytes());
		}
		drumsettings d = settings(1);
		// The pad's sound before any load; both failed loads must leave it unchanged.
		short[] kick = played(sound());
		load(d, "float.wav"); // through the native loader
		assertEquals("32-bit WAV files are not supported (8, 16 or 24 bit only)\nBackup sample has been restored",
				ShadowToast.getTextOfLatestToast());
		assertArrayEquals(kick, played(sound()));
		load(d, "notes.wav");
		assertEquals("File is not a WAVE file", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(kick, played(sound()));
		// The name is unchanged as well, so a failed load leaves the whole pad alone.
		assertEquals("808 Kick", sound().drumname);
	}

	// ---- job 24: wave edit ----

	@Test
	public void waveEditMovesThePointsZoomsAndPreviewStoresThem() {
		drumsettings d = settings(1);
		load(d, "loop_100_BPM.wav");
		Screens.tap(d.wave);
		// The wave editor is started for no result, so it is built from the next started activity.
		ActivityController<waveeditactivity> wc = Robolectric.buildActivity(waveeditactivity.class, shadowOf(d).getNextStartedActivity()).setup();
		waveeditactivity w = wc.get();
		waveedit v = w.waveviewer;
		int width = v.getWidth(), y = v.getHeight() / 2;
		// Drawing a frame before dragging; the later frame calls after zooming redraw too.
		frame(v);
		Screens.tap(Screens.view(w, "endpoint"));
		Screens.drag(v, 10, y, width * 3 / 4, y);
		// At zoom 1 a pixel covers N / width samples. With a 400 px view, x = 300 gives 300 * 5 =
		// 1500.
		int end = (int) (width * 3 / 4 * ((float) N / width));
		assertEquals(end, v.EndPoint);
		Screens.tap(Screens.view(w, "zoomin"));
		frame(v);
		Screens.tap(Screens.view(w, "startpoint"));
		Screens.drag(v, 10, y, width / 2, y); // half way across at zoom 2: a quarter of the sample
		// At zoom 2 a pixel covers N / (2 * width) samples. With 400 px, x = 200 gives 200 * 2.5 =
		// 500, a quarter of the ramp.
		int start = (int) (width / 2 * ((float) N / (2 * width)));
		assertEquals(start, v.StartPoint);
		Screens.tap(Screens.view(w, "zoomout"));
		frame(v);
		Screens.drag(v, 10, y, width / 2, y); // unarmed: a drag only pans, from the start it stays put
		assertEquals(start, v.StartPoint);
		// Moving the markers alone does not touch the sound; only preview stores the start and end
		// into it.
		assertEquals(N, sound().samplelen);
		Screens.tap(Screens.view(w, "preview"));
		assertEquals(start, sound().startpos);
		assertEquals(end, sound().samplelen);
		// The preview plays exactly the samples from the start marker up to the end marker.
		assertArrayEquals(Arrays.copyOfRange(RAMP, start, end), ((ShadowPcmAudioTrack) Shadow.extract(w.temptrack)).written());

		// zoomed in past a sample a pixel, the marker takes the sample drawn under the finger
		for (int i = 0; i <= N / width; i++) Screens.tap(Screens.view(w, "zoomin"));
		frame(v);
		Screens.tap(Screens.view(w, "startpoint"));
		Screens.drag(v, 10, y, width / 4, y);
		// At this zoom the start sample equals the pixel touched.
		assertEquals(width / 4, v.StartPoint);
		// left and back again, preview still plays the selection and stores it
		wc.pause().resume();
		Screens.tap(Screens.view(w, "preview"));
		assertEquals(width / 4, sound().startpos);
		assertArrayEquals(Arrays.copyOfRange(RAMP, width / 4, end), ((ShadowPcmAudioTrack) Shadow.extract(w.temptrack)).written());
	}

	// ---- job 25: record a sample ----

	@Test
	public void aRecordedTakeIsSavedAndLoadedIntoThePad() throws Exception {
		// The microphone starts dead, then is switched live for the second take.
		AtomicBoolean dead = new AtomicBoolean(true);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;

			@Override
			public int readInShortArray(short[] a, int off, int size, boolean blocking) {
				// Reporting a dead object ends the first take with nothing read.
				if (dead.get()) return AudioRecord.ERROR_DEAD_OBJECT;
				// A sawtooth, n % 1000 * 20, so any recorded index i should hold i % 1000 * 20, up
				// to 19980.
				for (int k = 0; k < size; k++) a[off + k] = (short) (n++ % 1000 * 20);
				return size;
			}
		});
		try {
			drumsettings d = settings(1);
			recordactivity r = open(d, "drumrecordbutton", recordactivity.class);
			// a dead microphone ends the take at once
			Screens.tap(Screens.view(r, "recordstartbutton"));
			// Recording runs on its own thread, so the test polls in real time for at most 5 s.
			for (int i = 0; i < 100 && r.isRecording; i++) Screens.waitFor(50);
			assertEquals("Recording completed. Read 0 bytes of data", ((TextView) Screens.view(r, "recordingtext")).getText().toString());
			dead.set(false);
			Screens.tap(Screens.view(r, "recordstartbutton"));
			for (int i = 0; i < 100 && r.isRecording; i++) Screens.waitFor(50);
			assertTrue(((TextView) Screens.view(r, "recordingtext")).getText().toString().startsWith("Recording completed."));
			Screens.tap(Screens.view(r, "recordplaybackbutton"));
			short[] take = ((ShadowPcmAudioTrack) Shadow.extract(r.soundplayer)).written();
			// 441000 values are played back at 44100 Hz.
			assertEquals(441000, take.length);
			assertEquals(44100, r.soundplayer.getSampleRate());
			for (int i : new int[] {0, 999, 1000, 440000}) assertEquals(i % 1000 * 20, take[i]);
			Screens.tap(Screens.view(r, "recordsavebutton"));
			Screens.answer(d, r);
			File saved = new File(tmp.getRoot(), "electrum/temprecord/808 Kick.wav");
			// 441000 shorts of 2 bytes each after the 44-byte header.
			assertEquals(44 + 882000, saved.length());
			assertEquals(saved.getPath(), sound().samplefilename);
			assertEquals(220500, sound().samplefulllen); // 44.1 kHz mono through the native loader
			// Each loaded sample is the mean of two consecutive recorded values, for example (0 +
			// 20) / 2 = 10 at i = 0; the check looks at every 997th index.
			for (int i = 0; i < 220000; i += 997) assertEquals((take[2 * i] + take[2 * i + 1]) / 2, sound().sounddata[i]);
		} finally {
			// The static source would otherwise stay for later tests.
			ShadowAudioRecord.clearSource();
		}
	}

	// ---- job 26: mute group ----

	@Test
	public void padsOfOneMuteGroupCutEachOther() throws Exception {
		// One second of 10000 on pad 1 and 100 samples of 1000 on pad 2, so a cut is visible as
		// silence.
		int[] longdc = new int[22050], shortdc = new int[100];
		Arrays.fill(longdc, 10000);
		Arrays.fill(shortdc, 1000);
		wav("long.wav", 22050, 1, 16, longdc);
		wav("short.wav", 22050, 1, 16, shortdc);
		drumsettings d = settings(1);
		load(d, "long.wav");
		// Both pads are put in mute group 5 through the same list screen.
		for (int pad = 1; pad <= 2; pad++) {
			if (pad == 2) {
				Screens.tap(Screens.view(d, "SampleRight"));
				load(d, "short.wav");
			}
			setMuteGroup m = open(d, "mutegroupbutton", setMuteGroup.class);
			pick((ListView) Screens.view(m, "selectmutegrouplist"), "5");
			Screens.tap(Screens.view(m, "mutegroupokbutton"));
			Screens.answer(d, m);
			assertEquals(5, sound().mutegroup);
			assertEquals("5", ((TextView) Screens.view(d, "mutegrouptext")).getText().toString());
		}
		Screens.tap(Screens.view(d, "drumokbutton"));
		Screens.answer(main, d);
		Screens.tap(Screens.view(main, "soundslot1"));
		Screens.tap(Screens.view(main, "drumbutton1"));
		Screens.tap(Screens.view(main, "soundslot2"));
		Screens.tap(Screens.view(main, "drumbutton5"));
		int hit = 4 * 2756; // pad 2 starts on step 5 (2756 frames a step at 120 bpm) and cuts pad 1
		short[] out = play(hit + 2000);
		// Just before pad 2's hit, the left channel carries pad 1 at 0.4 of the sample value:
		// 10000 * 0.4 = 4000.
		assertEquals(4000, out[2 * (hit - 10)]);
		// From 200 frames after the hit the left channel is silent: pad 2's 100 samples have ended
		// and pad 1 has been cut.
		for (int f = hit + 200; f < hit + 2000; f++) assertEquals(0, out[2 * f]);
	}

	// ---- job 27: effects ----

	@Test
	public void effectsRenderTheSampleThroughTheNativeLibraries() throws Exception {
		drumsettings d = settings(1);
		load(d, "loop_100_BPM.wav");
		delaysettings delay = open(d, "fxsettingbutton", delaysettings.class);
		Screens.tap(Screens.view(delay, "delaycheckbox")); // 30 ms (661 samples), feedback 0.5: 15 audible echoes
		// 30 ms at 22050 Hz truncates to 661 samples, and 15 echoes lengthen the sound by 15 *
		// 661.
		assertEquals(N + 15 * 661, sound().samplefulllen);
		assertEquals(sound().samplefulllen, sound().samplelen);
		// Index 100 comes before the first echo, so it is still the dry ramp value.
		assertEquals(1000, sound().sounddata[100]);
		// At index 671 the first echo adds half of x[10]: 6710 + 0.5 * 100.
		assertEquals(6710 + 50, sound().sounddata[671]);
		assertEquals(8499, sound().sounddata[2010]); // tail: 0.5 x[1349] + 0.25 x[688] + 0.125 x[27]
		Screens.tap(Screens.view(delay, "delaywrapcheck")); // the echoes past the end start again at 0
		assertEquals(N, sound().samplefulllen);
		assertTrue(sound().sounddata[0] > 1000);
		Screens.tap(Screens.view(delay, "delaywrapcheck"));
		int ms = slide(delay, "delaytimeseekbar", 100);
		// The length follows the delay actually set, for example 100 ms gives 2205 samples per
		// echo.
		assertEquals(N + 15 * (ms * 22050 / 1000), sound().samplefulllen);
		assertEquals(0, slide(delay, "feedbackseekbar", 0)); // no echo
		assertEquals(N, sound().samplefulllen);
		Screens.tap(Screens.view(delay, "delaycheckbox"));
		// Turning the delay off brings the plain ramp back.
		assertArrayEquals(Arrays.copyOf(RAMP, N - 1), Arrays.copyOf(played(sound()), N - 1));

		distortionsettings dist = open(d, "fxdistbutton", distortionsettings.class);
		Screens.tap(Screens.view(dist, "distortioncheckbox")); // threshold 12000, gain 1: folds back above 12000
		assertEquals(N, sound().samplefulllen);
		assertEquals(10000, sound().sounddata[1000]);
		// At index 1500 the value 15000 is above the 12000 threshold and folds to 2 * 12000 -
		// 15000 = 9000.
		assertEquals(9000, sound().sounddata[1500]);
		slide(dist, "distortiongainseekbar", 2);
		// With gain 2, 10000 becomes 20000 and folds to 24000 - 20000 = 4000, while 5000 becomes
		// 10000 and stays below the threshold.
		assertEquals(4000, sound().sounddata[1000]);
		assertEquals(10000, sound().sounddata[500]);
		assertTrue(slide(dist, "distortinthresholdseekbar", 30000) > 20000);
		// With a threshold above 20000, the gained 20000 passes unchanged.
		assertEquals(20000, sound().sounddata[1000]);
		Screens.tap(Screens.view(dist, "distortioncheckbox"));
		assertEquals(RAMP[1000], sound().sounddata[1000]);

		// The settings button is hidden, so the reverb screen is built directly; it works on the
		// same selected sound.
		reverbsettings rev = Robolectric.buildActivity(reverbsettings.class).setup().get(); // its button is hidden from API 20
		assertEquals(View.GONE, Screens.view(d, "reverbbutton").getVisibility());
		Screens.tap(Screens.view(rev, "reverbcheckbox")); // mix 0: dry only
		assertArrayEquals(Arrays.copyOf(RAMP, N - 1), Arrays.copyOf(played(sound()), N - 1));
		slide(rev, "drywetmixseekbar", 50); // half dry until the first comb returns, then the tail
		int tail = sound().samplefulllen;
		assertTrue(tail > N);
		// Up to index 556 the output is exactly half the ramp (5 * i); by 600 the wet signal has
		// joined.
		for (int i = 0; i < 557; i++) assertEquals(5 * i, sound().sounddata[i]);
		assertNotEquals(3000, sound().sounddata[600]);
		slide(rev, "roomsizeseekbar", 100);
		assertTrue(sound().samplefulllen > tail);
		short[] undamped = played(sound());
		slide(rev, "dampseekbar", 100);
		// Damping changes the tail's samples.
		assertFalse(Arrays.equals(undamped, played(sound())));
		Screens.tap(Screens.view(rev, "reverbcheckbox"));
		assertEquals(N, sound().samplefulllen);

		stereospreadsettings spread = open(d, "stereospreadbutton", stereospreadsettings.class);
		Screens.tap(Screens.view(spread, "stereospreadcheckbox"));
		int lag = slide(spread, "stereospreadseekbar", 441);
		assertTrue(sound().hasStereoSpread);
		assertEquals(lag, sound().stereodelaylength);
		Screens.tap(Screens.view(main, "soundslot1"));
		Screens.tap(Screens.view(main, "drumbutton1"));
		short[] out = play(2000); // the right channel lags the left
		// The left channel carries 0.4 of the ramp: RAMP[1000] * 0.4 = 4000.
		assertEquals((int) (RAMP[1000] * 0.4), out[2 * 1000]);
		// The right channel repeats the left exactly lag frames later.
		for (int f = 0; f < 1200; f++) assertEquals(out[2 * f], out[2 * (f + lag) + 1]);
	}
}
