// Stand-in for the survey SDK's listener interface.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playServicesAvailable, int surveyPrice);
}
