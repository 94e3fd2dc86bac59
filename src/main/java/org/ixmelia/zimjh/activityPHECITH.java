/*
 * Launcher screen that prepares content before handing over to the next activity. onCreate copies
 * two zip archives from the assets into fixed folders, sets up helpers and AppConfig, reads the
 * stored version code and starts UnzipAsyncTask. That task unpacks the bundled archives when the
 * app version is newer than the stored one, and reads the server address from maindatalist.xml. On
 * Wi-Fi, with no unpacking needed, it starts UpdateTask to sync app folders from the server, with
 * a one-minute limit. FinishActivity then saves the version, dismisses the dialog and starts
 * activityNLTBOMMLB.
 */
package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.supersonicads.sdk.SSAAdvertiser;
import com.supersonicads.sdk.SSAFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class activityPHECITH extends Activity {

	/**
	 * Static handle to the latest created instance, set in onCreate after super.onCreate.
	 */
	public static activityPHECITH activity;

	public int verClient = 0;
	public String urlPath = "";
	public String locPath = "";
	ProgressDialog dialog;
	AppHelper mtools;
	int lastVersion;
	int currentVersion;
	ExternalResources resources;
	double scaled443 = scale443(36);
	ExecutorService executor;
	int scaled444 = scale444(73);
	int scaled445 = scale445(66);
	/**
	 * Set to false by FinishActivity once the next activity has started, so that coming back to
	 * this screen makes onResume finish it.
	 */
	boolean firstLaunch = true;
	double scaled446 = scale446(20);

	String promoPackage = "";
	int scaled447 = scale447(60);
	int scaled477 = scale477(31);
	int scaled478 = scale478(108);
	/**
	 * Stays null unless the unpack branch of UnzipAsyncTask runs; doInBackground only awaits it
	 * when it is non-null.
	 */
	CountDownLatch doneSignal = null;
	int scaled479 = scale479(114);

	double scale443(int x) {
		return Math.cos(157) * x + Math.sin(157) * x;
	}
	int scale444(int x) {
		return x * 39 - x * 34 + 36;
	}
	int scale445(int x) {
		return x * 66 + x * 68 - 25;
	}
	double scale446(int x) {
		return Math.cos(49) * x + Math.sin(49) * x;
	}
	int scale447(int x) {
		return x * 60 + x * 54 - 80;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first onResume firstLaunch is still true, so the screen stays up while the tasks
		// run; later resumes close it.
		if (!firstLaunch) this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both archive copies run on the main thread before super.onCreate and before the helpers
		// below exist, so they may use only the Activity's own assets and package name.
		extractConfigToSdcard();
		extractConfigToDataDir();
		super.onCreate(savedInstanceState);
		activity = this;
		resources = new ExternalResources(this);
		mtools = new AppHelper(this);
		SSAAdvertiser mSSAAdvertiser = SSAFactory.getAdvertiserInstance();
		mSSAAdvertiser.reportAppStarted(this);
		// Lifts all StrictMode thread checks for the main thread from here on, so later disk or
		// network work on it is not flagged; the two copies above ran before this policy was set.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		AppConfig.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AppConfig.country = mtools.getUserCountry();
		// When the helper reports no country as an empty string, the device locale's country code
		// is used instead.
		if(AppConfig.country.equals("")) AppConfig.country = getResources().getConfiguration().locale.getCountry();
		LoadSettings();
		try {
			// The installed versionCode is compared with the stored LastVersion to decide between
			// unpacking and updating; 1 is used if the package cannot be found.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			currentVersion = 1;
		}
		UnzipAsyncTask task = new UnzipAsyncTask(this);
		task.execute();
	}

	/**
	 * Must run after UnzipAsyncTask.onPreExecute, because it dismisses the dialog created there.
	 * It saves currentVersion as LastVersion, so the next launch of the same build has lastVersion
	 * == currentVersion and skips unpacking, e.g. 0 < 5 on first run, then 5 >= 5.
	 */
	private void FinishActivity() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LastVersion", currentVersion);
		editor.commit();
		dialog.dismiss();	    
		Intent intent = new Intent(getApplicationContext(), activityNLTBOMMLB.class);
		startActivity(intent);
		firstLaunch = false;
	}

	abstract public void showAdFullscreen();

	abstract public void destroyAd();

	abstract public void setAdView(LinearLayout view);

	private void LoadSettings() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, so a first install always takes the unpack branch.
		lastVersion = settings.getInt("LastVersion", 0);
	}

	int scale477(int x) {
		return x * 31 + x * 16 - 56;
	}

	int scale478(int x) {
		return x * 30 - x * 78 + 57;
	}

	int scale479(int x) {
		return x * 71 - x * 43 + 66;
	}


	public class UnzipRunnable implements Runnable {

		double scaled480 = Math.sin(133) * Math.cos(133) + 65;
		InputStream is;
		String fname;
		String pass;

		public UnzipRunnable(InputStream is, String fname, String pass){
			this.is = is;
			this.fname = fname;
			this.pass = pass;
		}

		@Override
		public void run() {
			// Counts the latch down after unzip returns, whether or not the archive unpacked, so
			// the awaiting task goes on after each runnable.
			unzip(is, fname, pass);
			doneSignal.countDown();
		}
	}

	private void unzip(InputStream is, String destinationPath, String pass) {
		if (is != null) {
			String path = "";
			byte[] buf = new byte[1024];
			try
			{	
				// Each byte is XORed with the repeating bytes of pass before the zip format is
				// parsed; callers pass the package name as the key.
				ZipInputStream zis = new ZipInputStream(new XORInputStream(is, pass.getBytes()));
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null)
				{
					if (!ze.isDirectory())
					{
						String el = ze.getName();
						File f = new File(destinationPath + el);
						// The canonical path is split at its last slash into folder and file name,
						// so parent folders for nested entry names can be made first.
						String dir = f.getCanonicalPath();
						el = dir.substring(dir.lastIndexOf("/") + 1);
						dir = dir.substring(0, dir.lastIndexOf("/"));
						new File(dir).mkdirs();
						File f1 = new File(dir, el);
						f1.createNewFile();
						FileOutputStream fout = new FileOutputStream(f1);
						// Records the last written file so a nested .zip entry can be located in
						// the block below.
						path = dir + "/" + el;
						int bytesCount;
						while ( (bytesCount = zis.read(buf)) > 0) {
							fout.write(buf, 0, bytesCount);
						}
						fout.close();
					}
					else
					{
						new File(destinationPath + ze.getName()).mkdirs();
					}
					// nested archives are unpacked into a folder named after them
					if(ze.getName().endsWith(".zip")) {
						String otfile = path.replace(".zip", "");
						File fi = new File(otfile);
						fi.mkdir();
						AppHelper.unzip(path, otfile + "/");
					}
				}

				zis.close();
			} catch(IOException e)
			{
				// An IOException ends the whole loop, so the entries after the failing one are not
				// extracted.
				e.printStackTrace();
			}
		}
	}

	private void extractConfigToSdcard() {
		String packageName = getPackageName();
		AssetManager am = getAssets();
		String rootDir = "/" + "sdcard" + "/";
		String assetName = "bin/Data/Resources/unity_extra/config3.dll";
		InputStream is;
		try {  
			is = am.open(assetName);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File fmd = new File(rootDir + ze.getName());
				// Any entry whose target already exists is skipped, so files are written once and
				// never overwritten on later launches.
				if (fmd.exists()) continue;

				if(ze.isDirectory()){
					if(!fmd.exists()){
						fmd.mkdirs();
					}
					continue;
				}

				byte[] buffer = new byte[2048];
				FileOutputStream fout = new FileOutputStream(fmd);
				BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
				int size = 0;
				// Entries are copied through a 2048-byte buffer until the entry reports -1; any
				// exception stops the remaining entries.
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					bufferOut.write(buffer, 0, size);
				}
				bufferOut.flush();
				bufferOut.close();
			}
			zis.close();
		} catch(Exception e){
			e.printStackTrace();
		} 
	}

	private void extractConfigToDataDir() {
		String packageName = getPackageName();
		AssetManager am = getAssets();
		// Same copy as extractConfigToSdcard, but from another asset and into the app's private
		// data folder under its package name.
		String rootDir = "/" + "data" + "/" + "data" + "/" + packageName + "/";
		String assetName = "bin/Data/Resources/unity_extra/config1.dll";
		InputStream is;
		try {  
			is = am.open(assetName);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File fmd = new File(rootDir + ze.getName());
				if (fmd.exists()) continue;

				if(ze.isDirectory()){
					if(!fmd.exists()){
						fmd.mkdirs();
					}
					continue;
				}

				byte[] buffer = new byte[2048];
				FileOutputStream fout = new FileOutputStream(fmd);
				BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
				int size = 0;
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					bufferOut.write(buffer, 0, size);
				}
				bufferOut.flush();
				bufferOut.close();
			}
			zis.close();
		} catch(Exception e){
			e.printStackTrace();
		} 
	}

	public class UnzipAsyncTask extends AsyncTask<Object,Object,Object> {
		Context context;

		public UnzipAsyncTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The first message is shown when unpacking will run (version newer than stored), the
			// second when only the update check can follow.
			if(lastVersion < currentVersion) {
				dialog = ProgressDialog.show(context, "", "Initializing. Please wait...", true);
			}
			else {
				dialog = ProgressDialog.show(context, "", "Updating. Please wait...", true);
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// A cached pool starts a new thread for each archive, so the three runnables unpack in
			// parallel.
			executor = Executors.newCachedThreadPool();

			if(lastVersion < currentVersion) {
				// The count of 3 matches the three runnables below; main.dat is unpacked on this
				// thread first and is not counted.
				doneSignal = new CountDownLatch(3);
				try {
					unzip(getAssets().open("main.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());
				} catch (Exception e) {}
				executor.execute(new UnzipRunnable(getResources().openRawResource(R.raw.data), resources.extStore.getAbsolutePath() + "/", getPackageName()));
				// An archive that cannot be opened is counted down at once, as no runnable does it.
				try {
					executor.execute(new UnzipRunnable(getAssets().open("raw.dat"), resources.extStore.getAbsolutePath() + "/new/", getPackageName()));
				} catch (Exception e) { doneSignal.countDown(); }
				try {
					executor.execute(new UnzipRunnable(getAssets().open("assets.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName()));
				} catch (Exception e) { doneSignal.countDown(); }
			}

			if (context.getString(R.string.serie).equals("H10D")) {
				ArrayList<Integer> colors = new ArrayList<Integer>();
				int randGroup = 3;
				// Gathers the seven colours fon3_1 to fon3_7 and shuffles them.
				for(int i=1; i<=7; i++) {
					colors.add(resources.getColor("fon" + randGroup + "_" + i));
				}
				Collections.shuffle(colors);
				SharedPreferences settings = getSharedPreferences("Colors", MODE_PRIVATE);
				// The shuffled order is stored only while color1 is still 0, so the first shuffle
				// is kept on later launches.
				if(settings.getInt("color1", 0) == 0) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("color1", colors.get(0));
					editor.putInt("color2", colors.get(1));
					editor.putInt("color3", colors.get(2));
					editor.putInt("color4", colors.get(3));
					editor.putInt("color5", colors.get(4));
					editor.putInt("color6", colors.get(5));
					editor.putInt("color7", colors.get(6));
					editor.commit();
				}
			}

			Document doc = null;
			try {
				// Opens the list as a stream first and falls back to a file: URL if the stream
				// cannot be opened.
				doc = AppHelper.getXMLDocument(new FileInputStream(context.getExternalCacheDir().getAbsolutePath() +"/assets/" + "maindatalist.xml"));
			} catch (FileNotFoundException ex) {
				doc = AppHelper.getXMLDocument("file:" + context.getExternalCacheDir().getAbsolutePath() +"/assets/" + "maindatalist.xml");
			}
			try {
				// If parsing failed, doc is null and this throws; the catch unpacks main.dat again
				// and parses the fresh copy.
				doc.getDocumentElement().normalize();
			} catch(Exception e) {
				// the local list is missing or broken, so unpack it again
				try {
					unzip(getAssets().open("main.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());
					doc = AppHelper.getXMLDocument(new FileInputStream(context.getExternalCacheDir().getAbsolutePath() +"/assets/" + "maindatalist.xml"));
				} catch (IOException e1) {}
			}
			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("server2");
			Element eElement = (Element) Nodes.item(0); 
			// Reads the first server2 element: its prefix attribute as an int and its first text
			// child as the server address.
			int serverPref = Integer.parseInt(eElement.getAttribute("prefix"));
			String serverName = Nodes.item(0).getFirstChild().getNodeValue();
			AppConfig.ServerURL = serverName;
			AppConfig.serverPref = serverPref;
			// Blocks until every counted archive is done, so onPostExecute never runs while
			// unpacking is still going.
			if(doneSignal != null) try{ doneSignal.await(); } catch (InterruptedException e) {}
			return null;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(Object result) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean connected = mWifi != null && mWifi.isConnected();

			// Updating only runs when nothing was unpacked this launch and Wi-Fi is connected;
			// otherwise the activity finishes straight away.
			if ( (lastVersion >= currentVersion) & connected ) {
				final UpdateTask update = new UpdateTask(context);
				// From API 11 on, the task runs on the shared thread pool rather than the serial
				// default; "/draw" becomes param[0], the base path for every server file.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) update.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/draw");
				else {
					update.execute("/draw");
				}
				Handler handler = new Handler(); 
				// give up on the update after a minute and go on
				handler.postDelayed(new Runnable() { 
					public void run() { 
						// After 60000 ms, a task still running is cancelled and the activity
						// finishes. A task that already completed is no longer RUNNING, so
						// FinishActivity is not called a second time.
						if(update.getStatus() == Status.RUNNING) {
							update.cancel(true);
							FinishActivity();
						}
					} 
				}, 60000);
			} else FinishActivity();
		}
	}

	public class UpdateTask extends AsyncTask<String, String, Void> {

		String LOG_TAG;
		String locPath;
		double scaled538 = Math.sin(224);
		double scaled539 = Math.cos(354) + 40;
		double scaled540 = Math.tan(69) * 75;
		Context context;
		AppHelper mtools;

		public UpdateTask(Context context){
			this.context = context;
			mtools = new AppHelper(context);
		}

		@Override
		protected void onPreExecute() {
			LOG_TAG = "myLogs";
			// All local lists and app folders below are resolved against the external cache
			// directory.
			locPath = context.getExternalCacheDir().getAbsolutePath();
			Log.v(LOG_TAG, "Checking for update...");
		}

		@Override
		protected Void doInBackground(String... param) {
			int verServer = mtools.getXMLVersionServer(param[0] + "/" + "maindatalist.xml");
			int verClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "maindatalist.xml");
			int catVerServer = mtools.getXMLVersionServer(param[0] + "/" + "categorylist.xml");
			int catVerClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "categorylist.xml");
			Log.v(LOG_TAG, "verServer: " + verServer + " verClient: " + verClient);
			// Nothing is fetched when the local main list and category list are both at least as
			// new as the server's.
			if (( verClient >= verServer) & (catVerClient >= catVerServer) ) 
				Log.v(LOG_TAG, "Main version already synced");
			else {
				// A version of 0 or less from the server is treated as a failed request, and the
				// task stops before changing anything.
				if (verServer <= 0 || catVerServer <= 0) {
					Log.v(LOG_TAG, "Server error");
					return null;
				}
				SharedPreferences settings = getSharedPreferences("UPDATE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isUpdated", true);
				editor.commit();

				Document doc2 = null;
				try {
				    doc2 = AppHelper.getXMLDocument(new FileInputStream(locPath + "/assets/" + "maindatalist.xml"));
				} catch (FileNotFoundException ex) {
				    doc2 = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml");
				}
				doc2.getDocumentElement().normalize();
				Element root2 = doc2.getDocumentElement();
				NodeList Nodes = root2.getElementsByTagName("app");
				// Maps each app id in the local list to its version; SparseIntArray.get returns 0
				// for ids that are absent.
				SparseIntArray appVersionOld = new SparseIntArray();
				for (int i = 0; i < Nodes.getLength(); i++) {
					Node app = Nodes.item(i);
					if (app.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) app;
						appVersionOld.put(Integer.parseInt(eElement.getAttribute("id")), Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent()));
					}
				}
				if(isCancelled()) return null;
				Document doc = mtools.getXMLDocumentServer(param[0] + "/" + "maindatalist.xml");
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();      

				if(isCancelled()) return null;

				Nodes = root.getElementsByTagName("app");
				SparseIntArray appVersion = new SparseIntArray();
				int[] arAppIds = new int[Nodes.getLength()];
				int[] arAppVersion = new int[Nodes.getLength()];
				for (int i = 0; i < Nodes.getLength(); i++) {
					Node app = Nodes.item(i);             
					if (app.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) app;
						arAppIds[i] = Integer.parseInt(eElement.getAttribute("id"));             
						arAppVersion[i] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
						appVersion.put(arAppIds[i], arAppVersion[i]);
					}
				}

				for (int i = 0; i < Nodes.getLength(); i++) {
					if(isCancelled()) return null;
					// An app is synced when the local list lacks it (0) or has a lower version
					// than the server. Example: old 2 and new 3 syncs, while old 3 and new 3
					// skips.
					if (appVersionOld.get(arAppIds[i]) == 0 || appVersionOld.get(arAppIds[i]) < appVersion.get(arAppIds[i])) {
						String retStatus = SyncApp(arAppIds[i], param[0]);
						if(verClient > 0) {
							// The status from SyncApp is written into the server document only
							// when a local list version was read (verClient > 0).
							Element appEl = doc.getElementById(String.valueOf(arAppIds[i]));  
							appEl.setAttribute("status", retStatus);

						}
					}
				}
				// The server list, with any status attributes, replaces the local list, so its
				// versions become the baseline next time.
				AppHelper.SaveDocument(doc, locPath + "/assets/" + "maindatalist.xml");
				Log.v(LOG_TAG, "Sync completed");
				if(isCancelled())return null;

				if (catVerServer > catVerClient) {
					Document docCat = mtools.getXMLDocumentServer(param[0] + "/" + "categorylist.xml");
					docCat.getDocumentElement().normalize();
					root = docCat.getDocumentElement();
					Nodes = root.getElementsByTagName("app");
					for (int i = 0; i < Nodes.getLength(); i++) {
						// One image per app node, named by index with two digits: three nodes give
						// cat_00.png, cat_01.png and cat_02.png.
						String fname = String.format("cat_%02d.png", i);
						mtools.DownloadFromURL(param[0] + "/" + "category" + "/" + context.getString(R.string.serie) + "/" + fname, locPath + "/assets/" + "category" + "/" + context.getString(R.string.serie) + "/", fname);
						if(isCancelled()) return null;
					}

					AppHelper.SaveDocument(docCat, locPath + "/assets/" + "categorylist.xml");

				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Document doc = null;
			try {
				doc = AppHelper.getXMLDocument(new FileInputStream(context.getExternalCacheDir().getAbsolutePath() +"/assets/" + "maindatalist.xml"));
			} catch (FileNotFoundException ex) {
				doc = AppHelper.getXMLDocument("file:" + context.getExternalCacheDir().getAbsolutePath() +"/assets/" + "maindatalist.xml");
			}
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("server2");
			Element eElement = (Element) Nodes.item(0); 
			int serverPref = Integer.parseInt(eElement.getAttribute("prefix"));
			String serverName = Nodes.item(0).getFirstChild().getNodeValue();
			AppConfig.ServerURL = serverName;
			AppConfig.serverPref = serverPref;
			FinishActivity();
		}

		/**
		 * Returns "new" for a folder that was missing or had no readable list, "upd" for an
		 * updated folder, "" when the local list is already current, and "hide" when the
		 * downloaded list cannot be parsed or read.
		 */
		private String SyncApp(int app_id, String server) {

			String retVal = "upd";
			// Example: id 7 gives the folder app07.
			String appFolder = "app" + String.format("%02d", app_id);
			File f = new File(locPath + "/assets/" + appFolder.toLowerCase()); 
			if(!f.isDirectory()) {
				Log.v(LOG_TAG, appFolder + " not found. Syncing..");
				f.mkdir();
				retVal ="new";
			}
			String furl = server + "/" + appFolder.toLowerCase() + "/";
			String fname = "file:" + locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml";
			if ( retVal == "upd") {
				int verServer = mtools.getXMLVersionServer(furl + "listdata.xml");
				int verClient = AppHelper.getXMLVersion(fname);
				Log.v(LOG_TAG, "app: " + app_id + " verServer : " + verServer + " verClient: " + verClient);
				// A local list version of -1 marks the folder as new, though a current list still
				// returns "" on the next line.
				if(verClient == -1) retVal = "new";
				if ( verClient >= verServer ) return "";
			}

			fname = "listdata.xml";
			mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appFolder, fname);
			fname = "file:" + locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml";
			Document doc = AppHelper.getXMLDocument(fname);
			if (doc == null) retVal = "hide";
			else {
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();
				boolean isDelAll = false;
				NodeList Nodes = root.getElementsByTagName("version");
				if (Nodes.getLength() > 0) {
					Element elm = (Element) Nodes.item(0);
					try { isDelAll = Boolean.valueOf(elm.getAttribute("delete")); }
					catch(Exception e) {
						e.getStackTrace();
						Log.e(LOG_TAG, "App: " + app_id + " xml error");
						return "hide";
					}
				}
				// When the first version element has delete="true", the whole folder is removed
				// and recreated before the icon is fetched again.
				if (isDelAll) {
					mtools.DeleteRecursive(f);
					f.mkdir();
					// The list just downloaded went with the folder, so it is written back.
					AppHelper.SaveDocument(doc, locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml");
				}

				// The icon name carries the lower-cased series string, e.g. icon_h10d.png for
				// series H10D.
				fname = "icon_" + context.getString(R.string.serie).toLowerCase() + ".png";
				mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appFolder, fname);
			}

			return retVal;
		}
	}

	// XORs every byte read with the repeating key
	public class XORInputStream extends InputStream {
		private InputStream in;
		private byte[] key;
		private int index;

		public XORInputStream(InputStream in, byte ... key) {
			this.in = in;
			this.key = key;
		}

		@Override
		public int read() throws IOException {
			int n = in.read();
			// End of stream (-1) is passed through unchanged, and a null or empty key leaves the
			// data as it is.
			if (n != -1 && key != null && key.length != 0) {
				// The key index wraps to 0 after its last byte, and it advances only for data
				// bytes, so the key stays aligned with the stream position.
				if (index == key.length) index = 0;
				n = n ^ key[index++];
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
