package com.eltavo.to.draw.lessons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the launcher activity, then each activity it starts in turn,
 * and saves a screenshot of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

	/** Lets the main looper and background tasks run until the condition holds or the time is up. */
	public static boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// idleFor advances the looper clock and runs the main-thread tasks that fall due. The
			// real sleep gives background threads time. The wall clock bounds the total wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits up to five seconds for the activity to start another one. */
	public static boolean startsAnother(final Activity from) throws Exception {
		return runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place, so next can still take it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 5000);
	}

	/** Starts the activity that the given one asked for, or returns null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			// Only intents naming a component class can be followed this way.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already have been laid out with a nonzero size, or the bitmap cannot
		// be made.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory of the test run.
		File f = new File("target/screens", name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(classMWVQT.class).setup().get();
		int n = 0;
		while (true) {
			// The check comes before the screenshot, because the wait of up to five seconds also
			// lets the screen finish loading.
			boolean more = startsAnother(screen);
			System.out.println("Screenshot of " + screen.getClass().getSimpleName() + ": "
					+ screenshot(screen, (++n) + "-" + screen.getClass().getSimpleName()).getAbsolutePath());
			View close = screen.findViewById(org.ixmelia.zimjh.R.id.tutorialClose);
			if (close != null && close.getVisibility() == View.VISIBLE) {
				// The first start shows the tutorial over the list; close it as a user may.
				close.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Screenshot of " + screen.getClass().getSimpleName() + " after the tutorial: "
						+ screenshot(screen, (++n) + "-" + screen.getClass().getSimpleName()).getAbsolutePath());
			}
			// The screen that starts nothing is the last one shot.
			if (!more)
				break;
			screen = next(screen);
		}
	}
}
