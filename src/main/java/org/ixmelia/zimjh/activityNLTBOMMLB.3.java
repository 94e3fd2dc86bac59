package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.widget.ExpandableListView;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements  PollfishClosedListener, PollfishOpenedListener, PollfishSurveyCompletedListener,  PollfishSurveyReceivedListener, EventListener {

    int[] arAppID;
    String[] arTitle;
    String[] arStatusImg;
    String[] arImg;
    String[] arLoaded;
    boolean[] isLoading;
    int[] arSteps;
    int[] arOrder;
    int[] arLock;
    int[] arProgress;
    int[] arCategory;

    int[] arCatID;
    String[] arCatTitle;
    int[] arCatOrder;
    String[] arCatImage;
    String[] arCatStatusImg;
    ArrayList<Integer> catIDOrder;

    boolean isUpdated;
    activityLRTJUV resources;
    clsDSXEFKTQ mtools;
    ArrayList<ArrayList<Map<String, Object>>> data;
    ArrayList<Map<String, Object>> catData;
    int cntList;
    ProgressDialog dialog;
	final VunglePub vunglePub;
	
	private ArrayList<AsyncTask<String, Integer, Void>> loaders;

	private ExpandableListView lstMain;

    public void init () {
        clsHLOEQN.mContext = getApplicationContext();
        clsHLOEQN.LoadSettings();

            SharedPreferences settings =  getSharedPreferences("UPDATE", 0);
        getIntent().getExtras();
        isUpdated = settings.getBoolean("isUpdated", false);

        loaders = new ArrayList<AsyncTask<String, Integer, Void>>();

        setTitle(resources.getString("app_series"));
        clsHLOEQN.LaunchCounter++;
        // An empty .nomedia file in the external cache keeps the media scanner from indexing the
        // downloaded images.
        File f = new File(getExternalCacheDir().getAbsolutePath() + "/" + ".nomedia");
        if(!f.exists())
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        String locPath = getExternalCacheDir().getAbsolutePath();
        Log.v("myLogs", "MainList locPath: " + locPath);
        Document doc;
        try {
            // The FileInputStream gets a "file:" prefix, so it fails for a plain path and the URI
            // form in the catch does the actual load.
            doc = clsDSXEFKTQ.getXMLDocument(new FileInputStream("file:" + locPath + "/assets/" + "categorylist.xml"));
        } catch (FileNotFoundException e) {
            doc = clsDSXEFKTQ.getXMLDocument("file:" + locPath + "/assets/" + "categorylist.xml");
        }

        doc.getDocumentElement().normalize();
        // nodeList is not iterable, so we are using for loop
        Element elem = doc.getDocumentElement();
        NodeList Nodes = elem.getElementsByTagName("app");
        int cntCatList = Nodes.getLength();

        arCatID = new int[cntCatList];
        arCatTitle = new String[cntCatList];
        arCatOrder = new int[cntCatList];
        arCatImage = new String[cntCatList];
        arCatStatusImg= new String[cntCatList];

        // Indexes follow the raw node list, so any non-element entry leaves a zero id, null title
        // and zero order at that position.
        for (int i=0; i<Nodes.getLength(); i++ ) {
            org.w3c.dom.Node app = Nodes.item(i);
            if (app.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

                Element eElement = (Element) app;
                // getAttribute returns an empty string rather than null for a missing attribute,
                // so a missing id throws NumberFormatException here and the child-element fallback
                // isn't reached.
                try {
                    arCatID[i] = Integer.parseInt(eElement.getAttribute("id"));
                } catch(NullPointerException e) {
                    arCatID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
                }
                arCatTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
                // A literal backslash-n in the XML text becomes a real line break in the title.
                arCatTitle[i] = arCatTitle[i].replace("\\n", System.getProperty("line.separator"));
                arCatOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
                // The category image path uses the id padded to two digits, so id 7 gives
                // cat_07.png under the series folder.
                arCatImage[i] = locPath + "/assets/category/" + String.format(getString(R.string.serie) + "/cat_" + "%02d" + ".png", arCatID[i]);
                arCatStatusImg[i] = "";
            }
        }

        Document docFix;
        try {
            // Unlike the other two files, this tries the plain path first; the catch falls back to
            // the URI form.
            docFix = clsDSXEFKTQ.getXMLDocument(new FileInputStream(locPath + "/assets/" + "maindatalist_fix.xml"));
        } catch (FileNotFoundException e) {
            docFix = clsDSXEFKTQ.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist_fix.xml");
        }
        SparseIntArray dataFix = null;
        // The fix file is optional: with no document, dataFix stays null and every app keeps the
        // order from maindatalist.xml.
        if (docFix != null) {
            docFix.getDocumentElement().normalize();
            // nodeList is not iterable, so we are using for loop
            elem = docFix.getDocumentElement();
            Nodes = elem.getElementsByTagName("app");
            dataFix = new SparseIntArray();

            for (int i = 0; i < Nodes.getLength(); i++) {
                org.w3c.dom.Node app = Nodes.item(i);
                if (app.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

                    Element eElement = (Element) app;
                    int tmpID;
                    try {
                        tmpID = Integer.parseInt(eElement.getAttribute("id"));
                    } catch (NullPointerException e) {
                        tmpID = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
                    }
                    dataFix.put(tmpID, Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()));
                }
            }
        }

        // This result is overwritten a few lines below; when docFix is null, elem still points at
        // the category document here.
        Nodes = elem.getElementsByTagName("app");
        try {
            doc = clsDSXEFKTQ.getXMLDocument(new FileInputStream(locPath + "/assets/" + "maindatalist.xml"));
        } catch (FileNotFoundException e) {
            doc = clsDSXEFKTQ.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml");
        }

        doc.getDocumentElement().normalize();
        // nodeList is not iterable, so we are using for loop
        elem = doc.getDocumentElement();
        Nodes = elem.getElementsByTagName("app");
        cntList = Nodes.getLength();
        Log.v("myLogs", "MainList cntList : " + cntList);
        arAppID = new int[cntList];
        arTitle = new String[cntList];
        arSteps = new int[cntList];
        arLock = new int[cntList];
        arOrder = new int[cntList];
        arStatusImg= new String[cntList];
        isLoading = new boolean[cntList];
        arProgress = new int[cntList];
        arCategory = new int[cntList];

        for (int i=0; i<Nodes.getLength(); i++ ) {
            org.w3c.dom.Node app = Nodes.item(i);
            if (app.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {

                Element eElement = (Element) app;
                try {
                    arAppID[i] = Integer.parseInt(eElement.getAttribute("id"));
                } catch(NullPointerException e) {
                    arAppID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
                }
                arTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
                arTitle[i] = arTitle[i].replace("\\n", System.getProperty("line.separator"));
                arSteps[i] = Integer.parseInt(eElement.getElementsByTagName("lessons").item(0).getTextContent());
                arLock[i] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
                int tmpID;
                if (dataFix!=null) {
                    // An id listed in maindatalist_fix.xml overrides the app's own order; -1 marks
                    // an id missing from the fix file, so a fix order of -1 can't take effect.
                    tmpID = dataFix.get(arAppID[i], -1);
                    if (tmpID != -1) arOrder[i] = tmpID;
                    else
                        arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
                } else
                    arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
                arCategory[i] = Integer.parseInt(eElement.getElementsByTagName("category").item(0).getTextContent());
                // An app with order 0 pulls its whole category to order 0 as well, so that
                // category sorts first and gets the tutorial title set a few lines below.
                if (arOrder[i]==0) {
                   for (int j=0; j<arCatID.length; j++) {
                       if (arCatID[j] == arCategory[i]) {
                           arCatOrder[j] = 0;
                       }
                   }
                }
                isLoading[i] = false;
                arProgress[i] = 0;
                arStatusImg[i] = "";
                try {
                    String status = eElement.getAttribute("status").toString();
                    if (status.equals("new")) {
                        arStatusImg[i] = "ico_list_new";
                            for (int j=0; j<arCatID.length; j++) {
                                if (arCatID[j] == arCategory[i]) {
                                    arCatStatusImg[j] = "ico_list_new";
                                }
                            }
                    }
                    if (status.equals("upd")) {
                        arStatusImg[i] = "ico_list_upd";
                        for (int j=0; j<arCatID.length; j++) {
                            if (arCatID[j] == arCategory[i]) {
                                // An "upd" app marks its category with the "new" icon too, so a
                                // category shows one status icon for both cases.
                                arCatStatusImg[j] = "ico_list_new";
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // A missing status only skips the rest of this app's fields, which are already
                    // set by then, so the loop just moves on.
                    continue;
                }
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        lstMain = (ExpandableListView) findViewById(R.id.list);
        lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
        // These three series use a drawable separator; all others get transparent 2-pixel dividers
        // and padding of 1/80 of the screen size, e.g. 12 px on a 960-px width.
        if (getString(R.string.serie).equals("H9D") || getString(R.string.serie).equals("H4D") || getString(R.string.serie).equals("H2D")) {
            lstMain.setDivider(resources.getDrawable("separator"));
            lstMain.setChildDivider(resources.getDrawable("separator"));
        } else {
            lstMain.setPadding(width/80, height/80, width/80, height/80);
            lstMain.setDivider(getResources().getDrawable(android.R.color.transparent));
            lstMain.setDividerHeight(2);
            lstMain.setChildDivider(getResources().getDrawable(android.R.color.transparent));
        }

        // Vungle listeners are set after init, with this activity as the single listener for ad
        // events.
        vunglePub.init(this, getResources().getString(R.string.key_vungle));
        vunglePub.setEventListeners(this);

        arImg = new String[cntList];
        arLoaded = new String[cntList];
        for( int i=0; i<cntList; i++){
			
            // The "ico_not_loaded" marker doubles as the loaded test later on: an empty string
            // means the app's content is present.
            if (!mtools.isLoaded(arAppID[i])){
                arLoaded[i]="ico_not_loaded";
            }else arLoaded[i]="";

            // The icon path pads the app id to two digits, so id 5 gives app05/icon_<serie>.png.
            arImg[i]= locPath + "/assets/" + String.format("app%02d/icon_" + getString(R.string.serie) + ".png", arAppID[i]);
			
        }

        catData = new ArrayList<Map<String,Object>>(cntCatList);
        for (int i=0; i<cntCatList; i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(clsHLOEQN.ATTRIBUTE_NAME_TEXT, arCatTitle[i]);
            m.put(clsHLOEQN.ATTRIBUTE_NAME_ORDER, arCatOrder[i]);
            m.put(clsHLOEQN.ATTRIBUTE_NAME_ID, arCatID[i]);
            m.put(clsHLOEQN.ATTRIBUTE_NAME_IMAGE, arCatImage[i]);
            m.put(clsHLOEQN.ATTRIBUTE_NAME_IMAGE_STATUS, arCatStatusImg[i]);
            m.put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, false);
            catData.add(m);
        }
        Collections.sort(catData, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                // Category order is compared by subtraction; it holds only while the difference
                // fits in an int, so orders near Integer.MIN_VALUE or MAX_VALUE would sort
                // wrongly.
                return Integer.parseInt(lhs.get(clsHLOEQN.ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(rhs.get(clsHLOEQN.ATTRIBUTE_NAME_ORDER).toString());
            }
            });
        // After sorting, the category with the smallest order takes the tutorial title; with an
        // empty categorylist.xml there is no element 0 and this throws.
        catData.get(0).put(clsHLOEQN.ATTRIBUTE_NAME_TEXT, resources.getString("tutorial_title"));

        catIDOrder = new ArrayList<Integer>();
        for ( int i=0; i<cntCatList; i++) {
            catIDOrder.add(Integer.parseInt(catData.get(i).get(clsHLOEQN.ATTRIBUTE_NAME_ID).toString()));
        }


        // The capacity is cntList, but only cntCatList child lists are added; there is exactly one
        // child list per category, in the same order as catIDOrder.
        data = new ArrayList<ArrayList<Map<String, Object>>>(cntList);
        for(int u=0; u<cntCatList; u++) {
            ArrayList<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
            data.add(child);
        }
        for( int i=0; i<cntList; i++){

            // Apps that fail the integrity check are only logged and never appear in any category.
            if(checkAppIntegrity(i)) {


                Map<String, Object> m = new HashMap<String, Object>();
                m.put(clsHLOEQN.ATTRIBUTE_NAME_TEXT, arTitle[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_TEXT2, arSteps[i] + " " + resources.getString("lessons"));
                m.put(clsHLOEQN.ATTRIBUTE_NAME_IMAGE, arImg[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_LOCK, arLock[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_ID, arAppID[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_ORDER, arOrder[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_IMAGE_STATUS, arStatusImg[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, arLoaded[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_LOADING, isLoading[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_PROGRESS, arProgress[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_CATEGORY, arCategory[i]);
                m.put(clsHLOEQN.ATTRIBUTE_NAME_HIDE, false);

                // A category id not found in categorylist.xml sends the app to the first category
                // rather than dropping it.
                if (catIDOrder.contains(arCategory[i]))
                    data.get(catIDOrder.indexOf(arCategory[i])).add(m);
                else data.get(0).add(m);

                // A loaded app is added a second time, to the first category, as the same map
                // instance, so a change to one entry shows in both places.
                if (arLoaded[i].equals(""))
                    data.get(0).add(m);   // loaded apps are also listed in the first category

            } else {
                Log.v("myLogs", "Integrity check failed: " + i);
            }
        }

        for(int u=0; u<cntCatList; u++) {
            // Apps in each category are sorted by order with the same subtraction comparison, so
            // the same int range limit applies.
            Collections.sort(data.get(u), new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    return Integer.parseInt(lhs.get(clsHLOEQN.ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(rhs.get(clsHLOEQN.ATTRIBUTE_NAME_ORDER).toString());
                }
            });
        }

        initListView();
            // The dialog is dismissed only once the list view has been built.
            dialog.dismiss();
                // Start loading the first lesson when it isn't downloaded yet
                    if ( data.get(1).get(0).get(clsHLOEQN.ATTRIBUTE_NAME_LOADED).toString().equals("ico_not_loaded")) {
                        GetFirstLesson getFirstLesson = new GetFirstLesson();
                        // Before Honeycomb, execute already ran tasks in parallel; on later
                        // versions the pool executor is named so this download doesn't queue
                        // behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            getFirstLesson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else getFirstLesson.execute("");
                    }
        }
}
