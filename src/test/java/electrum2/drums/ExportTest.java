package electrum2.drums;

import static electrum2.drums.Screens.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-18: the exports and sharing, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final int SPS = 2756, PATTERN = 16 * SPS; // frames per slot and per pattern at 120 bpm, 1/16

	/** The main screen after its first-run help page was opened. */
	electrum start() {
		electrum e = Screens.main(tmp.getRoot());
		Screens.idle(2100);
		shadowOf(e).getNextStartedActivityForResult();
		return e;
	}

	/** Selects the pad and taps its steps (1-based); a negative step is a long press (accent). */
	static void steps(electrum e, int pad, int... steps) {
		Screens.tap(Screens.view(e, "soundslot" + pad));
		for (int s : steps) {
			View b = Screens.view(e, "drumbutton" + Math.abs(s));
			Screens.touch(b, MotionEvent.ACTION_DOWN);
			Screens.idle(s < 0 ? 700 : 0);
			Screens.touch(b, MotionEvent.ACTION_UP);
			Screens.idle(0);
		}
	}

	/** Records the song sequence in live mode by tapping its pattern buttons. */
	static void song(electrum e, int... patterns) {
		Screens.tap(Screens.view(e, "playlivebutton"));
		ActivityController<livemode> live = Screens.started(e, livemode.class);
		Screens.tap(Screens.view(live.get(), "recordbutton"));
		for (int p : patterns) Screens.tap(Screens.view(live.get(), "drumbutton" + p));
		live.get().finish();
		Screens.answer(e, live.get());
	}

	/** Picks the export menu item, types the name into exportAudio and presses OK; waits for the render. */
	static void export(electrum e, String title, String name) throws InterruptedException {
		Screens.menu(e, title);
		exportAudio ea = Screens.started(e, exportAudio.class).get();
		((EditText) Screens.view(ea, "savesettingtext")).setText(name);
		Screens.tap(Screens.view(ea, "saveokbutton"));
		Screens.answer(e, ea);
		for (int i = 0; i < 300 && e.IsExporting; i++) Screens.waitFor(50);
		assertFalse(e.IsExporting);
	}

	static soundObj pad(int n) {
		try {
			return (soundObj) globalSounds.class.getDeclaredField("sound" + n).get(null);
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
	}

	static ByteBuffer read(File f) throws Exception {
		return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Checks the 44-byte header of a 16-bit 22050 Hz WAV and returns its samples. */
	static short[] wav(File f, int channels) throws Exception {
		ByteBuffer b = read(f);
		assertEquals("RIFF", new String(b.array(), 0, 4));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
		assertEquals(b.capacity() - 8, b.getInt(4));
		assertEquals(1, b.getShort(20));
		assertEquals(channels, b.getShort(22));
		assertEquals(22050, b.getInt(24));
		assertEquals(22050 * 2 * channels, b.getInt(28));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(b.array(), 36, 4));
		assertEquals(b.capacity() - 44, b.getInt(40));
		short[] s = new short[(b.capacity() - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(s);
		return s;
	}

	/**
	 * The mix a pad's hits should give, frame by frame: hits[pad] lists start frames, negative for
	 * an accent. Each hit plays the pad's sample from its start point until the next hit; the last
	 * 220 frames of a sample fade out, so there only the bound is checked.
	 */
	static void assertMix(short[] out, int[][] hits) {
		int frames = out.length / 2;
		long[][] mix = new long[2][frames];
		boolean[] fading = new boolean[frames];
		for (int p = 0; p < 16; p++) {
			soundObj s = pad(p + 1);
			for (int h = 0; h < hits[p].length; h++) {
				int from = Math.abs(hits[p][h]), to = h + 1 < hits[p].length ? Math.abs(hits[p][h + 1]) : frames;
				double mult = (hits[p][h] < 0 ? 0.89 : 0.4) * s.samplevolume;
				for (int f = from; f < to && f - from < s.samplelen - s.startpos; f++) {
					int k = s.startpos + f - from;
					fading[f] |= s.samplelen - k <= 220;
					mix[0][f] += (int) (s.sounddata[k] * 1.0f * mult * globalSounds.globalVolume * s.StereoPanL);
					mix[1][f] += (int) (s.sounddata[k] * 1.0f * mult * globalSounds.globalVolume * s.StereoPanR);
				}
			}
		}
		for (int f = 0; f < frames; f++)
			for (int c = 0; c < 2; c++)
				if (fading[f]) assertTrue("frame " + f, Math.abs(out[2 * f + c]) <= Math.abs(mix[c][f]) + 2);
				else assertEquals("frame " + f, mix[c][f], out[2 * f + c]);
	}

	/** Pattern 1: pad 1 on steps 1 and 9, pad 3 accented on step 5; pattern 2: pad 2 on step 1, pad 1 on 13. */
	static void twoPatterns(electrum e) {
		steps(e, 1, 1, 9);
		steps(e, 3, -5);
		Screens.tap(Screens.view(e, "patternupbutton"));
		steps(e, 2, 1);
		steps(e, 1, 13);
		Screens.tap(Screens.view(e, "patterndownbutton"));
	}

	@Test
	public void exportWavLoopAndSongWriteTheMixedPatterns() throws Exception {
		electrum e = start();
		twoPatterns(e);
		export(e, "Export WAV (Loop)", "beat");
		assertEquals("Exporting finished!", ShadowToast.getTextOfLatestToast());
		File exported = new File(tmp.getRoot(), "electrum/exported");
		short[] loop = wav(new File(exported, "beat_120_BPM.wav"), 2);
		assertEquals(2 * PATTERN, loop.length);
		int[][] hits = new int[16][0];
		hits[0] = new int[] {0, 8 * SPS};
		hits[2] = new int[] {-4 * SPS};
		assertMix(loop, hits);

		song(e, 2, 1);
		export(e, "Export WAV (Song)", "song_99_BPM");
		short[] song = wav(new File(exported, "song_120_BPM.wav"), 2);
		assertEquals(4 * PATTERN, song.length);
		hits[0] = new int[] {12 * SPS, PATTERN, PATTERN + 8 * SPS};
		hits[1] = new int[] {0};
		hits[2] = new int[] {-PATTERN - 4 * SPS};
		assertMix(song, hits);
	}

	@Test
	public void emptyPatternOrSongGivesTheToastsInstead() {
		electrum e = start();
		String[][] cases = {
			{"Export WAV (Loop)", "No pattern data to play in this pattern!"},
			{"Export Ringtone (Loop)", "No pattern data to play in this pattern!"},
			{"Export MIDI (Loop)", "No pattern data to export in this pattern!"},
			{"Export WAV (Song)", "No song sequence to export!"},
			{"Export Ringtone (Song)", "No song data to export!"},
			{"Export MIDI (Song)", "No song sequence to export!"}};
		for (String[] c : cases) {
			Screens.menu(e, c[0]);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		song(e, 3);
		Screens.menu(e, "Export WAV (Song)");
		assertEquals("No pattern data to export the song sequence with!", ShadowToast.getTextOfLatestToast());
		Screens.menu(e, "Export Ringtone (Song)");
		assertEquals("No pattern data to export the song sequence with!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(e).peekNextStartedActivityForResult());
	}

	/** Channels, rate (from the Vorbis identification header) and frames (the last page's granule position) of an Ogg file. */
	static long[] ogg(File f) throws Exception {
		ByteBuffer b = read(f);
		assertEquals("OggS", new String(b.array(), 0, 4));
		int packet = 27 + (b.get(26) & 0xff);
		assertEquals("\u0001vorbis", new String(b.array(), packet, 7));
		int last = new String(b.array(), "ISO-8859-1").lastIndexOf("OggS");
		return new long[] {b.get(packet + 11), b.getInt(packet + 12), b.getLong(last + 6)};
	}

	@Test
	public void exportRingtoneLoopAndSongWriteOggFiles() throws Exception {
		assertTrue(electrum.oggsaveloaded);
		electrum e = start();
		RoboMenu menu = new RoboMenu(e);
		e.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).hasSubMenu())
				for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) titles.add(menu.getItem(i).getSubMenu().getItem(j).getTitle().toString());
		assertTrue(titles.containsAll(Arrays.asList("Export Ringtone (Loop)", "Export Ringtone (Song)")));

		twoPatterns(e);
		export(e, "Export Ringtone (Loop)", "ring");
		File ringtones = new File(tmp.getRoot(), "ringtones");
		assertArrayEquals(new long[] {2, 22050, PATTERN}, ogg(new File(ringtones, "ring.ogg")));
		song(e, 2, 1, 2);
		export(e, "Export Ringtone (Song)", "ringsong");
		assertArrayEquals(new long[] {2, 22050, 3 * PATTERN}, ogg(new File(ringtones, "ringsong.ogg")));
	}

	/** Note-ons of each MTrk chunk as {tick, velocity} pairs; checks the header and the tempo. */
	static List<List<int[]>> midi(File f) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		assertEquals("MThd", new String(b.array(), 0, 4));
		assertEquals(17, b.getShort(10));
		assertEquals(96, b.getShort(12));
		List<List<int[]>> tracks = new ArrayList<>();
		int pos = 14;
		while (pos < b.capacity()) {
			assertEquals("MTrk", new String(b.array(), pos, 4));
			int end = pos + 8 + b.getInt(pos + 4), tick = 0, status = 0;
			List<int[]> notes = new ArrayList<>();
			for (pos += 8; pos < end; ) {
				int delta = 0, v;
				do delta = delta << 7 | (v = b.get(pos++) & 0xff) & 0x7f; while (v >= 0x80);
				tick += delta;
				status = b.get(pos++) & 0xff;
				if (status == 0xff) {
					int type = b.get(pos++), len = b.get(pos++);
					if (type == 0x51) assertEquals(500000, (b.getInt(pos - 1) & 0xffffff));
					pos += len;
				} else {
					for (int k = 1; k < (status >> 4 == 0xc ? 2 : 3); k++) assertTrue("data byte", b.get(pos + k - 1) >= 0);
					if (status >> 4 == 9) notes.add(new int[] {tick, b.get(pos + 1)});
					pos += status >> 4 == 0xc ? 1 : 2;
				}
			}
			assertEquals(end, pos);
			tracks.add(notes);
		}
		return tracks;
	}

	static int[] on(int tick, int velocity) {
		return new int[] {tick, velocity};
	}

	static void assertNotes(List<int[]> track, int[]... notes) {
		assertEquals(Arrays.deepToString(notes), Arrays.deepToString(track.toArray()));
	}

	@Test
	public void exportMidiLoopAndSongWriteTheStepsThatLoadMidiReadsBack() throws Exception {
		electrum e = start();
		twoPatterns(e);
		steps(e, 1, 4);
		export(e, "Export MIDI (Loop)", "groove");
		assertEquals("MIDI file exported OK!", ShadowToast.getTextOfLatestToast());
		File exported = new File(tmp.getRoot(), "electrum/exported");
		List<List<int[]>> t = midi(new File(exported, "groove_120_BPM.mid"));
		assertEquals(17, t.size());
		assertNotes(t.get(1), on(0, 0x60), on(72, 0x60), on(192, 0x60));
		assertNotes(t.get(3), on(96, 0x7f));
		for (int p : new int[] {0, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}) assertNotes(t.get(p));
		for (File f : exported.listFiles()) assertTrue(f.getName(), !f.isDirectory() || Arrays.asList("midi", "bouncedpads").contains(f.getName()));

		song(e, 2, 1);
		export(e, "Export MIDI (Song)", "sub/groove2");
		t = midi(new File(exported, "sub/groove2_120_BPM.mid"));
		assertNotes(t.get(1), on(288, 0x60), on(384, 0x60), on(456, 0x60), on(576, 0x60));
		assertNotes(t.get(2), on(0, 0x60));
		assertNotes(t.get(3), on(480, 0x7f));

		// Load MIDI file fills pads 1-8 with the tracks that have notes, the last track first
		String kick = pad(1).drumname, snare = pad(3).drumname;
		Screens.menu(e, "Load MIDI file");
		loadmidifile l = Screens.started(e, loadmidifile.class).get();
		Screens.tap(Screens.view(l, "browseuppatternbutton"));
		ListView list = (ListView) Screens.view(l, "selectfilelist");
		pick(list, "/exported");
		pick(list, "groove_120_BPM.mid");
		Screens.tap(Screens.view(l, "bpmokbuttonload"));
		Screens.answer(e, l);
		assertEquals(snare, pad(1).drumname);
		assertEquals(kick, pad(2).drumname);
		boolean[] kicks = new boolean[16], snares = new boolean[16];
		kicks[0] = kicks[3] = kicks[8] = snares[4] = true;
		assertArrayEquals(snares, pad(1).playslot[0]);
		assertArrayEquals(kicks, pad(2).playslot[0]);
		assertEquals(16, electrum.slotspermeasure);
	}

	@Test
	public void exportPadSamplesWritesOneMonoWavPerPadIntoANewFolder() throws Exception {
		electrum e = start();
		File exported = new File(tmp.getRoot(), "electrum/exported");
		Screens.menu(e, "Export Pad samples");
		browsefolder b = Screens.started(e, browsefolder.class).get();
		TextView folder = (TextView) Screens.view(b, "savesettingtext");
		assertEquals(exported.getPath(), folder.getText().toString());
		pick((ListView) Screens.view(b, "songloadlist"), "/midi");
		assertEquals(exported.getPath() + "/midi", folder.getText().toString());
		Screens.tap(Screens.view(b, "saveupbutton"));
		Screens.tap(Screens.view(b, "newfolderbutton"));
		foldercreate f = Screens.started(b, foldercreate.class).get();
		((EditText) Screens.view(f, "newfoldertext")).setText(" my,kit\n");
		Screens.tap(Screens.view(f, "newfolderokbutton"));
		Screens.answer(b, f);
		File kit = new File(exported, "my.kit");
		assertEquals(kit.getPath(), folder.getText().toString());
		Screens.tap(Screens.view(b, "saveokbutton"));
		Screens.answer(e, b);
		assertEquals("Pad samples exported OK!", ShadowToast.getTextOfLatestToast());
		assertEquals(17, kit.list().length);
		for (int p = 1; p <= 16; p++) {
			soundObj s = pad(p);
			assertArrayEquals(s.drumname, Arrays.copyOfRange(s.sounddata, s.startpos, s.samplelen), wav(new File(kit, s.drumname + ".wav"), 1));
		}
	}

	@Test
	public void shareExportedSendsThePickedFileInAChooser() throws Exception {
		electrum e = start();
		File loops = new File(tmp.getRoot(), "electrum/exported/loops"), beat = new File(loops, "beat_120_BPM.wav");
		loops.mkdir();
		Files.write(beat.toPath(), new byte[44]);
		Screens.menu(e, "Share Exported (WAV)");
		loadexported l = Screens.started(e, loadexported.class).get();
		ListView list = (ListView) Screens.view(l, "selectfilelist");
		pick(list, "/loops");
		pick(list, "beat_120_BPM.wav");
		Screens.tap(Screens.view(l, "bpmokbuttonload"));
		Screens.answer(e, l);
		Intent chooser = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(beat), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
