/*
 * Checks the rating prompt EffectActivity shows on resume, and that each choice is reported to
 * Google Analytics. Time is faked by moving the last-launch date back in the rater's own
 * preferences file, not by changing the clock. The analytics dry run logs its would-be hits, and
 * assertHitTracked polls that log because the hits arrive asynchronously.
 */
package mobi.obvalia.android.brokenscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Moves the rater's stored date back by a day and a millisecond, then resumes. */
    private AlertDialog resumeADayLater(ActivityController<EffectActivity> controller) {
        SharedPreferences rater = app.getSharedPreferences("appraterPreferences", 0);
        // 86,400,001 ms is one millisecond over 24 hours, so a full day has passed since the
        // stored date.
        rater.edit().putLong("dateLastLaunch", rater.getLong("dateLastLaunch", 0) - 86400001L).commit();
        // Clearing the recorded dialogs means a null result shows that this resume made no prompt.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Google Analytics' dry run to log the event hit of the choice. */
    private static void assertHitTracked(String choice) throws InterruptedException {
        // Up to 100 checks 50 ms apart, so it gives up after about five seconds.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                // The hit must have the rate action, the dialog category and the choice as label;
                // the trailing comma keeps a longer label from matching.
                if (item.msg.startsWith("Dry run enabled. Would have sent hit")
                        && item.msg.contains("ea=rate, ec=dialog, el=" + choice + ",")) return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no hit for " + choice);
    }

    @Test
    public void promptShowsAfterTwoLaunchesAndADayAndEachChoiceIsTracked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Dry run keeps hits from being sent but still logs them under the GAv4 tag.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        // The first launch alone does not prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second launch a day later does: two launches and a day.
        AlertDialog dialog = resumeADayLater(controller);
        assertEquals(app.getString(R.string.apprater_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.apprater_button_later),
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Later is the neutral button.
        choose(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertHitTracked("Later");
        ShadowAlertDialog.reset();
        controller.pause().resume();
        // Right after Later, a resume with no further day passing shows nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Rate opens this package's store page with a VIEW intent.
        choose(resumeADayLater(controller), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mobi.obvalia.android.brokenscreen",
                store.getDataString());
        assertHitTracked("Rate");
        // After Rate no prompt appears even when another day has passed.
        assertNull(resumeADayLater(controller));
    }
}
