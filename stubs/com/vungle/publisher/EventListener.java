package com.vungle.publisher;

/**
 * Stand-in for the Vungle video ad SDK's listener, which no registry here serves.
 */
public interface EventListener {
    /**
     * VunglePub in these stubs only ever calls onAdUnavailable, so the other callbacks never fire
     * here.
     */
    void onAdEnd(boolean wasCalledManually, boolean wasSuccessfulView);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onVideoView(boolean isCompletedView, int watchedMilliseconds, int videoDurationMilliseconds);
}
