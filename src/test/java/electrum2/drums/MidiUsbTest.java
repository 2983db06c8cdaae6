/*
 * Robolectric tests of the MIDI pads screen opened from the main menu, with a USB MIDI keyboard
 * helper that plugs in a device and sends note and control messages. The screen's reader thread
 * plays pads on its own thread, so the tests wait with Screens.until and find a pad's track by
 * comparing what was written with the pad's sample from startpos on. Learning stores the incoming
 * note numbers, one per pad, in globalSounds.midinumbers, which the main screen writes to
 * options.dat when it pauses. Other cases cover a missing device, a refused permission, releases,
 * control changes and unmapped notes.
 */
package electrum2.drums;

import static org.junit.Assert.*;

import android.media.AudioTrack;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 21: Play Pads with MIDI USB, with the USB-MIDI keyboard stand-in plugged in. */
@RunWith(RobolectricTestRunner.class)
public class MidiUsbTest {
	/**
	 * Root handed to the main screen; options.dat is later read back from electrum/ under it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Waits (up to 5 s) until the condition holds, as the reader thread plays what the keyboard sends. */
	/** The track last given the pad's sample from its start point, once it plays; else null. */
	private static AudioTrack playing(soundObj s) {
		// The exact data a pad hit writes: the sample from startpos up to samplelen.
		short[] sample = Arrays.copyOfRange(s.sounddata, s.startpos, s.samplelen);
		// The reader thread adds tracks while this runs, so the list is read under its lock.
		synchronized (ShadowPcmAudioTrack.tracks) {
			// Searches newest first; only the latest match counts, and if that one is not playing
			// the result is null without looking at older tracks.
			for (int i = ShadowPcmAudioTrack.tracks.size() - 1; i >= 0; i--)
				if (Arrays.equals(sample, ShadowPcmAudioTrack.tracks.get(i).written())) {
					AudioTrack t = ShadowPcmAudioTrack.tracks.get(i).track();
					return t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? t : null;
				}
		}
		return null;
	}

	/** Opens the pads screen from the menu; ShadowPcmAudioTrack.tracks holds only its tracks then. */
	private ActivityController<midicontroller> openPads(ActivityController<electrum> main) {
		// Cleared under the same lock the reader thread's writers are read with, so only the pads
		// screen's tracks are counted afterwards.
		synchronized (ShadowPcmAudioTrack.tracks) {
			ShadowPcmAudioTrack.tracks.clear();
		}
		Screens.menu(main.get(), "Play Pads with MIDI USB");
		// The pads screen covers the main screen, so the main screen is paused as it would be on a
		// device.
		main.pause(); // covered by the pads screen
		ActivityController<midicontroller> pads = Screens.started(main.get(), midicontroller.class);
		// Runs the pads screen's pending start-up work before the test sends notes.
		Screens.idle(0);
		return pads;
	}

	@Test
	public void keyboardPlaysPadsLearnsNotesAndPanicStops() throws Exception {
		ActivityController<electrum> main = Screens.mainController(tmp.getRoot());
		// The device must be plugged in before the pads screen opens, since the screen looks for
		// it when it starts.
		UsbMidiKeyboard.plugIn(main.get());
		ActivityController<midicontroller> pads = openPads(main);
		assertEquals("USB MIDI Connected", ShadowToast.getTextOfLatestToast());

		// With no learned numbers, note 3 plays pad 4.
		UsbMidiKeyboard.noteOn(3, 127);
		Screens.until(() -> playing(globalSounds.sound4) != null);
		AudioTrack pad4 = playing(globalSounds.sound4);
		assertEquals(1, ShadowPcmAudioTrack.tracks.size());

		((TextView) Screens.view(pads.get(), "numpadstomap")).setText("2");
		// Starts learning for two pads: the next two notes become the numbers of pads 1 and 2.
		Screens.tap(Screens.view(pads.get(), "setmidibutton"));
		UsbMidiKeyboard.noteOn(40, 100);
		UsbMidiKeyboard.noteOn(41, 100);
		Screens.until(() -> playing(globalSounds.sound2) != null);
		// Lets the screen's UI updates run so the message check below sees them.
		Screens.idle(0);
		assertEquals(40, globalSounds.midinumbers[0]);
		assertEquals(41, globalSounds.midinumbers[1]);
		// Pads past the learned count keep 0.
		assertEquals(0, globalSounds.midinumbers[2]);
		assertEquals("", ((TextView) Screens.view(pads.get(), "midimessage")).getText().toString());
		AudioTrack pad2 = playing(globalSounds.sound2);
		UsbMidiKeyboard.noteOn(40, 127); // learning is over: 40 now plays pad 1 again
		// Four tracks: pad 4, the two notes played while learning, and this hit on pad 1.
		Screens.until(() -> ShadowPcmAudioTrack.tracks.size() == 4 && playing(globalSounds.sound1) != null);
		AudioTrack pad1 = playing(globalSounds.sound1);

		// Panic stops and releases every playing pad track, so each becomes uninitialized.
		Screens.tap(Screens.view(pads.get(), "panicbutton"));
		for (AudioTrack t : Arrays.asList(pad4, pad2, pad1)) {
			assertEquals(AudioTrack.PLAYSTATE_STOPPED, t.getPlayState());
			assertEquals(AudioTrack.STATE_UNINITIALIZED, t.getState());
		}
		pads.pause().stop().destroy();
		Screens.waitFor(100);
		// After the pads screen is destroyed, the count stays at 4 even after 100 ms.
		assertEquals(4, ShadowPcmAudioTrack.tracks.size()); // the closed connection plays nothing more
		// The main screen writes its options when it pauses, which is why it is resumed and paused
		// again.
		main.resume().pause(); // leaving the app saves the options
		List<String> options = Files.readAllLines(new File(tmp.getRoot(), "electrum/options.dat").toPath());
		// The three learned numbers sit in the lines starting 16 from the end of options.dat, in
		// pad order.
		assertEquals(Arrays.asList("40", "41", "0"), options.subList(options.size() - 16, options.size() - 13));
	}

