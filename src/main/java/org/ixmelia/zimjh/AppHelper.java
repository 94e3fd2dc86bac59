/*
 * Helper bound to one Context that shares app-store detection, blocking dialogs, XML loading and
 * version checks, file downloads, zip extraction and a small installed-apps registry on external
 * storage. getAppStoreID decides which store link getMarketURI builds, and openRateApp and
 * openMoreApps launch that link. The dialog methods block by running a nested Looper.loop() that a
 * button handler ends by throwing from a Handler; the chosen answer is left in mResult or
 * mResultInt. Server requests go through connectToServer, which substitutes a random mirror number
 * into AppConfig.ServerURL. The getXMLDocument overloads parse with external entities turned off
 * and feed the version and registry checks.
 */
package org.ixmelia.zimjh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppHelper {
	
	/**
	 * Written by the Yes/No button listeners of getYesNoWithExecutionStop and read after its
	 * nested loop ends.
	 */
	private boolean mResult;
	/**
	 * Holds the DLG_RETURN_ value chosen in getYesNoRateDialog; it is public, so callers can read
	 * the last answer later.
	 */
	public int mResultInt;
	/**
	 * Written by the buttons of showRateDialog: 1 for rate, -1 for later, 0 for no.
	 */
	private int retval;
	private Context mContext;
	/**
	 * String lookups by key, such as "app_series" and "dlg_btn_yes", go through this object rather
	 * than through R.string.
	 */
	ExternalResources resources;
	/**
	 * Evaluated once per instance during field initialization.
	 */
	double calc1295 = computeValue(89);
	
	/**
	 * Math.cos and Math.sin take 78 as radians, and the result scales linearly with value.
	 */
	double computeValue(int value) {
		double total = 0;
		total += value * Math.cos(78);
		total += value * Math.sin(78);
		return total;
	}
		
	/**
	 * Result codes returned by getYesNoRateDialog.
	 */
	public static final int DLG_RETURN_NO = 0;
	public static final int DLG_RETURN_YES = 1;
	public static final int DLG_RETURN_RATE = 2;
	
	/**
	 * Store IDs that getAppStoreID derives from the installer package name.
	 */
	public static final int APPSTORE_NONE = 0;
	public static final int APPSTORE_GOOGLE = 1;
	public static final int APPSTORE_AMAZON = 2;
	private String LOG_TAG = "myLogs";
	
	public AppHelper(Context context)
	{
		mContext = context;
		resources = new ExternalResources(context);
	}
	
	public String getMarketURI() {
		return getMarketURI("");
	}
	
	public String getMarketURI(String devName) {
		return getMarketURI(devName, mContext.getPackageName());
	}
	
	/**
	 * Reads the package name of whoever installed this app. A null installer, as for a sideloaded
	 * install, becomes "" and then APPSTORE_NONE. For example, "com.android.vending" matches the
	 * "com.android" prefix and gives APPSTORE_GOOGLE.
	 */
	public int getAppStoreID() {
		int store;
		PackageManager pm = mContext.getPackageManager();
		String installer = pm.getInstallerPackageName(mContext.getPackageName());
		if (installer == null)
			installer = "";
		if (installer.length() == 0)
			store = APPSTORE_NONE;
		else {
			if ((installer.startsWith("com.android")) || (installer.startsWith("com.google")))
				store = APPSTORE_GOOGLE;
			else
			if ((installer.startsWith("com.amazon")) || (installer.startsWith("com.amazon.venezia")))
				store = APPSTORE_AMAZON;
			else
				store = APPSTORE_NONE;
		}
		return store;
	}	
	
	/**
	 * Any non-empty devName changes the link form: the Google case switches to the https Play web
	 * page, and the Amazon case appends showAll=1. The default case returns "", which openRateApp
	 * and openMoreApps treat as "do nothing".
	 */
	public String getMarketURI(String devName, String packageName) {
		String uri;
		
		switch(getAppStoreID()) {
			case APPSTORE_GOOGLE:
				uri = "market://details?id=" + packageName;
				Uri marketUri = Uri.parse(uri);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
				PackageManager manager = mContext.getPackageManager();
				ComponentName activity = marketIntent.resolveActivity(manager);
				if (activity != null) {
				}
				if (devName.length() > 0)
					uri = "https://play.google.com/store/apps/details?id=" + packageName;
				break;
			case APPSTORE_AMAZON:
				uri = "amzn://apps/android?p=" + packageName;
				if (devName.length() > 0)
					uri += "&showAll=1";
				break;
			default:
				uri = "";
				break;
		}
		return uri;
	}
	
	/**
	 * Builds the dialog by hand: a vertical LinearLayout holding a message and three buttons.
	 */
	public int showRateDialog() {
		// dialog.show() returns without waiting for a click, so the value returned below is what
		// retval holds at that moment. The click handlers overwrite retval afterwards.
		retval = 0;
		String APP_TITLE = resources.getString("app_series");
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);

		Log.v(LOG_TAG, "retval: " + retval);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using \u03bf\u038f\u00bd" + APP_TITLE + "\u03bf\u038f\u00bd, please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(5, 10, 5, 10);
		ll.addView(tv);

		Button buttonRate = new Button(mContext);
		buttonRate.setText("Rate " + APP_TITLE);

		buttonRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal comes before openRateApp, so the store screen opens with the dialog
				// already gone.
				dialog.dismiss();
				retval = 1;
				openRateApp();
			}
		});
		ll.addView(buttonRate);

		Button buttonLater = new Button(mContext);
		buttonLater.setText("Remind me later");

		buttonLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				retval = -1;
			}
		});
		ll.addView(buttonLater);

		Button buttonNo = new Button(mContext);
		buttonNo.setText("No, thanks");
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				retval = 0;
			}
		});
		ll.addView(buttonNo);

		dialog.setContentView(ll);

		dialog.show();
			
		return retval;
	}
	
	/**
	 * devName only chooses the link form inside getMarketURI. With no known store the URI is empty
	 * and no activity is started.
	 */
	public void openMoreApps(String devName) {
		String uri = getMarketURI(devName);
		if (uri.length() > 0)
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,   
			                              Uri.parse(uri)));
	}
	
	public void openRateApp() {
		String uri = getMarketURI();
		if (uri.length() > 0)
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,   
			                              Uri.parse(uri)));
	}
	
	// Returns true for YES or false for NO
	public boolean getYesNoWithExecutionStop(String title, String message) {
		// A Handler created with no Looper argument binds to the calling thread's Looper, so this
		// must run on a thread that has one, normally the UI thread. Its only job is to throw,
		// which unwinds the nested Looper.loop() below.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(title);
		
		alert.setMessage(message);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // The result is stored before the message is sent, so it is already set when the
			  // loop unwinds and the method returns it.
			  mResult = true;
			  handler.sendMessage(handler.obtainMessage());
		  }
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
			  mResult = false;
			  handler.sendMessage(handler.obtainMessage());
		  }
		});

		alert.show();		

		// Runs the thread's message queue re-entrantly, so the dialog stays interactive while this
		// method blocks. The loop ends only when a button handler's message makes handleMessage
		// throw, which is caught here.
		try {
			Looper.loop();
		}
		catch(RuntimeException e) {} //Catch the thrown exception
		
		return mResult;
	}
	
	// Returns DLG_RETURN_YES, DLG_RETURN_NO or DLG_RETURN_RATE
	public int getYesNoRateDialog(String title, String message) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(title);
		// Unlike the plain Yes/No dialog, this one shows the launcher icon and offers a neutral
		// Rate button.
		alert.setIcon(R.drawable.ic_launcher);
		
		alert.setMessage(message);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  mResultInt = DLG_RETURN_YES;
			  dialog.dismiss();
			  handler.sendMessage(handler.obtainMessage());
		  }
		});
		alert.setNeutralButton(resources.getString("dlg_btn_rate"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  mResultInt = DLG_RETURN_RATE;
			  // The store is opened before the loop unwinds, so the caller receives
			  // DLG_RETURN_RATE after the store activity has already been requested.
			  openRateApp();
			  dialog.dismiss();
			  handler.sendMessage(handler.obtainMessage());
		  }
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
			  mResultInt = DLG_RETURN_NO;
			  dialog.dismiss();
			  handler.sendMessage(handler.obtainMessage());
		  }
		});

		alert.show();		

		try {
			// The nested loop ends only when a button handler posts to the handler, whose
			// exception lands in the catch below; mResultInt holds the button's DLG_RETURN_ value by then.
			Looper.loop();
		}
		catch(RuntimeException e) {} //Catch the thrown exception
		
		return mResultInt;
	}
	
	/**
	 * This dialog cannot be cancelled and has a single button, so the nested loop below ends only
	 * through that button's restart path.
	 */
	public void showLoadCompleteDialog() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(resources.getString("load_complete"));
		
		alert.setMessage(resources.getString("load_restart"));
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("promo_install"), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // Records in the "UPDATE" preferences that an update was installed; commit() writes
			  // synchronously before the restart begins.
			  SharedPreferences preferences2 = mContext.getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor2 = preferences2.edit();
			  editor2.putBoolean("isUpdated", true);
			  editor2.commit();
			  Log.e(LOG_TAG, "Restarting application...");
			  // The static activity references are checked for null because either screen may not
			  // be open.
			  if (activityNLTBOMMLB.activity != null) {
				  activityNLTBOMMLB.activity.cancelLoads();
				  activityNLTBOMMLB.activity.finish();
			  }
			  if (classLWDXBPM.activity != null)
				  classLWDXBPM.activity.finish();
			  // The context is switched to the application context before the activities above are
			  // finished, so the restart does not go through a finished activity.
			  mContext = mContext.getApplicationContext();

			  Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
			  // CLEAR_TOP on the package's launch intent clears any remaining activities above the
			  // launcher one in the task.
			  mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			  mContext.startActivity(mStartActivity);

			  handler.sendMessage(handler.obtainMessage());
		  }
		});

		alert.show();		

		try {
			Looper.loop();
		}
		catch(RuntimeException e) {} //Catch the thrown exception
	}
	
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			// Each feature is set separately inside one try, so if the first call is rejected the
			// second one is skipped.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}
	}
	
	/**
	 * Returns null when the stream cannot be parsed or read. The stream is closed in the finally
	 * block even after a SAXException, so callers must not reuse it. The root element is
	 * normalized before the document is returned.
	 */
	public static Document getXMLDocument(InputStream is) {
		Document xmldoc = null;
		 
		 try {
		 
		  // Parse XML according to DOM specifications
		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(factory);
		  DocumentBuilder db = factory.newDocumentBuilder();
		  try {
			  xmldoc = db.parse(is);
		  }
		  
		  catch (SAXException se) {
			  se.printStackTrace();
		  }
		  
		  finally {
			  if (is != null) {
				  is.close();
			  }
		  }
		 }
		 catch(MalformedURLException e) {
			 e.printStackTrace();
		 }
		 catch(FileNotFoundException e) {
			 e.printStackTrace();
		 }
		 catch(IOException e) {
			 e.printStackTrace();
		 }
		 catch(ParserConfigurationException e) {
		  e.printStackTrace();
		 }

		 if (xmldoc != null)
			 xmldoc.getDocumentElement().normalize();
		return xmldoc;
	 }
	
	/**
	 * Opens the given path through connectToServer, so the host is a randomly chosen mirror.
	 * Returns null on parse or I/O failure; unlike the InputStream overload, this one does not
	 * normalize the result.
	 */
	public Document getXMLDocumentServer(String uri) {
		Document xmldoc = null;
		 
		 try {
		 
		  URLConnection conn = connectToServer(uri);
		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(factory);
		  DocumentBuilder db = factory.newDocumentBuilder();
		  InputStream is = null;
		  try {
			  is = conn.getInputStream();
			  xmldoc = db.parse(is);
		  }
		  
		  catch (SAXException se) {
			  se.printStackTrace();
		  }
		  
		  finally {
			  if (is != null) {
				  is.close();
			  }
		  }
		  
		 }
		 catch(MalformedURLException e) {
			 e.printStackTrace();
		 }
		 catch(FileNotFoundException e) {
			 e.printStackTrace();
		 }
		 catch(IOException e) {
			 e.printStackTrace();
		 }
		 catch(ParserConfigurationException e) {
		  e.printStackTrace();
		 }

		 return xmldoc;
	 }
	
	/**
	 * Counts the asset names directly under path that start with startFrom and end with ext. For
	 * example, "lesson01.xml" counts when ext is ".xml" and startFrom is "lesson".
	 */
	public int getAssetsFileCount(String path, String ext, String startFrom) {
        String[] listFile = null;
        int res = 0;
        try {
            listFile = mContext.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String ff:listFile) {
            Log.v("FL", ff);
            if ((ff.endsWith(ext)) && (ff.startsWith(startFrom)))
                res++;
        }                
        return res;
    }
	
	/**
	 * Same matching as getAssetsFileCount, but on the file system. listFiles returns null when
	 * path is not a readable directory, and that case gives 0.
	 */
	public int getFileCount(String path, String ext, String startFrom) {
        File dir = new File(path);
        File ltr[] = dir.listFiles();   
        int res = 0;
        if (ltr == null)
            return res;
        for (File h:ltr) {
            String ff = h.getName();
            Log.v("FL", ff);
            if ((ff.endsWith(ext)) && (ff.startsWith(startFrom)))
                res++;
        }                
        return res;
    }
	
	/**
	 * The whole path is lower-cased before the request. The result is the integer text of the
	 * first version element, or -1 when there is no document or no version element. A non-numeric
	 * value throws NumberFormatException out of this method.
	 */
	public int getXMLVersionServer(String uri) {
		int mVersion = -1;
		Document doc = getXMLDocumentServer(uri.toLowerCase());
		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element el = doc.getDocumentElement();

			NodeList Nodes = el.getElementsByTagName("version");
			if (Nodes.getLength() != 0) {
				mVersion = Integer.parseInt(Nodes.item(0).getFirstChild().getNodeValue());
			}
		}
		return mVersion;
	}

	/**
	 * Same version extraction as getXMLVersionServer, reading from a stream that getXMLDocument
	 * closes.
	 */
	public static int getXMLVersion(InputStream is) {
		int mVersion = -1;
		Document doc = getXMLDocument(is);
		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element el = doc.getDocumentElement();

			NodeList Nodes = el.getElementsByTagName("version");
			if (Nodes.getLength() != 0) {
				mVersion = Integer.parseInt(Nodes.item(0).getFirstChild().getNodeValue());
			}
		}
		return mVersion;
	}

	/**
	 * A default Transformer is an identity transform, so the DOM is written out as XML to
	 * fileName. Every exception is swallowed, so callers cannot tell whether the file was written.
	 */
	public static void SaveDocument(Document d, String fileName) {
		  try {
		    TransformerFactory tFactory = TransformerFactory.newInstance();
		    Transformer transformer = tFactory.newTransformer();
		    Result output = new StreamResult(new File(fileName));
		    Source input = new DOMSource(d);
		    transformer.transform(input, output);
		  }
		  catch(Exception e) {
		  }
		 }
	
	/**
	 * Returns 0 on success and 1 on failure. Any existing target file is deleted first, so a
	 * failed download leaves no file at that name. The cast expects connectToServer to return an
	 * HTTP connection, and null from it maps to 1.
	 */
	public int DownloadFromURL(String imageURL, String toDirectory, String fileName) {
		int res;
		File saveDir = new File(toDirectory);
		if (!saveDir.exists())
			saveDir.mkdirs();
			
		File saveFile = new File(saveDir, fileName);
		if (saveFile.exists())
			saveFile.delete();
		HttpURLConnection ucon = (HttpURLConnection) connectToServer(imageURL);
		
		if (ucon == null)
			res = 1;
		else {
			BufferedInputStream bis;
			try {
				InputStream is = ucon.getInputStream();
				bis = new BufferedInputStream(is);        	
			} catch (IOException e) {
				return 1;
			}
			// The whole body is buffered in memory first (starting at 5000 bytes and growing), and
			// the file is written only after the stream ends, so an interrupted read never leaves
			// a partial file.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			try {
				while((current = bis.read()) != -1){
				     baf.append((byte) current);        
				}     

				/* Write the downloaded bytes to the file. */
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(baf.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				ucon.disconnect();
				return 1;				
			}
			ucon.disconnect();
			res = 0;
		}
		return res;			
	}
	
	/**
	 * Same contract as DownloadFromURL (0 success, 1 failure), but imageURL is used as a full URL
	 * instead of a path on a mirror. A malformed URL returns 1 before the old file is touched.
	 */
	public int DownloadFrom(String imageURL, String toDirectory, String fileName) {
		File saveDir = new File(toDirectory);
		if (!saveDir.exists())
			saveDir.mkdirs();
		
		URL url = null;
		try {
				url = new URL(imageURL);
		}
		
		catch (MalformedURLException e1) {
			e1.printStackTrace();
			return 1;
		}
		
		File saveFile = new File(saveDir, fileName);
		if (saveFile.exists())
		{
			saveFile.delete();
		}
		HttpURLConnection ucon;
		BufferedInputStream bis;
		try {
			ucon = (HttpURLConnection) url.openConnection();
			InputStream is = ucon.getInputStream();
			bis = new BufferedInputStream(is);        	
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		int current = 0;
		try {
				while((current = bis.read()) != -1){
				     baf.append((byte) current);        
				}     
				/* Write the downloaded bytes to the file. */
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(baf.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				ucon.disconnect();
				return 1;				
			}
		ucon.disconnect();
		return 0;
				
	}
	
	/**
	 * Tries up to three mirrors. The "#" in AppConfig.ServerURL is replaced by the mirror number,
	 * or by nothing for 0. After a failed openConnection the number advances and wraps past
	 * serverPref to 0. For example, with serverPref 2 a start at 2 tries 2, then 0, then 1.
	 * Returns null if all three attempts throw.
	 */
	public URLConnection connectToServer(String uri) {
		URLConnection conn = null;
		String serverURL = AppConfig.ServerURL;
		int pers = getRandServerNumber();
		if (pers == 0)
			serverURL = serverURL.replace("#", "");
		else {
			serverURL = serverURL.replace("#", "" + pers);
		}
		try {
			conn = new URL(serverURL + uri).openConnection();
		} catch (IOException e) {
			if (pers < AppConfig.serverPref)
				pers += 1;
			else {
				pers = 0;
			}
			if (pers == 0)
				serverURL = AppConfig.ServerURL.replace("#", "");
			else {
				serverURL = AppConfig.ServerURL.replace("#", "" + pers);
			}
				try {
					conn = new URL(serverURL + uri).openConnection();
				} catch (IOException e1) {
					if (pers < AppConfig.serverPref)
						pers += 1;
					else
						pers = 0;
					if (pers == 0)
						serverURL = AppConfig.ServerURL.replace("#", "");
					else {
						serverURL = AppConfig.ServerURL.replace("#", "" + pers);
					}
					try {
						conn = new URL(serverURL + uri).openConnection();
					} catch (IOException e2) {
					}
				}
		}
		return conn;
	}

	/**
	 * Children are deleted before their directory, because File.delete does not remove a directory
	 * that still has entries. Failures are not reported.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	 fileOrDirectory.delete();
	 }
	
	public boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ok;
		// All three conditions on the active network must hold for a true result; a null network
		// info counts as offline.
		if ((cm.getActiveNetworkInfo() == null) || (!cm.getActiveNetworkInfo().isAvailable()) || (!cm.getActiveNetworkInfo().isConnected())) {
			Log.v("INET","Internet Connection Not Present");
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Non-blocking, unlike the Looper-based dialogs: this returns at once, and OK only dismisses
	 * the dialog.
	 */
	public void msgbox(String title, String text) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		alert.setTitle(title);
		alert.setMessage(text);

		alert.setPositiveButton("OK", null);
		alert.setIcon(android.R.drawable.ic_dialog_info);

		alert.show();
	}

	// Checks that an archive entry resolves to a path below the extraction folder
	private static boolean isWithinLocation(String location, String filename) throws IOException {
		// Entry paths are formed by plain concatenation, location + filename. A location ending in
		// a separator is itself the base. Otherwise the base is its parent directory, since "/a/x"
		// + "b" resolves to "/a/xb". For example, with base "/a/x/", "sub/f.txt" is accepted and
		// "../f.txt" resolves to "/a/f.txt" and is rejected.
		File base = (location.length() == 0 || location.endsWith(File.separator))
				? new File(location)
				: new File(location).getAbsoluteFile().getParentFile();
		String basePath = base.getCanonicalPath();
		String targetPath = new File(location + filename).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Extracts every entry whose canonical path stays inside the base found by isWithinLocation,
	 * and silently skips the others. An entry whose target already exists is skipped, not
	 * overwritten. Errors are only printed, and the archive file is deleted at the end whether or
	 * not extraction succeeded.
	 */
	public static void unzip(String zipFile, String location) {
		InputStream is;
		ZipInputStream zis;
		try {
		  is = new FileInputStream(zipFile);
		  zis = new ZipInputStream(new BufferedInputStream(is));
		  ZipEntry ze;
		  while((ze = zis.getNextEntry()) != null) 
		  {
		     // A fresh 4096-byte buffer is allocated for each entry; zis.read returns -1 at the
		     // end of the current entry, not of the archive.
		     byte[] buffer = new byte[4096];
		     String filename = ze.getName();
		     if (!isWithinLocation(location, filename))
		         continue;

		     // Need to create directories if not exists, or
		     // it will generate an Exception...
		     if (!(new File(location + filename)).exists()) {
		         if (ze.isDirectory()) {
		             File fmd = new File(location + filename);
		             // Directory entries are created with any missing parents. A file entry relies
		             // on its parent directory already existing, for example from an earlier
		             // directory entry.
		             fmd.mkdirs();
		 			continue;			
		 		}
		     	FileOutputStream fout = new FileOutputStream(location + filename);
		 		// reading and writing
		 	    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, 4096);
		 	    int size;
		         while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
		         	bufferOut.write(buffer, 0, size);		             
		         }
		         bufferOut.flush();  
		         bufferOut.close();
		         continue;
		      } 
		  
		  }
		  zis.close();     



		 } catch(FileNotFoundException e) { e.printStackTrace();
		 }
		
		 catch(IOException e)
		 { e.printStackTrace(); }

		 // Reached after both success and caught exceptions, so the zip is removed in either case.
		 File f = new File(zipFile);
		f.delete();
	}
	
	/**
	 * App number 3 gives "app03", whose listdata.xml is read from the external cache directory.
	 * The app counts as loaded only if every lesson element's id has an icon, such as
	 * lesson07/icon.png for id 7. It is also true when there are no lesson elements, and false
	 * when the XML cannot be read.
	 */
	public boolean isLoaded(int app) {
		String appName = String.format("app%02d", app);
		Document doc = getXMLDocument("file:"+mContext.getExternalCacheDir()+"/assets/"+appName.toLowerCase()+"/listdata.xml");
		boolean isLoaded = true;

		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element el = doc.getDocumentElement();

			NodeList nodes = el.getElementsByTagName("lesson");
			for (int i=0; i<nodes.getLength(); i++) {
	            Node ex = nodes.item(i);
	            if (ex.getNodeType() == Node.ELEMENT_NODE) {
	              Element eElement = (Element) ex;
		          // The id attribute must be an integer; otherwise parseInt throws out of this
		          // method.
		          int lesson = Integer.parseInt(eElement.getAttribute("id"));
		          String lessonName = String.format("lesson%02d", lesson).toLowerCase();
		          File ft = new File(mContext.getExternalCacheDir()+"/assets/"+appName.toLowerCase()+"/"+lessonName+"/"+"icon".toLowerCase()+".png");
		          if (!ft.exists()) {
		         	 isLoaded = false;
		         	 break;
		          }
	            }
	        }
		} else {
			isLoaded = false;
			Log.w("123", "!!!");
		}
		return isLoaded;
	}
	
	/**
	 * Checks the package manager first. If the package is not installed there, it falls back to
	 * the data/h2d.xml registry on external storage, which checkAsInstalled writes. A package name
	 * listed there also counts as installed.
	 */
	public boolean isInstalled(String packName) {
		boolean isInstalled;
		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				isInstalled = false;
			} else {
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File (sdCard.getAbsolutePath() + "/data/h2d.xml"); 
				if (dir.exists()) {
					// The file path is passed as a "file:" URL so that the URL-based
					// getXMLDocument overload can read it.
					Document doc = getXMLDocument("file:"+sdCard.getAbsolutePath()+"/data/h2d.xml");
					if (doc == null)
						return false;
					doc.getDocumentElement().normalize();
					Element el = doc.getDocumentElement();
					NodeList nodes = el.getElementsByTagName("package");
					for (int i=0; i<nodes.getLength(); i++) {
			            Node ex = nodes.item(i);
			            if (ex.getNodeType() == Node.ELEMENT_NODE) {
			              Element eElement = (Element) ex;
			              if (packName.equals(eElement.getAttribute("packageName"))) {
			            	  return true;
			              }
			            }
			        }
					return false;
				} else 
					isInstalled = false;
			}
		}
		return isInstalled;
	}
	
	/**
	 * Adds this app's package name to data/h2d.xml on external storage, creating the file with an
	 * apps root when absent; does nothing if the name is already listed, the file cannot be read or
	 * storage is not mounted.
	 */
	public void checkAsInstalled() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String packName = mContext.getPackageName();
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File (sdCard.getAbsolutePath() + "/data/h2d.xml"); 
			if (dir.exists()) {
				Document doc = getXMLDocument("file:"+dir.getAbsolutePath());
				if (doc == null)
					return;
				doc.getDocumentElement().normalize();
				Element el = doc.getDocumentElement();
				NodeList nodes = el.getElementsByTagName("package");
				for (int i=0; i<nodes.getLength(); i++) {
		            Node ex = nodes.item(i);
		            if (ex.getNodeType() == Node.ELEMENT_NODE) {
		              Element eElement = (Element) ex;
		              if (packName.equals(eElement.getAttribute("packageName"))) {
		            	  return;
		              }
		            }
		        }
				// Reached only when no package element has this name, so repeated calls never add
				// duplicate entries.
				Element p = doc.createElement("package");
				p.setAttribute("packageName", packName);

				el.appendChild(p);
				SaveDocument(doc, sdCard.getAbsolutePath()+"/data/h2d.xml");
			} else {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				    DocumentBuilder db = factory.newDocumentBuilder();
				    Document d = db.newDocument();
				    Element root = d.createElement("apps");
				    d.appendChild(root);
				    Element comm = d.createElement("package");
					comm.setAttribute("packageName", packName);
				    root.appendChild(comm);
    				// mkdir creates only the data directory itself, which assumes the external
    				// storage root exists.
    				File adf = new File(sdCard.getAbsolutePath()+"/data/");
    				adf.mkdir();
				    SaveDocument(d, sdCard.getAbsolutePath()+"/data/h2d.xml");
				 } catch (ParserConfigurationException e) {
					e.printStackTrace();
				 }
			}
		}		
	}
	
	/**
	 * Fetches a public IP echo page and returns the text between "Address: " and the last
	 * "</body>". A non-200 status or any exception, including missing markers that make substring
	 * fail, gives "". This performs blocking network I/O on the calling thread.
	 */
	public static String getIPAddress()
	{
	    StringBuilder sb = new StringBuilder();
	    try
	    {
	        HttpClient hc = new DefaultHttpClient();
	        HttpGet hg = new HttpGet("http://checkip.dyndns.org/");
	        HttpResponse hr = hc.execute(hg);
	        StatusLine statusLine = hr.getStatusLine();
	                if(statusLine.getStatusCode() == HttpURLConnection.HTTP_OK)
	                {
	                    HttpEntity he = hr.getEntity();
	                    InputStream is = he.getContent();
	                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	                    String line;
	                    while((line = br.readLine()) != null)
	                    {
	                        sb.append(line);
	                    }
	    				String s2 = sb.toString();
	                    String s = s2.substring(s2.indexOf("Address: ") + 9, s2.lastIndexOf("</body>"));
	    				return s;
	                }
	                else
	                    return "";
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        return "";
	    }
	}

	/**
	 * Prefers the SIM's two-letter ISO code and falls back to the network's code only on non-CDMA
	 * phones. The result is lower-cased with Locale.US, and "" is returned when neither code is
	 * usable or the lookup throws.
	 */
	public String getUserCountry() {
	    try {
	        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        final String simCountry = tm.getSimCountryIso();
	        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available 
	            return simCountry.toLowerCase(Locale.US);
	        }
	        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
	            String networkCountry = tm.getNetworkCountryIso();
	            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	                return networkCountry.toLowerCase(Locale.US);
	            }
	        }
	    }
	    catch (Exception e) { }
	    return "";
	}
	
	public int getRandServerNumber() {
		Random random = new Random();
		// nextInt(serverPref + 1) gives a value from 0 to serverPref inclusive, where 0 selects
		// the URL with "#" simply removed.
		int rand = random.nextInt(AppConfig.serverPref + 1);
		return rand;
	}
	
	/**
	 * Uses the same mapping as connectToServer's first attempt, but returns only the base URL
	 * without opening anything.
	 */
	public String getRandServer() {
		Random random = new Random();
		int rand = random.nextInt(AppConfig.serverPref + 1);
		String serverURL = AppConfig.ServerURL;
		if (rand == 0)
			serverURL = serverURL.replace("#", "");
		else
			serverURL = serverURL.replace("#", "" + rand);
		return serverURL;
	}

	/**
	 * uri must be a full URL, including "file:" URLs for local files. The stream is closed in the
	 * finally block, and null is returned on any parse or I/O failure. Unlike the InputStream
	 * overload, the root is not normalized here, which is why callers normalize it themselves.
	 */
	public static Document getXMLDocument(String uri) {
		Document xmldoc = null;
		 
		 try {
		 
		  URL sourceUrl = new URL(uri);
		  URLConnection conn = sourceUrl.openConnection();
		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  disableExternalEntities(factory);
		  DocumentBuilder db = factory.newDocumentBuilder();
		  InputStream is = null;
		  try {

			  is = conn.getInputStream();
			  xmldoc = db.parse(is);

		  }
		  
		  catch (SAXException se) {
			  se.printStackTrace();
		  }
		  
		  finally {
			  if (is != null) {
				  is.close();
			  }
		  }
		  
		 }
		 catch(MalformedURLException e) {
			 e.printStackTrace();
		 }
		 catch(FileNotFoundException e) {
			 e.printStackTrace();
		 }
		 catch(IOException e) {
			 e.printStackTrace();
		 }
		 catch(ParserConfigurationException e) {
		  e.printStackTrace();
		 }

		 return xmldoc;
	 }
	
	/**
	 * Lower-cases the entire URL, path included, before loading. It returns -1 when the document
	 * or version element is missing, and throws NumberFormatException on non-numeric version text.
	 */
	public static int getXMLVersion(String uri) {
		int mVersion = -1;
		Document doc = getXMLDocument(uri.toLowerCase());
		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element el = doc.getDocumentElement();
			NodeList Nodes = el.getElementsByTagName("version");
			if (Nodes.getLength() != 0) {
				mVersion = Integer.parseInt(Nodes.item(0).getFirstChild().getNodeValue());
			}
		}
		return mVersion;
	}

}
