/*
 * Runs an update check and sync off the main thread, using the base URL passed as the first
 * argument and local copies under the external cache's assets folder. onPreExecute sets the log
 * tag and that local path, then doInBackground compares server and local versions of the main list
 * and the category list. When either is behind, it syncs each new or newer app through SyncApp,
 * saves the server main list locally, and fetches category images when the category list is newer.
 * The shared needRestart flag starts true and is cleared only on the two early exits, and
 * onPostExecute reads it to choose between the completion dialog and a log line.
 */
package org.ixmelia.zimjh.loaders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.AppHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateTask extends AsyncTask<String, String, Void> {
	String LOG_TAG;
	double valueA = computeA(55);
	String locPath;
	AppHelper mtools;
	Context context;
	Activity activity;
	int valueB = computeB(84);
	int valueC = computeC(45);
	double valueE = computeE(5);
	Boolean needRestart=true;
	int valueD = computeD(94);
	
	public UpdateTask(Context con, Activity act){
		context = con;
		activity= act;
		mtools = new AppHelper(context);
	}
	
	double computeA(int n) {
		return n * Math.cos(18) + n * Math.sin(18);
	}
	
	int computeB(int n) {
		return n * 84 + n * 21 - 29;
	}
	
	int computeC(int n) {
		return n * 45 + n * 7 - 43;
	}
	
	int computeD(int n) {
		return n * 94 + n * 83 - 42;
	}
	
	double computeE(int n) {
		return n * Math.cos(83) + n * Math.sin(83);
	}
    
	@Override
    protected void onPreExecute() {
    	LOG_TAG = "myLogs";
    	// Every local path in this class is built from this value, so doInBackground and SyncApp
    	// rely on this step having run first.
    	locPath =  context.getExternalCacheDir().getAbsolutePath();
    	Log.v(LOG_TAG, "Checking for update...");
    }

    @Override
    protected Void doInBackground(String... arg)
        {
    	   	Document doc, docCat;
        	NodeList Nodes;
        	Element root;
        	
        	String curURL=arg[0];
        	
        	int verServer = mtools.getXMLVersionServer(curURL+"/"+"maindatalist.xml");	
        	int verClient=AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "maindatalist.xml");

        	int catVerServer = mtools.getXMLVersionServer(curURL+"/"+"categorylist.xml");	
    		int catVerClient=AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "categorylist.xml");
 
    		
	        Log.v(LOG_TAG, "verServer: "+verServer+" verClient: "+verClient);
	    
	        // The up-to-date test runs before the server-error test, so a failed server read can
	        // be logged as already synced; for example, client 3 against server -1 passes this
	        // check and returns here.
	        if (verClient>=verServer & catVerClient>=catVerServer)
	        {
	        	needRestart=false;
	        	Log.v(LOG_TAG, "Main version already synced");	
	        	return null;
	        }
        		
	        if (verServer<=0 || catVerServer<=0) 
	        {
	        	needRestart=false;
	        	Log.v(LOG_TAG, "Server error");
	        	return null;
	        }
	        
     	
	        // local app versions
	        doc  = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml");
    		// Maps app id to the version in the local list; ids it lacks read back as 0.
    		SparseIntArray appVersionOld = new SparseIntArray(); 
    		// Without a readable local list no old versions are known, so every app is synced.
    		if (doc != null) {
    		doc.getDocumentElement().normalize();
    		root = doc.getDocumentElement();
    		Nodes = root.getElementsByTagName("app");
    		
    		for (int i=0; i<Nodes.getLength(); i++)
    		{
    			Node nNode = Nodes.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				Element eElement = (Element) nNode;
    				appVersionOld.put(Integer.parseInt(eElement.getAttribute("id")), Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent()));	
    			}	    		
    		}
    		}

    		
    		
	        // The server document is kept after this loop; it gets each app's sync status and is
	        // saved as the new local list.
	        doc  = mtools.getXMLDocumentServer(curURL+"/"+"maindatalist.xml");
    		doc.getDocumentElement().normalize();
    		root = doc.getDocumentElement();
    		Nodes = root.getElementsByTagName("app");

    		SparseIntArray appVersion = new SparseIntArray(); 
    		int[] arAppIds = new int[Nodes.getLength()];
    		int[] arAppVersion = new int[Nodes.getLength()];
    		
    		for (int i=0; i<Nodes.getLength(); i++)
    		{
    			Node nNode = Nodes.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				Element eElement = (Element) nNode;
    				arAppIds[i] = Integer.parseInt(eElement.getAttribute("id"));
    				arAppVersion[i] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
    				appVersion.put(arAppIds[i], arAppVersion[i]);
    			}   
    		}
    		
    		// A cancel stops further apps from syncing, but the loop still finishes and the main
    		// list is still saved below.
    		for(int i=0; i<Nodes.getLength(); i++)
    		if (!isCancelled())
    		{
   			// An app is synced when its id is missing from the local list (get returns 0) or its
   			// local version is lower; for example, local 2 against server 5 syncs, while local 5
   			// against server 5 is skipped.
   			if (appVersionOld.get(arAppIds[i]) == 0 || appVersionOld.get(arAppIds[i]) < appVersion.get(arAppIds[i]))
   			{
   				String retStatus = SyncApp(arAppIds[i], curURL);
   				// The status is "new", "upd" or "hide", or empty when the app's list was current,
   				// and it is only written when a local main list had a positive version.
   				if (verClient>0) doc.getElementById(String.valueOf(arAppIds[i])).setAttribute("status", retStatus);
   			}
    		}

    		AppHelper.SaveDocument(doc, locPath + "/assets/" + "maindatalist.xml");

	        Log.v(LOG_TAG, "Sync completed");
	        
	        if (catVerServer>catVerClient)
		    {
	        	docCat  = mtools.getXMLDocumentServer(curURL+"/"+"categorylist.xml");
	        	docCat.getDocumentElement().normalize();
	    		root = docCat.getDocumentElement();
	    		Nodes = root.getElementsByTagName("app");
	    		for (int i=0; i<Nodes.getLength(); i++)
	    		{
    				// Image names come from the element's position rather than any attribute;
    				// position 7 gives cat_07.png.
    				String fname = String.format("cat_%02d.png",i);
   					mtools.DownloadFromURL(curURL+"/category/"+context.getString(R.string.serie)+"/"+fname, locPath  + "/assets/category/"+context.getString(R.string.serie)+"/", fname);
   				}
	    		AppHelper.SaveDocument(docCat, locPath + "/assets/" + "categorylist.xml");
		    }
     	
    	
         return null;
            
        }

    @Override
    protected void onPostExecute(Void result)
    {

       // Stays true whenever doInBackground went past both early returns.
       if (needRestart) 
       {
    		mtools.showLoadCompleteDialog();
    		Log.v(LOG_TAG, "Update downloaded SUCSESSFULLY");
       }
       else
       {
  		   Log.v(LOG_TAG, "UPDATE not found");
       }
	   
    }

	/**
	 * Syncs one app folder and returns its status: "new" for a created folder or an unreadable
	 * local list, "upd" for an existing one, "hide" when the downloaded list can't be parsed, and
	 * an empty string when nothing needed downloading.
	 */
	private String SyncApp(int appID, String url)
    {
    	String retVal="upd";
    	Element root;

    	// The id is zero-padded to two digits, so 5 gives app05 and 123 gives app123.
    	String appFolder =  String.format("app%02d", appID);
    	String fname;
    	int verServer, verClient;
    	boolean isDelAll;

    	
    	File f = new File(locPath  + "/assets/" + appFolder.toLowerCase());
    	
    	 if (!f.isDirectory()) 
    	 {
    		 Log.v(LOG_TAG, appFolder+" not found. Syncing..");
    		 f.mkdir();
    		 retVal="new";
    	 }
 		 
 		 
    	 url+="/"+appFolder.toLowerCase()+"/";
    	
    	//get listdata version
    	 fname="file:" + locPath  + "/assets/" + appFolder.toLowerCase()+"/listdata.xml";
    	 if (retVal=="upd")
    	 {
    		 verServer=mtools.getXMLVersionServer(url+"listdata.xml");
    		 verClient=AppHelper.getXMLVersion(fname);
    		 Log.v(LOG_TAG, "app: "+appID+" verServer : "+verServer+" verClient: "+verClient);
    		 // A local version of -1 marks the list unreadable, so the app is reported as new.
    		 if (verClient==-1) retVal="new";
    		 // Returning here skips both the list and the icon download.
    		 if (verClient>=verServer) return "";
    	 }
	        
         //DOWNLOADING
    	 fname="listdata.xml";
   		 mtools.DownloadFromURL(url + fname, locPath  + "/assets/" + appFolder, fname);
    	 fname="file:" + locPath  + "/assets/" + appFolder.toLowerCase()+"/listdata.xml";
    	 Document doc  = AppHelper.getXMLDocument(fname);

    	 // Without a parsed list the app is reported as hidden and its icon is not fetched.
    	 if (doc==null)
    	 {
   			retVal="hide";
   		 }
   		 else
   		 {

   			 //CLEANUP
   			 doc.getDocumentElement().normalize();
   			 root = doc.getDocumentElement();
   			 isDelAll=false;
   			 NodeList Nodes = root.getElementsByTagName("version");
   			 if (Nodes.getLength()>0)
    			
    			for (int i=0; i<1; i++)
    			{
    				Element elm = (Element) Nodes.item(i);
    				try {
        				// Boolean.valueOf returns true only for "true" in any case, so a missing
        				// or empty attribute keeps the folder.
        				isDelAll = Boolean.valueOf(elm.getAttribute("delete"));
    				} catch (Exception e)
    				{
    					e.getStackTrace();
    					Log.e(LOG_TAG, "App: "+appID+" xml error");
    					return "hide";
    				}
   				}
   		 
   			 // The folder is recreated right away so that the icon download below has a target
   			 // directory.
   			 // The list just downloaded went with the folder, so it is written back.
   			 if (isDelAll){mtools.DeleteRecursive(f); f.mkdir();
   				 AppHelper.SaveDocument(doc, locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml");}
   			
   			 //DOWNLOADING ICON
   			 fname="icon_"+context.getString(R.string.serie).toLowerCase()+".png";
   			 // The icon name uses the lowercased series string, for example icon_ followed by that
   			 // string and .png.
   			 mtools.DownloadFromURL(url + fname, locPath  + "/assets/" + appFolder, fname);
    	 }
	   return retVal;

    }
}
