package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.vungle.publisher.EventListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ixmelia.zimjh.util.IabHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements PollfishClosedListener, PollfishOpenedListener, 
											   PollfishSurveyCompletedListener, PollfishSurveyReceivedListener,
											   EventListener{

	public class Pair {
	    private final int key;
	    private final String value;

	    public Pair(int aKey, String aValue){
	       key = aKey; value = aValue;
	    }

	    public int key() { return key; }

	    public String value() { return value; }
	}
	
	// ресурсы приложения
	activityLRTJUV resources;
	
	// основной лист для элементов
	ArrayList<ArrayList<Map<String, Object>>> data; 

	// основной лист для групп
	ArrayList<Map<String, Object>> catData;
	
	// массив со списком идентификаторов программ
	int[] arAppID;
	
	// список заголовков программ
	String[] arTitle;
	
	// идентификатор выбранной программы
	int selectedID;
	
	// список пар идентификатор-заголовок для поиска
	ArrayList<Pair> lessons;
	
	// флаг для проверки доступности реклама
	boolean isSurveyAvailable, isVideoAvailable;
	
	// количество программ
	int cntList;
    
	// пакет с промо версией программы
	String promoPackage;
	
	// контекст
	Context context;
	
	// настройки покупок
	SharedPreferences purchaseSettings;			
	
	// экземпляр покупки
	IabHelper mHelper;
	
	    
	public void showPromoDialog() {
	    Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
		View layout = this.getLayoutInflater().inflate(R.layout.promo_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(layout);			
		ImageView helpBack = (ImageView) layout.findViewById(R.id.promo_image);
		helpBack.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/" + promoPackage + ".png"));
	    helpBack.setOnTouchListener(new View.OnTouchListener() { 
	        public boolean onTouch(View v, MotionEvent m) {
	            float x = m.getX();
	            float y = m.getY();        
	            // A touch in the top-right corner, right of 75% of the width and above 15% of the
	            // height, asks before opening the store; a touch anywhere else opens the store
	            // listing at once.
	            if (x > (v.getWidth() * 0.75) & y < (v.getHeight() * 0.15)){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					// Setting Dialog Message
					alertDialog.setMessage(resources.getString("promo_text"));
					// Setting Negative "NO" Button
					alertDialog.setNegativeButton(resources.getString("promo_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int whichButton) {
							dialog.dismiss();
						}
					});
					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton(resources.getString("promo_install"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int whichButton) {
							dialog.dismiss();
							String url = "market://details?id=" + promoPackage;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
					// Showing Alert Message
					alertDialog.show();
	            }
	            else{
	                dialog.dismiss();
					String url = "market://details?id=" + promoPackage;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            }
	            // Returning false leaves the touch unconsumed, so later events of the same gesture
	            // can reach this listener again.
	            return false;
	        }

	    });	
	    dialog.show();
	}
	
	public ArrayList<Pair> loadXMLInfo() {
		ArrayList<Pair> titles = new ArrayList<Pair>();
		for (int index = 0; index < cntList; index++) {
			int appID = arAppID[index];
			Document dom;
			// файл парсится через поток, а если он не открылся - по URL
			try {
			    // The folder name is the ID padded to two digits, for example ID 7 becomes "app07"
			    // and ID 12 becomes "app12".
			    InputStream ims = new FileInputStream(getExternalCacheDir().getAbsolutePath() + "/assets/" +  String.format("app%02d", appID).toLowerCase() + "/" + 
								  "listdata.xml");
			    dom = clsDSXEFKTQ.getXMLDocument(ims);
			}
			catch(FileNotFoundException e) {
				// Reached only when the file stream cannot be opened; the same path is retried as
				// a file: URL, and dom may still be null, in which case only the program title is
				// added.
				String url = "file:" + getExternalCacheDir().getAbsolutePath() + "/assets/" + 
						String.format("app%02d", appID).toLowerCase() + "/" + "listdata.xml";
				dom = clsDSXEFKTQ.getXMLDocument(url);	
			}
	        if (dom != null){        	
		    	// получение корневого элемента
		        Element root = dom.getDocumentElement();	    
		        //обработка списка уроков
		    	Node n;
		    	Element eElement;
		    	NodeList Nodes = root.getElementsByTagName("lesson"); 
		    	final int cnt = Nodes.getLength();
		    	final String[] arTitleLesson = new String[cnt];
		    	// Index i follows the NodeList, so arTitleLesson keeps gaps (null) for any
		    	// non-element node; only element nodes add a pair to titles.
		    	for(int i = 0; i < cnt; i++) {
		    		n = Nodes.item(i);
		    		switch(n.getNodeType()) { 
		    			case Node.ELEMENT_NODE:
		    			eElement = (Element) n;
		    			// обрабатываются только элементы, которые и есть уроком
		    			try {
		    				// Looks first for a title localized by country, such as "name_RU".
		    				// When that tag is absent, item(0) returns null and the resulting
		    				// NullPointerException falls back to the plain "name" tag; if "name"
		    				// is also absent, the exception escapes.
		    				arTitleLesson[i] = eElement.getElementsByTagName("name" + "_" + resources.locale.getCountry()).item(0).getTextContent().toString(); 
		    			}
		    			catch(NullPointerException ex) {
		    				arTitleLesson[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
		    			}
						// The XML stores line breaks as the two characters backslash and n; they
						// are turned into real line separators so titles display and match like
						// on-screen text.
						arTitleLesson[i] = arTitleLesson[i].replace("\\n", System.getProperty("line.separator")); 
	    				titles.add(new Pair(arAppID[index], arTitleLesson[i]));
		    			break;
		    			}	
		    		}
	    			// Runs once per program after its lesson loop, so every program's own title is
	    			// searchable even when its XML file is missing or unparsable; lessons and
	    			// program title share the same key.
	    			titles.add(new Pair(arAppID[index], arTitle[index]));
            }    
	    }
		return titles;
	}
	public HashSet<Integer> search(String word, ArrayList<Pair> titles) {
		//приведение строки поиска в удобный вид
		String s = word.toLowerCase();
		//найденные идентификаторы
        HashSet<Integer> lessons = new HashSet<Integer>();
		//просматривается каждый заголовок
		for (Pair item : titles) {
			//если найдено совпадение, добавляется идентификатор текущего урока
			if (item.value().toLowerCase().contains(s))
				lessons.add(item.key());
		}
		return lessons;
	}

	public void applySearchFilter(String word) {
		// An empty search word matches every title, since contains("") is always true, so all rows
		// and groups become visible.
		HashSet<Integer> IDs = search(word, lessons);
		int counter;
		for(int i = 0; i < data.size(); i++) {
			counter = 0;
			for(Map<String, Object> m: data.get(i)) 
			{
				// Every row must carry a numeric ID; a missing or non-numeric value throws here
				// and stops the whole filter.
				if (!IDs.contains(Integer.parseInt(m.get(clsHLOEQN.ATTRIBUTE_NAME_ID).toString()))) {
					m.put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, true);
					counter++;
				}
				else
					m.put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, false);
			}
			// A group is hidden only when all of its rows were hidden; an empty group has size 0
			// equal to counter 0 and is therefore hidden too.
			if (data.get(i). size() == counter)
				catData.get(i).put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, true);
			else
				catData.get(i).put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, false);		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Purchase results can only be routed once the billing helper exists; until then the
		// result is dropped, not even passed to the superclass.
		if (mHelper == null) return;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	public String getPromoJson(String packagename, String country, String ip, String userId) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		String url = clsHLOEQN.ServerURL.replace("#", "");
		// Parameters are joined in without URL encoding, so values must not contain characters
		// like '&', '=' or spaces.
		HttpGet httpGet = new HttpGet(url + "/gpromo/get_promo_apps.php" + 
					  	   		  	  "?package=" + packagename + 
					  	   		  	  "&country=" + country +
	               		  	  		  "&ip=" + ip + 
					  	   		  	  "&userid=" + userId);
		try {
		  HttpResponse response = client.execute(httpGet);
		  StatusLine statusLine = response.getStatusLine();
		  int statusCode = statusLine.getStatusCode();
		  // Only status 200 reads the body; any other status or an I/O error returns an empty
		  // string, so callers must treat "" as no data.
		  if (statusCode == 200) {
		    HttpEntity entity = response.getEntity();
		    InputStream content = entity.getContent();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		    String line;
		    while ((line = reader.readLine()) != null) {
		      builder.append(line);
		    }
		  } 
		} 
		catch (ClientProtocolException e) {
		    e.printStackTrace();
		} 
		catch (IOException e) {
		    e.printStackTrace();
		}      
		return builder.toString();
	}	
	
	
	/* методы для POLLFISH */
	@Override
	public void onPollfishOpened() { }
	
	@Override
	public void onPollfishSurveyReceived(boolean playServicesAvailable, int surveyPrice) {
		isSurveyAvailable = true;
		PollFish.hide();
	}
	
	@Override
	public void onPollfishClosed() {
		// Re-initializing right after close prepares the next survey; hide keeps the panel off
		// screen until the app asks to show it.
		PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);
		PollFish.hide();
	}
	
	@Override
	public void onPollfishSurveyCompleted(boolean playServicesAvailable, int surveyPrice) {
		if (selectedID != 0) {
			SharedPreferences.Editor edt = purchaseSettings.edit();
			// The unlock key is the program ID as a decimal string, for example "12"; ID 0 means
			// nothing is selected and nothing is stored.
			edt.putBoolean(((Integer)selectedID).toString(), true);
			edt.putBoolean("pollfishUnlock", true);
			edt.commit();
		}	
		PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);
		PollFish.hide();
		isSurveyAvailable = false;
	}

	/* методы для Vungle */
	@Override
	public void onAdPlayableChanged(boolean arg0) {
		isVideoAvailable = arg0;
	}
	
	@Override
	public void onAdUnavailable(String arg0) {
		isVideoAvailable = false;
	}
	
	@Override
	public void onVideoView(boolean isCompletedView, int watchedSeconds, int totalAdSeconds) {
		// засчитываем, если просмотрено хотя бы 80% видео
		if (((double) watchedSeconds / totalAdSeconds) >= 0.8)
			if (selectedID != 0) {
				SharedPreferences.Editor edt = purchaseSettings.edit();
				edt.putBoolean(((Integer)selectedID).toString(), true);
				edt.putBoolean("vungleUnlock", true);
				edt.commit();
			}
	}
	
	@Override
	public void onAdStart() { }
	
	@Override
	public void onAdEnd(boolean arg0) {
		isVideoAvailable = false;
	}

}
