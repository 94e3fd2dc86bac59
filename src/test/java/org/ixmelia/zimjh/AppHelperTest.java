/*
 * Exercises AppHelper from a Robolectric activity whose external storage is mounted in a temporary
 * directory. It covers the rate dialog buttons, store links that depend on the installing package,
 * the shared list of installed apps, file counting, unzipping, reading the XML version, and a
 * download that fails. Results are read back through Robolectric shadows, such as the next started
 * intent and the latest dialog, or from files using the Launch helpers.
 */
package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

	private Activity activity;
	private AppHelper tools;

	@Before
	public void setUp() throws Exception {
		// Storage is moved before the activity and AppHelper are built, so their paths point into
		// the temporary directory.
		Launch.lowerCaseStorage();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		tools = new AppHelper(activity);
	}

	/**
	 * The recorded installer package decides which store's link AppHelper opens.
	 */
	private void installedFrom(String store) {
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), store);
	}

	/**
	 * Takes the next started intent off the queue, so each call sees only what was started since
	 * the previous call.
	 */
	private String started() {
		android.content.Intent i = shadowOf(activity).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	@Test
	public void rateDialogButtonsCloseItAndRateOpensTheStore() {
		installedFrom("com.android.vending");
		// Each pass shows a fresh dialog and clicks a different button.
		for (int button = 0; button < 3; button++) {
			tools.showRateDialog();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The first child of the dialog's content is a LinearLayout whose children are the
			// text followed by the three buttons.
			LinearLayout content = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			// The text, then Rate, Remind me later and No, thanks.
			content.getChildAt(button + 1).performClick();
			assertFalse(dialog.isShowing());
			// Only the first button, Rate, starts an intent; the other two start nothing.
			assertEquals(button == 0 ? "market://details?id=com.eltavo.to.draw.lessons" : null, started());
		}
	}

	@Test
	public void storeLinksFollowTheInstallingStore() {
		// With no installer recorded, no store link is opened.
		tools.openMoreApps("dev");
		assertNull(started());
		installedFrom("com.android.vending");
		tools.openMoreApps("dev");
		assertEquals("https://play.google.com/store/apps/details?id=com.eltavo.to.draw.lessons", started());
		// Switching the installer switches the scheme from web links to the other store's own.
		installedFrom("com.amazon.venezia");
		tools.openMoreApps("dev");
		assertEquals("amzn://apps/android?p=com.eltavo.to.draw.lessons&showAll=1", started());
		tools.openRateApp();
		assertEquals("amzn://apps/android?p=com.eltavo.to.draw.lessons", started());

		tools.msgbox("Title", "Text");
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(box).getTitle().toString());
		assertEquals("Text", shadowOf(box).getMessage().toString());
	}

	@Test
	public void installedAppsAreSharedThroughH2dXml() throws Exception {
		// The shared list lives at data/h2d.xml in external storage, where the apps of a series
		// can all read it.
		File list = new File(Environment.getExternalStorageDirectory(), "data/h2d.xml");
		// Before any list exists, no app counts as installed.
		assertFalse(tools.isInstalled("com.example.coloring"));
		tools.checkAsInstalled();
		assertTrue(Launch.read(list).contains("packageName=\"com.eltavo.to.draw.lessons\""));
		// Another app of the series adds itself the same way.
		Launch.write(list, Launch.read(list).replace("</apps>", "<package packageName=\"com.example.coloring\"/></apps>"));
		assertTrue(tools.isInstalled("com.example.coloring"));
		assertFalse(tools.isInstalled("com.example.puzzle"));
		// Once listed, this app is not added twice.
		tools.checkAsInstalled();
		String text = Launch.read(list);
		// Equal first and last index means the package name occurs once.
		assertEquals(text.indexOf("com.eltavo.to.draw.lessons"), text.lastIndexOf("com.eltavo.to.draw.lessons"));
		assertTrue(text.contains("com.example.coloring"));

		// A list that cannot be read lists nothing, and is left as it is.
		Launch.write(list, "<apps><package");
		assertFalse(tools.isInstalled("com.example.coloring"));
		tools.checkAsInstalled();
		assertEquals("<apps><package", Launch.read(list));
	}

	@Test
	public void filesCountsUnzipAndVersions() throws Exception {
		File dir = new File(activity.getExternalCacheDir(), "lesson");
		Launch.write(new File(dir, "step_00.png"), "a");
		Launch.write(new File(dir, "step_01.jpg"), "b");
		Launch.write(new File(dir, "icon.png"), "c");
		// Only step_00.png matches both the prefix and the extension; step_01.jpg and icon.png
		// each fail one of them.
		assertEquals(1, tools.getFileCount(dir.getPath(), ".png", "step_"));
		// A missing folder counts as 0 rather than throwing.
		assertEquals(0, tools.getFileCount(new File(dir, "missing").getPath(), ".png", "step_"));
		// Expects four .dat files at the root of the app's assets.
		assertEquals(4, tools.getAssetsFileCount("", ".dat", ""));

		// Entries that leave the folder and files that exist are skipped; the zip goes away.
		Launch.write(new File(dir, "keep.txt"), "mine");
		File zip = new File(activity.getExternalCacheDir(), "lesson.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// One ordinary entry, one that climbs out of the folder, and one that would overwrite an
		// existing file.
		for (String name : new String[] { "new.txt", "../escaped.txt", "keep.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write("zip".getBytes("UTF-8"));
		}
		out.close();
		// The destination is given with a trailing separator.
		AppHelper.unzip(zip.getPath(), dir.getPath() + "/");
		assertEquals("zip", Launch.read(new File(dir, "new.txt")));
		assertEquals("mine", Launch.read(new File(dir, "keep.txt")));
		// The escaping entry would have landed directly in the external cache.
		assertFalse(new File(activity.getExternalCacheDir(), "escaped.txt").exists());
		assertFalse(zip.exists());

		File xml = new File(dir, "listdata.xml");
		Launch.write(xml, "<list><version>7</version></list>");
		// The version is read both through a "file:" URI and from an open stream.
		assertEquals(7, AppHelper.getXMLVersion("file:" + xml));
		assertEquals(7, AppHelper.getXMLVersion(new FileInputStream(xml)));
		// An unreadable source gives -1.
		assertEquals(-1, AppHelper.getXMLVersion("file:" + new File(dir, "missing.xml")));
		// A download from an address that is none fails.
		assertEquals(1, tools.DownloadFrom("no address", dir.getPath(), "x.png"));
		// The address lookup goes nowhere here, as offline.
		assertEquals("", AppHelper.getIPAddress());
	}
}
