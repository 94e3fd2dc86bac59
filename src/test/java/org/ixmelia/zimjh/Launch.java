package org.ixmelia.zimjh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltavo.to.draw.lessons.LaunchExample;
import com.eltavo.to.draw.lessons.classMWVQT;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the app the way Android does, for the tests. */
public class Launch {

	/**
	 * Puts the external storage on a path in lower case, as a device's is: the app lower-cases the
	 * file URIs it reads versions from, and the test's own temporary folder is named in mixed case.
	 */
	static void lowerCaseStorage() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static File assets() {
		return new File(app().getExternalCacheDir(), "assets");
	}

	/** The splash, run until it has started the main list. */
	static Activity splash() throws Exception {
		Activity splash = Robolectric.buildActivity(classMWVQT.class).setup().get();
		assertTrue(LaunchExample.startsAnother(splash));
		return splash;
	}

	/** The main list that the splash started, run until its lists are built. */
	static activityNLTBOMMLB mainList(Activity splash) throws Exception {
		// The controller is kept so stopServer can end this list's loads.
		mainList = Robolectric.buildActivity(activityNLTBOMMLB.class, shadowOf(splash).getNextStartedActivity()).setup();
		final activityNLTBOMMLB list = mainList.get();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null lessons marks the lists as built.
				return list.lessons != null;
			}
		}));
		return list;
	}

	/** The controller of the last main list started. */
	static ActivityController<activityNLTBOMMLB> mainList;

	static boolean until(Callable<Boolean> done) throws Exception {
		return LaunchExample.runUntil(done, 10000);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Connected on Wi-Fi or on mobile data, or not at all. */
	static void network(boolean connected, boolean wifi) {
		org.robolectric.shadows.ShadowConnectivityManager cm = Shadows.shadowOf(
				(ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		// The active network is of the given type. Wi-Fi is reported as disconnected unless wifi
		// is set, so a Wi-Fi-only check sees mobile data as no Wi-Fi.
		NetworkInfo active = ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
		cm.setActiveNetworkInfo(active);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? active : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * The content server stand-in on a free loopback port, serving a copy of its sample folder
	 * with the server address set to that port; the app is pointed at it.
	 */
	static ContentServer server(File folder) throws Exception {
		Path site = Paths.get("stubs/contentserver/site");
		try (Stream<Path> files = Files.walk(site)) {
			// Files.walk yields a folder before its contents, so folders exist before files are
			// copied into them. Files.copy fails on an existing file, so the folder must start
			// empty.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = folder.toPath().resolve(site.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		server = new ContentServer(folder, 0);
		// The sample list is rewritten only after the server starts, since only then is its port
		// known.
		File list = new File(folder, "draw/maindatalist.xml");
		write(list, read(list).replace("localhost:8080", "localhost:" + server.getPort()));
		// The trailing "#" matches the form of the bundled address.
		AppConfig.ServerURL = "http://localhost:" + server.getPort() + "#";
		return server;
	}

	/** Points the unpacked list's server address, which the splash reads, at the server. */
	static void useServer(ContentServer server) throws Exception {
		File list = new File(assets(), "maindatalist.xml");
		write(list, read(list).replace("localhost:8080", "localhost:" + server.getPort()));
		AppConfig.ServerURL = "http://localhost:" + server.getPort() + "#";
	}

	/** The content server of the running test, if it started one. */
	static ContentServer server;

	/** A later start, with the given files missing on the content server. */
	static activityNLTBOMMLB laterStart(File folder, String... missing) throws Exception {
		server(folder);
		for (String m : missing)
			new File(folder, m).delete();
		// A later start does not show the tutorial.
		app().getSharedPreferences("Purchase", 0).edit().putBoolean("showTutorial", false).commit();
		Activity splash = splash();
		// This must run after the splash has unpacked the bundled list and before the main list
		// reads it, or the list would still name port 8080.
		useServer(server);
		return mainList(splash);
	}

	/** A later start with the server's lists as old as the bundled ones and no promotion. */
	static activityNLTBOMMLB quietStart(File folder) throws Exception {
		return laterStart(folder, "draw/maindatalist.xml", "draw/categorylist.xml", "gpromo/promo_apps.txt");
	}

	/**
	 * Ends the test's downloads, which would otherwise wait for a main looper that no longer runs
	 * and hold up the next test's tasks, and stops its server.
	 */
	static void stopServer() {
		// A main list that got no further than its start throws NullPointerException here, and
		// then there are no loads to end.
		try {
			if (mainList != null)
				mainList.get().cancelLoads();
		} catch (NullPointerException notStartedYet) {
		}
		// The statics are reset so the next test starts with no list and no server.
		mainList = null;
		if (server != null)
			server.stop();
		server = null;
	}
}
