package mobi.obvalia.android.brokenscreen;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts EffectActivity as the launcher does, on a device with an accelerometer and a media
 * decoder that knows the sounds.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static ActivityController<EffectActivity> launch(boolean overlayPermission) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : new int[] { R.raw.glass, R.raw.glass2, R.raw.glass3 }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        Shadows.shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<EffectActivity> launcher = (Class<EffectActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }
}
