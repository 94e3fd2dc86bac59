/*
 * Robolectric tests of what a user does: drawing on a lesson's canvas, opening a lesson without
 * steps, unlocking a set that is not bought, searching, the menu and leaving. Each test starts the
 * main list over a temporary served folder through mainList(), which waits until set 1 is loaded
 * and the update check has finished. Rows are tapped with ServerJobsTest.tap, and the next screen
 * is picked up with LaunchExample.next. Clicks and dialog buttons go through helpers that idle the
 * main looper afterwards, so posted work has run before each check. setUp mounts external storage,
 * turns on the network and sets ItemsLock to false; tearDown stops the server.
 */
package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;

import com.eltavo.to.draw.lessons.LaunchExample;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.ixmelia.zimjh.adapters.SearchableCategoryAdapter;
import org.ixmelia.zimjh.painter.activityFLGWAJDLF;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Launch.lowerCaseStorage();
		// External storage is reported mounted so the pictures saved below can be written to the
		// public pictures folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launch.network(true, true);
		// Rated already: the lesson's end offers no blocking unlock dialog.
		Launch.app().getSharedPreferences("H2D_PREFS", 0).edit().putBoolean("ItemsLock", false).commit();
	}

	@After
	public void tearDown() {
		Launch.stopServer();
	}

	private static void idle() {
		// Runs everything queued on the main looper, so UI work posted by a click or dialog button
		// has happened before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main list of a later start, once the bundled first lessons are unpacked. */
	private activityNLTBOMMLB mainList() throws Exception {
		final activityNLTBOMMLB list = Launch.quietStart(folder.getRoot());
		final AppHelper tools = new AppHelper(list);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for set 1 to be loaded and the update check to finish, so later taps meet
				// settled rows and the check does not run into them.
				return tools.isLoaded(1) && list.updater != null && list.updater.getStatus() == android.os.AsyncTask.Status.FINISHED;
			}
		}));
		return list;
	}

	/** Opens loaded Cats from the main list, then its first lesson. */
	private actBEPBJD canvas() throws Exception {
		activityNLTBOMMLB list = mainList();
		ServerJobsTest.tap(list, 1, 0);
		// LaunchExample.next returns the activity the list started; App must be 1, the id of Cats.
		classLWDXBPM lessons = (classLWDXBPM) LaunchExample.next(list);
		assertEquals(1, lessons.App);
		ListView rows = (ListView) lessons.findViewById(R.id.list);
		// Cats has two lessons here, and row 0 is the one titled Kitten.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		actBEPBJD canvas = (actBEPBJD) LaunchExample.next(lessons);
		assertEquals("Kitten", canvas.getTitle().toString());
		return canvas;
	}

	private static void click(actBEPBJD canvas, int id) {
		canvas.findViewById(id).performClick();
		idle();
	}

	@Test
	public void canvasStepsThroughTheLessonAndItsTools() throws Exception {
		actBEPBJD canvas = canvas();
		LinearLayout root = (LinearLayout) canvas.findViewById(R.id.canvas);
		// The banner is the last child of the canvas layout.
		View banner = root.getChildAt(root.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Three steps: next goes 1, 2, then wraps to 1; back goes down to 0, then leaves.
		click(canvas, R.id.btnNext);
		assertEquals("Kitten 1 / 2", canvas.getTitle().toString());
		click(canvas, R.id.btnNext);
		assertEquals("Kitten 2 / 2", canvas.getTitle().toString());
		click(canvas, R.id.btnNext);
		assertEquals("Kitten 1 / 2", canvas.getTitle().toString());
		click(canvas, R.id.btnPrev);
		// Back from step 1 lands on step 0 rather than leaving; a second back from 0, at the end
		// of the test, finishes the canvas.
		assertEquals("Kitten 0 / 2", canvas.getTitle().toString());

		// The brush width and picture opacity bars show, work and hide again.
		SeekBar width = (SeekBar) canvas.findViewById(R.id.widthBar);
		SeekBar opacity = (SeekBar) canvas.findViewById(R.id.seekBar);
		activityFLGWAJDLF layer = (activityFLGWAJDLF) canvas.findViewById(R.id.imgMain);
		click(canvas, R.id.btnWidth);
		assertEquals(View.VISIBLE, width.getVisibility());
		width.setProgress(50);
		// Worked number: width progress 50 gives a stroke width of 40 in the layer's paint.
		assertEquals(40, layer.mPaint.getStrokeWidth(), 0);
		click(canvas, R.id.btnOpacity);
		assertEquals(View.VISIBLE, opacity.getVisibility());
		// Opening the opacity bar hides the width bar, so only one bar shows at a time.
		assertEquals(View.GONE, width.getVisibility());
		opacity.setProgress(100);
		// Opacity progress 100 gives an image alpha of 0, so the bar runs opposite to the alpha.
		assertEquals(0, layer.getImageAlpha());
		click(canvas, R.id.btnOpacity);
		assertEquals(View.GONE, opacity.getVisibility());

		// The width button left drag mode: undo, redo and save show; the drag button hides them.
		assertEquals(View.VISIBLE, canvas.findViewById(R.id.btnUndo).getVisibility());
		click(canvas, R.id.btnDrag);
		assertEquals(View.INVISIBLE, canvas.findViewById(R.id.btnUndo).getVisibility());
		assertEquals(View.INVISIBLE, canvas.findViewById(R.id.btnSave).getVisibility());
		click(canvas, R.id.btnDrag);
		assertEquals(View.VISIBLE, canvas.findViewById(R.id.btnRedo).getVisibility());
		// Each eraser click toggles the mode, and the toast names the mode now in use.
		click(canvas, R.id.btnEraser);
		assertEquals("Eraser", ShadowToast.getTextOfLatestToast());
		click(canvas, R.id.btnEraser);
		assertEquals("Paint", ShadowToast.getTextOfLatestToast());

		// A colour picked in the colour dialog becomes the brush colour.
		click(canvas, R.id.btnColor);
		View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.picker);
		long t = SystemClock.uptimeMillis();
		// A down and up near the right edge at half height pick pure red, 0xFFFF0000, on the
		// wheel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() - 2, wheel.getHeight() / 2f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, wheel.getWidth() - 2, wheel.getHeight() / 2f, 0));
		assertEquals(0xFFFF0000, layer.mPaint.getColor());

		// Save asks for a name and writes the picture under it.
		save(canvas, "My cat\nsketch");
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Worked names: "My cat\nsketch" is saved as My_cat_sketch.png, with the space and the
		// newline each replaced by an underscore, and "Cat/dog" as Cat_dog.png.
		assertTrue(new File(pictures, "My_cat_sketch.png").length() > 0);
		save(canvas, "Cat/dog");
		assertTrue(new File(pictures, "Cat_dog.png").length() > 0);
		// A name the storage cannot take is not reported as saved.
		save(canvas, new String(new char[300]).replace('\0', 'x'));
		// The name is 300 NUL characters each replaced by x; only the absence of the success toast
		// is checked, not which message appears instead.
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));

		click(canvas, R.id.btnShare);
		// Share opens a chooser wrapping an ACTION_SEND whose stream is how2draw.png in the
		// pictures folder, a file written for the share.
		Intent chooser = shadowOf(canvas).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + new File(pictures, "how2draw.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(pictures, "how2draw.png").length() > 0);

		click(canvas, R.id.btnPrev);
		assertTrue(canvas.isFinishing());
	}

	private static void save(actBEPBJD canvas, String name) {
		click(canvas, R.id.btnSave);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(save).getView()).setText(name);
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aLessonWithoutStepsOpensOnTheDefaultPicture() throws Exception {
		activityNLTBOMMLB list = mainList();
		// Deletes every step_ image of Cats' second lesson, so that lesson has no steps to show.
		for (File step : new File(Launch.assets(), "app01/lesson02").listFiles())
			if (step.getName().startsWith("step_"))
				assertTrue(step.delete());
		ServerJobsTest.tap(list, 1, 0);
		classLWDXBPM lessons = (classLWDXBPM) LaunchExample.next(list);
		ListView rows = (ListView) lessons.findViewById(R.id.list);
		// Row 1 is the second lesson, the one emptied above.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		actBEPBJD canvas = (actBEPBJD) LaunchExample.next(lessons);
		assertTrue(((activityFLGWAJDLF) canvas.findViewById(R.id.imgMain)).getDrawable() != null);
	}

	@Test
	public void noBannerOnTheCanvasOnceAdsAreBoughtOff() throws Exception {
		Launch.app().getSharedPreferences("Purchase", 0).edit().putBoolean("hideAd", true).commit();
		actBEPBJD canvas = canvas();
		LinearLayout root = (LinearLayout) canvas.findViewById(R.id.canvas);
		// Once hideAd is set, no child of the canvas layout may be an AdView.
		for (int i = 0; i < root.getChildCount(); i++)
			assertFalse(root.getChildAt(i) instanceof AdView);
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void aSetNotBoughtIsOfferedForSaleOrForASurveyOrVideo() throws Exception {
		final activityNLTBOMMLB list = mainList();
		SharedPreferences purchases = Launch.app().getSharedPreferences("Purchase", 0);
		final Map<String, Object> dogs = list.data.get(1).get(1);
		assertEquals("Dogs", dogs.get(AppConfig.ATTRIBUTE_NAME_TEXT));

		// With the network off the tap only toasts, and no offer dialog is checked.
		Launch.network(false, false);
		ServerJobsTest.tap(list, 1, 1);
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		Launch.network(true, true);

		// The store stand-in sells nothing.
		ServerJobsTest.tap(list, 1, 1);
		AlertDialog buy = latest();
		assertEquals("This set is not free. Buy it, or unlock all sets at once.", shadowOf(buy).getMessage().toString());
		// The positive button's text ends with a space, exactly as the app sets it.
		assertEquals("Buy all sets ", buy.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button closes the offer: nothing is bought and the row does not start
		// loading.
		press(buy, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(buy.isShowing());
		assertFalse(purchases.getBoolean("2", false));
		assertFalse((Boolean) dogs.get(AppConfig.ATTRIBUTE_NAME_LOADING));

		// A video made playable by the test's own call: watched through, it unlocks the set.
		list.onAdPlayableChanged(true);
		ServerJobsTest.tap(list, 1, 1);
		assertEquals("This set is not free. Buy it, or get it free by taking a survey or watching a video.",
				shadowOf(latest()).getMessage().toString());
		// The positive button unlocks the set: it sets the set's own flag "2" and vungleUnlock.
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(purchases.getBoolean("2", false));
		assertTrue(purchases.getBoolean("vungleUnlock", false));

		// A survey received by the test's own call: completed, it unlocks the set.
		purchases.edit().remove("2").commit();
		// Removing flag "2" first locks the set again, so the survey path is the one taken.
		list.onPollfishSurveyReceived(true, 0);
		ServerJobsTest.tap(list, 1, 1);
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(purchases.getBoolean("2", false));
		assertTrue(purchases.getBoolean("pollfishUnlock", false));

		// Unlocked, it downloads; a tap meanwhile asks to wait. A lesson held back on the server
		// keeps the first try loading until the test has tapped again.
		File zip = new File(folder.getRoot(), "draw/app02/lesson02.zip");
		File away = new File(folder.getRoot(), "lesson02.zip");
		assertTrue(zip.renameTo(away));
		// The first tap starts the load; a second tap while it runs only toasts a wait request.
		ServerJobsTest.tap(list, 1, 1);
		assertEquals("Loading started", ShadowToast.getTextOfLatestToast());
		ServerJobsTest.tap(list, 1, 1);
		assertEquals("Please wait, the set is loading", ShadowToast.getTextOfLatestToast());
		// Waits for the held-back try to end before the zip is put back.
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) dogs.get(AppConfig.ATTRIBUTE_NAME_LOADING);
			}
		}));
		assertTrue(away.renameTo(zip));
		// A fresh tap once the zip is back loads Dogs completely.
		ServerJobsTest.tap(list, 1, 1);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				return "ico_loaded".equals(dogs.get(AppConfig.ATTRIBUTE_NAME_LOADED));
			}
		}));
	}

	@Test
	public void searchKeepsTheMatchingSetsAndTheirCategories() throws Exception {
		mainList();
		// Started again, the list knows the titles of the unpacked lessons.
		Launch.mainList.recreate();
		final activityNLTBOMMLB list = Launch.mainList.get();
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// lessons is filled in the background, so the search waits for it.
				return list.lessons != null;
			}
		}));
		RoboMenu menu = new RoboMenu(list);
		// Creating the menu on a RoboMenu gives access to the search view.
		list.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		ExpandableListView lst = (ExpandableListView) list.findViewById(R.id.list);

		// A lesson of Cats: Cats stays, in My lessons and in Animals.
		search.setQuery("kitten", false);
		// "kitten" matches a lesson of Cats: two groups remain, My lessons with one child and
		// Animals, which is expanded.
		assertEquals(2, list.sAdapter.getGroupCount());
		assertEquals(1, list.sAdapter.getChildrenCount(0));
		// getGroupeID maps a filtered group index back to its index in catData.
		assertEquals("Animals", list.catData.get(((SearchableCategoryAdapter) list.sAdapter).getGroupeID(1)).get(AppConfig.ATTRIBUTE_NAME_TEXT));
		assertTrue(lst.isGroupExpanded(1));
		// A set's own title: Dogs is not loaded, so only Animals shows, with Dogs alone.
		search.setQuery("Dogs", false);
		SearchableCategoryAdapter adapter = (SearchableCategoryAdapter) list.sAdapter;
		assertEquals(1, adapter.getGroupCount());
		int animals = adapter.getGroupeID(0);
		assertEquals("Animals", list.catData.get(animals).get(AppConfig.ATTRIBUTE_NAME_TEXT));
		assertEquals(1, adapter.getChildrenCount(0));
		// getLessonID maps the filtered child back to its row index in data.
		assertEquals("Dogs", list.data.get(animals).get(adapter.getLessonID(0, animals)).get(AppConfig.ATTRIBUTE_NAME_TEXT));
		// An empty query restores all four groups and Animals' two sets, and only group 0 stays
		// expanded.
		search.setQuery("", false);
		assertEquals(4, list.sAdapter.getGroupCount());
		assertEquals(2, list.sAdapter.getChildrenCount(1));
		assertTrue(lst.isGroupExpanded(0));
		assertFalse(lst.isGroupExpanded(1));
	}

	private static void menu(activityNLTBOMMLB list, String title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(title);
		list.onOptionsItemSelected(item);
		idle();
	}

	@Test
	public void menuRatesTheAppAndStartsTheTutorialAgain() throws Exception {
		activityNLTBOMMLB list = mainList();
		// isLocked is set true so the rate action can be seen clearing it.
		AppConfig.isLocked = true;
		// Installed from no known store: the lock is gone, but there is no store to open.
		menu(list, "Rate app");
		assertFalse(AppConfig.isLocked);
		assertFalse(Launch.app().getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		assertNull(shadowOf(list).getNextStartedActivity());
		// With the Play Store package as installer, rate opens the store page.
		list.getPackageManager().setInstallerPackageName(list.getPackageName(), "com.android.vending");
		menu(list, "Rate app");
		assertEquals("market://details?id=com.eltavo.to.draw.lessons", shadowOf(list).getNextStartedActivity().getDataString());

		menu(list, "Tutorial");
		assertEquals(1, list.tutorialStep);
		list.findViewById(R.id.tutorialNext).performClick();
		assertEquals(2, list.tutorialStep);
		// Asked again while it runs, the tutorial goes on where it is.
		menu(list, "Tutorial");
		assertEquals(2, list.tutorialStep);

		// Closed during the simulated download, it stays closed.
		ExpandableListView lst = (ExpandableListView) list.findViewById(R.id.list);
		// A click on group 1's header, found by its flat position, moves the tutorial to step 3;
		// tapping Cats then moves it to step 4.
		lst.performItemClick(null, lst.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		assertEquals(3, list.tutorialStep);
		ServerJobsTest.tap(list, 1, 0);
		assertEquals(4, list.tutorialStep);
		list.findViewById(R.id.tutorialClose).performClick();
		// A callable that is never true makes runUntil simply let 4000 ms of work run, so a late
		// tutorial step would have shown up.
		LaunchExample.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 4000);
		assertEquals(-1, list.tutorialStep);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.tutorialPointer).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		final activityNLTBOMMLB list = mainList();
		// With the Play Store as installer and the lock on, the exit dialog adds a rate request
		// and a neutral button for it.
		list.getPackageManager().setInstallerPackageName(list.getPackageName(), "com.android.vending");
		AppConfig.isLocked = true;
		list.onBackPressed();
		assertEquals("Do you want to exit? If you like the app, please rate it.", shadowOf(latest()).getMessage().toString());
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(list.isFinishing());

		list.onBackPressed();
		// The neutral button rates: it clears the lock, writes ItemsLock false and opens the
		// store.
		press(latest(), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(AppConfig.isLocked);
		assertFalse(Launch.app().getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		assertEquals("market://details?id=com.eltavo.to.draw.lessons", shadowOf(list).getNextStartedActivity().getDataString());

		// Leaving stops a running download: Dogs never gets loaded.
		Launch.app().getSharedPreferences("Purchase", 0).edit().putBoolean("2", true).commit();
		ServerJobsTest.tap(list, 1, 1);
		list.onBackPressed();
		// With the lock now cleared, the dialog drops the rate text and hides the neutral button.
		assertEquals("Do you want to exit?", shadowOf(latest()).getMessage().toString());
		assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		// Confirming the exit finishes the list and cancels its updater.
		assertTrue(list.updater.isCancelled());
		// Lets 2000 ms of work run; Dogs must still be marked not loaded.
		LaunchExample.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 2000);
		assertEquals("ico_not_loaded", list.data.get(1).get(1).get(AppConfig.ATTRIBUTE_NAME_LOADED));
	}
}
