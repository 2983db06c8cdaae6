/*
 * Drives the app's main screen under Robolectric through its menus and its save, load and
 * overwrite screens, then checks the files written under the temporary root and the pad, tempo and
 * song state read back. The save, overwrite and load helpers open a screen from the menu, act on
 * it, and pass its result back through Screens.answer to the screen that started it. State such as
 * electrum.bpm and globalSounds lives in static fields, so a test sets or clears it directly to
 * prove that a later load, not leftover state, restored the value. The smf, track and wav helpers
 * build the MIDI and WAV input byte by byte.
 */
package electrum2.drums;

import static electrum2.drums.Screens.text;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-13: Save/Load Patch with autosave, Save/Load Drumkit, Load MIDI file. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * Each test gets an empty folder; the app's directories and files are looked for under its
	 * root.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savePatchWritesThePatchAndLoadPatchRestoresIt() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		Screens.tap(Screens.view(e, "soundslot2"));
		Screens.tap(Screens.view(e, "drumbutton5"));
		electrum.bpm = 100f;
		globalSounds.sound3.SetSampleVolume(0.5);
		globalSounds.songsequence.addAll(Arrays.asList("1", "2"));

		Activity s = save(e, "Save Patch", savesettings.class, "beat1");
		assertTrue(s.isFinishing());
		Screens.answer(e, s);
		File pat = new File(tmp.getRoot(), "electrum/patterns/beat1.pat");
		List<String> lines = Files.readAllLines(pat.toPath());
		// The songsequence "1", "2" comes out as "1,2," with a trailing comma, and bpm 100 as
		// "100.0"; the fifth line holds the tempo, which the overwrite test reads back with
		// get(4).
		assertEquals(Arrays.asList("V20", "1000", "0", "1,2,", "100.0", "16", "1", "16", "pattern1"), lines.subList(0, 9));
		assertEquals("Project saved", ShadowToast.getTextOfLatestToast());
		assertEquals("beat1", text(e, "projecttext"));

		// A second tap on the same step of pad 2 clears it, so the check on playslot[0][4] below
		// can only pass if Load Patch restored it.
		Screens.tap(Screens.view(e, "drumbutton5"));
		electrum.bpm = 120f;
		globalSounds.sound1.drumname = "Other";
		globalSounds.sound3.SetSampleVolume(1.0);
		globalSounds.songsequence.clear();
		Activity l = load(e, "Load Patch", loadsettings.class, "beat1.pat");
		assertEquals(Arrays.asList("beat1.pat"), rows(l));
		assertTrue(globalSounds.sound2.playslot[0][4]);
		assertEquals(100f, electrum.bpm, 0);
		assertEquals("100.0 bpm", text(e, "bpmtext"));
		assertEquals("808 Kick", text(e, "soundslot1name"));
		assertEquals(0.5, globalSounds.sound3.samplevolume, 1e-9);
		assertEquals(Arrays.asList("1", "2"), globalSounds.songsequence);
		assertEquals("Loaded " + pat.getPath(), ShadowToast.getTextOfLatestToast());

		new File(tmp.getRoot(), "electrum/patterns/rock").mkdir(); // a file picked, then a folder: no file to load
		Screens.menu(e, "Load Patch");
		l = Screens.started(e, loadsettings.class).get();
		Screens.pick((ListView) Screens.view(l, "selectfilelist"), "beat1.pat");
		Screens.pick((ListView) Screens.view(l, "selectfilelist"), "/rock");
		Screens.tap(Screens.view(l, "bpmokbuttonload"));
		assertFalse(l.isFinishing());
	}

	@Test
	public void leavingTheScreenAutosavesAndTheNextStartReloadsIt() {
		ActivityController<electrum> c = Screens.mainController(tmp.getRoot());
		electrum e = c.get();
		Screens.tap(Screens.view(e, "soundslot1"));
		Screens.tap(Screens.view(e, "drumbutton3"));
		electrum.bpm = 90f;
		globalSounds.projectname = "mine";
		globalSounds.playpadwhenhit = true;
		// Driving the lifecycle to destroy is what writes tempfile.pat and options.dat; the checks
		// right after need them on disk.
		c.pause().stop().destroy();
		assertTrue(new File(tmp.getRoot(), "electrum/tempfile.pat").isFile());
		assertTrue(new File(tmp.getRoot(), "electrum/options.dat").isFile());

		// These statics survive into the next screen, so they are set to other values first; the
		// asserts below then show the values came back from the autosaved files.
		electrum.bpm = 120f;
		globalSounds.projectname = "other";
		globalSounds.playpadwhenhit = false;
		e = Screens.main(tmp.getRoot());
		assertTrue(globalSounds.sound1.playslot[0][2]);
		assertEquals("90.0 bpm", text(e, "bpmtext"));
		assertEquals("mine", text(e, "projecttext"));
		assertTrue(globalSounds.playpadwhenhit);
	}

	@Test
	public void savingOverAnExistingPatchOrKitAsksFirst() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		Screens.answer(e, save(e, "Save Patch", savesettings.class, "beat1"));
		File pat = new File(tmp.getRoot(), "electrum/patterns/beat1.pat");
		byte[] before = Files.readAllBytes(pat.toPath());
		// A new tempo makes a rewrite of beat1.pat visible in its fifth line.
		electrum.bpm = 140f;

		Activity s = save(e, "Save Patch", savesettings.class, "beat1");
		// With beat1.pat already present, OK opens the overwrite prompt and the save screen stays
		// open.
		assertFalse(s.isFinishing());
		Screens.answer(s, overwrite(s, "overwriteNo"));
		assertFalse(s.isFinishing());
		assertArrayEquals(before, Files.readAllBytes(pat.toPath()));
		// After "NO" nothing was written, so OK has to be tapped again to bring the prompt back
		// before "YES" can rewrite the file.
		Screens.tap(Screens.view(s, "saveokbutton"));
		Screens.answer(s, overwrite(s, "overwriteYes"));
		assertTrue(s.isFinishing());
		Screens.answer(e, s);
		assertEquals("140.0", Files.readAllLines(pat.toPath()).get(4));

		Screens.answer(e, save(e, "Save Drumkit", savedrumkit.class, "kit1"));
		File kit = new File(tmp.getRoot(), "electrum/drumkits/kit1.kit");
		assertTrue(kit.isFile());
		globalSounds.sound1.drumname = "Renamed";
		Activity k = save(e, "Save Drumkit", savedrumkit.class, "kit1");
		Screens.answer(k, overwrite(k, "overwriteNo"));
		assertFalse(k.isFinishing());
		assertFalse(Files.readAllLines(kit.toPath()).contains("Renamed"));
		Screens.tap(Screens.view(k, "saveokbutton"));
		Screens.answer(k, overwrite(k, "overwriteYes"));
		Screens.answer(e, k);
		// The seventh line of a kit file holds the first pad's name.
		assertEquals("Renamed", Files.readAllLines(kit.toPath()).get(6));
	}

	@Test
	public void drumkitsSaveAndLoadBuiltInAndSavedKits() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		File clap = wav(new File(tmp.getRoot(), "electrum/samples/clap.wav"), 2000);
		soundObj s1 = globalSounds.sound1;
		assertTrue(s1.LoadWaveFile(clap.getPath(), false));
		s1.samplefilename = clap.getPath();
		s1.drumname = "MyClap";
		s1.SetSampleVolume(0.5);
		// The length is cut below the 2000 loaded samples, so the kit must save and restore
		// samplelen itself and not reread it from the WAV.
		s1.samplelen = 1500;
		s1.mute = true;
		Screens.answer(e, save(e, "Save Drumkit", savedrumkit.class, "mykit"));
		assertTrue(new File(tmp.getRoot(), "electrum/drumkits/mykit.kit").isFile());
		assertEquals("Drum kit saved", ShadowToast.getTextOfLatestToast());

		Activity l = load(e, "Load Drumkit", loadrumkits.class, "Built-In 909");
		// Built-in kits are listed first, then the saved .kit files.
		assertEquals(Arrays.asList("Built-In 808", "Built-In Rock", "Built-In 909", "Built-In Orchestral",
				"Built-In HipHop", "Built-In Human BeatBox", "mykit.kit"), rows(l));
		assertEquals("909 Kick", text(e, "soundslot1name"));
		assertEquals("909Rim2", text(e, "soundslot16name"));
		assertEquals("Default", globalSounds.sound1.samplefilename);
		assertEquals("Loaded Drumkit", ShadowToast.getTextOfLatestToast());

		load(e, "Load Drumkit", loadrumkits.class, "mykit.kit");
		s1 = globalSounds.sound1;
		assertEquals("MyClap", text(e, "soundslot1name"));
		assertEquals("808 Rim", text(e, "soundslot2name"));
		assertEquals(clap.getPath(), s1.samplefilename);
		assertEquals(0.5, s1.samplevolume, 1e-9);
		assertEquals(1500, s1.samplelen);
		assertTrue(s1.mute);
		assertEquals("Loaded Drumkit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMidiFileFillsPadsTempoAndSong() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		// Ticks at PPQ 96 with 24 ticks per 16th: kick 0, 72, 192 and 432 become steps 0, 3 and 8
		// of pattern 0 and step 2 of pattern 1 (432 / 24 = 18, which is 16 + 2); the tempo track's
		// 600000 us per quarter gives 60000000 / 600000 = 100 bpm.
		midi("groove.mid", smf(96, track("Tempo", 600000), track("Kick", 0, 0, 72, 192, 432), track("Snare", 0, 96, 288)));
		Activity l = load(e, "Load MIDI file", loadmidifile.class, "groove.mid");
		assertTrue(rows(l).containsAll(Arrays.asList("demobeat.mid", "groove.mid")));

		assertEquals("100.0 bpm", text(e, "bpmtext"));
		assertEquals("1/16 Res.", text(e, "resolutiontext"));
		// The tempo track has no notes and gets no pad; of the two drum tracks the last one,
		// Snare, lands on pad 1.
		assertEquals("Snare", text(e, "soundslot1name"));
		assertEquals("Kick", text(e, "soundslot2name"));
		assertEquals("[0:4, 0:12]", steps(globalSounds.sound1));
		assertEquals("[0:0, 0:3, 0:8, 1:2]", steps(globalSounds.sound2));
		assertEquals("[]", steps(globalSounds.sound3));
		assertEquals(32, globalSounds.songsequence.size());
		assertEquals("32", globalSounds.songsequence.get(31));
	}

	@Test
	public void midiFilesOnCoarseGridsManyTracksOrABadHeader() throws Exception {
		electrum e = Screens.main(tmp.getRoot());
		// quarter notes only: still the 16-step grid, one hit every four steps
		midi("quarters.mid", smf(96, track("Tempo", 500000), track("Kick", 0, 0, 96, 192, 288)));
		load(e, "Load MIDI file", loadmidifile.class, "quarters.mid");
		assertEquals("1/16 Res.", text(e, "resolutiontext"));
		assertEquals("[0:0, 0:4, 0:8, 0:12]", steps(globalSounds.sound1));

		// ten drum tracks: the last eight fill pads 1-8, the first two are left out
		byte[][] tracks = new byte[11][];
		tracks[0] = track("Tempo", 500000);
		// A hit at tick 24 * t falls on step t of the first pattern, so the track name and its
		// single step show which track landed on which pad.
		for (int t = 1; t <= 10; t++) tracks[t] = track("T" + t, 0, 24 * t);
		midi("ten.mid", smf(96, tracks));
		load(e, "Load MIDI file", loadmidifile.class, "ten.mid");
		assertEquals("T10", text(e, "soundslot1name"));
		assertEquals("[0:10]", steps(globalSounds.sound1));
		assertEquals("T3", text(e, "soundslot8name"));

		// a bad header sets nothing, the pads stay cleared
		byte[] bad = smf(96, track("Kick", 500000, 0));
		// Breaking the "MThd" tag makes the header check fail before any tempo or note is read.
		bad[0] = 'X';
		midi("bad.mid", bad);
		// An unusual tempo that would be overwritten if anything from the file were applied.
		electrum.bpm = 133f;
		load(e, "Load MIDI file", loadmidifile.class, "bad.mid");
		assertEquals(133f, electrum.bpm, 0);
		assertEquals("T10", text(e, "soundslot1name"));
		assertEquals("[]", steps(globalSounds.sound1));
	}

	// ---- helpers ----

	/** The rows of a load screen's file list. */
	private static List<String> rows(Activity a) {
		ListView l = (ListView) Screens.view(a, "selectfilelist");
		List<String> r = new ArrayList<>();
		// The adapter's items are the displayed row strings, so the cast holds for every load
		// screen that uses selectfilelist.
		for (int i = 0; i < l.getAdapter().getCount(); i++) r.add((String) l.getAdapter().getItem(i));
		return r;
	}

	/** Opens a save screen from the menu, types the name and taps OK. */
	private static Activity save(electrum e, String menu, Class<? extends Activity> type, String name) {
		Screens.menu(e, menu);
		Activity s = Screens.started(e, type).get();
		((EditText) Screens.view(s, "savesettingtext")).setText(name);
		Screens.tap(Screens.view(s, "saveokbutton"));
		return s;
	}

	/** The overwrite prompt the save screen opened, answered with the given button. */
	private static Activity overwrite(Activity s, String button) {
		Activity o = Screens.started(s, overWrite.class).get();
		Screens.tap(Screens.view(o, button));
		return o;
	}

	/** Opens a load screen from the menu, picks the row, taps OK and hands the result back. */
	private static Activity load(electrum e, String menu, Class<? extends Activity> type, String row) {
		Screens.menu(e, menu);
		Activity l = Screens.started(e, type).get();
		// Fails the test naming the row when it is not listed, rather than clicking position -1.
		int p = rows(l).indexOf(row);
		assertTrue(row, p >= 0);
		((ListView) Screens.view(l, "selectfilelist")).performItemClick(null, p, p);
		Screens.tap(Screens.view(l, "bpmokbuttonload"));
		Screens.answer(e, l);
		return l;
	}

	/** The set steps of a sound as "pattern:step". */
	private static String steps(soundObj s) {
		List<String> r = new ArrayList<>();
		// Walks every pattern's 16 steps, so "p:k" is pattern p, step index k from 0.
		for (int p = 0; p < soundObj.NUM_PATTERNS; p++)
			for (int k = 0; k < 16; k++) if (s.playslot[p][k]) r.add(p + ":" + k);
		return r.toString();
	}

	private void midi(String name, byte[] data) throws Exception {
		Files.write(new File(tmp.getRoot(), "electrum/midifiles/" + name).toPath(), data);
	}

	/** A format-1 standard MIDI file with the given track bodies. */
	private static byte[] smf(int ppq, byte[]... tracks) {
		// Besides the 14-byte header, each track takes 8 bytes of chunk header plus 4 bytes for
		// the appended end-of-track event.
		ByteBuffer b = ByteBuffer.allocate(14 + Arrays.stream(tracks).mapToInt(t -> t.length + 12).sum());
		// Header length 6, format 1, the track count, then the division as ticks per quarter note.
		b.put("MThd".getBytes()).putInt(6).putShort((short) 1).putShort((short) tracks.length).putShort((short) ppq);
		// The chunk length counts the body plus the delta 0 and FF 2F 00 end-of-track event
		// written after it.
		for (byte[] t : tracks) b.put("MTrk".getBytes()).putInt(t.length + 4).put(t).put(new byte[] {0, (byte) 0xff, 0x2f, 0});
		return b.array();
	}

	/** A track body: its name, a tempo (if not 0), and a drum hit at each tick. */
	private static byte[] track(String name, int usPerQuarter, int... ticks) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Name meta event FF 03; its length goes out as one plain byte, which reads as a valid
		// variable length number only for names up to 127 bytes.
		o.write(0); o.write(0xff); o.write(3); o.write(name.length()); o.writeBytes(name.getBytes());
		// Tempo meta event FF 51 03 with the microseconds per quarter note in three big-endian
		// bytes; a value of 0 leaves it out, so the file keeps the parser's 120 bpm unless another
		// track sets one.
		if (usPerQuarter > 0) o.writeBytes(new byte[] {0, (byte) 0xff, 0x51, 3, (byte) (usPerQuarter >> 16), (byte) (usPerQuarter >> 8), (byte) usPerQuarter});
		int last = 0;
		for (int t : ticks) {
			int d = t - last;
			last = t;
			// Deltas above 127 take two variable length bytes, the first with its top bit set: d =
			// 240 gives 0x81, then 0x70. Deltas of 16384 or more do not fit this form.
			if (d > 127) o.write(0x80 | (d >> 7));
			o.write(d & 0x7f);
			// Note-on on status 0x99, key 36, velocity 100, then after delta 0 a running-status
			// note-on with velocity 0, which the parser counts as a note-off, so only the first
			// byte triple adds a note time.
			o.writeBytes(new byte[] {(byte) 0x99, 36, 100, 0, 36, 0});
		}
		return o.toByteArray();
	}

	/** A mono 16-bit 22050 Hz WAV with a plain 44-byte header. */
	private static File wav(File f, int samples) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is the file length minus 8; fmt chunk of 16 bytes with PCM format 1, one
		// channel, 22050 Hz, 44100 bytes per second, 2-byte frames and 16 bits per sample.
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * samples);
		// A sine of amplitude 8000 keeps every sample well inside the 16-bit range and nonzero for
		// most indexes.
		for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(i / 5.0)));
		Files.write(f.toPath(), b.array());
		return f;
	}
}
