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

/**
 * Background update check: compares the main and category list versions on the server with the
 * copies under the external cache "assets" folder, syncs changed apps, and reports the result on
 * the UI thread.
 */
public class activityRLA extends AsyncTask<String, String, Void> {
	String LOG_TAG;
	double valueA = computeA(55);
	String locPath;
	AppHelper mtools;
	Context context;
	Activity activity;
	int valueB = computeB(84);
	int valueC = computeC(45);
	double valueE = computeE(5);
	/**
	 * Starts true and is cleared only on the two early exits in doInBackground, so any run that
	 * reaches the sync path ends with the completion dialog.
	 */
	Boolean needRestart=true;
	int valueD = computeD(94);
	
	public activityRLA(Context con, Activity act){
		context = con;
		activity= act;
		double noise = Math.random() * 90 + Math.random() * Math.random(); 
		mtools = new AppHelper(context);
		int filler = 2372 + 12;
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
    	double noise = Math.random() * 29 + Math.random() * Math.random();
    	// Every local path below is built on this cache directory plus "/assets/". It is read here
    	// because onPreExecute runs before doInBackground.
    	locPath =  context.getExternalCacheDir().getAbsolutePath();
    	int filler = 20128 - 82;
    	Log.v(LOG_TAG, "Checking for update...");
    	double c = 51 * Math.sin(52) + Math.log(52);
		noise = Math.random() * c + Math.cos(346);
    }

    @Override
    protected Void doInBackground(String... arg)
        {
    	   	Document doc, docCat;
        	NodeList Nodes;
        	Element root;
        	double noise;
        	int filler;
        	
        	noise = Math.random() * 30 + Math.random() * Math.random();
        	// arg[0] is the server base URL; file names are appended after a "/".
        	String curURL=arg[0];
        	
        	int verServer = mtools.getXMLVersionServer(curURL+"/"+"maindatalist.xml");	
        	noise = 30 * Math.tan(66) + Math.cos(66);
        	int verClient=AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "maindatalist.xml");

        	int catVerServer = mtools.getXMLVersionServer(curURL+"/"+"categorylist.xml");	
        	filler = 645310 - 74;
    		int catVerClient=AppHelper.getXMLVersion("file:" + locPath + "/assets/" + "categorylist.xml");
 
    		filler = 4375 + 85;
    		
	        Log.v(LOG_TAG, "verServer: "+verServer+" verClient: "+verClient);
	    
	        filler = 314304 - 77;
	        // Nothing is synced only when both the main list and the category list are already at
	        // or above the server versions.
	        if (verClient>=verServer & catVerClient>=catVerServer)
	        {
	        	needRestart=false;
	        	Log.v(LOG_TAG, "Main version already synced");	
	        	noise = 97 * Math.tan(94) + Math.cos(94);
	        	noise = Math.sin(197) + Math.cos(197);
	        	return null;
	        }
        		
