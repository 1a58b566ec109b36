/*
 * Implements EventTracker with Google Analytics: the constructor builds a tracker from an XML
 * configuration resource, and each track call sends one event hit with the given category, action
 * and label.
 */
package mobi.obvalia.android.lib.analytics.tracking.impl.google;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.obvalia.android.lib.analytics.tracking.EventTracker;

public class GoogleAnalyticsTracker implements EventTracker {
    private final Tracker tracker;

    public GoogleAnalyticsTracker(Context context, int configId) {
        // configId is an XML resource id, such as R.xml.global_tracker in EffectActivity.
        tracker = GoogleAnalytics.getInstance(context).newTracker(configId);
    }

    @Override
    public void track(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
