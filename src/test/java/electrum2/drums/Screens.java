package electrum2.drums;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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

	/** A finger (down, moves, up) on the view at the given points, 20 ms apart. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		send(v, t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		send(v, t, t + 40, MotionEvent.ACTION_MOVE, x1, y1);
		send(v, t, t + 60, MotionEvent.ACTION_UP, x1, y1);
		idle(0);
	}

	static void send(View v, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static View view(Activity a, String idName) {
		return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The resource of the image an ImageView shows. */
	static int image(Activity a, String id) {
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the list's row that shows the item. */
	static void pick(ListView list, String item) {
		for (int p = 0; p < list.getCount(); p++)
			if (item.equals(list.getItemAtPosition(p))) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
				idle(0);
				return;
			}
		org.junit.Assert.fail(item + " is not listed");
	}

	/** What the sequencer gave the streaming (stereo) track so far. */
	static short[] streamed() {
		synchronized (ShadowPcmAudioTrack.tracks) {
			for (ShadowPcmAudioTrack t : ShadowPcmAudioTrack.tracks)
				if (t.track().getChannelCount() == 2) return t.written();
		}
		return new short[0];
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
