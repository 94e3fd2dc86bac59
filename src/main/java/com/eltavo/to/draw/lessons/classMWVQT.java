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

    public void setAdView(LinearLayout relativeLayout) {
        this.adView = new AdView(this.context);
        this.adView.setAdUnitId(getString(R.string.key_admob));
        double val245 = 25.0d + (Math.sin(350.0d) * Math.cos(350.0d));
        double val231 = 61.0d + val245 + Math.tan(350.0d);
        this.adView.setAdSize(AdSize.SMART_BANNER);
        double test23 = 93.0d * Math.random();
        double val232 = test23 + (Math.random() * Math.random());
        // -16777216 is 0xFF000000, opaque black.
        this.adView.setBackgroundColor(-16777216);
        double test24 = 70.0d * Math.sin(95.0d);
        double val233 = (Math.random() * (test24 + Math.log(71.0d))) + Math.cos(193.0d);
        AdRequest adRequest = new AdRequest.Builder().build();
        double tangent2 = Math.tan(168.0d) * 85.0d;
        double val234 = tangent2 + Math.cos(168.0d);
        relativeLayout.addView(this.adView);
        double val246 = 37.0d + (Math.sin(265.0d) * Math.cos(265.0d));
        double val235 = 47.0d + val246 + Math.tan(265.0d);
        // 8 is GONE: the banner takes no space until onAdLoaded sets it to 0, VISIBLE.
        this.adView.setVisibility(8);
        double val2310 = Math.sin(133.0d) + Math.cos(133.0d);
        this.adView.loadAd(adRequest);
        double val236 = 18.0d + Math.cos(24.0d);
        double val247 = val236 * Math.sin(24.0d);
        AdListener anonymousClass1 = new AdListener() {
            public void onAdLoaded() {
                classMWVQT.this.adView.setVisibility(0);
            }

            public void onAdFailedToLoad(int errorCode) {
                // Each failure sends a fresh request at once, with no delay or retry limit.
                AdRequest adRequest = new AdRequest.Builder().build();
                classMWVQT.this.adView.loadAd(adRequest);
                double test = 67.0d * Math.sin(65.0d);
                double val7 = (Math.random() * (test + Math.log(85.0d))) + Math.cos(331.0d);
            }
        };
        this.adView.setAdListener(anonymousClass1);
        double val248 = Math.tan(233.0d) * 41.0d;
        double val237 = val248 + Math.cos(233.0d);
    }

    public void destroyAd() {
        // adView stays null until setAdView runs, so this may be called before any banner exists.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }
}
