package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.util.ArrayList;
import java.util.Map;
import org.ixmelia.zimjh.loaders.activityRLA;

@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements
        PollfishSurveyReceivedListener, PollfishClosedListener,
        PollfishSurveyCompletedListener, PollfishOpenedListener,
        EventListener {
    public static activityNLTBOMMLB activity;


    SharedPreferences purchaseSettings;

    private ExpandableListView lstMain;

    ArrayList<ArrayList<Map<String, Object>>> data;
    ArrayList<Map<String, Object>> catData;
    ArrayList<Pair> lessons;

    boolean isUpdated;
    clsDSXEFKTQ mtools;
    activityRLA updater;


    /**
     * Map a position among visible groups to its index in catData, skipping entries whose hide
     * attribute parses as true. If position is past the last visible group, position itself is
     * returned.
     */
    public int getGroupID(int position) {
        int i = -1;
        for (int id = 0; id < catData.size(); id++) {
            if (!Boolean.parseBoolean(catData.get(id).get(clsHLOEQN.ATTRIBUTE_NAME_HIDE).toString())) {
                i++;
            }
            // Checked after every entry, so a hidden entry right after the match cannot be
            // returned: i only reaches position on a visible one.
            if (i == position) {
                return id;
            }
        }
        return position;
    }

    /**
     * Same mapping as getGroupID, over the lessons of one group; group must already be a raw index
     * into data.
     */
    public int getLessonID(int position, int group) {
        int i = -1;
        for (int id = 0; id < data.get(group).size(); id++) {
            if (!Boolean.parseBoolean(data.get(group).get(id).get(clsHLOEQN.ATTRIBUTE_NAME_HIDE).toString())) {
                i++;
            }
            if (i == position) {
                return id;
            }
        }
        return position;
    }

    // Scales the sum of cos and sin of a fixed angle by the given value
    double scaledCosSin304(int value) {
        return value * Math.cos(304.0) + value * Math.sin(304.0);
    }


    @SuppressLint("NewApi")
    public void initListView() {


        // On the first start the tutorial listener replaces the normal one, and the flag is
        // cleared at once so later starts take the normal path.
        if (purchaseSettings.getBoolean("showTutorial", true)) {
            //First start in Opened Application
            SharedPreferences.Editor editor = purchaseSettings.edit();
            editor.putBoolean("showTutorial", false);
            editor.commit();


            //Set Click Listener
            setTutorialOnClickListener(lstMain);
        } else {

            LinearLayout list = (LinearLayout) findViewById(R.id.bglist);

            // All four conditions are evaluated before the ad view is attached;
            // activityPHECITH.activity must be non-null for setAdView.
            boolean adNull = (list != null) & mtools.isOnline() & activityPHECITH.activity != null && !purchaseSettings.getBoolean("hideAd", false);
            if (adNull)
                activityPHECITH.activity.setAdView(list);


            //Set Click Listener
            setNormalOnClickListener(lstMain);

            lstMain.expandGroup(0);

            // The update dialog shows once; clearing the flag stops it on the next start. The
            // check for updates waits one second and runs only when online.
            if (isUpdated) {
                showOnUpdateDialog();
                SharedPreferences settings = getSharedPreferences("UPDATE", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isUpdated", false);
                editor.commit();
            } else if (mtools.isOnline()) {
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        updater = new activityRLA(activity, activityNLTBOMMLB.this);
                        updater.execute("/draw");
                    }
                }, 1000);
            }

        }

        // Runs on both paths, so lessons is always reloaded.
        lessons = loadXMLInfo();
    }


    public int getHeightOfMultiLineText(String text, int textSize,
                                        int width) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        int B = 0;
        int start = 0;
        // Count how many lines the text wraps into at the given width; breakText measures forward
        // from start, so each pass consumes one line.
        while (start < text.length()) {
            start += paint.breakText(text, start, text.length(), true, width, null);
            B++;
        }
        Rect bounds = new Rect();
        paint.getTextBounds("Yy", 0, 2, bounds);
        double spacingMultiplier = 0.25;
        double spacingAddition = 0;
        // Gaps between lines are a quarter of the "Yy" line height, only between lines: 3 lines of
        // height 20 give 2*20*0.25 + 3*20 = 70. Empty text gives 0.
        return (int) Math.floor(Math.max(0, B - 1) * bounds.height()
                * spacingMultiplier + B * bounds.height() + spacingAddition);
    }

    // Scales the sum of cos and sin of a fixed angle by the given value
    double scaledCosSin272(int value) {
        return value * Math.cos(272.0) + value * Math.sin(272.0);
    }

}
