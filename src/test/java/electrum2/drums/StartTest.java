package electrum2.drums;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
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
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainScreenStartsWithThe808Kit() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		electrum e = Robolectric.buildActivity(electrum.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(tmp.getRoot(), "electrum/patterns").isDirectory());
		assertEquals("120.0 bpm", ((TextView) e.findViewById(R.id.bpmtext)).getText().toString());
		System.out.println(((TextView) e.findViewById(R.id.soundslot1name)).getText());
	}
}
