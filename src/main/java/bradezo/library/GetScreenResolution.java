/*
 * Fills a new DisplayMetrics from the window manager's default display and returns it to the
 * caller.
 */
package bradezo.library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GetScreenResolution {

	public static DisplayMetrics GetDispMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
