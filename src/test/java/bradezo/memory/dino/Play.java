/*
 * Runs a text script against the app under Robolectric, one command per line: tap at x y, back,
 * wait some milliseconds, shot to a PNG file, or launch a fresh Start. A stack of activity
 * controllers models the task. After every command, follow builds what the front activity started,
 * tears down what finished, and hands results to the activity below. Each step then prints the
 * command and the activity in front, or closed.
 */
package bradezo.memory.dino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the phone's part: it follows the activities the app starts and finishes
 * and hands them the script's taps, Back presses, waits and screenshots.
 * Run: mvn -q test -Dtest=Play -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	/**
	 * Activities from the first launched to the one in front; requestCodes runs in step with this
	 * stack and holds -1 for direct launches.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Integer> requestCodes = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		launch();
		try (BufferedReader script = new BufferedReader(new FileReader(System.getProperty("script")))) {
			for (String line; (line = script.readLine()) != null; ) {
				// The first word picks the command. An unknown word or a blank line does nothing,
				// but the line still gets follow and the printout.
				String[] word = line.trim().split("\\s+");
				switch (word[0]) {
				case "tap":
					touch(MotionEvent.ACTION_DOWN, word);
					touch(MotionEvent.ACTION_UP, word);
					break;
				case "back":
					front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					break;
				case "wait":
					// Real sleep and looper time move together in 10 ms steps, so a count that is
					// not a multiple of 10 rounds up: wait 15 runs 20 ms.
					for (int ms = 0; ms < Integer.parseInt(word[1]); ms += 10) {
						Thread.sleep(10);
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
					}
					break;
				case "shot":
					View window = front().getWindow().getDecorView();
					Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
					window.draw(new Canvas(bitmap));
					try (FileOutputStream out = new FileOutputStream(word[1])) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					break;
				case "launch":
					launch();
					break;
				}
				follow();
				System.out.println(line + " -> " + (stack.isEmpty() ? "closed" : front().getClass().getSimpleName()));
			}
		}
	}

	private void launch() throws ClassNotFoundException {
		stack.push(Robolectric.buildActivity(Start.class).setup());
		requestCodes.push(-1);
		follow();
	}

	private Activity front() {
		return stack.peek().get();
	}

	private void touch(int action, String[] word) {
		long now = SystemClock.uptimeMillis();
		front().dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(word[1]), Float.parseFloat(word[2]), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds what the front activity started on top of it, and takes down what finished. */
	private void follow() throws ClassNotFoundException {
		shadowOf(Looper.getMainLooper()).idle();
		while (!stack.isEmpty()) {
			// Android's startActivity passes through startActivityForResult with code -1, so plain
			// starts arrive here too and keep -1.
			IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
			if (started != null) {
				// The front is paused and stopped before its successor is built.
				stack.peek().pause().stop();
				Class<? extends Activity> activity = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
				stack.push(Robolectric.buildActivity(activity, started.intent).setup());
				requestCodes.push(started.requestCode);
			} else if (front().isFinishing()) {
				Activity finished = front();
				stack.pop().pause().stop().destroy();
				int requestCode = requestCodes.pop();
				if (!stack.isEmpty()) {
					// Only a start made for a result, with a code of 0 or more, gets
					// onActivityResult with the finished activity's code and intent.
					if (requestCode >= 0)
						shadowOf(front()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
					stack.peek().restart().resume();
				}
			} else
				break;
			// Lets the new front run its posted work, which may start or finish another activity
			// for the next round.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
