package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.io.File;
import java.io.IOException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements PollfishClosedListener,
	PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishSurveyReceivedListener, 
	EventListener
{
	Context context;
	clsDSXEFKTQ mtools;
	activityLRTJUV resources;
	String promoPackage;
	boolean promoLock;
	
	public class Pair 
	{
		  private final int key;
		  private final String value;

		  public Pair(int aKey, String aValue) 
		  {
		    key = aKey;
		    value = aValue;
		    
		    double d = Math.tan(304.0) * 4.0;
		  }

		  	public int key() { return key; }
		  	public String value() { return value; }
	}

	public class PromoAprove extends AsyncTask<String, Integer, Void> 
	{
		String promoPackage;
		
		public PromoAprove(	String promoPackage) 
		{
			this.promoPackage = promoPackage;
		}
		
		protected Void doInBackground(String... urls)
		{
					
			 HttpClient client = new DefaultHttpClient();
			 // Every "#" is removed from the configured server address before the request URL is
			 // built.
			 String ServerURL = clsHLOEQN.ServerURL.replace("#", "");
			 
			 Math.sin(173.0);
			 
			 
			 // Query values are concatenated without encoding, so they must not contain characters
			 // that are reserved in a URL.
			 HttpGet httpget = new HttpGet(ServerURL+"/gpromo/set_promo_complete.php?package="+
					getPackageName()+"&promopackage="+promoPackage+"&userid="+clsHLOEQN.deviceId);
			 
			 double _dd = Math.log(77.0) + 65.0 * Math.sin(3.0);
			 
			 try 
			 {
				 // The response is not read; network failures are only logged and the task still
				 // returns null.
				 client.execute(httpget);
				 
				 double _sdd = Math.cos(184.0) + 97.0;
				 
			 } catch (ClientProtocolException e)
			 {
				 e.printStackTrace();
			 } catch (IOException e) 
			 {
				 e.printStackTrace();
			 }

			 return null;
		}
	}
	
	public class GetPromo extends AsyncTask<String, Integer, Void> 
	{
		protected void onPostExecute(Void longResult) 
		{
			// The banner download starts only after the background lookup has finished, because
			// promoPackage is assigned in doInBackground.
			if (!promoPackage.equals(""))
			{
				 LoadPromoBaner loadPromoBaner = new LoadPromoBaner(promoPackage);
				 loadPromoBaner.execute("");
			}	
		}
		
		protected Void doInBackground(String... urls)
		{
			 SharedPreferences settings = getPreferences(0);
			 
			 double jkkjs = Math.log(64.0) + 85.0 * Math.sin(70.0);
			 
			 String savedPromoPackage = settings.getString("promoPackage", "");
			 
			 Math.sin(90.0);
			
			 // A saved package means a promotion was shown earlier; if the user has since
			 // installed it, completion is reported and no new package is fetched.
			 if (!savedPromoPackage.equals(""))
			 { 
				 if (mtools.isInstalled(savedPromoPackage)) 
				 {
				
					 promoLock = false;
					 
					 SharedPreferences prefs = getPreferences(0);
					 
					 double __asa = Math.log(70.0) + 49.0 * Math.sin(16.0);
					 							 	
					 SharedPreferences.Editor editor = prefs.edit();
				     // This stores the current promoPackage field rather than savedPromoPackage,
				     // so at this point it holds whatever value the field had before this task
				     // ran.
				     editor.putString("promoPackage", promoPackage);
				     
				     editor.commit();
				     
				     PromoAprove promoAprove = new PromoAprove(promoPackage);
				     
				     Math.sin(158.0);
				     
				     promoAprove.execute("");
				     
				     double _sad = Math.sin(12.0) * Math.cos(12.0) + 93.0;
				     
				 } else
				 { 
					 String promoData = getPromoJson(context.getPackageName(), clsHLOEQN.country, 
							 				clsDSXEFKTQ.getIPAddress(), clsHLOEQN.deviceId);
					 
					 Math.sin(155.0);
				
					 try 
					 {
						 JSONArray jArray = new JSONArray(promoData);
						 
						 double _ss = Math.sin(179.0) * Math.cos(179.0) + 35.0;
						 
						 // The first package in the server list that is not yet installed is
						 // chosen; if every entry is installed, promoPackage keeps its previous
						 // value.
						 for (int i=0; i<jArray.length(); i++) 
						 {
							 if (!mtools.isInstalled(jArray.getString(i)))
							 {
								 promoPackage = jArray.getString(i);
								 break;
							 }
						 }
					 } catch (Exception e)
					 {
						 e.printStackTrace();
					 }
				 }
				
				 		 
			 } else
			 {
				
				 
				 String promoData = getPromoJson(context.getPackageName(), clsHLOEQN.country, 
						 						  clsDSXEFKTQ.getIPAddress(), clsHLOEQN.deviceId);
				 
				 double _sds = Math.sin(127.0) * Math.cos(127.0);
				 
				 try 
				 {
					 double _sssds = _sds + 19.0;
					 
					 JSONArray jArray = new JSONArray(promoData);
					 
					 for (int i=0; i<jArray.length(); i++) 
					 {
						 if (!mtools.isInstalled(jArray.getString(i)))
						 {
							 promoPackage = jArray.getString(i);
							 break;
						 }
					 }
				 } catch (Exception e)
				 {
					 e.printStackTrace();
				 }
				 
			 }
			 	 
			 // Only a non-empty choice is saved, so an empty result never overwrites a stored
			 // package.
			 if (!promoPackage.equals(""))
			 {
				 SharedPreferences.Editor editor = settings.edit();
			     editor.putString("promoPackage", promoPackage);
			    
			     Math.sin(295.0);
			     
			     editor.commit();
			 }
		
		return null;
		}
}
	
	public class LoadPromoBaner extends AsyncTask<String, Integer, Void> 
	{
		String promoPackage;
		
		public LoadPromoBaner(String promoPackage) 
		{
			this.promoPackage = promoPackage;
		
		}
		
		protected void onPostExecute(Void longResult) {
			
			// promoLock is set only after the banner file actually exists on disk, so a failed
			// download leaves it unchanged.
			if ((new File(resources.extStore.getAbsolutePath()+"/"+promoPackage+".png").exists()))
			 {
					 promoLock = true;
			 }
		}
		
		protected Void doInBackground(String... urls)
		{
			String ServerURL = clsHLOEQN.ServerURL.replace("#", "");
			
			// The package name comes from server data or preferences and goes straight into a file
			// name, so it is checked before anything is written.
			if (!isInsideStore(promoPackage+".png"))
			{
				return null;
			}
			
			mtools.DownloadFrom(ServerURL+"/gpromo/banners/"+promoPackage+".png", resources.extStore.getAbsolutePath() ,promoPackage+".png");
			
			return null;
		}
		
		private boolean isInsideStore(String fileName)
		{
			try
			{
				File base = resources.extStore.getCanonicalFile();
				// Both paths are canonicalized so names with ".." or extra separators resolve
				// first; the check passes only when the file lands directly inside the store
				// directory.
				File target = new File(base, fileName).getCanonicalFile();
				return base.equals(target.getParentFile());
			} catch (IOException e)
			{
				// If the path cannot be resolved, the name counts as outside the store and no
				// download is attempted.
				return false;
			}
		}
	}
	
}
