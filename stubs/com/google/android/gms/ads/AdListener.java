/*
 * Stand-in for the mobile ads SDK's AdListener, with the one callback that the app overrides.
 * Nothing calls it, since no ad loads here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
