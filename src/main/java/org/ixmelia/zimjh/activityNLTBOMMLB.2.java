package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Cache;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.util.ArrayList;
import org.ixmelia.zimjh.util.IabHelper;
import org.ixmelia.zimjh.util.IabResult;
import org.ixmelia.zimjh.util.Inventory;

@SuppressLint("NewApi") public class activityNLTBOMMLB 
extends Activity 
implements 
 PollfishClosedListener, 
 PollfishOpenedListener, 
 PollfishSurveyReceivedListener, 
 PollfishSurveyCompletedListener, 
 EventListener {
  
 
 public static activityNLTBOMMLB activity;
 IabHelper mHelper;
 Context context;
 SharedPreferences purchaseSettings;
 clsDSXEFKTQ mtools;
 activityLRTJUV resources;
 String price,priceAll;  
 int[] arAppID;
 int cntList;
 ProgressDialog dialog;

 /**
  * Reduces to 40 * base654 + 21, e.g. 2 gives 101.
  */
 int iFUNC654(int base654) { return (base654 * 44) - (base654 * 4) + 21; }
 int iFUNC655(int base655) { return (base655 * 18) - (base655 * 46) + 56; }
 int iFUNC656(int base656) { return (base656 * 90) + (base656 * 13) - 74; }
 double iFUNC657(int base657) { return (base657 * Math.cos(30D)) + (base657 * Math.sin(30D)); }
 int iFUNC658(int base658) { return (base658 * 92) + (base658 * 31) + 0; }
 int iFUNC659(int base659) { return (base659 * 28) - (base659 * 31) + 30; }
 double iFUNC660(int base660) { return (base660 * Math.cos(352D)) + (base660 * Math.sin(352D)); }
 int iFUNC661(int base661) { return (base661 * 96) - (base661 * 91) + 91; }
    
 @Override
     protected void onCreate(Bundle savedInstanceState){
  Cache.l(this); 
  super.onCreate(savedInstanceState);
  
  setContentView(R.layout.activity_list);
  
  // Mode 0 keeps the preferences file private to this app.
  purchaseSettings = getSharedPreferences("Purchase", 0); 

  dialog=new ProgressDialog( this );
  dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
  dialog.setMessage( "Starting. Please wait..." );
  dialog.setCanceledOnTouchOutside( false );
  dialog.show();

  context=this;
  mtools = new clsDSXEFKTQ( this ); 
  
  // Each new instance replaces this static reference, so it points at the most recently created
  // activity.
  activity=this;
  resources= new activityLRTJUV( this );
  
  Handler handler = new Handler();
  // init runs 200 ms later on the main thread, after onCreate has returned and the spinner dialog
  // is showing.
  handler.postDelayed(new Runnable() 
  {
   public void run() { init();  }
  }, 200); 
  
  

String base64EncodedPublicKey="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs2ISPktWcB6kwkK9hE"+
"/7FYmsuY40u9J9uCb6CZqRmTaUSy0dgBNZACYRJ4zd+YL9A663fpvJv83CgXCj2G7uBaabHTBlMjZzXAtzvKAzKQaWmr/Q68KEwmdismxrSlqsGR"+
"pWddTr0Sn79R+pf6UC7IZmbjPJjJCsCVg1lP0win/dhp9CG/AtXe8z/0Mh8RF8jt1Ew4HqXiv5tzD54DrjslpCxl42CQBq/UxTR/X4geuEya/4pQ/L"+
"L2nfPq5ZPNa27rXt/DaHiK72QGYm8FElEQbz4wxlhyyfJ4BFxKkCguowZ09o7XMXFyQiBvaiHoHA+jAAE9Cj/BmxnZZ1n4R51QIDAQAB";
  
  mHelper = new IabHelper( this, base64EncodedPublicKey );
  mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() 
  {
   public void onIabSetupFinished(IabResult result) { 
    if (!result.isSuccess()) {}
  
    IabHelper.QueryInventoryFinishedListener 
    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
     {
     public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      if (result.isFailure()) {}
      else
      {

        // getSkuDetails throws or yields null when the SKU was not returned, so the catch falls
        // back to an empty price.
        try { price = inventory.getSkuDetails( "14" ).getPrice().trim();  }
        catch( Exception e){price=""; }
        
        try { priceAll=inventory.getSkuDetails( "1000" ).getPrice().trim();  }
        catch( Exception e){priceAll=""; }
       
        // Only a known price gets parentheses, e.g. "$0.99" becomes "($0.99)"; an empty price
        // stays empty.
        if (!price.equals("")) price="("+ price + ")";
        if (!priceAll.equals("")) priceAll="("+priceAll+")";
         
          SharedPreferences.Editor editor = purchaseSettings.edit(); 
            for(int i=0;i<cntList;i++){
             // SKU ids are the decimal form of each app ID (e.g. 14 becomes "14"). arAppID must
             // hold at least cntList entries by the time this callback runs.
             if (inventory.hasPurchase( Integer.valueOf(arAppID[i]).toString() )){
              editor.putBoolean(Integer.valueOf(arAppID[i]).toString(), true );
              // Owning any one listed item is enough to set hideAd; the flag is only ever set to
              // true here.
              editor.putBoolean("hideAd", true );
             }
             editor.commit();   
            }
       }
     }
    };
    
    
    // These must match the SKUs read back in the inventory listener, or their prices stay empty.
    ArrayList<String> additionalSkuList = new ArrayList<String>();
    additionalSkuList.add("14");
    additionalSkuList.add("1000");

    // Passing true asks for SKU details as well as owned purchases, which the price lookups need.
    mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);  
    
   } });

  
 }
 
 
}
