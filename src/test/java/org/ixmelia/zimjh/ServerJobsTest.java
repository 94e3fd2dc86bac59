/*
 * Robolectric tests of the work the app does against a content server that hands out files from a
 * temporary folder. They cover set downloads on Wi-Fi and on mobile data, a loader cancelled
 * before it runs, the update check that syncs the list, set files and category pictures, the
 * splash update on a second launch, news links and the promotion banner. Each test sets the
 * network state through Launch, starts the main list over the folder, and steers the server's
 * answers by renaming, rewriting or deleting served files. Downloads and syncs end on other
 * threads, so results are polled with Launch.until or a timed loop before rows, toasts,
 * preferences and files are checked. The server is stopped after every test.
 */
package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;

import com.eltavo.to.draw.lessons.LaunchExample;
import com.eltavo.to.draw.lessons.classMWVQT;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.ixmelia.zimjh.loaders.AppLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Root of the files the server hands out; served() and the laterStart helpers resolve paths
	 * under it, and JUnit creates it afresh for each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File assets;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the assets folder is always read after Launch.lowerCaseStorage
		// has been applied.
		Launch.lowerCaseStorage();
		assets = Launch.assets();
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so a server started by one test does not outlive it.
		Launch.stopServer();
	}

	private activityNLTBOMMLB laterStart() throws Exception {
		return Launch.quietStart(folder.getRoot());
	}

	/**
	 * Passes the given server paths on to Launch.laterStart; the tests use it to start without the
	 * served files they name.
	 */
	private activityNLTBOMMLB laterStart(String... missing) throws Exception {
		return Launch.laterStart(folder.getRoot(), missing);
	}

	/** Opens a group of the list afresh, as its rows may have changed, and taps one of its sets. */
	static void tap(activityNLTBOMMLB list, int group, int child) {
		ExpandableListView lst = (ExpandableListView) list.findViewById(R.id.list);
		// Collapsing and then expanding rebuilds the group's child rows from the current data, so
		// the flat position computed next matches them.
		lst.collapseGroup(group);
		lst.expandGroup(group);
		// The child view comes from the adapter and the flat position from the packed child
		// position, so the click reaches the list's child handling as a real tap would.
		lst.performItemClick(list.sAdapter.getChildView(group, child, false, null, lst),
				lst.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Taps a set of the list and waits for its download to end; returns the progress seen. */
	private TreeSet<Integer> download(activityNLTBOMMLB list, int group, int child) throws Exception {
		tap(list, group, child);
		// The row map is read after the tap and then polled by reference, so the loader's later
		// changes to it are seen without going back through data.
		final Map<String, Object> row = list.data.get(group).get(child);
		final TreeSet<Integer> progress = new TreeSet<Integer>();
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll records the current progress; the TreeSet keeps the values sorted and
				// unique, so last() is the highest progress seen.
				progress.add((Integer) row.get(AppConfig.ATTRIBUTE_NAME_PROGRESS));
				return !(Boolean) row.get(AppConfig.ATTRIBUTE_NAME_LOADING);
			}
		}));
		return progress;
	}

	@Test
	public void purchasesAtStartOwnNothingAndAnOwnedSetDownloadsOnWifi() throws Exception {
		Launch.network(true, true);
		activityNLTBOMMLB list = laterStart();
		SharedPreferences purchases = Launch.app().getSharedPreferences("Purchase", 0);
		// Right after start no price is known and neither set 2 nor hideAd is flagged as bought.
		assertEquals("", list.price);
		assertEquals("", list.priceAll);
		assertFalse(purchases.getBoolean("2", false));
		assertFalse(purchases.getBoolean("hideAd", false));

		// Dogs, bought by the test's own call; one lesson is missing on the server.
		purchases.edit().putBoolean("2", true).commit();
		// Row 1 of group 1 is Dogs; the name check guards against the index pointing at another
		// set.
		Map<String, Object> dogs = list.data.get(1).get(1);
		assertEquals("Dogs", dogs.get(AppConfig.ATTRIBUTE_NAME_TEXT));
		File zip = new File(folder.getRoot(), "draw/app02/lesson02.zip");
		File away = new File(folder.getRoot(), "lesson02.zip");
		// Moving the zip out of the served folder leaves one lesson missing on the server, so the
		// first download fails; renaming it back restores it for the second.
		assertTrue(zip.renameTo(away));
		download(list, 1, 1);
		assertEquals("Dogs could not be loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("ico_not_loaded", dogs.get(AppConfig.ATTRIBUTE_NAME_LOADED));

		assertTrue(away.renameTo(zip));
		TreeSet<Integer> progress = download(list, 1, 1);
		assertEquals("Dogs is loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("ico_loaded", dogs.get(AppConfig.ATTRIBUTE_NAME_LOADED));
		// On Wi-Fi the highest progress seen reaches 100; the mobile-data test only asks for more
		// than 10.
		assertEquals(100, (int) progress.last());
		// A loaded set joins group 0 as the same row object.
		assertTrue(list.data.get(0).contains(dogs));
		assertTrue(new File(assets, "app02/lesson02/step_01.png").isFile());
		assertTrue(new AppHelper(list).isLoaded(2));
	}

	@Test
	public void onMobileDataTheLessonsLoadOneAfterAnother() throws Exception {
		// A phone without Wi-Fi at all: the splash and the tap go on without it.
		Launch.network(true, false);
		// Setting null removes the Wi-Fi entry from the shadow connectivity manager altogether,
		// rather than only marking it disconnected.
		shadowOf((ConnectivityManager) Launch.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		activityNLTBOMMLB list = laterStart();
		Launch.app().getSharedPreferences("Purchase", 0).edit().putBoolean("1000", true).commit();
		// A lesson missing on the server fails the load.
		File zip = new File(folder.getRoot(), "draw/app02/lesson02.zip");
		File away = new File(folder.getRoot(), "lesson02.zip");
		assertTrue(zip.renameTo(away));
		download(list, 1, 1);
		assertEquals("Dogs could not be loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("ico_not_loaded", list.data.get(1).get(1).get(AppConfig.ATTRIBUTE_NAME_LOADED));
		assertTrue(away.renameTo(zip));
		TreeSet<Integer> progress = download(list, 1, 1);
		assertEquals("Dogs is loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("ico_loaded", list.data.get(1).get(1).get(AppConfig.ATTRIBUTE_NAME_LOADED));
		// The bound is only above 10 here, against the 100 of the Wi-Fi test.
		assertTrue(progress.last() > 10);
		assertTrue(new AppHelper(list).isLoaded(2));
	}

	@Test
	public void aLoadCancelledWhileItStartsItsLessonsEnds() throws Exception {
		Launch.network(true, true);
		activityNLTBOMMLB list = laterStart();
		// Built directly rather than through a tap, with 2 and then group 1, child 1, where Dogs
		// sits in the list.
		final AppLoader loader = new AppLoader(list, 2, list.data, (ExpandableListView) list.findViewById(R.id.list), 1, 1);
		// Cancelled before doInBackground is ever called, so the method starts already cancelled;
		// reflection is needed because AsyncTask declares that method protected.
		loader.cancel(false);
		final Method load = AppLoader.class.getDeclaredMethod("doInBackground", String[].class);
		load.setAccessible(true);
		// Run on a daemon thread and joined for up to 5000 ms: if the loader never returned,
		// isAlive stays true and the test fails instead of hanging.
		Thread background = new Thread() {
			public void run() {
				try {
					// The cast to Object passes the array as the single argument rather than
					// spreading it as the varargs of invoke.
					load.invoke(loader, (Object) new String[] { "" });
				} catch (Exception e) {
					// Thrown inside the thread, this does not fail the test by itself; only the
					// isAlive check below does.
					throw new IllegalStateException(e);
				}
			}
		};
		background.setDaemon(true);
		background.start();
		background.join(5000);
		assertFalse(background.isAlive());
	}

	/**
	 * Maps a server path to its file in the temporary folder, so tests can read, rename or rewrite
	 * what the server hands out.
	 */
	private File served(String path) {
		return new File(folder.getRoot(), path);
	}

	/** The changed set 1 and the new set 5 are synced, and the category pictures fetched. */
	private void assertSynced(String statusOfSet1) throws Exception {
		String list = Launch.read(new File(assets, "maindatalist.xml"));
		// The whole list file is the assertion message, so a failure prints what was written.
		assertTrue(list, list.contains("<app id=\"1\" status=\"" + statusOfSet1 + "\">"));
		// (?s) lets the dot match line breaks, so set 5 is found anywhere in a multi-line file.
		assertTrue(list, list.matches("(?s).*<app id=\"5\" status=\"new\">.*"));
		assertEquals(2, AppHelper.getXMLVersion("file:" + assets + "/categorylist.xml"));
		// Set 5's icon must equal the served bytes, not merely exist.
		assertTrue(Arrays.equals(Files.readAllBytes(served("draw/app05/icon_h2d.png").toPath()),
				Files.readAllBytes(new File(assets, "app05/icon_h2d.png").toPath())));
		// %02d pads the index, giving cat_00.png to cat_03.png.
		for (int i = 0; i < 4; i++) {
			String cat = String.format("category/H2D/cat_%02d.png", i);
			assertTrue(cat, Arrays.equals(Files.readAllBytes(served("draw/" + cat).toPath()),
					Files.readAllBytes(new File(assets, cat).toPath())));
		}
	}

	/**
	 * Waits for the main list's update check to run through in the background. The restart dialog
	 * at its end would block the main looper, so the main looper is left alone from here on.
	 */
	private void syncInTheBackground(final activityNLTBOMMLB list) throws Exception {
		// The updater field is set once the list starts its update check; waiting for it first
		// keeps the loop below from timing out before the check has begun.
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.updater != null;
			}
		}));
		// Polls every 50 ms for at most 10000 ms; a timeout is not asserted here, so the caller's
		// own checks report it.
		long end = System.currentTimeMillis() + 10000;
		while (AppHelper.getXMLVersion("file:" + assets + "/categorylist.xml") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	@Test
	public void updateCheckOfTheMainListSyncsChangedSets() throws Exception {
		Launch.network(true, false);
		syncInTheBackground(laterStart("gpromo/promo_apps.txt"));
		// After a later start set 1's change is marked upd; in the splash test, where its lessons
		// were never unpacked, it is marked new.
		assertSynced("upd");
	}

	@Test
	public void updateCheckWithoutALocalListSyncsEverySetAndKeepsAWipedSetsList() throws Exception {
		Launch.network(true, false);
		activityNLTBOMMLB list = laterStart("gpromo/promo_apps.txt");
		File cats = served("draw/app01/listdata.xml");
		// Adding delete="true" to the version of Cats' served list; the check below expects Cats'
		// local list at version 2 afterwards.
		Launch.write(cats, Launch.read(cats).replace("<version>", "<version delete=\"true\">"));
		File local = new File(assets, "maindatalist.xml");
		// Without the local list the sync starts from nothing and must rebuild the file at version
		// 2.
		assertTrue(local.delete());
		syncInTheBackground(list);
		assertEquals(2, AppHelper.getXMLVersion("file:" + local));
		assertTrue(new File(assets, "app05/icon_h2d.png").isFile());
		// Cats' folder was wiped for its new version, and its new list stays.
		assertEquals(2, AppHelper.getXMLVersion("file:" + assets + "/app01/listdata.xml"));
	}

	@Test
	public void updateCheckStopsWhenTheServerAnswersNothing() throws Exception {
		Launch.network(true, false);
		// Starting without the served category list leaves the update check with no answer.
		final activityNLTBOMMLB list = laterStart("draw/categorylist.xml", "gpromo/promo_apps.txt");
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for FINISHED rather than for a file change, since on a server error no
				// file changes.
				return list.updater != null && list.updater.getStatus() == AsyncTask.Status.FINISHED;
			}
		}));
		boolean logged = false;
		// Any entry reading "Server error" under the myLogs tag is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myLogs"))
			logged |= item.msg.equals("Server error");
		assertTrue(logged);
		// The local list stays at version 1 and no folder for set 5 appears, so nothing was
		// synced.
		assertEquals(1, AppHelper.getXMLVersion("file:" + assets + "/maindatalist.xml"));
		assertFalse(new File(assets, "app05").exists());
	}

	@Test
	public void secondLaunchOnWifiUpdatesInTheSplash() throws Exception {
		Launch.network(true, true);
		ContentServer server = Launch.server(folder.getRoot());
		served("gpromo/promo_apps.txt").delete();
		File cats = served("draw/app01/listdata.xml");
		Launch.write(cats, Launch.read(cats).replace("<version>", "<version delete=\"true\">"));
		// Runs the first splash and takes its started activity, so the check at the end reads only
		// what the second splash starts.
		shadowOf(Launch.splash()).getNextStartedActivity();
		Launch.useServer(server);
		// Blanking ServerURL lets the final check show that the second splash set it again from
		// the live server's port.
		AppConfig.ServerURL = "";
		// The next start finds this version unpacked already and updates before the main list.
		Activity splash = Robolectric.buildActivity(classMWVQT.class).setup().get();
		// The sync has to be done by the time the splash starts the next screen, since the checks
		// follow at once without waiting.
		assertTrue(LaunchExample.startsAnother(splash));
		// Set 1's lessons were never unpacked here, so it counts as new. Its folder was wiped for
		// its new version, and its new list stays.
		assertSynced("new");
		assertEquals(2, AppHelper.getXMLVersion("file:" + assets + "/app01/listdata.xml"));
		assertEquals("http://localhost:" + server.getPort() + "#", AppConfig.ServerURL);
		assertEquals(activityNLTBOMMLB.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartLoadsTheFirstSetFromTheServerWhenItWasUpdated() throws Exception {
		Launch.network(true, false);
		ContentServer server = Launch.server(folder.getRoot());
		Activity splash = Launch.splash();
		Launch.useServer(server);
		File list = new File(assets, "maindatalist.xml");
		// Set 1 is marked upd in the local list before the main list opens.
		Launch.write(list, Launch.read(list).replace("<app id=\"1\">", "<app id=\"1\" status=\"upd\">"));
		final activityNLTBOMMLB main = Launch.mainList(splash);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows in group 0 means the first sets are in; the third lesson then shows
				// they came from the server's newer Cats.
				return main.data.get(0).size() == 3;
			}
		}));
		// The server's newer Cats has a third lesson.
		assertTrue(new File(assets, "app01/lesson03/step_01.png").isFile());
		assertTrue(new AppHelper(main).isLoaded(1));
	}

	private WebViewClient openNews(activityNLTBOMMLB list) {
		// The item carries only a title and no id, so the selection here rests on the title text.
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle("What's new");
		list.onOptionsItemSelected(item);
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = (WebView) shadowOf(news).getView();
		// The news page URL is built from the running server's port plus /gnews/index.php.
		assertEquals("http://localhost:" + Launch.server.getPort() + "/gnews/index.php", shadowOf(page).getLastLoadedUrl());
		// The page's client is returned so a test can feed it link URLs directly.
		return shadowOf(page).getWebViewClient();
	}

	@Test
	public void newsLinksSelectOrOpenASetOrOpenTheStore() throws Exception {
		Launch.network(true, false);
		final activityNLTBOMMLB list = laterStart();
		final AppHelper tools = new AppHelper(list);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the update check to finish and Cats to be loaded, so the links below
				// meet settled rows.
				return list.updater != null && list.updater.getStatus() == AsyncTask.Status.FINISHED && tools.isLoaded(1);
			}
		}));
		String page = "http://localhost:" + Launch.server.getPort();
		ExpandableListView lst = (ExpandableListView) list.findViewById(R.id.list);
		assertFalse(lst.isGroupExpanded(1));
		// Dogs is not loaded: its row is selected.
		assertTrue(openNews(list).shouldOverrideUrlLoading(null, page + "/draw/2"));
		assertTrue(lst.isGroupExpanded(1));
		// Cats is loaded: its lessons open.
		openNews(list).shouldOverrideUrlLoading(null, page + "/draw/1");
		Intent lessons = shadowOf(list).getNextStartedActivity();
		assertEquals(classLWDXBPM.class.getName(), lessons.getComponent().getClassName());
		assertEquals(1, lessons.getIntExtra("appid", 0));
		// An app: link opens the store page for the package named after the colon.
		openNews(list).shouldOverrideUrlLoading(null, "app:com.example.coloring");
		assertEquals("market://details?id=com.example.coloring", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void promotionShowsItsBannerAndReportsTheInstall() throws Exception {
		Launch.network(true, true);
		final activityNLTBOMMLB list = laterStart("draw/maindatalist.xml", "draw/categorylist.xml");
		final AppHelper tools = new AppHelper(list);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				// promoLock turns true once the promotion is ready; Cats must be loaded too, so
				// the tap below reaches it.
				return list.promoLock && tools.isLoaded(1);
			}
		}));
		// This app's own package is left out; the next one is not installed.
		assertEquals("com.example.coloring", list.promoPackage);
		assertTrue(new File(list.getExternalCacheDir(), "com.example.coloring.png").isFile());

		// A tap on loaded Cats shows the promotion instead of its lessons.
		tap(list, 1, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.promo_image) != null);
		// The promotion dialog shows instead of the lessons, so no activity was started.
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		PackageInfo coloring = new PackageInfo();
		coloring.packageName = "com.example.coloring";
		// Once the promoted package is installed in the shadow package manager, pausing and
		// resuming the list lets it notice the install and report it.
		shadowOf(list.getPackageManager()).installPackage(coloring);
		Launch.mainList.pause().resume();
		final File done = served("gpromo/promo_complete.txt");
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				return done.isFile();
			}
		}));
		// The report starts with this app's package, then the promoted one, followed by more text.
		assertTrue(Launch.read(done).startsWith("com.eltavo.to.draw.lessons com.example.coloring "));
		assertFalse(list.promoLock);

		// The next start finds the promoted app installed and reports it once more.
		assertTrue(done.delete());
		Activity splash = Launch.splash();
		Launch.useServer(Launch.server);
		Launch.mainList(splash);
		assertTrue(Launch.until(new Callable<Boolean>() {
			public Boolean call() {
				return done.isFile();
			}
		}));
		assertTrue(Launch.read(done).startsWith("com.eltavo.to.draw.lessons com.example.coloring "));
	}
}
