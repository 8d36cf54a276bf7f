/*
 * Static helper that opens a store listing through a VIEW intent, trying the market scheme first
 * and the web address after it.
 */
package com.cyrenex.enjoynews.java;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketLauncher {

    private MarketLauncher() {
    }

    /**
     * Opens the store page of packageName: in the market app, or, when webOnly is set or no
     * market app is installed, the Google Play web page. Callers may pass an application context,
     * so the intent starts a new task.
     */
    public static void openMarket(Context context, String packageName, boolean webOnly) {
        if (!webOnly) {
            try {
                context.startActivity(viewIntent("market://details?id=" + packageName));
                // Returns once the market app has taken the intent, so the web page opens only on
                // the fallback path.
                return;
            } catch (ActivityNotFoundException e) {
                // no market app: the web page below
            }
        }
        // If nothing handles the https address either, the ActivityNotFoundException reaches the
        // caller.
        context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + packageName));
    }

    private static Intent viewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
