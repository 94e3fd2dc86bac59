/*
 * Downloads one app's lesson list and its lesson archives in the background, while updating the
 * loading flag, progress and loaded marker of one entry in a grouped list model shown by a
 * ListView. The outer task marks the entry as loading, then fetches and parses listdata.xml. It
 * starts one LoadLesson task per lesson element on the shared thread pool and blocks its worker
 * thread on a latch until every lesson has counted down. Lesson tasks share an error flag and a
 * completed counter, and each one moves the entry's progress from 10 toward 100. On success the
 * entry is marked loaded and added to group 0, and a localized toast names the app.
 */
package org.ixmelia.zimjh.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.ixmelia.zimjh.ExternalResources;
import org.ixmelia.zimjh.AppHelper;
import org.ixmelia.zimjh.AppConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppLoader extends AsyncTask<String, Integer, Void> {
	
	ListView lstMain;
	Context context;
	int AppID;
	String appFolder;
	/**
	 * Written by doInBackground and read in onPostExecute; AsyncTask makes the background result
	 * visible to the UI-thread callback.
	 */
	boolean retVal = false;
	int groupPosition;
	int childPosition;
	String locPath;
	AppHelper mtools;
	ExternalResources resources;
	/**
	 * Outer index is the group, inner index the child; only the entry at
	 * groupPosition/childPosition is updated, and on success it is also added to group 0.
	 */
	ArrayList<ArrayList<Map<String, Object>>> data;
	/**
	 * Created in LoadApp with one count per lesson element; each LoadLesson counts it down once,
	 * in its onPostExecute.
	 */
	CountDownLatch doneSignal;
	/**
	 * Number of lesson elements, also the denominator of the progress fraction.
	 */
	int lessons;
	
	
	final String LOG_TAG = "myLogs";
	public AppLoader(Context context, int AppID, ArrayList<ArrayList<Map<String, Object>>> ddata, ListView lstMain, int groupPosition, int childPosition ) {
		super();
		
		this.context = context;
		this.lstMain = lstMain;
		this.AppID = AppID;
		this.data = ddata;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		// Root for all downloads; lessons end up under locPath/assets/appNN/lessonNN.
		this.locPath = context.getExternalCacheDir().getAbsolutePath();
		this.mtools = new AppHelper(context);
		this.resources = new ExternalResources(context);
	}
	

	@Override
	protected void onPreExecute()
	{

		// The loading flag is cleared again in onPostExecute, whichever way the load ends, or in
		// onCancelled.
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, true);
    	// Progress 5 shows the task has started before listdata.xml arrives; LoadApp raises it to
    	// 10 after parsing.
    	publishProgress(5);
    	lstMain.invalidateViews();
	}

	@Override
	protected Void doInBackground(String... params) {
		retVal = LoadApp(AppID);
		return null;
	}

	@Override
	protected void onPostExecute(Void param)
	{
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		
		if (retVal == true)
		{
			data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADED, "ico_loaded");
			// The same map object is added to group 0, so later changes to the entry show in both
			// places.
			data.get(0).add(data.get(groupPosition).get(childPosition));
		lstMain.invalidateViews();
    	String str1; 

		str1 = resources.getString("load_result_ok");
		// The #APPNAME# placeholder in the localized string is replaced by the entry's display
		// text.
		str1 = str1.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		Toast toast = Toast.makeText(context.getApplicationContext(), str1, Toast.LENGTH_SHORT);
		toast.show();
		}
		else
		{
	    	String str1;
			lstMain.invalidateViews();
			str1 = resources.getString("load_result_fail");
			str1 = str1.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
			Toast toast = Toast.makeText(context.getApplicationContext(), str1, Toast.LENGTH_SHORT);
			toast.show();
	    	}	
	}
	
	@Override
	protected void onCancelled() {
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_LOADING, false);
		lstMain.invalidateViews();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
		data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_PROGRESS, progress[0]);
    	lstMain.invalidateViews();
	}
	
	@SuppressLint("NewApi") private boolean LoadApp(int AppID)
	{
    	// Zero-padded to two digits: AppID 3 gives app03, while 123 stays app123.
    	appFolder = String.format("app%02d", AppID);
		String fname = "file:" + locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml";
		// The list is downloaded into the cache first, then parsed from that local copy through a
		// file: URL; if parsing yields null, the load reports failure.
		mtools.DownloadFromURL("/draw/" + appFolder + "/listdata.xml", locPath+"/assets/" + appFolder.toLowerCase(), "listdata.xml");		
		Document doc = AppHelper.getXMLDocument(fname);		
		
		if (doc != null)
		{
			doc.getDocumentElement().normalize();
		 	Element root = doc.getDocumentElement();
    		publishProgress(10);

    		NodeList Nodes = root.getElementsByTagName("lesson");
        	lessons = Nodes.getLength();
        	// With zero lessons the latch starts at zero, so await returns at once and the load
        	// reports success.
        	doneSignal = new CountDownLatch(lessons);
        	for (int a=0;a<lessons;a++)
        	{
        		// Cancellation or going offline stops launching further lessons and reports
        		// failure without waiting for lessons already started.
        		if (isCancelled())
        			return false;
        		if (!mtools.isOnline())
        			return false;
					LoadLesson task = new LoadLesson(Nodes,a, AppID);
			    	// THREAD_POOL_EXECUTOR lets lessons download in parallel instead of queuing on
			    	// AsyncTask's serial default executor.
			    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}
            try {
				// Blocks only this worker thread; countDown runs in each lesson's onPostExecute on
				// the UI thread, which stays free. An interrupt ends the wait early, and the
				// result then comes from the error flag as it stands.
				doneSignal.await();
			} catch (InterruptedException e) {
			}
        	
			// One lesson whose download still returned 1 after its retries makes the whole load
			// fail.
			return !error.get();
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Shared by all LoadLesson tasks of this loader: the counter drives progress and the flag
     * records a failed download.
     */
    AtomicInteger lessonsLoaded = new AtomicInteger(0);
    AtomicBoolean error = new AtomicBoolean(false); 
    public class LoadLesson extends AsyncTask<Void, Integer, Void> {
    	NodeList Nodes;
    	int lessonIndex;
    	int appID;
    	
    	public LoadLesson(NodeList nNodes, int nInd, int apid)
    	{
    		Nodes = nNodes;
    		appID  = apid;
    		lessonIndex = nInd;
    	}
    	
        @Override
        protected Void doInBackground(Void... arg0) { 
			Node item = Nodes.item(lessonIndex);			
			Node nNode = item;
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
 
				Element eElement = (Element) nNode;
				// The id attribute must parse as an integer; id 7 names folder lesson07 and
				// archive lesson07.zip.
				int itemID = Integer.parseInt(eElement.getAttribute("id"));
				boolean isDel = false;
				// Only a value reading true, ignoring case, sets the flag; any other value leaves
				// it false.
				try {isDel = Boolean.valueOf(eElement.getAttribute("delete"));}
				catch (Exception e) {e.getStackTrace();};
				String fname = (String.format("lesson%02d", itemID)).toLowerCase();
				String fzip = locPath+"/assets/"+appFolder+"/"+fname+".zip";
				String itemFolder = locPath + "/assets/" + appFolder + "/" + fname;
				File f = new File(itemFolder);
				File iconFile = new File(itemFolder+"/"+"icon_");
				
				if (isDel)
				{
					Log.v(LOG_TAG,"app: " + appID + " lesson " + itemID + " tag delete=ON, deleting " + f.getAbsolutePath() + "...");
					// Deleting the folder also deletes its icon_ file, so the check below
					// downloads the lesson again.
					mtools.DeleteRecursive(f);
					f.delete();
				}
				
				// the lesson is fetched only when its icon file is missing
				if (!iconFile.exists())
				{
					int retValue;
					// A return of 1 marks a failed download; with the retries below, at most three
					// attempts are made.
					retValue = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");
					
					if (retValue == 1)
					{
						// trying once more
						retValue = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");
					}
					if (retValue == 1)
					{
						// trying once more
						retValue = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");
					}
					
					switch (retValue)
					{
					case 1:
					{
						error.getAndSet(true);
						break;
					}
					}
					f.mkdir();
					Log.v(LOG_TAG, "Unzipping..." + fzip);
					// The archive is unpacked into the lesson folder and then deleted, so only the
					// extracted files remain.
					AppHelper.unzip(fzip,itemFolder+"/");
					f = new File(fzip);
					f.delete();
				}
			}
        	
        	return null;
        }

        @Override
        protected void onPostExecute(Void param) { 
	    	int retValue = lessonsLoaded.incrementAndGet();
			// Maps completed lessons onto 10..100; with 4 lessons, the first one done gives 10 +
			// 90*1/4 = 32.5, cast to 32, and the fourth gives 100.
			data.get(groupPosition).get(childPosition).put(AppConfig.ATTRIBUTE_NAME_PROGRESS, (int)(10 + 90 * (float)retValue / lessons));
        	lstMain.invalidateViews();
        	// Counting down after the progress update means the last lesson's 100 is stored before
        	// await in LoadApp returns.
        	doneSignal.countDown();
        }

    }	
}
