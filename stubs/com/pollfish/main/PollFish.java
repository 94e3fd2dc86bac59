// Stand-in for the survey SDK. It never receives a survey by itself: a survey is available only
// when a test's own call hands one to the app's onPollfishSurveyReceived. show() then runs that
// survey to completion for the activity given to init.
package com.pollfish.main;

import android.app.Activity;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;

public class PollFish {
    private static Activity host;

    public static void init(Activity activity, String apiKey, Position position, int padding) {
        host = activity;
    }

    public static void show() {
        Activity activity = host;
        if (activity instanceof PollfishOpenedListener)
            ((PollfishOpenedListener) activity).onPollfishOpened();
        if (activity instanceof PollfishSurveyCompletedListener)
            ((PollfishSurveyCompletedListener) activity).onPollfishSurveyCompleted(true, 0);
        if (activity instanceof PollfishClosedListener)
            ((PollfishClosedListener) activity).onPollfishClosed();
    }

    public static void hide() {
    }
}
