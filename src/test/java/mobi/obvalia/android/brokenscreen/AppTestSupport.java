package mobi.obvalia.android.brokenscreen;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts EffectActivity as the launcher does, with the host's media decoder knowing the sounds.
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
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<EffectActivity> launcher = (Class<EffectActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }
}
