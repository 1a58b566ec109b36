/*
 * Gives the Robolectric tests one way to start the app's launcher activity on faked hardware and
 * then drive it. launch must run before the other helpers: it resets and refills the shared
 * players list, registers the sound sources and an accelerometer, and sets the overlay permission,
 * all before the activity's setup runs. The other helpers find the effect dialog among the dialogs
 * Robolectric recorded as shown, and drive the activity through its start button and raw touch
 * events.
 */
package mobi.obvalia.android.brokenscreen;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import mobi.obvalia.android.brokenscreen.view.EffectDialog;

/**
 * Starts EffectActivity as the launcher does, on a device with an accelerometer and a media
 * decoder that knows the sounds.
 */
final class AppTestSupport {
    /** The media players the app made, in order. */
    static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    private AppTestSupport() {
    }

    static ActivityController<EffectActivity> launch(boolean overlayPermission) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // players is static, so it is cleared on each launch; otherwise players from an earlier
        // test would shift the indexes the tests read.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (int sound : new int[] { R.raw.glass, R.raw.glass2, R.raw.glass3 }) {
            // Each sound is keyed by the android.resource URI of its raw id and given a 200 ms
            // duration with no preparation delay, so playback ends after 200 ms of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        Shadows.shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With false, the activity asks for the overlay permission at start, as MenusTest checks.
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<EffectActivity> launcher = (Class<EffectActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already resumed.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    static void setPreference(String key, String value) {
        // commit() writes synchronously, so the value is stored before the next launch or resume
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    static EffectDialog effect() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns null when no EffectDialog has been shown; a dialog found here may have been
            // dismissed since, which is why effectShows also checks isShowing.
            if (dialog instanceof EffectDialog) return (EffectDialog) dialog;
        }
        return null;
    }

    static boolean effectShows() {
        return effect() != null && effect().isShowing();
    }

    static ImageView effectImage() {
        // The dialog's content frame holds the ImageView given to setContentView as child 0; this
        // throws when no effect has been shown yet.
        return (ImageView) ((ViewGroup) effect().findViewById(android.R.id.content)).getChildAt(0);
    }

    static void arm(EffectActivity activity) {
        // Arms the effect by the same click a user makes.
        activity.findViewById(R.id.btn_start).performClick();
    }

    static void touch(EffectActivity activity) {
        long now = SystemClock.uptimeMillis();
        // Only a DOWN event is sent, at (100, 200) with no meta state; no matching UP follows.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
    }
}
