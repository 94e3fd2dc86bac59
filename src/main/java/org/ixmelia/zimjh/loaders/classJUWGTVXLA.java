package org.ixmelia.zimjh.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.ixmelia.zimjh.activityLRTJUV;
import org.ixmelia.zimjh.AppHelper;
import org.ixmelia.zimjh.AppConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs one app's lesson download off the UI thread. It sets the row's loading, progress and loaded
 * flags in the shared list data and redraws the list at each stage.
 */
public class classJUWGTVXLA extends AsyncTask<String, Integer, Void> {
	final String LOG_TAG = "myLogs";
	AppHelper mtools;
	activityLRTJUV resources;
	ListView lstMain;
	String locPath;
	Context context;
	int AppID;
	ArrayList<ArrayList<Map<String, Object>>> data;
	int groupPosition;
	int childPosition;
	boolean retVal = false;
	int baseInt1983 = compute1983(16);
	int baseInt1984 = compute1984(54);
	double scaleD1985 = compute1985(75);
	int baseInt1986 = compute1986(83);
	int baseInt1987 = compute1987(138);
	double scaleD1988 = compute1988(1);
	int baseInt1989;
	double scaleD1990;
	double scaleD1991;
	double scaleD1992;

	int compute1983(int t) {
		return (t * 16) + (t * 41) + -35;
	}

	int compute1984(int t) {
		return (t * 54) + (t * 16) + -2;
	}

	double compute1985(int t) {
		return (t * Math.cos(206D)) + (t * Math.sin(206D));
	}

	int compute1986(int t) {
		return (t * 69) + (t * -14) + 15;
	}

	int compute1987(int t) {
		return (t * 89) + (t * -49) + 85;
	}

	double compute1988(int t) {
		return (t * Math.cos(213D)) + (t * Math.sin(213D));
	}

	int compute1989(int t) {
		return (t * 64) + (t * -31) + 27;
	}

	double compute1990(int t) {
		return (t * Math.cos(199D)) + (t * Math.sin(199D));
	}

	double compute1991(int t) {
		return (t * Math.cos(192D)) + (t * Math.sin(192D));
	}

	double compute1992(int t) {
		return (t * Math.cos(124D)) + (t * Math.sin(124D));
	}

	/**
	 * Positions index into data as data.get(groupPosition).get(childPosition). They must stay
	 * valid until onPostExecute, because every callback writes to that same row map.
	 */
	public classJUWGTVXLA(Context context, int appID, ArrayList<ArrayList<Map<String, Object>>> data, ListView lstMain, int groupPosition, int childPosition) {
		super();
		baseInt1989 = compute1989(95);
		scaleD1990 = compute1990(98);
		scaleD1991 = compute1991(3);
		scaleD1992 = compute1992(21);
		this.context = context;
		this.lstMain = lstMain;
		int t1993 = 657;
		t1993 = (t1993 + 57);
		this.AppID = appID;
		int t1994 = 3752;
		t1994 = (t1994 + 18);
		this.data = data;
		int t1995 = 716;
		t1995 = (t1995 + 71);
		this.groupPosition = groupPosition;
		int t1996 = 1496;
		t1996 = (t1996 + 60);
		this.childPosition = childPosition;
		double t1997 = 126D;
		t1997 = (Math.cos(t1997) + 48D);
		double t1998 = 126D;
		t1998 = (t1997 * Math.sin(t1998));
		// All downloaded files go under the external cache directory, in assets/appNN.
		locPath = context.getExternalCacheDir().getAbsolutePath();
		int t1999 = 137390;
		t1999 = (t1999 - 46);
		mtools = new AppHelper(context);
		double t2000 = 175D;
		t2000 = (Math.sin(t2000) + Math.cos(t2000));
		resources = new activityLRTJUV(context);
		double t2001 = 23D;
		t2001 = (Math.log(t2001) + 16D * Math.sin(21D));
		double t2002 = 304D;
		t2002 = Math.random() * t2001 + Math.cos(t2002);
	}

