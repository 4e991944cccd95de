package bradezo.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval milliseconds on the main thread, from start until stop.
 */
public class Timer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private int interval;

	private final Runnable tick = new Runnable() {
		public void run() {
			task.run();
			handler.postDelayed(this, interval);
		}
	};

	public Timer(int interval, Runnable task) {
		this.interval = interval;
		this.task = task;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Starting a running timer restarts it, so its ticks never double.
	 */
	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, interval);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
