// Stand-in for the video ad SDK's listener interface.
package com.vungle.publisher;

public interface EventListener {
    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdUnavailable(String reason);

    void onVideoView(boolean isCompletedView, int watchedSeconds, int totalAdSeconds);

    void onAdStart();

    void onAdEnd(boolean wasCallToActionClicked);
}
