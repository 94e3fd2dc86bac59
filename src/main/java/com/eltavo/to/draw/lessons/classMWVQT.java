package com.eltavo.to.draw.lessons;

import android.content.Context;
import android.os.Bundle;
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
     * Field initializers run when the object is built, before onCreate.
     */
    double valueA = computeA(62);
    double valueB = computeB(4);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds the AdView from this field, so it must run after onCreate or the
        // context is null.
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
        // -16777216 is 0xFF000000, opaque black.
        this.adView.setBackgroundColor(-16777216);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(this.adView);
        // 8 is GONE: the banner takes no space until onAdLoaded sets it to 0, VISIBLE.
        this.adView.setVisibility(8);
        this.adView.loadAd(adRequest);
        AdListener adListener = new AdListener() {
            public void onAdLoaded() {
                classMWVQT.this.adView.setVisibility(0);
            }

            public void onAdFailedToLoad(int errorCode) {
                // Each failure sends a fresh request at once, with no delay or retry limit.
                AdRequest adRequest = new AdRequest.Builder().build();
                classMWVQT.this.adView.loadAd(adRequest);
            }
        };
        this.adView.setAdListener(adListener);
    }

    public void destroyAd() {
        // adView stays null until setAdView runs, so this may be called before any banner exists.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }
}
