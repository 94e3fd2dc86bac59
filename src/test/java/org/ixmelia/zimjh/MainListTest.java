/*
 * Robolectric tests of the main list screen that the splash leads into. The first test checks that
 * a launch leaves unpacked files in the external cache and assets folders and opens the titled
 * list. The second walks the first-start tutorial through its numbered steps while lessons unpack
 * in the background. The third writes its own set and category XML between the splash and the
 * list, then checks grouping, ordering and status marks. The app context and assets folder come
 * from Launch when each test instance is built, and shared preferences and AppConfig's static
 * fields are read only after the screens have started.
 */
package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.eltavo.to.draw.lessons.LaunchExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	/**
	 * Application context whose external cache dir and shared preferences the tests read once the
	 * screens have run.
	 */
	private final Context app = Launch.app();
	/**
	 * Folder the list reads its set and category files from; the tests check, write and delete
	 * files under it.
	 */
	private final File assets = Launch.assets();

	/**
	 * Collects each row's display text in row order, so a whole group can be compared as one
	 * string such as "[Cars, Cats]"; a row without that key throws a NullPointerException on
	 * toString.
	 */
	private static List<String> titles(List<Map<String, Object>> rows) {
		List<String> t = new ArrayList<String>();
		for (Map<String, Object> m : rows)
			t.add(m.get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		return t;
	}

	@Test
	public void launchUnpacksTheContentAndOpensTheMainList() throws Exception {
		// The splash has to run first, since mainList takes it as its argument; by the time it
		// returns, both the cache and assets folders hold unpacked files.
		Activity splash = Launch.splash();
		assertTrue(new File(app.getExternalCacheDir(), "res/values/strings.xml").isFile());
		assertTrue(new File(app.getExternalCacheDir(), "res/drawable/font/BellGothicStd-Black.otf").isFile());
		assertTrue(new File(assets, "categorylist.xml").isFile());
		assertTrue(new File(assets, "category/H2D/cat_02.png").isFile());
		assertTrue(new File(assets, "app02/icon_h2d.png").isFile());
		// AppConfig keeps the server address and preference in static fields, so these values are
		// also what later code in the same process sees.
		assertEquals("http://localhost:8080#", AppConfig.ServerURL);
		assertEquals(0, AppConfig.serverPref);

		activityNLTBOMMLB list = Launch.mainList(splash);
		assertEquals("How to Draw", list.getTitle().toString());
		// The mod notice is shown on the first start only.
		assertFalse(app.getSharedPreferences("pou_kaluchka", 0).getBoolean("first", true));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstStartRunsTheTutorialAndUnpacksTheFirstLessons() throws Exception {
		// tutorialStep counts the tutorial's stages from 1 and is -1 once the tutorial has ended;
		// each assertion below pins the step a given action leads to.
		final activityNLTBOMMLB list = Launch.mainList(Launch.splash());
		final ExpandableListView lst = (ExpandableListView) list.findViewById(R.id.list);
		View next = list.findViewById(R.id.tutorialNext);
		assertEquals(1, list.tutorialStep);
		next.performClick();
		assertEquals(2, list.tutorialStep);
		// A tap on the wrong group is refused.
		lst.performItemClick(null, 2, 0);
		assertEquals(2, list.tutorialStep);
		// The wrong tap at position 2 left step 2 unchanged; only this tap on position 1 moves the
		// tutorial on to step 3.
		lst.performItemClick(null, 1, 1);
		assertEquals(3, list.tutorialStep);
		// Group 1 is open now: its first set follows it.
		lst.performItemClick(null, 2, 0);
		assertEquals(4, list.tutorialStep);
		// Step 5 comes from background work rather than a tap, so the test polls for up to 8000 ms
		// through LaunchExample.runUntil instead of asserting at once.
		assertTrue(LaunchExample.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.tutorialStep == 5;
			}
		}, 8000));
		lst.performItemClick(null, 0, 0);
		assertEquals(6, list.tutorialStep);
		// Next on the last step ends the tutorial: the step becomes -1 and its text is hidden.
		next.performClick();
		assertEquals(-1, list.tutorialStep);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.tutorialText).getVisibility());

		// Text measured for a line narrower than a character still ends, a character a line.
		Thread measure = new Thread() {
			public void run() {
				list.getHeightOfMultiLineText("Yy", 100, 10);
			}
		};
		// As a daemon the thread cannot keep the JVM alive, and the 5000 ms join turns an endless
		// measuring loop into a failed isAlive check rather than a hung test.
		measure.setDaemon(true);
		measure.start();
		measure.join(5000);
		assertFalse(measure.isAlive());

		// lessons.dat brought the first set of groups 1 to 3, now also in group 0.
		assertTrue(new File(assets, "app01/lesson01/step_02.png").isFile());
		assertTrue(new File(assets, "app04/lesson02/icon.png").isFile());
		// Group 0 holds three rows, and for each of groups 1 to 3 the first row is the same map
		// object found in group 0, with the empty string as its loaded mark.
		assertEquals(3, list.data.get(0).size());
		for (int g = 1; g <= 3; g++) {
			assertEquals("", list.data.get(g).get(0).get(AppConfig.ATTRIBUTE_NAME_LOADED));
			assertTrue(list.data.get(0).contains(list.data.get(g).get(0)));
		}
		// AppHelper confirms set 3 independently of the list rows.
		assertTrue(new AppHelper(list).isLoaded(3));
	}

	@Test
	public void mainListGroupsSortsAndMarksTheSets() throws Exception {
		// A later start, offline: no tutorial and no update check.
		app.getSharedPreferences("Purchase", 0).edit().putBoolean("showTutorial", false).commit();
		Launch.network(false, false);
		Activity splash = Launch.splash();
		// The list file is rewritten after the splash but before mainList, and the list built from
		// it matches these four sets, not the ones unpacked at launch.
		Launch.write(new File(assets, "maindatalist.xml"), "<data><version>1</version>"
				+ "<server2 prefix=\"0\">http://localhost:8080#</server2>"
				+ "<app id=\"1\"><name>Cats</name><lessons>2</lessons><lock>0</lock><order>1</order><category>1</category><version>1</version></app>"
				+ "<app id=\"2\"><name>Dogs</name><lessons>2</lessons><lock>0</lock><order>3</order><category>1</category><version>1</version></app>"
				+ "<app status=\"new\"><id>3</id><name>Flowers</name><lessons>2</lessons><lock>0</lock><order>1</order><category>2</category><version>1</version></app>"
				+ "<app id=\"4\" status=\"upd\"><name>Cars</name><lessons>1</lessons><lock>0</lock><order>2</order><category>1</category><version>1</version></app>"
				+ "</data>");
		// The fix list moves Cats behind Cars.
		Launch.write(new File(assets, "maindatalist_fix.xml"), "<data><app id=\"1\"><order>5</order></app></data>");
		// Dogs has no icon; Cars is loaded.
		new File(assets, "app02/icon_h2d.png").delete();
		// Cars gets a one-lesson list and a lesson icon; this is the set the checks below find in
		// group 0 with "1 lessons".
		Launch.write(new File(assets, "app04/listdata.xml"), "<list><lesson id=\"1\"><name>Car</name></lesson></list>");
		Launch.write(new File(assets, "app04/lesson01/icon.png"), "png");

		// A category may give its id as an element too.
		File categories = new File(assets, "categorylist.xml");
		// replaceFirst rewrites only the first category entry, so the file ends up mixing both
		// forms of id.
		Launch.write(categories, Launch.read(categories).replaceFirst("<app id=\"(\\d+)\">", "<app><id>$1</id>"));

		activityNLTBOMMLB list = Launch.mainList(splash);
		// catData starts with My lessons at index 0, followed by the categories, and data uses the
		// same indices, so data.get(1) is Animals and data.get(2) is Nature.
		assertEquals("[My lessons, Animals, Nature, Things]", titles(list.catData).toString());
		// Worked order for category 1: Cars has order 2, and the fix list moves Cats from 1 to 5,
		// so Cars comes first; Dogs, whose icon was deleted, has no row.
		assertEquals("[Cars, Cats]", titles(list.data.get(1)).toString());
		assertEquals("[Cars]", titles(list.data.get(0)).toString());
		assertEquals("1 lessons", list.data.get(0).get(0).get(AppConfig.ATTRIBUTE_NAME_TEXT2));
		// Row 1 of Animals is Cats, marked not loaded; row 0 is Cars, whose upd status gives the
		// update icon.
		assertEquals("ico_not_loaded", list.data.get(1).get(1).get(AppConfig.ATTRIBUTE_NAME_LOADED));
		assertEquals("ico_list_upd", list.data.get(1).get(0).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS));
		// Flowers takes its id from an element and its status new gives the new icon; it is the
		// only set in Nature.
		assertEquals("ico_list_new", list.data.get(2).get(0).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS));
		// An updated set marks its category new as well; a category without news has no mark.
		assertEquals("ico_list_new", list.catData.get(1).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("ico_list_new", list.catData.get(2).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("", list.catData.get(3).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS));
		// Group 0 is open.
		assertTrue(((ExpandableListView) list.findViewById(R.id.list)).isGroupExpanded(0));
	}
}
