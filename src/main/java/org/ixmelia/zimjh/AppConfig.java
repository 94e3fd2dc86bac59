/*
 * Holds app-wide constants (file names, image extensions, status strings, lock codes and the map
 * keys the list adapters read) plus mutable static state shared across the app. Two of those
 * values, the launch counter and the lock flag, are stored in private shared preferences. mContext
 * must be assigned before LoadSettings or SaveSettings runs, since both open the preferences
 * through it.
 */
package org.ixmelia.zimjh;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
	// # CONFIG #    
    public static final String nameNoMedia = ".nomedia";
	public static final String imgIconFile = "icon_";
	public static final String xmlDataFile = "maindatalist.xml";
	public static final String xmlDataFile2 = "maindata2.xml";
	public static final String xmlDataFixFile = "maindatalist_fix.xml";
	public static final String xmlListFile = "listdata.xml";
	public static final String xmlCategoriesFile = "categorylist.xml";
	public static final String imgExt = ".png";
	public static final String imgExt2 = ".jpg";
	public static final String namePxStep = "step_";
	public static final String namePxLesson = "lesson";
	public static final String namePxApp = "app";
	
	/**
	 * Static and set from outside; LoadSettings and SaveSettings dereference it directly, so
	 * calling either while it is still null throws a NullPointerException.
	 */
	public static Context mContext;
	
	public static final String zipAssets = "assets.zip"; 	
	public static final String imgBackgorundFile = "bg.png";
	public static final String imgLoadedFile = "icon_loaded.png";
	public static final String imgIconLockFile = "icon_lock.png";
		
	public static String ServerURL = "";			// # CONFIG #
		
	/**
	 * The adapter treats a status equal to this empty string as "no badge" and hides the icon; any
	 * other status or loaded value is passed to ExternalResources.getDrawable as a drawable name.
	 */
	public static final String appSAME = "";
	public static final String appNEW = "new";
	public static final String appUPD = "upd";	
	public static final String appHIDE = "hide";
	
	public static final int alfaOn = 100;
	public static final int alfaOff = 255;
		
	public static final int LOCK_NO = 0;
	public static final int LOCK_RATE = 1;
	public static final int LOCK_BUY = 2;
	public static final int LOCK_POLL = 3;
	public static final int LOCK_VIDEO = 4;
	
	public static boolean isLocked = true;	// # CONFIG #
	public static int serverPref;	// # CONFIG #
	public static String country;	// # CONFIG #
	public static long LaunchCounter = 0;
	public static final long MaxLaunchCounter = 3;

	/**
	 * Keys into each item map the adapter reads; the adapter calls toString() on every value it
	 * looks up, so each of these keys it reads must be present in every map.
	 */
	public static String ATTRIBUTE_NAME_TEXT = "text";
    public static String ATTRIBUTE_NAME_TEXT2 = "text2";
    public static String ATTRIBUTE_NAME_IMAGE = "image";
    public static String ATTRIBUTE_NAME_IMAGE_LOCK = "image2";
    public static String ATTRIBUTE_NAME_LOCK = "lock";
    public static String ATTRIBUTE_NAME_ORDER = "order";
    public static String ATTRIBUTE_NAME_ID = "id";
    
	
    public static String ATTRIBUTE_NAME_IMAGE_STATUS = "status";
    public static String ATTRIBUTE_NAME_LOADED = "loaded";
        
    public static String ATTRIBUTE_NAME_LOADING = "loading";
    public static String ATTRIBUTE_NAME_PROGRESS = "progress";
    
	public static String ATTRIBUTE_NAME_CATEGORY = "category";
	public static String ATTRIBUTE_NAME_RATE = "rate";
	public static String ATTRIBUTE_NAME_RATE2 = "ratedescr";
    public static String ATTRIBUTE_NAME_HIDE = "hide";
	public static String deviceId;
	
	
	/**
	 * Fetched again in both methods instead of being cached once, so neither depends on the other
	 * having run first.
	 */
	private static SharedPreferences settings;
	private static final String PREFS_NAME = "H2D_PREFS";
	
	/**
	 * Overwrites the in-memory values with the stored ones, falling back to 0 launches and locked
	 * (true) when nothing has been saved yet.
	 */
	public static void LoadSettings() {
    	settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	LaunchCounter = settings.getLong("LaunchCounter", 0);
    	
    	isLocked = settings.getBoolean("ItemsLock", true);
    }

	/**
	 * Writes the current static values under the same keys LoadSettings reads; commit() writes
	 * synchronously on the calling thread.
	 */
	public static void SaveSettings() {
		settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    			
    	editor.putLong("LaunchCounter", LaunchCounter);
    	editor.putBoolean("ItemsLock", isLocked);
    	
    	editor.commit();
    }
	
    
}
