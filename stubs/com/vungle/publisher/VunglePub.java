package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Vungle video ad SDK, which no registry here serves. There is no ad network
 * here: playAd tells the listeners that no ad is available.
 */
public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context and app id, whereas the Vungle SDK starts its ad service with them.
     */
    public void init(Context context, String appId) {
    }

    /**
     * Each call drops the earlier listeners before adding the new ones.
     */
    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void playAd() {
        // No video is played: every listener at once gets onAdUnavailable with a fixed reason,
        // whereas the Vungle SDK would play an ad and report its start and end.
        for (EventListener listener : listeners) {
            listener.onAdUnavailable("no ad network");
        }
    }

    /**
     * Both lifecycle hooks are empty here, whereas the Vungle SDK pauses and resumes its playback
     * state in them.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
