/*
 * Starts the app as a launcher would under Robolectric and prints the visible screen. Every
 * permission the manifest requests is granted, the launch intent's activity is created and
 * resumed, and all queued main-looper tasks run. Then the view tree is walked depth first.
 */
package cn.solrelin.game.nvw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app (README): the manifest's application, its permissions
 * granted, the launcher activity started, its queued messages run; then it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent's component name, which needs the unchecked cast.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs every queued task, delayed ones included, so the screen printed is the one after
		// its timed steps.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		System.out.println("application " + app.getClass().getName() + ", screen "
				+ activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped together with all of its children.
		if (!v.isShown()) {
			return;
		}
		// Only ids above 0x7f000000, the app package's resource range, are printed, along with the
		// text of any TextView.
		if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(v.getResources().getResourceEntryName(v.getId()) + " ("
					+ v.getClass().getSimpleName() + ")" + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
