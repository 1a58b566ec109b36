/*
 * Contract for sending an analytics event made of a category, an action and a label.
 */
package mobi.obvalia.android.lib.analytics.tracking;

public interface EventTracker {
    public void track(String category, String action, String label);
}
