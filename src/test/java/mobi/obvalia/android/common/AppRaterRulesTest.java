/*
 * Runs the same script of launches, day jumps and button choices against two rater classes and
 * expects the same stored state and reported choices from both. Both raters share the
 * appraterPreferences file of a bare activity, which the test edits directly and clears between
 * phases. check is the single step: it may age the last-launch date, runs one launch and returns
 * the prompt if one appeared.
 */
package mobi.obvalia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.obvalia.android.common.ui.AppRater;

/**
 * The launch and day rules of both raters, lib.util.AppRater and common.ui.AppRater, each asked
 * with two launches and one day, lib.util.AppRater also with 30 days, and what each choice stores.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterRulesTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The file the raters are expected to use; the test reads and edits their keys here.
     */
    private final SharedPreferences prefs = activity.getSharedPreferences("appraterPreferences", 0);
    private final List<String> choices = new ArrayList<String>();

    private AlertDialog check(Runnable launch, boolean dayPassed) {
        if (dayPassed) {
            // Moves the stored date back by 86,400,001 ms, just over a day, so the day rule is
            // met.
            prefs.edit().putLong("dateLastLaunch", prefs.getLong("dateLastLaunch", 0) - 86400001L).commit();
        }
        // Clearing the recorded dialogs means a null result shows that this launch made no prompt.
        ShadowAlertDialog.reset();
        launch.run();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRules(Runnable launch) {
        assertNull(check(launch, false));
        assertNull(check(launch, false));
        // Two launches with no day passing prompt nothing but are both counted.
        assertEquals(2, prefs.getLong("launchCount", 0));

        // With two launches and a day the prompt shows, and Later leaves dontShowAgain false.
        choose(check(launch, true), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("dontShowAgain", false));
        // Right after Later, a launch with no day passing shows nothing.
        assertNull(check(launch, false));
        // A day later it prompts again, and Never sets dontShowAgain.
        choose(check(launch, true), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dontShowAgain", false));
        // Once dontShowAgain is set, no prompt appears even after a day.
        assertNull(check(launch, true));
        // Six launches ran so far, yet the stored count must be 5.
        assertEquals(5, prefs.getLong("launchCount", 0));

        // Clearing the file starts the Rate path from scratch.
        prefs.edit().clear().commit();
        check(launch, false);
        // One plain launch and one a day later make the two launches; Rate sets dontShowAgain and
        // opens the given address.
        choose(check(launch, true), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("dontShowAgain", false));
        assertEquals("https://rate.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
        // The listener saw one choice per button, in the order they were pressed.
        assertEquals(Arrays.asList("Later", "Never", "Rate"), choices);
    }

    @Test
    public void libUtilRaterPromptsAfterTheLaunchesAndDaysAndStoresEachChoice() {
        final mobi.obvalia.android.lib.util.AppRater rater = new mobi.obvalia.android.lib.util.AppRater(activity,
                0, "https://rate.example/app", "title", "message", "Rate", "Later", "Never");
        rater.addListener(choice -> choices.add(choice.name()));
        // Asked for one launch and 30 days, a single launch with no day passing prompts nothing.
        assertNull(check(() -> rater.checkLaunchConditions(1, 30), false));
        // Clears the launch that check recorded, so assertRules starts from zero.
        prefs.edit().clear().commit();
        assertRules(() -> rater.checkLaunchConditions(2, 1));
    }

    @Test
    public void commonUiRaterPromptsAfterTheLaunchesAndDaysAndStoresEachChoice() {
        final AppRater rater = new AppRater(activity, 0, "https://rate.example/app", "title", "content",
                "Rate", "Later", "Never");
        rater.addListener(result -> choices.add(result.name()));
        // The common.ui rater is driven through launchIfApplicable with the same two launches and
        // one day.
        assertRules(() -> rater.launchIfApplicable(2, 1));
    }
}
