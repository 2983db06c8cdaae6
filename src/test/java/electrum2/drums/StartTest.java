/*
 * Both tests drive the main activity through Robolectric. One starts it via Screens.main on a
 * temporary root and checks the created folders, the demo MIDI file, the 120 bpm default and the
 * first and last kit slot names. The other marks external storage as removed and checks the toast
 * and that the activity finishes.
 */
package electrum2.drums;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.TextView;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each test gets a fresh empty root, so the folder and file checks only see what this launch
	 * created.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainScreenStartsWithThe808Kit() {
		electrum e = Screens.main(tmp.getRoot());
		for (String folder : new String[] {"patterns", "drumkits", "exported/midi", "samples/recordings", "midifiles", "vocals"})
			assertTrue(folder, new File(tmp.getRoot(), "electrum/" + folder).isDirectory());
		assertTrue(new File(tmp.getRoot(), "electrum/midifiles/demobeat.mid").isFile());
		assertEquals("120.0 bpm", ((TextView) e.findViewById(R.id.bpmtext)).getText().toString());
		assertEquals("808 Kick", ((TextView) e.findViewById(R.id.soundslot1name)).getText().toString());
		assertEquals("808Cow2", ((TextView) e.findViewById(R.id.soundslot16name)).getText().toString());
	}

	@Test
	public void unmountedStorageShowsItsToastAndCloses() {
		// This is set before create, because the toast is already present once create returns.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built directly instead of through Screens, and only create is run, since the activity is
		// expected to finish there.
		electrum e = Robolectric.buildActivity(electrum.class).create().get();
		assertEquals("Sorry, but you need an sdcard installed to use Electrum!", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
	}
}
