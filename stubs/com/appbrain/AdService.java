package com.appbrain;

import android.app.Activity;

/**
 * Stand-in for AppBrain's ad service: there is no ad network here, so no interstitial is shown.
 */
public class AdService {
    /**
     * Returns whether an interstitial was shown: never, here.
     */
    public boolean maybeShowInterstitial(Activity activity) {
        // The activity argument is ignored here, whereas the AppBrain SDK uses it to display the
        // interstitial.
        return false;
    }
}
