/*
 * Activity subclass that adds a smart-banner ad to a layout supplied by the caller, hiding it
 * until an ad loads and requesting again after each failure. onCreate must run before setAdView,
 * because the AdView is built from the context field set there. destroyAd does nothing if no
 * banner was ever created.
 */
package com.eltavo.to.draw.lessons;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ixmelia.zimjh.activityPHECITH;

public class classMWVQT extends activityPHECITH {
    AdView adView;
    Context context;
    LinearLayout view;
    /**
     * Math.cos and Math.sin take radians, so 70 is about 0.885 radians after full turns, and
     * valueA is about 62 × (0.633 + 0.774) ≈ 87.2. valueB is about 4 × (0.880 − 0.475) ≈ 1.62.
     * Both are computed during field initialization, before onCreate.
     */
    double valueA = computeA(62);
    double valueB = computeB(4);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
    }

    public void showAdFullscreen() {
    }

    double computeA(int a) {
        return (((double) a) * Math.cos(70.0d)) + (((double) a) * Math.sin(70.0d));
    }

    double computeB(int b) {
        return (((double) b) * Math.cos(188.0d)) + (((double) b) * Math.sin(188.0d));
    }

    public void setAdView(LinearLayout layout) {
        this.adView = new AdView(this.context);
        this.adView.setAdUnitId(getString(R.string.key_admob));
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView.setBackgroundColor(Color.BLACK);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(this.adView);
        // The banner takes no space until onAdLoaded makes it visible.
        this.adView.setVisibility(View.GONE);
        this.adView.loadAd(adRequest);
        AdListener adListener = new AdListener() {
            public void onAdLoaded() {
                classMWVQT.this.adView.setVisibility(View.VISIBLE);
            }

            // A new request is built on every failure, so loading repeats until one succeeds.
            public void onAdFailedToLoad(int errorCode) {
                AdRequest adRequest = new AdRequest.Builder().build();
                classMWVQT.this.adView.loadAd(adRequest);
            }
        };
        this.adView.setAdListener(adListener);
    }

    public void destroyAd() {
        if (this.adView != null) {
            this.adView.destroy();
        }
    }
}
