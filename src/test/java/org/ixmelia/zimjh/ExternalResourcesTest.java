/*
 * Writes Android-style resource XML and small PNGs under res and new/res in the app's external
 * cache, then checks how ExternalResources resolves names. Entries in new/res override those in
 * res, qualified folders such as values-en and values-normal override plain values, and missing
 * names give "", 0 or null. The second test makes the same lookups without writing any file.
 */
package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalResourcesTest {

	/**
	 * Robolectric's application context, whose external cache holds the written files.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds one <resources> document from alternating name/value arguments; an odd count throws
	 * on the missing last value.
	 */
	private void write(String path, String tag, String... nameValue) throws Exception {
		File f = new File(app.getExternalCacheDir(), path);
		f.getParentFile().mkdirs();
		StringBuilder s = new StringBuilder("<resources>");
		for (int i = 0; i < nameValue.length; i += 2)
			s.append("<" + tag + " name=\"" + nameValue[i] + "\">" + nameValue[i + 1] + "</" + tag + ">");
		FileWriter w = new FileWriter(f);
		w.write(s + "</resources>");
		w.close();
	}

	private void png(String path, int color) throws Exception {
		File f = new File(app.getExternalCacheDir(), path);
		f.getParentFile().mkdirs();
		// A solid 2x2 bitmap saved as lossless PNG, so a pixel read back equals the colour
		// written.
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void newResWinsOverResAndVariantsOverPlainFiles() throws Exception {
		// In Java "a\\nb" writes a backslash and n into the file, which getString turns into a
		// line separator.
		write("res/values/strings.xml", "string", "plain", "res", "local", "res", "updated", "res", "multi", "a\\nb");
		write("res/values-en/strings.xml", "string", "local", "res-en");
		write("new/res/values/strings.xml", "string", "updated", "new");
		write("res/values/colors.xml", "color", "c", "#FF0000", "d", "#0000FF");
		write("new/res/values/colors.xml", "color", "c", "#00FF00");
		write("res/values/dimens.xml", "dimen", "screen", "5dp", "updated", "9sp");
		// The test expects this values-normal entry to win for the configuration Robolectric runs
		// with.
		write("res/values-normal/dimens.xml", "dimen", "screen", "7dp");
		write("new/res/values/dimens.xml", "dimen", "updated", "3sp");
		png("res/drawable/p.png", Color.RED);
		png("new/res/drawable/p.png", Color.BLUE);
		png("res/drawable/q.png", Color.RED);

		ExternalResources r = new ExternalResources(app);
		assertEquals("res", r.getString("plain"));
		// The values-en entry is expected under the test's default English locale.
		assertEquals("res-en", r.getString("local"));
		assertEquals("new", r.getString("updated"));
		assertEquals("a" + System.getProperty("line.separator") + "b", r.getString("multi"));
		assertEquals("", r.getString("missing"));

		// c is overridden in new/res to green, while d exists only in res.
		assertEquals(Color.GREEN, r.getColor("c"));
		assertEquals(Color.BLUE, r.getColor("d"));
		assertEquals(0, r.getColor("missing"));

		// Only the number of a dimension is returned: "7dp" gives 7 and "3sp" gives 3.
		assertEquals(7, r.getDimens("screen"));
		assertEquals(3, r.getDimens("updated"));
		assertEquals(0, r.getDimens("missing"));
		// The pixel size is the number times the screen density, truncated, so 7 at density 1.5
		// gives 10.
		assertEquals((int) (7 * app.getResources().getDisplayMetrics().density), r.getDimensPx("screen"));

		// p is replaced in new/res by a blue image, while q exists only in res.
		assertEquals(Color.BLUE, r.getBitmap("p").getPixel(0, 0));
		assertEquals(Color.RED, r.getBitmap("q").getPixel(0, 0));
		assertNull(r.getBitmap("missing"));
		// getDrawable wraps the same lookup in a BitmapDrawable.
		assertEquals(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) r.getDrawable("p")).getBitmap().getPixel(0, 0));
	}

	@Test
	public void lookupsWithoutAnyFileGiveEmptyValues() {
		// No file is written in this test, so every lookup falls back to its empty value.
		ExternalResources r = new ExternalResources(app);
		assertEquals("", r.getString("app_series"));
		assertEquals(0, r.getColor("liTitle"));
		assertEquals(0, r.getDimens("icosize_main"));
		assertNull(r.getBitmap("bg"));
	}
}
