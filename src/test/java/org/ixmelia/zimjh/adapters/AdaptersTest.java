package org.ixmelia.zimjh.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ixmelia.zimjh.AppConfig;
import org.ixmelia.zimjh.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private Activity activity;
	private LinearLayout parent;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new LinearLayout(activity);
		// The coloured adapters use the bundled font and the seven saved list colours.
		File font = new File(activity.getExternalCacheDir(), "res/drawable/font/BellGothicStd-Black.otf");
		font.getParentFile().mkdirs();
		Files.copy(new File("content/data/res/drawable/font/BellGothicStd-Black.otf").toPath(), font.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		for (int i = 1; i <= 7; i++)
			activity.getSharedPreferences("Colors", 0).edit().putInt("color" + i, Color.rgb(100 + 20 * i, 200, 255)).commit();
		AppConfig.isLocked = true;
	}

	private static Map<String, Object> row(int id, String title, int lock) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(AppConfig.ATTRIBUTE_NAME_ID, id);
		m.put(AppConfig.ATTRIBUTE_NAME_TEXT, title);
		m.put(AppConfig.ATTRIBUTE_NAME_TEXT2, "2 lessons");
		m.put(AppConfig.ATTRIBUTE_NAME_IMAGE, "/nowhere.png");
		m.put(AppConfig.ATTRIBUTE_NAME_LOCK, lock);
		m.put(AppConfig.ATTRIBUTE_NAME_RATE, "rate_1");
		m.put(AppConfig.ATTRIBUTE_NAME_RATE2, "Easy");
		m.put(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS, "");
		m.put(AppConfig.ATTRIBUTE_NAME_LOADED, "ico_not_loaded");
		m.put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		m.put(AppConfig.ATTRIBUTE_NAME_PROGRESS, 0);
		m.put(AppConfig.ATTRIBUTE_NAME_HIDE, false);
		return m;
	}

	/** One row of each lock type, 0 to 4, with ids 10 to 14. */
	private static ArrayList<Map<String, Object>> rowsOfEachLock() {
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int lock = 0; lock <= 4; lock++)
			rows.add(row(10 + lock, "Set " + lock, lock));
		return rows;
	}

	/** The survey lock of row 13 and the video lock of row 14, as the rows' own lock types. */
	private static Map<Integer, Integer> surveyAndVideoLocks() {
		Map<Integer, Integer> locks = new HashMap<Integer, Integer>();
		locks.put(13, 3);
		locks.put(14, 4);
		return locks;
	}

	private int badge(SimpleAdapter adapter, int position, int badgeId) {
		return adapter.getView(position, null, parent).findViewById(badgeId).getVisibility();
	}

	/** Checks the badges of lock types 0 to 4 before and after a survey and a video are available. */
	private void checkBadges(SimpleAdapter adapter, AvailabilityListener availability, int badgeId) {
		int[] before = { View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE };
		for (int lock = 0; lock <= 4; lock++)
			assertEquals("lock " + lock, before[lock], badge(adapter, lock, badgeId));
		availability.OnSurveyAvailableChange(true);
		availability.OnVideoAvailableChange(true);
		assertEquals(View.VISIBLE, badge(adapter, 3, badgeId));
		assertEquals(View.VISIBLE, badge(adapter, 4, badgeId));
		// The rate badge shows for the Amazon store only, while the lock holds.
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
		assertEquals(View.VISIBLE, badge(adapter, 1, badgeId));
		AppConfig.isLocked = false;
		assertEquals(View.GONE, badge(adapter, 1, badgeId));
	}

	@Test
	public void lessonRowsShowABadgeByLockType() {
		ItemListAdapter adapter = new ItemListAdapter(activity, rowsOfEachLock(), R.layout.li,
				new String[] { AppConfig.ATTRIBUTE_NAME_TEXT }, new int[] { R.id.txtTitle }, surveyAndVideoLocks());
		View v = adapter.getView(0, null, parent);
		assertEquals("Set 0", ((TextView) v.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Easy", ((TextView) v.findViewById(R.id.txtRate)).getText().toString());
		checkBadges(adapter, adapter, R.id.imgLock);
	}

	@Test
	public void colouredRowsShowABadgeByLockTypeAndTheirColour() {
		LockedItemsAdapter adapter = new LockedItemsAdapter(activity, rowsOfEachLock(), R.layout.li,
				new String[] { AppConfig.ATTRIBUTE_NAME_TEXT }, new int[] { R.id.txtTitle }, surveyAndVideoLocks(), false);
		View v = adapter.getView(2, null, parent);
		int colour = Color.rgb(160, 200, 255);
		assertEquals(colour, ((ShapeDrawable) v.findViewById(R.id.mainLayout).getBackground()).getPaint().getColor());
		// Text is the row colour darkened by 125 in each channel.
		assertEquals(Color.rgb(35, 75, 130), ((TextView) v.findViewById(R.id.txtTitle)).getCurrentTextColor());
		checkBadges(adapter, adapter, R.id.imgRate);
	}

	private ArrayList<Map<String, Object>> categories(String... titles) {
		ArrayList<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
		for (String t : titles) {
			Map<String, Object> c = row(0, t, 0);
			c.put(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS, "ico_list_new");
			cats.add(c);
		}
		return cats;
	}

	@Test
	public void categoryAdapterHighlightsAndHidesSearchedOutRows() {
		ArrayList<ArrayList<Map<String, Object>>> data = new ArrayList<ArrayList<Map<String, Object>>>();
		data.add(new ArrayList<Map<String, Object>>());
		data.add(rowsOfEachLock());
		data.get(1).get(1).put(AppConfig.ATTRIBUTE_NAME_LOADING, true);
		data.get(1).get(1).put(AppConfig.ATTRIBUTE_NAME_PROGRESS, 40);
		ArrayList<Map<String, Object>> cats = categories("Mine", "Animals");
		SearchableCategoryAdapter adapter = new SearchableCategoryAdapter(activity, data, cats);

		View group = adapter.getGroupView(1, false, null, parent);
		assertEquals("Animals", ((TextView) group.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.VISIBLE, group.findViewById(R.id.imgStatus).getVisibility());
		ProgressBar progress = (ProgressBar) adapter.getChildView(1, 1, false, null, parent).findViewById(R.id.load_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());

		// Only the highlighted child stays clear.
		adapter.setHighlightedCategory(1);
		adapter.setHighlightedChild(0);
		assertEquals(0, ((ColorDrawable) ((FrameLayout) adapter.getChildView(1, 0, false, null, parent)).getForeground()).getAlpha());
		assertEquals(172, ((ColorDrawable) ((FrameLayout) adapter.getChildView(1, 1, false, null, parent)).getForeground()).getAlpha());
		assertEquals(172, ((ColorDrawable) ((FrameLayout) adapter.getGroupView(1, true, null, parent)).getForeground()).getAlpha());

		// A search hides rows and empty categories; positions skip what is hidden.
		cats.get(0).put(AppConfig.ATTRIBUTE_NAME_HIDE, true);
		data.get(1).get(0).put(AppConfig.ATTRIBUTE_NAME_HIDE, true);
		assertEquals(1, adapter.getGroupCount());
		assertEquals(4, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getGroupeID(0));
		assertEquals(2, adapter.getLessonID(1, 1));
		group = adapter.getGroupView(0, false, null, parent);
		assertEquals("Animals", ((TextView) group.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.GONE, group.findViewById(R.id.imgStatus).getVisibility());
	}

	@Test
	public void colouredCategoryAdapterPaintsEachGroupAndHidesTheLast() {
		ArrayList<ArrayList<Map<String, Object>>> data = new ArrayList<ArrayList<Map<String, Object>>>();
		data.add(rowsOfEachLock());
		data.add(new ArrayList<Map<String, Object>>());
		data.get(0).get(0).put(AppConfig.ATTRIBUTE_NAME_LOADED, "");
		CategoryExpandableAdapter adapter = new CategoryExpandableAdapter(activity, data, categories("Animals", "Spare"));

		View group = adapter.getGroupView(0, false, null, parent);
		assertEquals(Color.rgb(120, 200, 255), ((ShapeDrawable) group.findViewById(R.id.li_main_layout).getBackground()).getPaint().getColor());
		assertEquals(Color.rgb(0, 75, 130), ((TextView) group.findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertEquals(View.VISIBLE, group.getVisibility());
		assertEquals(View.INVISIBLE, adapter.getGroupView(1, false, null, parent).getVisibility());

		// A loaded set has no "not loaded" mark; another has.
		assertEquals(View.GONE, adapter.getChildView(0, 0, false, null, parent).findViewById(R.id.imgLoaded).getVisibility());
		assertEquals(View.VISIBLE, adapter.getChildView(0, 1, false, null, parent).findViewById(R.id.imgLoaded).getVisibility());
	}
}
