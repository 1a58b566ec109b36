package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain interstitial ad SDK, which no registry here serves: it keeps the
 * calls of the app working and shows no ads.
 */
public class AppBrain {
    private static final AdService ADS = new AdService();

    /**
     * Does nothing here, whereas the AppBrain SDK sets itself up for the given context.
     */
    public static void init(Context context) {
    }

    /**
     * Every call returns the same shared AdService.
     */
    public static AdService getAds() {
        return ADS;
    }
}
