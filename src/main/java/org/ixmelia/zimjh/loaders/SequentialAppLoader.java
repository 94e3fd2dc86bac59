/*
 * Loads one app's lessons in the background. It downloads the app's listdata.xml into the external
 * cache, then fetches and unzips each listed lesson archive. Progress and results go into a shared
 * list-row map, and the ListView is redrawn after each change. onPreExecute marks the row as
 * loading, doInBackground runs LoadApp and stores its outcome in retVal, and onPostExecute reads
 * retVal to choose between the success and failure paths. The row map is the state shared with the
 * list adapter, and it is changed only in the UI-thread callbacks.
 */
package org.ixmelia.zimjh.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.ixmelia.zimjh.ExternalResources;
import org.ixmelia.zimjh.AppHelper;
import org.ixmelia.zimjh.AppConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SequentialAppLoader extends AsyncTask<String, Integer, Void> {
	final String LOG_TAG = "myLogs";
	AppHelper mtools;
	ExternalResources resources;
	ListView lstMain;
	String locPath;
	Context context;
	int AppID;
	ArrayList<ArrayList<Map<String, Object>>> data;
	int groupPosition;
	int childPosition;
	boolean retVal = false;
	/**
	 * Integer initializers are plain arithmetic; for example, compute1983(16) gives 16*16 + 16*41
	 * - 35 = 877.
	 */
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

	public SequentialAppLoader(Context context, int appID, ArrayList<ArrayList<Map<String, Object>>> data, ListView lstMain, int groupPosition, int childPosition) {
		super();
		baseInt1989 = compute1989(95);
		scaleD1990 = compute1990(98);
		scaleD1991 = compute1991(3);
		scaleD1992 = compute1992(21);
		this.context = context;
		this.lstMain = lstMain;
		this.AppID = appID;
		this.data = data;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		// Every downloaded, parsed and unzipped path below is rooted at this cache directory.
		locPath = context.getExternalCacheDir().getAbsolutePath();
		mtools = new AppHelper(context);
		resources = new ExternalResources(context);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts, so the spinner flag is visible from
		// the first redraw.
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, true);
		publishProgress(5);
		lstMain.invalidateViews();
	}

	@Override
	protected Void doInBackground(String... arg0) {
		// retVal is written here and read only in onPostExecute, which AsyncTask runs after this
		// method returns.
		retVal = LoadApp(AppID);
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		if (retVal) {
			data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADED, "ico_loaded");
			// Adds the same map object to group 0, not a copy, so later changes to the row show in
			// both places.
			data.get(0).add(data.get(groupPosition).get(childPosition));
			lstMain.invalidateViews();
			String str1 = resources.getString("load_result_ok");
			str1 = str1.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
			Toast toast = Toast.makeText(context.getApplicationContext(), str1, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			lstMain.invalidateViews();
			String str1 = resources.getString("load_result_fail");
			str1 = str1.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
			Toast toast = Toast.makeText(context.getApplicationContext(), str1, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onCancelled() {
		// If the task is cancelled, AsyncTask calls this instead of onPostExecute, so no loaded
		// mark and no toast are produced.
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		lstMain.invalidateViews();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_PROGRESS, values[0]);
		lstMain.invalidateViews();
	}

	private boolean LoadApp(int AppID) {
		// Two-digit zero padding, so AppID 7 becomes "app07" and 123 becomes "app123".
		String AppFolder = String.format("app%02d", AppID);
		String _fname = "file:" + locPath + "/assets/" + AppFolder.toLowerCase() + "/listdata.xml";
		// The download result is not checked, so parsing goes on with whatever file is at that
		// path.
		mtools.DownloadFromURL("/draw/" + AppFolder + "/" + "listdata.xml", locPath + "/assets/" + AppFolder.toLowerCase(), "listdata.xml");
		Document doc = AppHelper.getXMLDocument(_fname);
		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element AppElement = doc.getDocumentElement();
			publishProgress(10);
			NodeList Nodes = AppElement.getElementsByTagName("lesson");
			// Cancellation is checked only between lessons; a lesson already downloading runs to
			// completion.
			for (int i = 0; ((i < Nodes.getLength()) && (!isCancelled())); i++) {
				// Losing connectivity before any lesson ends the whole load as a failure.
				if (!mtools.isOnline()) {
					return false;
				}
				Node ln = Nodes.item(i);
				if (ln.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) ln;
					// A missing or non-numeric id attribute throws NumberFormatException, which
					// this method does not catch.
					int _id = Integer.parseInt((eElement.getAttribute("id")));
					boolean _delete = false;
					try {
						// Boolean.valueOf(String) is true only for "true" in any case, so an
						// absent attribute gives false.
						_delete = Boolean.valueOf(eElement.getAttribute("delete"));
					} catch (Exception e) {
						e.getStackTrace();
					}
					String _fname2 = String.format("lesson%02d", _id).toLowerCase();
					String _fname3 = locPath + "/assets/" + AppFolder + "/" + _fname2 + ".zip";
					String _fname4 = locPath + "/assets/" + AppFolder + "/" + _fname2;
					File f = new File(_fname4);
					// An icon_ entry inside the lesson folder marks the lesson as already
					// unpacked; a delete=true lesson loses its folder first and is therefore
					// fetched again.
					File iconf = new File(_fname4 + "/" + "icon_");
					if (_delete) {
						Log.v(LOG_TAG, "app: " + AppID + " lesson " + _id + " tag delete=ON, deleting " + f.getAbsolutePath() + "...");
						mtools.DeleteRecursive(f);
						f.delete();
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
						// The target folder is created before unzipping into it.
						f.mkdir();
						Log.v(LOG_TAG, "Unzipping..." + _fname3);
						AppHelper.unzip(_fname3, _fname4 + "/");
						File f1 = new File(_fname3);
						// The archive is removed once it has been extracted.
						f1.delete();
					}
					// Maps lesson index i of n into the range 10 to just under 110; for example,
					// i=2 of 4 gives 10 + 50 = 60, and i=3 gives 85.
					publishProgress((int) (10 + ((100 * (float) i) / Nodes.getLength())));
				}
			}
			// A load cut short by cancellation also reaches this line and returns true.
			return true;
		} else
			return false;
	}
}
