/*
 * Stand-in for the ads library's AdsManager (ad services are not rebuilt here). No ad ever loads
 * or shows: the interstitial call goes straight on to the listener's action, and the banner's
 * listener is never told that an ad loaded.
 */
package com.camocode.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;

public class AdsManager {

    public AdsManager(Activity activity) {
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    public void loadAdmobBanner(Activity activity, RelativeLayout container, AdListener listener) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
