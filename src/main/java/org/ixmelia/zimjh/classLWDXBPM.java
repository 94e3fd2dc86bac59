/*
 * Reads the lesson entries of one drawing set from its list XML, turns each into a map of id,
 * display title, description, icon path, lock state and rate keys, and shows them in a list. The
 * adapter is chosen by the series string. Rows keep the order of the lesson elements, so a tapped
 * position indexes straight back into lessons to fetch the id and title handed to the next
 * activity. The set number arrives in the "appid" extra and is passed on unchanged.
 */
package org.ixmelia.zimjh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ixmelia.zimjh.adapters.ItemListAdapter;
import org.ixmelia.zimjh.adapters.LockedItemsAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the lessons of one drawing set, read from assets/appNN/listdata.xml in the external cache.
 * A tap on a lesson opens the canvas on it.
 */
public class classLWDXBPM extends Activity {

	/**
	 * Static reference that each onCreate sets to the newest instance.
	 */
	public static classLWDXBPM activity;
	int App;
	ExternalResources resources;
	ArrayList<Map<String, Object>> lessons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		resources = new ExternalResources(this);
		setContentView(R.layout.activity_lessons);

		// getExtras() must not be null here; a missing "appid" reads as 0, giving the folder
		// "app00". With appid 3 the folder is "<external store>/assets/app03".
		App = getIntent().getExtras().getInt("appid");
		String appFolder = resources.extStore.getAbsolutePath() + "/assets/" + String.format("app%02d", App);
		lessons = new ArrayList<Map<String, Object>>();

		// When no document comes back, the loop is skipped and the list is shown empty.
		Document doc = AppHelper.getXMLDocument("file:" + appFolder + "/" + AppConfig.xmlListFile);
		if (doc != null) {
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("lesson");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element lesson = (Element) nodes.item(i);
				// A missing or non-numeric id attribute makes parseInt throw, and the screen fails
				// to open.
				int id = Integer.parseInt(lesson.getAttribute("id"));
				// A title localized by country, such as "name_RU", is preferred over "name".
				String title = getText(lesson, "name_" + resources.locale.getCountry());
				// The plain "name" is used when the localized element is absent or empty.
				if (title.equals("")) title = getText(lesson, "name");
				String rate = getText(lesson, "rate");

				Map<String, Object> m = new HashMap<String, Object>();
				m.put(AppConfig.ATTRIBUTE_NAME_ID, id);
				// A literal backslash followed by n in the XML becomes a real line break, and this
				// converted text is also what a tap passes as "title".
				m.put(AppConfig.ATTRIBUTE_NAME_TEXT, title.replace("\\n", System.getProperty("line.separator")));
				m.put(AppConfig.ATTRIBUTE_NAME_TEXT2, getText(lesson, "descr"));
				// Icons sit in a two-digit lesson folder, so id 7 gives
				// "<appFolder>/lesson07/icon.png".
				m.put(AppConfig.ATTRIBUTE_NAME_IMAGE, appFolder + "/" + String.format("lesson%02d", id) + "/icon.png");
				m.put(AppConfig.ATTRIBUTE_NAME_LOCK, AppConfig.LOCK_NO);
				// RATE keeps the key itself and RATE2 the text looked up for it; a lesson without
				// a rate element gives the key "rate_".
				m.put(AppConfig.ATTRIBUTE_NAME_RATE, "rate_" + rate);
				m.put(AppConfig.ATTRIBUTE_NAME_RATE2, resources.getString("rate_" + rate));
				lessons.add(m);
			}
		}

		String[] from = { AppConfig.ATTRIBUTE_NAME_TEXT };
		int[] to = { R.id.txtTitle };
		SimpleAdapter adapter;
		// The same series that get the plain category adapter in the main list get the plain rows.
		String serie = getString(R.string.serie);
		// Any other series value, including an unknown one, gets the LockedItemsAdapter.
		if (serie.equals("H9D") || serie.equals("H4D") || serie.equals("H2D"))
			adapter = new ItemListAdapter(this, lessons, R.layout.li, from, to, new HashMap<Integer, Integer>());
		else
			adapter = new LockedItemsAdapter(this, lessons, R.layout.li, from, to, new HashMap<Integer, Integer>(), false);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(classLWDXBPM.this, actBEPBJD.class);
				intent.putExtra("appid", App);
				// The adapter was built on this same list, so position selects the map of the
				// tapped row.
				intent.putExtra("lessonid", (Integer) lessons.get(position).get(AppConfig.ATTRIBUTE_NAME_ID));
				intent.putExtra("title", lessons.get(position).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Searches all descendants, not only direct children, and takes the first match; a missing
	 * element yields "" rather than null.
	 */
	private static String getText(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
