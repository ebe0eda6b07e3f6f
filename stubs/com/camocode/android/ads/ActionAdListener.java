/*
 * Stand-in for the ads library's ActionAdListener: the action that runs once an interstitial is
 * done (here at once, since no ad shows).
 */
package com.camocode.android.ads;

public interface ActionAdListener {
    void startAction();
}
