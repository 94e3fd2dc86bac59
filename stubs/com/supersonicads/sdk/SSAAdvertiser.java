// Stand-in for the ad network's install tracker: app starts are not reported anywhere.
package com.supersonicads.sdk;

import android.content.Context;

public class SSAAdvertiser {
    public void reportAppStarted(Context context) {
    }
}
