/*
 * Looks up app resources (strings, string arrays, colors, dimensions and PNG images) from XML and
 * image files under the app's external cache directory, not from the packaged resources. The
 * constructor fixes the state every lookup depends on: the cache directory, the device language,
 * and a screen size class taken from the configuration or, failing that, from the display height
 * in dp. Each XML lookup opens a file, parses it with AppHelper.getXMLDocument and scans one tag's
 * elements for a matching name attribute. Most methods try files under new/res before res, and
 * language- or screen-specific folders before the plain values folder, but each method keeps its
 * own order. getDimensPx builds on getDimens, and the image methods choose a file by whether it
 * exists.
 */
package org.ixmelia.zimjh;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExternalResources {
	/**
	 * Device configuration captured at construction; locale is copied from it once, and lookups
	 * read the locale field rather than this object.
	 */
	private Configuration config;
	/**
	 * Only its language code is used, to name folders such as values-fr; because it is public and
	 * not final, callers can replace it to change which localized file is read.
	 */
	public Locale locale;
	/**
	 * Its constant name becomes the folder suffix in getDimens, for example large reads
	 * values-large/dimens.xml.
	 */
	private ScreenType screenType;
	/**
	 * Root of every lookup path; getExternalCacheDir returns null when shared storage is
	 * unavailable, and each path built from it then throws NullPointerException.
	 */
	public File extStore;
	/**
	 * Holds the stream most recently opened by any lookup; each attempt overwrites it.
	 */
	private InputStream is;
	/**
	 * Supplies the Resources and display metrics used by getDimensPx and getDrawable.
	 */
	private Context context;
	
	/**
	 * Constant names double as resource folder qualifiers, so renaming one changes which dimens
	 * folder is read.
	 */
	enum ScreenType {
		small, normal, large, xlarge
	}

	public ExternalResources(Context context) {
		this.context = context;
		extStore = context.getExternalCacheDir();
		config = context.getResources().getConfiguration();
		locale = config.locale;

		// The mask keeps only the size bits of screenLayout; an undefined or unlisted size reaches
		// the default branch and falls back to the height-based guess.
		switch (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenType = ScreenType.small;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenType = ScreenType.normal;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenType = ScreenType.large;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenType = ScreenType.xlarge;
			break;
		default:
			screenType = getScreenType(context);
			break;
		}

	}

	/**
	 * Classifies by display height in dp: 1920 px at density 3.0 gives 640 dp, which fails < 640
	 * and passes < 960, so large. The final else runs only when heightDp is NaN, because every
	 * comparison with NaN is false.
	 */
	public ScreenType getScreenType(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float heightDp = metrics.heightPixels / metrics.density;

		if (heightDp < 470)
			return ScreenType.small;
		else if (heightDp < 640)
			return ScreenType.normal;
		else if (heightDp < 960)
			return ScreenType.large;
		else if (heightDp >= 960)
			return ScreenType.xlarge;
		else
			return ScreenType.normal;
	}

	/**
	 * Searches strings.xml in new/res/values-<language>, new/res/values, res/values-<language> and
	 * then res/values, and the first file holding the name wins. A file that cannot be opened is
	 * skipped, and a file that opens without the name passes the search to the next one. Returns
	 * the empty string when nothing matches.
	 */
	public String getString(String id) {
		String value = "";
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-"
					+ locale.getLanguage() + "/" + "strings.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("string");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						// The two-character sequence backslash-n, as escaped in Android string
						// resources, becomes the platform line separator; other escapes are left
						// as written.
						value = elements.getTextContent().replace("\\n",
								System.getProperty("line.separator"));
						return value;
					}
				}
			}
		} catch (IOException e) {
		}
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values"
					+ "/strings.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("string");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						value = elements.getTextContent().replace("\\n",
								System.getProperty("line.separator"));
						return value;
					}
				}
			}
		} catch (IOException e) {
		}
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-"
					+ locale.getLanguage() + "/" + "strings.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("string");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						value = elements.getTextContent().replace("\\n",
								System.getProperty("line.separator"));
						return value;
					}
				}
			}
		} catch (IOException e) {
			// Reached only when the localized res file cannot be opened; if res/values cannot be
			// opened either, the method gives up and returns an empty string.
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
						+ "/strings.xml"));

				Document doc = AppHelper.getXMLDocument(is);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getElementsByTagName("string");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elements = (Element) node;
						String name = elements.getAttribute("name");
						if (name.equals(id)) {
							value = elements.getTextContent().replace("\\n",
									System.getProperty("line.separator"));
							return value;
						}
					}
				}

			} catch (IOException e1) {
				return "";
			}
		}
		// Not found in the localized file: fall back to the default strings
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
					+ "/strings.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("string");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						value = elements.getTextContent().replace("\\n",
								System.getProperty("line.separator"));
						return value;
					}
				}
			}
		} catch (IOException e) {
		}
		// Still empty here, since each match returns early.
		return value;
	}

	/**
	 * Reads only res/values-<language>/strings.xml and switches to res/values/strings.xml only
	 * when the localized file cannot be opened; files under new/res are never consulted. A
	 * localized file that opens but lacks the name yields null and gets no fallback.
	 */
	public String[] getStringArray(String id) {
		String[] value = null;
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-"
					+ locale.getLanguage() + "/" + "strings.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("string-array");
			// The loop does not stop at a match, so when several string-array elements share the
			// name, the last one wins.
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					if (!elements.getAttribute("name").equals(id))
						continue;
					// Collects descendant item elements in document order and takes their text as
					// is, without the newline replacement getString applies; an array with no
					// items gives a zero-length array, not null.
					NodeList nl = elements.getElementsByTagName("item");
					value = new String[nl.getLength()];
					for (int p = 0; p < nl.getLength(); p++) {
						value[p] = nl.item(p).getTextContent();
					}
				}
			}
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
						+ "/strings.xml"));

				Document doc = AppHelper.getXMLDocument(is);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getElementsByTagName("string-array");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elements = (Element) node;
						if (!elements.getAttribute("name").equals(id))
							continue;
						NodeList nl = elements.getElementsByTagName("item");
						value = new String[nl.getLength()];
						for (int p = 0; p < nl.getLength(); p++) {
							value[p] = nl.item(p).getTextContent();
						}
					}
				}
			} catch (IOException e1) {
			}
		}
		return value;
	}

	/**
	 * Looks in new/res/values/colors.xml and then res/values/colors.xml and returns the packed
	 * ARGB int from Color.parseColor, so #FF0000 gives 0xFFFF0000. Returns 0, the same int as
	 * transparent black, when no file has the name. A malformed value makes parseColor throw
	 * IllegalArgumentException to the caller.
	 */
	public int getColor(String id) {
		int value = 0;
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values" + "/colors.xml"));
			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("color");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						value = Color.parseColor(elements.getTextContent());
						return value;
					}
				}
			}
		} catch (IOException e) {
			// Reached only when the updated file cannot be opened; if the default file is missing
			// as well, 0 is returned at once.
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
						+ "/colors.xml"));
				Document doc = AppHelper.getXMLDocument(is);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getElementsByTagName("color");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elements = (Element) node;
						String name = elements.getAttribute("name");
						if (name.equals(id)) {
							value = Color.parseColor(elements.getTextContent());
							return value;
						}
					}
				}
			} catch (FileNotFoundException e1) {
				return 0;
			}
		}
		// Not found in the updated colors: fall back to the default colors
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
					+ "/colors.xml"));
			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("color");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						value = Color.parseColor(elements.getTextContent());
						return value;
					}
				}
			}
		} catch (FileNotFoundException e) {
		}
		return value;
	}

	/**
	 * Tries dimens.xml in new/res/values-<screenType>, new/res/values, res/values-<screenType> and
	 * res/values. The last file is read only when the screen-specific res file cannot be opened,
	 * so a screen-specific res file that opens without the name returns 0.
	 */
	public int getDimens(String id) {
		int dimens = 0;
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-"
					+ screenType.toString() + "/" + "dimens.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("dimen");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						String value = elements.getTextContent();
						// Units are stripped rather than converted, so 16dp and 16sp both give 16.
						// Any other unit, a decimal such as 1.5dp, or surrounding whitespace makes
						// Integer.parseInt throw NumberFormatException.
						value = value.replace("dp", "");
						value = value.replace("sp", "");
						dimens = Integer.parseInt(value);
						return dimens;
					}
				}
			}
		} catch (IOException e) {
		}
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values"
					+ "/dimens.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("dimen");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						String value = elements.getTextContent();
						value = value.replace("dp", "");
						value = value.replace("sp", "");
						dimens = Integer.parseInt(value);
						return dimens;
					}
				}
			}
		} catch (IOException e) {

		}
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-"
					+ screenType.toString() + "/" + "dimens.xml"));

			Document doc = AppHelper.getXMLDocument(is);
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getElementsByTagName("dimen");
			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elements = (Element) node;
					String name = elements.getAttribute("name");
					if (name.equals(id)) {
						String value = elements.getTextContent();
						value = value.replace("dp", "");
						value = value.replace("sp", "");
						dimens = Integer.parseInt(value);
						return dimens;
					}
				}
			}
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values"
						+ "/dimens.xml"));

				Document doc = AppHelper.getXMLDocument(is);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getElementsByTagName("dimen");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elements = (Element) node;
						String name = elements.getAttribute("name");
						if (name.equals(id)) {
							String value = elements.getTextContent();
							value = value.replace("dp", "");
							value = value.replace("sp", "");
							dimens = Integer.parseInt(value);
							return dimens;
						}
					}
				}
			} catch (IOException e1) {

			}
		}
		// 0 here means no file held the name.
		return dimens;
	}

	/**
	 * Treats the value from getDimens as dp whatever unit the file used, multiplies it by the
	 * display density and truncates: 15 at density 2.625 is 39.375, returned as 39.
	 */
	public int getDimensPx(String id) {
		int dimens = getDimens(id);
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dimens, r.getDisplayMetrics());
		return (int) px;
	}
	
	/**
	 * Uses new/res/drawable/<id>.png when it exists and otherwise decodes res/drawable/<id>.png
	 * without checking it; decodeFile returns null when the chosen file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getBitmap(String id) {
		File file = new File(extStore.getAbsolutePath()
				+ "/new/res/drawable/" + id + ".png");
		if (file.exists())
			return BitmapFactory.decodeFile(extStore.getAbsolutePath()
					+ "/new/res/drawable/" + id + ".png");
		else
			return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/res/drawable/" + id + ".png");
	}

	/**
	 * Chooses the file the same way as getBitmap, but wraps the path in a BitmapDrawable built
	 * with the context's Resources, which set its target density.
	 */
	public Drawable getDrawable(String id) {
		File file = new File(extStore.getAbsolutePath()
				+ "/new/res/drawable/" + id + ".png");
		if (file.exists())
			return new BitmapDrawable(context.getResources(),
					extStore.getAbsolutePath() + "/new/res/drawable/" + id + ".png");
		else
			return new BitmapDrawable(context.getResources(),
					extStore.getAbsolutePath() + "/res/drawable/" + id + ".png");

	}
}