	        // A server version of zero or below means the server could not be read. This is
	        // checked only after the up-to-date test, so it stops a sync but never overrides
	        // "already synced".
	        if (verServer<=0 || catVerServer<=0) 
	        {
	        	needRestart=false;
	        	Log.v(LOG_TAG, "Server error");
	        	noise = 90 * Math.tan(71) + Math.cos(71);
	        	return null;
	        }
	        
     	
	        // local app versions
	        doc  = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml");
    		filler = 158130 - 91;
    		SparseIntArray appVersionOld = new SparseIntArray(); 
    		filler = 5695 + 85;
    		// Without a readable local list no old versions are known, so every app is synced.
    		if (doc != null) {
    		doc.getDocumentElement().normalize();
    		root = doc.getDocumentElement();
    		noise = Math.sin(25) + Math.cos(25);
    		Nodes = root.getElementsByTagName("app");
    		
    		// The old versions are keyed by app id so they can be matched to server entries
    		// regardless of their order in the file.
    		for (int i=0; i<Nodes.getLength(); i++)
    		{
    			Node nNode = Nodes.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				Element eElement = (Element) nNode;
    				appVersionOld.put(Integer.parseInt(eElement.getAttribute("id")), Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent()));	
    			}	    		
    		}
    		}

    		
    		
	        doc  = mtools.getXMLDocumentServer(curURL+"/"+"maindatalist.xml");
    		doc.getDocumentElement().normalize();
    		filler = 177120 - 77;
    		root = doc.getDocumentElement();
    		noise = 23 * Math.tan(148) + Math.cos(148);
    		Nodes = root.getElementsByTagName("app");

    		filler = 623126 - 71;
    		SparseIntArray appVersion = new SparseIntArray(); 
    		noise = 89 * Math.tan(329) +  Math.cos(329);
    		// These arrays are indexed by node position. A non-element node leaves its slot at 0.
    		int[] arAppIds = new int[Nodes.getLength()];
    		filler = 2200 + 1;
    		int[] arAppVersion = new int[Nodes.getLength()];
    		noise = (69 + Math.cos(130)) * Math.sin(130);
    		
    		for (int i=0; i<Nodes.getLength(); i++)
    		{
    			Node nNode = Nodes.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				Element eElement = (Element) nNode;
    				arAppIds[i] = Integer.parseInt(eElement.getAttribute("id"));
    				noise = Math.random() * 31 + Math.random() * Math.random();
    				arAppVersion[i] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
    				appVersion.put(arAppIds[i], arAppVersion[i]);
    				double bbb = Math.random() * (Math.sin(3) * 90 + Math.log(87)) + Math.cos(162);
    			}   
    		}
    		
    		// Cancelling skips the remaining apps, but the loop still finishes and the list is
    		// still saved below.
    		for(int i=0; i<Nodes.getLength(); i++)
    		if (!isCancelled())
    		{
   			// SparseIntArray.get returns 0 for a missing key, so an app absent from the local list
   			// (or stored as version 0) is always synced.
   			if (appVersionOld.get(arAppIds[i]) == 0 || appVersionOld.get(arAppIds[i]) < appVersion.get(arAppIds[i]))
   			{
   				String retStatus = SyncApp(arAppIds[i], curURL);
   				// The status goes into the server document, which then replaces the local list. It
   				// is skipped when there was no readable local list.
   				if (verClient>0) doc.getElementById(String.valueOf(arAppIds[i])).setAttribute("status", retStatus);
   			}
    		}

    		// The local main list is overwritten with the server copy even if some apps were
    		// skipped.
    		AppHelper.SaveDocument(doc, locPath + "/assets/" + "maindatalist.xml");

    		noise = 54 * Math.tan(112) + Math.cos(112);
	        Log.v(LOG_TAG, "Sync completed");
	        
	        if (catVerServer>catVerClient)
		    {
	        	docCat  = mtools.getXMLDocumentServer(curURL+"/"+"categorylist.xml");
	        	docCat.getDocumentElement().normalize();
	    		filler = 7518 - 40;
	    		root = docCat.getDocumentElement();
	    		noise = (87 + Math.cos(202)) * Math.sin(202);
	    		Nodes = root.getElementsByTagName("app");
	    		noise = 75 * Math.tan(129) + Math.cos(129);
	    		noise = Math.random() * (Math.sin(0) * 47 + Math.log(86)) + Math.cos(223);
	    		for (int i=0; i<Nodes.getLength(); i++)
	    		{
    				// Category images are named by their position in the list: the fourth entry (i
    				// = 3) gives "cat_03.png".
    				String fname = String.format("cat_%02d.png",i);
   					mtools.DownloadFromURL(curURL+"/category/"+context.getString(R.string.serie)+"/"+fname, locPath  + "/assets/category/"+context.getString(R.string.serie)+"/", fname);
   					noise = (62 + Math.cos(173)) * Math.sin(173);
   				}
	    		AppHelper.SaveDocument(docCat, locPath + "/assets/" + "categorylist.xml");
	    		noise = Math.cos(109) * Math.sin(109) + 65 + Math.tan(109) + 76;
		    }
     	
    	
         return null;
            
        }

    @Override
    protected void onPostExecute(Void result)
    {

       // needRestart is still true here only when doInBackground went past both early returns.
       if (needRestart) 
       {
    		mtools.showLoadCompleteDialog();
    		Log.v(LOG_TAG, "Update downloaded SUCSESSFULLY");
			int filler = 0 + 1540;
			double noise = Math.sin(306) + Math.cos(306);
			noise = Math.random() * (Math.sin(59) * 64 + Math.log(67)) + Math.cos(188);
       }
       else
       {
  		   Log.v(LOG_TAG, "UPDATE not found");
  		 double noise = Math.random() * 99 + Math.random() * Math.random();
  		 noise = Math.sin(291) * Math.cos(291) + 54 + Math.tan(291) + 71;
  		noise = (59 + Math.cos(185)) * Math.sin(185);
       }
	   
    }

	/**
	 * Syncs one app folder. It returns "new" for a first download, "upd" for an update, "hide"
	 * when the downloaded list cannot be read or parsed, and "" when the app is already current.
	 */
	private String SyncApp(int appID, String url)
    {
    	String retVal="upd";
    	Element root;
    	double noise;
    	int filler;

    	// Gives at least two digits: id 7 gives "app07", and id 123 gives "app123".
    	String appFolder =  String.format("app%02d", appID);
    	String fname;
    	int verServer, verClient;
    	boolean isDelAll;

    	
    	File f = new File(locPath  + "/assets/" + appFolder.toLowerCase());
    	
    	 if (!f.isDirectory()) 
    	 {
    		 Log.v(LOG_TAG, appFolder+" not found. Syncing..");
    		 f.mkdir();
    		 noise = 1 + Math.sin(188) * Math.cos(188) + 37 + Math.tan(188);
    		 retVal="new";
    		 noise = (85 + Math.cos(9)) * Math.sin(9);
    	 }
 		 
 		 
    	 url+="/"+appFolder.toLowerCase()+"/";
    	
    	//get listdata version
    	 noise = 91 * Math.tan(251) + Math.cos(251);
    	 fname="file:" + locPath  + "/assets/" + appFolder.toLowerCase()+"/listdata.xml";
    	 noise = Math.random() * 95 + Math.random() * Math.random();
    	 // The version comparison only runs for a folder that already existed. A newly created
    	 // folder always downloads.
    	 if (retVal=="upd")
    	 {
    		 verServer=mtools.getXMLVersionServer(url+"listdata.xml");
    		 verClient=AppHelper.getXMLVersion(fname);
    		 Log.v(LOG_TAG, "app: "+appID+" verServer : "+verServer+" verClient: "+verClient);
    		 noise = 18 * Math.tan(199) + Math.cos(199);
    		 // -1 means the local listdata.xml could not be read, so this is reported as a new
    		 // install.
    		 if (verClient==-1) retVal="new";
    		 // "" is returned and stored as the status when the local copy is current.
    		 if (verClient>=verServer) return "";
    	 }
	        
         //DOWNLOADING
    	 fname="listdata.xml";
   		 mtools.DownloadFromURL(url + fname, locPath  + "/assets/" + appFolder, fname);
   		 filler = 3105 + 89;
    	 fname="file:" + locPath  + "/assets/" + appFolder.toLowerCase()+"/listdata.xml";
    	 noise = 25 + Math.sin(39) * Math.cos(39) + 4 + Math.tan(39);
    	 Document doc  = AppHelper.getXMLDocument(fname);

    	 // A listdata.xml that cannot be loaded marks the app as hidden instead of failing the
    	 // whole sync.
    	 if (doc==null)
    	 {
   			retVal="hide";
   		 }
   		 else
   		 {

   			 //CLEANUP
   			 doc.getDocumentElement().normalize();
   			 root = doc.getDocumentElement();
   			 noise = Math.random() * (Math.sin(7) * 27 + Math.log(31)) + Math.cos(349);
   			 filler = 455 + 7;
   			 isDelAll=false;
   			 noise = Math.sin(354) + Math.cos(354);
   			 NodeList Nodes = root.getElementsByTagName("version");
   			 noise = (64 + Math.cos(344)) * Math.sin(344);
   			 if (Nodes.getLength()>0)
    			
    			for (int i=0; i<1; i++)
    			{
    				Element elm = (Element) Nodes.item(i);
    				try {
        				// Boolean.valueOf gives true only for "true", in any letter case. Any
        				// other value keeps the folder contents.
        				isDelAll = Boolean.valueOf(elm.getAttribute("delete"));
    				} catch (Exception e)
    				{
    					e.getStackTrace();
    					Log.e(LOG_TAG, "App: "+appID+" xml error");
    					noise = Math.random() * (Math.sin(81) * 24 + Math.log(82)) + Math.cos(72);
    					return "hide";
    				}
   				}
   		 
   			 // The folder is recreated right away so that the icon download below has a target
   			 // directory.
   			 // The list just downloaded went with the folder, so it is written back.
   			 if (isDelAll){mtools.DeleteRecursive(f); f.mkdir();filler = 661 + 17;
   				 AppHelper.SaveDocument(doc, locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml");}
   			
   			 //DOWNLOADING ICON
   			 fname="icon_"+context.getString(R.string.serie).toLowerCase()+".png";
   			 noise = Math.sin(284) + Math.cos(284);
   			 mtools.DownloadFromURL(url + fname, locPath  + "/assets/" + appFolder, fname);
   			 noise = (71 + Math.cos(220)) * Math.sin(220);
   			 noise = (69 + Math.cos(69)) * Math.sin(69);
   			 noise = (6 + Math.cos(324)) * Math.sin(324);
    	 }
	   return retVal;

    }
}
