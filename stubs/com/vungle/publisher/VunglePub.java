// Stand-in for the video ad SDK. It never has a video by itself: a video is playable only when a
// test's own call tells the app through onAdPlayableChanged(true). playAd() then plays a whole
// 30-second video to the listeners.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private EventListener[] listeners = new EventListener[0];

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void playAd() {
        for (EventListener l : listeners) {
            l.onAdStart();
            l.onVideoView(true, 30, 30);
            l.onAdEnd(false);
        }
    }
}
