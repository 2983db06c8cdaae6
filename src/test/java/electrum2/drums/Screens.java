package electrum2.drums;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests do as a user: start the main screen on a folder, touch views, pick menu items. */
class Screens {
	static ActivityController<electrum> mainController(File root) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ActivityController<electrum> controller = Robolectric.buildActivity(electrum.class).setup();
		idle(0);
		return controller;
	}

	static electrum main(File root) {
		return mainController(root).get();
	}

	/** Runs the main looper for the given milliseconds of clock time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits in real time (for the sequencer and export threads) while the main looper runs. */
	static void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits (up to 15 s) until the check holds, then asserts it. */
	static void until(java.util.function.BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 750 && !check.getAsBoolean(); i++) waitFor(20);
		org.junit.Assert.assertTrue(check.getAsBoolean());
	}

	static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down and up on the view, then the click if it has one. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		idle(0);
	}

	static View view(Activity a, String idName) {
		return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	/** Picks an options menu item; the title must be the literal the code compares with ==. */
	static void menu(Activity a, String title) {
		a.onOptionsItemSelected(new RoboMenuItem().setTitle(title));
		idle(0);
	}

	/** The screen the activity started last, built and set up for a result. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Hands a finished screen's result back to the one that started it. */
	static void answer(Activity from, Activity finished) {
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(i, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle(0);
	}
}
