/*
 * Checks the effect's life in EffectActivity from end to end: arming with the start button, firing
 * on resume, touch or shake according to the effectTrigger setting, and resetting by a second
 * shake, the menu or leaving the screen. Preferences are set before launch so the activity's first
 * read already sees them. The effect is observed only through the shown EffectDialog, the recorded
 * media players, the vibrator shadow and the how-to view. Video ads are counted by a listener on
 * the ad SDK's singleton, which must be installed before the first reset.
 */
package mobi.obvalia.android.brokenscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mobi.obvalia.android.brokenscreen.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    /**
     * Sends three events whose axis sum swings 22, 0, 22 with no gap between them, which
     * ShakeDetectorTest shows is one shake.
     */
    private static void shake(EffectActivity activity) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] { 22, 0, 22 }) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
        }
    }

    /**
     * Back is acted on at the UP event, so both halves of the press are sent.
     */
    private static void pressBack(EffectActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startButtonArmsAndOnStartPlaysImageSoundAndVibration() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();
        assertFalse(effectShows());

        arm(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.howto_view).getVisibility());
        // With the default trigger an armed effect fires on resume, so a pause and resume plays
        // it.
        controller.pause().resume();

        assertTrue(effectShows());
        ImageView image = effectImage();
        // effect_6 is the image used when no effectImage is set; MenusTest shows an unknown name
        // falls back to it too.
        assertEquals(R.drawable.effect_6, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The default transparency of 22 leaves 100 - 22 = 78 percent opacity, an alpha of 0.78;
        // MenusTest's 40 likewise gives 0.6.
        assertEquals(0.78f, image.getAlpha(), 0.001f);
        assertTrue(players.get(0).isPlaying());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 100 ms and then vibrates for 150 ms; a repeat of -1 plays it once.
        assertArrayEquals(new long[] { 100, 150 }, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void touchTriggerPlaysOnATouchOnceArmedAndARepeatedTouchReplaysNothing() throws Exception {
        setPreference("effectTrigger", "OnTouch");
        EffectActivity activity = AppTestSupport.launch(true).get();
        touch(activity);
        assertFalse(effectShows());

        arm(activity);
        touch(activity);
        assertTrue(effectShows());
        assertTrue(players.get(0).isPlaying());
        // launch gave each sound 200 ms, so a second of idle time lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(players.get(0).isPlaying());
        touch(activity);
        // A further touch on the effect already showing starts no new sound.
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void shakeTriggerPlaysAndAShakeWhileShowingResetsWithTheVideoAdOnlyTheFirstTime() throws Exception {
        setPreference("effectTrigger", "OnShake");
        EffectActivity activity = AppTestSupport.launch(true).get();
        int[] videoAds = new int[1];
        // Installed before arming so that the ad request made by the reset is counted.
        VunglePub.getInstance().setEventListeners(new VideoAdCounter(videoAds));
        arm(activity);
        shake(activity);
        assertTrue(effectShows());

        // A second shake while the effect shows resets it and brings the how-to view back.
        shake(activity);
        assertFalse(effectShows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.howto_view).getVisibility());
        assertEquals(1, videoAds[0]);

        arm(activity);
        shake(activity);
        // Shake to show and shake to reset once more, yet the count stays 1: only the first reset
        // asks for a video ad.
        shake(activity);
        assertFalse(effectShows());
        assertEquals(1, videoAds[0]);
    }

    @Test
    public void menuResetAndLeavingTheScreenResetAndDisarm() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();
        arm(activity);
        controller.pause().resume();
        // Resetting from the options menu hides the effect and shows the how-to view again.
        shadowOf(activity).clickMenuItem(R.id.reset_effect);
        assertFalse(effectShows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.howto_view).getVisibility());
        // The reset also disarmed, so play_effect shows nothing until start is pressed again.
        shadowOf(activity).clickMenuItem(R.id.play_effect);
        assertFalse(effectShows());

        arm(activity);
        controller.pause().resume();
        assertTrue(effectShows());
        // Pausing alone resets the effect, and the following resume shows nothing, so it disarmed
        // as well.
        controller.pause();
        assertFalse(effectShows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.howto_view).getVisibility());
        controller.resume();
        assertFalse(effectShows());
    }

    @Test
    public void backIsIgnoredWhileTheLockedEffectShowsAndElseFinishes() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();
        arm(activity);
        controller.pause().resume();
        // lockBackButtonSwitch defaults to on, as MenusTest checks, so back is swallowed while the
        // effect shows.
        pressBack(activity);
        assertFalse(activity.isFinishing());

        // After a reset back finishes the activity as usual.
        shadowOf(activity).clickMenuItem(R.id.reset_effect);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** Counts the video ads asked for: the stand-in tells of each that none is available. */
    static class VideoAdCounter implements EventListener {
        /**
         * A one-slot array shared with the test, which reads count[0] after each step.
         */
        private final int[] count;

        VideoAdCounter(int[] count) {
            this.count = count;
        }

        @Override
        public void onAdUnavailable(String reason) {
            count[0]++;
        }

        /**
         * Only unavailability is counted; the other callbacks are left empty.
         */
        @Override
        public void onAdEnd(boolean wasCalledManually, boolean wasSuccessfulView) {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMilliseconds, int videoDurationMilliseconds) {
        }
    }
}