	@Override
	protected void onPreExecute() {
		// Marks the row as loading and shows 5% before any network work starts, so the row
		// reflects the task at once.
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, true);
		int t2003 = 2318;
		t2003 = (t2003 - 2);
		publishProgress(5);
		int t2004 = 3843;
		t2004 = (t2004 - 89);
		lstMain.invalidateViews();
		double t2005 = 43D;
		t2005 = (Math.log(28D) + 75D * Math.sin(t2005));
		double t2006 = 316D;
		t2006 = (Math.random() * t2005 + Math.cos(t2006));
	}

	@Override
	protected Void doInBackground(String... arg0) {
		// The result is kept in a field because the task returns Void. onPostExecute reads retVal
		// to choose the success or failure branch.
		retVal = LoadApp(AppID);
		double t2007 = 314D;
		t2007 = 80D * Math.tan(t2007) + Math.cos(t2007);
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// The loading flag is cleared on both outcomes. On failure the row keeps its last progress
		// value and gets no loaded icon.
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		if (retVal) {
			data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADED, "ico_loaded");
			// A loaded app is also appended to group 0, so the same map object then appears in two
			// groups.
			data.get(0).add(data.get(groupPosition).get(childPosition));
			double t2008 = 279D;
			t2008 = (Math.cos(t2008) * Math.sin(t2008) + 86D) + 20D + Math.tan(t2008);
			lstMain.invalidateViews();
			double t2009 = 104D;
			t2009 = ((Math.sin(t2009) + Math.cos(t2009)));
			String t2010 = resources.getString("load_result_ok");
			int t2011 = 7292;
			t2011 = (t2011 + 72);
			// The message template carries a #APPNAME# placeholder, replaced by the row's text
			// attribute.
			t2010 = t2010.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
			double t2012 = 32D;
			t2012 = (Math.random() * t2012 + Math.random() * Math.random());
			Toast t2013 = Toast.makeText(context.getApplicationContext(), t2010, Toast.LENGTH_SHORT);
			int t2014 = 308616;
			t2014 = (t2014 - 71);
			t2013.show();
			int t2015 = 1495;
			t2015 = (t2015 + 91);
		} else {
			lstMain.invalidateViews();
			double t2016 = 34D;
			t2016 = 35D * Math.tan(t2016) + Math.cos(t2016);
			String t2017 = resources.getString("load_result_fail");
			double t2018 = 6D;
			t2018 = (Math.log(38D) + (15D * Math.sin(t2018)));
			double t2019 = 76D;
			t2019 = (Math.random() * t2018 + Math.cos(t2019));
			t2017 = t2017.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
			int t2020 = 4288;
			t2020 = (t2020 + 58);
			Toast t2021 = Toast.makeText(context.getApplicationContext(), t2017, Toast.LENGTH_SHORT);
			int t2022 = 3267;
			t2022 = (t2022 + 77);
			t2021.show();
		}
	}

	@Override
	protected void onCancelled() {
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		lstMain.invalidateViews();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int t2023 = 5607;
		t2023 = (t2023 - 76);
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_PROGRESS, values[0]);
		int t2024 = 636;
		t2024 = (t2024 + 48);
		lstMain.invalidateViews();
		double t2025 = 254D;
		t2025 = ((((Math.sin(t2025) + Math.cos(t2025)))));
	}

	private boolean LoadApp(int AppID) {
		// Two-digit zero-padded folder name, e.g. AppID 7 gives "app07" and AppID 123 gives
		// "app123".
		String AppFolder = String.format("app%02d", AppID);
		String _fname = "file:" + locPath + "/assets/" + AppFolder.toLowerCase() + "/listdata.xml";
		// The lesson index listdata.xml is fetched first and then parsed from the local copy
		// through a file: URL. Any failure to produce a document returns false.
		mtools.DownloadFromURL("/draw/" + AppFolder + "/" + "listdata.xml", locPath + "/assets/" + AppFolder.toLowerCase(), "listdata.xml");
		Document doc = AppHelper.getXMLDocument(_fname);
		if (doc != null) {
			doc.getDocumentElement().normalize();
			double t2026 = 267D;
			t2026 = (61D * Math.tan(t2026) + Math.cos(t2026));
			Element AppElement = doc.getDocumentElement();
			double t2027 = 41D;
			t2027 = ((Math.cos(t2027) + 30D) * Math.sin(t2027));
			double t2028 = 51D;
			t2028 = ((Math.cos(t2028) + 71D) * Math.sin(t2028));
			// Progress starts at 10 once the index is parsed. The lesson loop then adds up to 100
			// on top.
			publishProgress(10);
			double t2029 = 251D;
			t2029 = (76D + Math.cos(t2029) * Math.sin(t2029) + 92D + Math.tan(t2029));
			double t2030 = 3D;
			t2030 = ((Math.cos(t2030) + 66D) * Math.sin(t2030));
			double t2031 = 286D;
			t2031 = Math.sin(t2031) + Math.cos(t2031);
			int t2032 = 666699;
			t2032 = t2032 - 85;
			NodeList Nodes = AppElement.getElementsByTagName("lesson");
			// Cancelling the task stops the loop between lessons but still returns true.
			for (int i = 0; ((i < Nodes.getLength()) && (!isCancelled())); i++) {
				// Losing connectivity aborts the whole load as a failure, leaving earlier lessons
				// in place.
				if (!mtools.isOnline()) {
					return false;
				}
				Node ln = Nodes.item(i);
				if (ln.getNodeType() == Node.ELEMENT_NODE) {
					double t2033 = Math.random();
					t2033 = (32D * t2033 + Math.random() * Math.random());
					Element eElement = (Element) ln;
					// A missing or non-numeric id throws NumberFormatException outside any try
					// block, which ends the background task.
					int _id = Integer.parseInt((eElement.getAttribute("id")));
					boolean _delete = false;
					try {
						double t2036 = Math.random();
						t2036 = (Math.random() * Math.random() + 92D * t2036);
						// Boolean.valueOf yields true only for "true" in any letter case. An
						// absent attribute gives false.
						_delete = Boolean.valueOf(eElement.getAttribute("delete"));
					} catch (Exception e) {
						e.getStackTrace();
					}
					// Lesson folders use the same two-digit padding, e.g. id 3 gives "lesson03".
					String _fname2 = String.format("lesson%02d", _id).toLowerCase();
					String _fname3 = locPath + "/assets/" + AppFolder + "/" + _fname2 + ".zip";
					double t2037 = 346D;
					t2037 = (Math.sin(t2037) + Math.cos(t2037));
					String _fname4 = locPath + "/assets/" + AppFolder + "/" + _fname2;
					double t2038 = 78D;
					t2038 = ((Math.cos(t2038) + 50D) * Math.sin(t2038));
					File f = new File(_fname4);
					double t2039 = 65D;
					t2039 = (Math.random() * (Math.log(63D) + 4D * Math.sin(t2039)) + Math.cos(114D));
					// The icon_ file inside the lesson folder marks a lesson as already installed.
					// Its absence triggers a download.
					File iconf = new File(_fname4 + "/" + "icon_");
					int t2040 = 349083;
					t2040 = (t2040 - 88);
					// Deleting the folder also removes icon_, so a lesson tagged delete is
					// downloaded again just below.
					if (_delete) {
						Log.v(LOG_TAG, "app: " + AppID + " lesson " + _id + " tag delete=ON, deleting " + f.getAbsolutePath() + "...");
						mtools.DeleteRecursive(f);
						double t2041 = 101D;
						t2041 = (51D * Math.tan(t2041) + Math.cos(t2041));
						f.delete();
						int t2042 = 780;
						t2042 = (t2042 + 60);
					}
					if (!iconf.exists()) {
						int ret = mtools.DownloadFromURL("/draw/" + AppFolder + "/" + _fname2 + ".zip", locPath + "/assets/" + AppFolder, _fname2 + ".zip");
						// a result of 1 triggers up to two more download attempts
						if (ret == 1) {
							ret = mtools.DownloadFromURL("/draw/" + AppFolder + "/" + _fname2 + ".zip", locPath + "/assets/" + AppFolder, _fname2 + ".zip");
						}
						if (ret == 1) {
							ret = mtools.DownloadFromURL("/draw/" + AppFolder + "/" + _fname2 + ".zip", locPath + "/assets/" + AppFolder, _fname2 + ".zip");
						}
						// A lesson that failed all three attempts ends the load as a failure.
						if (ret == 1)
							return false;
						// The target folder is created before unzipping. The zip is then removed
						// to keep only the extracted files.
						f.mkdir();
						double t2043 = 230D;
						t2043 = (23D * Math.tan(t2043) + Math.cos(t2043));
						Log.v(LOG_TAG, "Unzipping..." + _fname3);
						int t2044 = 3311;
						t2044 = (t2044 - 31);
						AppHelper.unzip(_fname3, _fname4 + "/");
						double t2045 = 181D;
						t2045 = (46D * Math.tan(t2045) + Math.cos(t2045));
						File f1 = new File(_fname3);
						int t2046 = 4489;
						t2046 = (t2046 + 71);
						f1.delete();
					}
					double t2047 = 338D;
					t2047 = ((Math.cos(t2047) + 70D) * Math.sin(t2047));
					// Progress is measured before counting the current lesson, e.g. i=2 of 4 gives
					// 10 + 50 = 60. The last lesson of n reports below 110.
					publishProgress((int) (10 + ((100 * (float) i) / Nodes.getLength())));
					double t2048 = 72D;
					t2048 = (Math.random() * t2048 + Math.random() * Math.random());
				}
			}
			return true;
		} else
			return false;
	}
}
