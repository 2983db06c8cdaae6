/*
 * Screens.mainController supplies the controller, and its activity is read only after the main
 * looper has been idled, so the labels, the sound slot names and any launched activity reflect the
 * startup work. Output goes to standard out, plus one PNG written into the same root that the
 * activity was given. The controller is then driven through pause, stop and destroy.
 */
package electrum2.drums;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the main screen through Robolectric on the storage root given as -Droot,
 * runs its main looper for -Dseconds, prints what the screen shows, saves screen.png in the root
 * and leaves the screen (which autosaves). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The default is relative to the working directory. Making it absolute means the printed
		// root and the PNG path are full paths. The result of mkdirs is ignored, so an existing
		// folder is fine.
		File root = new File(System.getProperty("root", "target/sdcard")).getAbsoluteFile();
		root.mkdirs();
		ActivityController<electrum> controller = Screens.mainController(root);
		electrum screen = controller.get();
		// Advances the main looper's clock and runs every task due within that span, including
		// delayed ones. Without -Dseconds, or with a value that is not a number, it idles for 5
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 5)));

		System.out.println("storage root: " + root);
		for (int id : new int[] {R.id.projecttext, R.id.bpmtext, R.id.patterntext, R.id.resolutiontext}) {
			System.out.println(screen.getResources().getResourceEntryName(id) + ": " + ((TextView) screen.findViewById(id)).getText());
		}
		for (int i = 1; i <= 16; i++) {
			// The sixteen slot labels are looked up by their resource name, soundslot1name through
			// soundslot16name, rather than by one R.id constant each.
			int id = screen.getResources().getIdentifier("soundslot" + i + "name", "id", screen.getPackageName());
			System.out.println("sound " + i + ": " + ((TextView) screen.findViewById(id)).getText());
		}
		// Returns the earliest intent the activity tried to start, or null when none was recorded.
		Intent started = shadowOf(screen).getNextStartedActivity();
		System.out.println("activity started: " + (started == null ? "none" : started.getComponent().getClassName()));

		View window = screen.getWindow().getDecorView();
		// NATIVE graphics mode makes draw render real pixels. The size comes from the layout done
		// while the looper idled.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File(root, "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + new File(root, "screen.png"));
		controller.pause().stop().destroy();
	}
}
