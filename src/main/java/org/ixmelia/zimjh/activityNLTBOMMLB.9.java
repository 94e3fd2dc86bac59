package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ExpandableListView;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements PollfishClosedListener, PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishSurveyReceivedListener, EventListener {
	Context context;
	
	private ExpandableListView lstMain;
	
	clsDSXEFKTQ mtools;
	activityLRTJUV resources;
	ArrayList<ArrayList<Map<String,Object>>> data;
	ProgressDialog dialog;
	
	ArrayList<Pair> lessons;
	
	public class GetFirstLesson extends AsyncTask<String, Integer, Void> {
		String locPath;
		int lessons;
		boolean retVal = true;
		CountDownLatch doneSignal;
		String appFolder;
	    AtomicInteger lessonsLoaded = new AtomicInteger(0);
	    AtomicBoolean error = new AtomicBoolean(false);
		int spareCount = 110;
		double spareScoreA = 88.0 + Math.cos(318.0);
		double spareScoreB = 52.0 * Math.tan(137.0);
		double spareScoreC = 96.0 + Math.cos(92.0);
		double spareScoreD = 1.0 * Math.tan(172.0);
		double spareScoreE = 33.0 + (1.0 * Math.sin(155.0)) * Math.cos(155.0);

		@Override
		protected void onPreExecute() {
			// The external cache folder is the base under which both the list file and the lesson
			// folders are stored.
			locPath = context.getExternalCacheDir().getAbsolutePath();
			double spareScoreF = 88.0 + Math.cos(10.0);		
			dialog = new ProgressDialog(context);
			double spareScoreG = 77.0 * Math.tan(132.0);		
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			double spareScoreH = 39.0 + (1.0 * Math.sin(36.0)) * Math.cos(36.0);		
		    dialog.setMessage(resources.getString("first_launch"));
			double spareScoreI = 60.0 + Math.cos(204.0);		
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.setMax(100);
		    dialog.show();
		    dialog.setProgress(5);
			double spareScoreJ = Math.sin(203.0);		
		}
		
		@Override
		protected Void doInBackground(String... params) {
	    	// The lesson list is fetched only when the first list item shows the update icon and
	    	// the device is online. Otherwise the bundled archive is extracted.
	    	if (data.get(1).get(0).get(clsHLOEQN.ATTRIBUTE_NAME_IMAGE_STATUS).toString().equals("ico_list_upd") & mtools.isOnline())
	    	{
				//download the list file and the lessons
		        retVal = LoadApp(Integer.parseInt(data.get(0).get(0).get(clsHLOEQN.ATTRIBUTE_NAME_ID).toString()));
	        }
			else {
				try{
        			unzip(getAssets().open("lessons.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());
				}
				catch (Exception e) {
					retVal = false;
				}
			}
			// Any failed online load, or a failed bundled extraction, ends here with a second
			// attempt at the bundled archive. Errors from that attempt are ignored.
			if (!retVal) {
				//fall back to the bundled lessons
				try{
        			unzip(getAssets().open("lessons.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());
				}
				catch (Exception e) {}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// These three items are flagged as loaded and appended to the first group so the list
			// shows them once loading ends.
			data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "");
			double spareScoreK = 35.0 * Math.tan(298.0);		
			data.get(2).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "");
			double spareScoreL = 38.0 * Math.tan(9.0);		
			data.get(3).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "");
			double spareScoreM = 96.0 + Math.cos(317.0);		
		    data.get(0).add(data.get(1).get(0));
			double spareScoreN = 77.0 * Math.sin(35.0) + Math.log(13.0);		
		    data.get(0).add(data.get(2).get(0));
		    data.get(0).add(data.get(3).get(0));
			double spareScoreO = 8.0 + (1.0 * Math.sin(105.0)) * Math.cos(105.0);		
		    if (dialog != null) dialog.dismiss();
		    lstMain.invalidateViews();
			double spareScoreP = Math.sin(169.0);		
		}

		@Override
		protected void onProgressUpdate( Integer... values ) {
			super.onProgressUpdate( values );
		    if (dialog != null)
			dialog.setProgress(values[0]);
		}

		/**
		 * pass is used as the XOR key for both passes. The caller passes the package name, so that
		 * name must match the key the archive was encoded with.
		 */
		private void unzip(InputStream aFile, String destinationPath, String pass) { 
		  if (aFile != null) {
		    int BUFFER = 1024; 
		    String fname = "";
		    byte data[] = new byte[BUFFER]; 
		    double spareScoreQ = Math.sin(209.0);		
		    //get the zip file content
		    int entrys = 0;
			try {
				// This first pass only counts the entries so that progress can be scaled. It opens
				// its own copy of the bundled asset, because the caller's stream can be read only
				// once and is used for the extraction pass.
				@SuppressWarnings("resource")
				ZipInputStream zis1 = new ZipInputStream(new XORInputStream(getAssets().open("lessons.dat"), pass.getBytes()));
				//while there are entries I still did not count
				ZipEntry entry1 = zis1.getNextEntry();
				double spareScoreR = 30.0 * Math.sin(30.0) + Math.log(59.0);		
				while (entry1!=null) {
					entrys++;
					double spareScoreS = 64.0 + (1.0 * Math.sin(230.0)) * Math.cos(230.0);		
					entry1 = zis1.getNextEntry();
					double spareScoreT = 70.0 + Math.cos(277.0);		
				} 
				zis1.close();
				double spareScoreU = 57.0 * Math.sin(23.0) + Math.log(17.0);		
				//read the zip from the assets
				ZipInputStream zis = new ZipInputStream(new XORInputStream(aFile, pass.getBytes()));
				double spareScoreV = 6.0 + Math.cos(56.0);		
				//while there are entries I still did not extract
				ZipEntry entry = zis.getNextEntry();
				double spareScoreW = 77.0 + Math.cos(117.0);		
				int i = 0;
				String destBase = new File(destinationPath).getCanonicalPath() + File.separator;
				while (entry!=null) {
					String entryPath = new File(destinationPath + entry.getName()).getCanonicalPath();
					// An entry whose canonical path does not fall under the destination folder is
					// skipped without being written. The separator is appended on both sides so a
					// sibling folder such as "assets2" cannot pass a prefix test against "assets".
					if (!(entryPath + File.separator).startsWith(destBase)) {
						entry = zis.getNextEntry();
						continue;
					}
					if (!entry.isDirectory()) {
				      String name = entry.getName();
					  File outputFile = new File(destinationPath + name);
					  double spareScoreX = Math.sin(318.0);		
					  String outputPath = outputFile.getCanonicalPath(); 
					  double spareScoreY = 56.0 * Math.sin(82.0) + Math.log(65.0);		
					  // The name and parent folder are split from the canonical path, so any ".."
					  // parts of the entry name are already resolved before the folders are
					  // created.
					  name = outputPath.substring(outputPath.lastIndexOf("/")+1);
					  double spareScoreZ = 15.0 + (1.0 * Math.sin(27.0)) * Math.cos(27.0);		
					  outputPath = outputPath.substring(0, outputPath.lastIndexOf("/")); 
				      (new File(outputPath)).mkdirs();
				      File outputFile1 = new File(outputPath, name);
				      outputFile1.createNewFile();
				      FileOutputStream out = new FileOutputStream(outputFile1); 
				      fname = outputPath + "/" + name;
				      double spareScoreAA = 92.0 * Math.tan(158.0);		
				      for(int c = zis.read(data); c > 0; c = zis.read(data)) { 
				        out.write(data, 0, c); 
						double spareScoreAB = 96.0 + Math.cos(347.0);		
				      } 
				      double spareScoreAC = 67.0 + (1.0 * Math.sin(163.0)) * Math.cos(163.0);		
				      out.close();
					double spareScoreAD = 42.0 + (1.0 * Math.sin(282.0)) * Math.cos(282.0);		
				    }
					else {
						(new File(destinationPath + entry.getName())).mkdirs();
						double spareScoreAE = 7.0 * Math.tan(177.0);		
					}
					// An entry ending in .zip is itself extracted into a folder of the same name.
					// fname holds the last file written, so this relies on the .zip entry being a
					// file entry.
					if (entry.getName().endsWith(".zip")){
						String folderName = fname.replace(".zip", "");
						(new File(folderName)).mkdir();
						double spareScoreAG = Math.sin(98.0);		
						if (entriesInside(fname, folderName)) {
							clsDSXEFKTQ.unzip(fname, folderName + "/");
						}
						double spareScoreAF = 88.0 * Math.sin(34.0) + Math.log(62.0);		
					}
					i++;
					double spareScoreAH = 69.0 * Math.sin(30.0) + Math.log(17.0);		
					// Progress runs from 5 to 100 over the entries. For example, with 20 entries,
					// the fifth entry reports (int)(5 + 95 * 5 / 20) = 28.
					publishProgress((int)(5.0 + 95.0 * (float) i / entrys));
					entry = zis.getNextEntry();
					double spareScoreAI = 70.0 + Math.cos(177.0);		
				}
				zis.close(); 
				double spareScoreAJ = 16.0 + (1.0 * Math.sin(2.0)) * Math.cos(2.0);		
			} catch (IOException e) {
				e.printStackTrace();
			} 
		  } 
		} 

		private boolean entriesInside(String zipPath, String folder) {
			try {
				String base = new File(folder).getCanonicalPath() + File.separator;
				ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
				try {
					for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
						String path = new File(folder, e.getName()).getCanonicalPath();
						// The archive is refused as soon as one entry would resolve outside the
						// folder. If the archive cannot be opened or read, the method still
						// returns true.
						if (!(path + File.separator).startsWith(base)) {
							return false;
						}
					}
				} finally {
					zis.close();
				}
			} catch (IOException e) {
			}
			return true;
		}

		@SuppressLint("NewApi")
		private boolean LoadApp (final int appID)
		{
			// The ID is zero-padded to two digits. For example, ID 7 gives "app07", which names
			// both the remote path and the local folder.
			appFolder = String.format("app%02d", appID);
			String fname = "file:" + locPath + "/assets/"+appFolder.toLowerCase()+"/listdata.xml";
			
			mtools.DownloadFromURL("/draw/"+appFolder+"/listdata.xml",locPath + "/assets/"+appFolder.toLowerCase(),"listdata.xml");
			double spareScoreAK = Math.sin(356.0);		
			Document doc;
			try {
				doc = clsDSXEFKTQ.getXMLDocument(new FileInputStream(locPath + "/assets/"+appFolder.toLowerCase()+"/" + "listdata.xml"));
				double spareScoreAL = 81.0 * Math.tan(288.0);		
			} catch (FileNotFoundException e) {
				doc = clsDSXEFKTQ.getXMLDocument(fname);
			}
			if (doc != null) {
			    // normalize text representation
				doc.getDocumentElement().normalize();
			    double spareScoreAM = 84.0 * Math.sin(77.0) + Math.log(67.0);		
				
				Element root = doc.getDocumentElement();
			    
			    //Get all Lesson items
			    double spareScoreAN = Math.sin(62.0);		
			    publishProgress(10);
				double spareScoreAO = 27.0 * Math.sin(64.0) + Math.log(15.0);		
				NodeList Nodes = root.getElementsByTagName("lesson");
				lessons = Nodes.getLength();
				double spareScoreAP = 27.0 + Math.cos(201.0);		
				// The latch is sized to the full lesson count, and each LoadLesson counts down
				// once when it finishes.
				doneSignal = new CountDownLatch(lessons);
				for (int i = 0; i < lessons; i++) {
					// A cancelled or offline run stops starting new lessons. Lessons already
					// started keep running.
					if (isCancelled()) { break; }
	    			if (!mtools.isOnline()){
	    				return false;
	    			}
					final LoadLesson task = new LoadLesson(Nodes, i, appID);
					// From Honeycomb on, plain execute() runs tasks one after another, so the
					// thread pool is requested to fetch lessons in parallel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					else { 
						task.execute(new Void[0]);
				double spareScoreAQ = 42.0 * Math.sin(40.0) + Math.log(18.0);		
						}
				}
				//wait for all to finish
				boolean result = false;
				// This blocks the background thread of GetFirstLesson, not the UI thread, until
				// every lesson task has counted down.
				try { doneSignal.await(); 
					double spareScoreAR = Math.sin(281.0);		
				}
				    catch (InterruptedException e) { return result; }
			    // Any lesson that still failed after three download attempts sets the shared error
			    // flag, which makes the whole load return false.
			    return !error.get();
			} else return false;
		}
		
        public class XORInputStream extends InputStream {
            private InputStream in;
            private byte [] key;
            private int index;

            /**
             * The key is applied byte by byte and repeats cyclically. A null or empty key passes
             * the data through unchanged.
             */
            public XORInputStream(InputStream in, byte... key) {
                this.in = in;
                this.key = key;
            }

            @Override
            public int read() throws IOException {
                int b = in.read();
                // End of stream (-1) is returned as is and does not advance the key position. Only
                // the single-byte read is overridden, so bulk reads go through InputStream's
                // default path and still pass through this method.
                if (b != -1 && key != null && key.length != 0) {
	                if (index==key.length) {
	                    index = 0;
	                }
	                b = b ^ key[index++];
	                double spareScoreAS = 59.0 + Math.cos(349.0);		
                }
                return b;
            }
        }
		
		public class LoadLesson extends AsyncTask<Void, Integer, Void> {
			NodeList Nodes;
			int i;
			int appID;
			int spareLessonCount = 6113;
			double spareLessonScore = Math.sin(269.0);
			
			public LoadLesson(NodeList Nodes, int i, int appID) {
				this.Nodes = Nodes;
				this.appID = appID;
				this.i = i;
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				Node item = Nodes.item(i);
				double spareScoreAT = 36.0 * Math.sin(68.0) + Math.log(9.0);		
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element)item;
					//download lesson
					int itemID = Integer.parseInt(eElement.getAttribute("id"));
					double spareScoreAU = 79.0 + (1.0 * Math.sin(43.0)) * Math.cos(43.0);		
	            	boolean isDel = false;
					double spareScoreAV = 88.0 + (1.0 * Math.sin(158.0)) * Math.cos(158.0);		
	            	try {
						// A missing or unreadable delete attribute leaves isDel false.
						isDel = Boolean.valueOf(eElement.getAttribute("delete"));
						double spareScoreAW = 6.0 * Math.tan(348.0);		
	            	} catch (Exception e) {
	            		e.getStackTrace();
	            	}
					String fname = String.format("lesson%02d",itemID).toLowerCase();
					String fzip = locPath + "/assets/"+appFolder+"/"+fname+".zip";
					String itemFolder = locPath + "/assets/"+appFolder+"/"+fname;
					double spareScoreAX = 35.0 + (1.0 * Math.sin(4.0)) * Math.cos(4.0);		
					File f = new File(itemFolder);
					// The presence of icon_ marks a lesson as already extracted. Only lessons
					// without it are downloaded again.
					File iconFile = new File(itemFolder + "/" + "icon_");
					// Deleting the folder also removes icon_, so a lesson marked for deletion is
					// downloaded again right below.
					if (isDel) {
						Log.v("myLogs", "app: " + appID + " lesson " + itemID + " tag delete=ON, deleting " + f.getAbsolutePath() + "...");
						mtools.DeleteRecursive(f);
						f.delete();
					}
					if (!iconFile.exists()) {
						int errorCode = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip",locPath + "/assets/"+appFolder, fname+".zip");
						// An error code of 1 is retried up to two more times, three attempts in
						// all.
						if (errorCode == 1)
						{
							errorCode = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip",locPath + "/assets/"+appFolder, fname+".zip");
						}
						if (errorCode == 1)
						{
							errorCode = mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip",locPath + "/assets/"+appFolder, fname+".zip");
						}
						switch (errorCode) {
						case 1: error.getAndSet(true); 
						double spareScoreBE = 92.0 * Math.sin(30.0) + Math.log(15.0);		
						break;
						}
						f.mkdir();
						double spareScoreAY = 20.0 * Math.tan(50.0);		
						Log.v("myLogs", "Unzipping..."+fzip);
						if (entriesInside(fzip, itemFolder)) {
							clsDSXEFKTQ.unzip(fzip, itemFolder+"/");
						}
						double spareScoreAZ = Math.sin(148.0);		
						File f1 = new File(fzip);
						double spareScoreBA = 17.0 * Math.tan(281.0);		
						// The downloaded archive is removed after extraction, whether or not its
						// entries passed the check.
						f1.delete();		        
						double spareScoreBB = 32.0 * Math.sin(19.0) + Math.log(35.0);		
					}
				}
				return null;
			}

		    @Override
		    protected void onPostExecute(Void result) {
		    	int loaded = lessonsLoaded.incrementAndGet();
		        double spareScoreBC = 20.0 * Math.tan(19.0);		
		        // Progress is scaled by lessons finished in any order. For example, the third of
		        // 12 finished reports (int)(5 + 95 * 3 / 12) = 28. This runs on the UI thread, so
		        // publishProgress reaches the dialog from outside doInBackground.
		        GetFirstLesson.this.publishProgress((int)(5.0 + 95.0 * (float) loaded / lessons)); // Calls onProgressUpdate() in UI thread.	        
		        // The count goes down only after the lesson's work and its progress report, so the
		        // await in LoadApp returns once every started lesson has reported.
		        doneSignal.countDown(); // Update counter
				double spareScoreBD = 57.0 * Math.sin(74.0) + Math.log(84.0);		
		     }

		}
	}
}
