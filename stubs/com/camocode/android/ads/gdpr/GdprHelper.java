/*
 * Stand-in for the ads library's GDPR helper. With no ad service there is no consent form, so the
 * icon that would open it is not added.
 */
package com.camocode.android.ads.gdpr;

import android.app.Activity;

public class GdprHelper {

    public static void addGdprIcon(Activity activity) {
    }
}