	@Test
	public void noKeyboardOrRefusedPermissionPlaysNothing() throws Exception {
		ActivityController<electrum> main = Screens.mainController(tmp.getRoot());
		// With no device the screen only shows the not-found toast.
		openPads(main).pause().stop().destroy();
		assertEquals("No Compatible USB MIDI devices found (Audio, MIDI streaming type)", ShadowToast.getTextOfLatestToast());

		UsbMidiKeyboard.plugIn(main.get());
		// Refuses the USB permission request for the next open.
		UsbMidiKeyboard.grant = false;
		main.resume();
		int toasts = ShadowToast.shownToastCount();
		openPads(main);
		// The refusal is logged once under the USBERR tag and shows no toast.
		assertEquals(1, ShadowLog.getLogsForTag("USBERR").size());
		assertEquals(toasts, ShadowToast.shownToastCount()); // no "USB MIDI Connected"
		UsbMidiKeyboard.noteOn(3, 127);
		Screens.waitFor(200);
		// Without the permission no connection plays anything.
		assertTrue(ShadowPcmAudioTrack.tracks.isEmpty());
	}

	@Test
	public void releasesAndUnmappedNotesAreIgnored() throws Exception {
		ActivityController<electrum> main = Screens.mainController(tmp.getRoot());
		UsbMidiKeyboard.plugIn(main.get());
		ActivityController<midicontroller> pads = openPads(main);
		((TextView) Screens.view(pads.get(), "numpadstomap")).setText("");
		Screens.tap(Screens.view(pads.get(), "setmidibutton"));
		assertEquals("Please enter a number of pads from 1 to 16", ShadowToast.getTextOfLatestToast());
		((TextView) Screens.view(pads.get(), "numpadstomap")).setText("1");
		Screens.tap(Screens.view(pads.get(), "setmidibutton"));
		// A note-on with velocity 0 counts as a release, so it is neither learned nor played.
		UsbMidiKeyboard.noteOn(50, 0); // a release: not learned, not played
		// The first real note-on becomes pad 1's number and also plays it.
		UsbMidiKeyboard.noteOn(51, 90);
		UsbMidiKeyboard.noteOn(60, 100); // on no pad
		// A control change is not a note, so learning and playing ignore it.
		UsbMidiKeyboard.controlChange(51, 100); // a knob, not a key
		UsbMidiKeyboard.noteOn(51, 100);
		// Two tracks: the learned note and its second press; notes 50 and 60 and the control
		// change added none.
		Screens.until(() -> ShadowPcmAudioTrack.tracks.size() == 2 && playing(globalSounds.sound1) != null);
		assertEquals(51, globalSounds.midinumbers[0]);
		assertEquals(0, globalSounds.midinumbers[1]);
		// Waits so any late plays would show in the count.
		Screens.waitFor(100);
		assertEquals(2, ShadowPcmAudioTrack.tracks.size());
	}
}
