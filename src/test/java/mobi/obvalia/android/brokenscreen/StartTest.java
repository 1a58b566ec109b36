/*
 * Smoke-tests the main screen after a launch with the overlay permission granted: nothing else is
 * started, the how-to text and both buttons show, the banner and the +1 button are in place, and a
 * run through the whole lifecycle to destroy leaves the sound player released.
 */
package mobi.obvalia.android.brokenscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenOpensWithBannerAndPlusOneAndSurvivesItsLifecycle() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();

        // No activity was started, so with the permission granted no settings request was made.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.howto_view).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_start).isShown());
        assertTrue(activity.findViewById(R.id.btn_settings).isShown());
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        // The +1 button carries this package's store page as its tag.
        assertEquals("https://play.google.com/store/apps/details?id=mobi.obvalia.android.brokenscreen",
                activity.findViewById(R.id.plus_one_button).getTag());

        controller.pause().resume().pause().stop().destroy();
        // END shows that the first player was released by the time destroy returned.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppTestSupport.players.get(0)).getState());
    }
}
