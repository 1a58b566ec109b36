/*
 * Checks every way into EffectActivity's commands: the overlay permission flow at start, the popup
 * menu behind the settings button, the options menu, the settings screen, and the about and
 * changes dialogs. Tests drive the UI through Robolectric shadows and idle the main looper after
 * dialog clicks, so posted work such as dismissal has run before the asserts. Started intents are
 * read back from ShadowActivity in order, and each getNext call consumes one.
 */
package mobi.obvalia.android.brokenscreen;

import static mobi.obvalia.android.brokenscreen.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * The store search the more-apps item must open, checked from both the popup and the options
     * menu.
     */
    private static final String MORE_APPS = "https://play.google.com/store/search?q=broken%20screen&c=apps";

    /** Opens the popup menu with the menu button and chooses the item. */
    private static void choosePopupItem(EffectActivity activity, int itemId) {
        // Clicking the settings button opens the popup, which Robolectric records as the
        // application's latest popup window.
        activity.findViewById(R.id.btn_settings).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        // Items are matched by id rather than by position, so a reordered menu still works; a
        // missing id fails with an AssertionError.
        for (int position = 0; position < list.getCount(); position++) {
            if (((MenuItem) list.getItemAtPosition(position)).getItemId() == itemId) {
                // A null view still fires the list's item-click listener for that position.
                list.performItemClick(null, position, 0);
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /**
     * Casts to the support library's AlertDialog, so only such dialogs, like the permission
     * dialogs, may be passed here.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs what the click posted, such as the dialog's dismissal, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayPermissionIsAskedForOnceThenExplainedWithRetryAndQuit() throws Exception {
        // Launched without the permission, the activity asks for it at once through the system
        // settings screen for this package.
        ActivityController<EffectActivity> controller = AppTestSupport.launch(false);
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        // 20001 is the request code the activity is expected to use, here and on retry.
        assertEquals(20001, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:mobi.obvalia.android.brokenscreen", request.intent.getDataString());
        controller.pause().resume();
        // The first request was consumed above, so null means the pause and resume did not ask
        // again.
        assertEquals(null, activity.getNextStartedActivityForResult());

        // Returns from settings without granting; canDrawOverlays is still false from launch.
        activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.overlay_permission_disclaimer_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button retries by starting the same request again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(20001, activity.getNextStartedActivityForResult().requestCode);

        // A second refusal shows the explanation again, and its negative button finishes the
        // activity.
        activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void popupMenuPlaysTheVideoAdOnceAndEachItemDoesItsJob() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();
        int[] videoAds = new int[1];
        // The counter class comes from EffectTest and counts each onAdUnavailable call.
        VunglePub.getInstance().setEventListeners(new EffectTest.VideoAdCounter(videoAds));
        arm(activity);

        // Once armed, play_effect shows the effect at once.
        choosePopupItem(activity, R.id.play_effect);
        assertTrue(effectShows());
        choosePopupItem(activity, R.id.reset_effect);
        assertFalse(effectShows());
        // The reset from the popup asked for exactly one video ad.
        assertEquals(1, videoAds[0]);

        choosePopupItem(activity, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choosePopupItem(activity, R.id.hide_ad);
        // Hiding the ad makes the banner INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
        controller.pause().resume();
        // The banner comes back on the next resume.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
        choosePopupItem(activity, R.id.more_apps);
        // The more-apps item opens the store search with a VIEW intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(MORE_APPS, browser.getDataString());
        choosePopupItem(activity, R.id.settings);
        // Settings starts EffectPreferenceActivity by its explicit class.
        assertEquals(EffectPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsMenuShowsPlayOrResetByTheEffectsStateAndHandlesItsItems() throws Exception {
        EffectActivity activity = AppTestSupport.launch(true).get();
        // The shadow returns the options menu the activity built, so the checks below see the live
        // items.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.play_effect).isVisible());
        assertFalse(menu.findItem(R.id.reset_effect).isVisible());

        arm(activity);
        shadowOf(activity).clickMenuItem(R.id.play_effect);
        assertTrue(effectShows());
        // Playing swaps the items: reset appears and play hides, following the effect's state.
        assertFalse(menu.findItem(R.id.play_effect).isVisible());
        assertTrue(menu.findItem(R.id.reset_effect).isVisible());
        // The options menu's more-apps item opens the same search as the popup's.
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        assertEquals(MORE_APPS, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsScreenShowsTheSixSettingsAndChangesTakeEffectOnReturn() throws Exception {
        ActivityController<EffectActivity> controller = AppTestSupport.launch(true);
        EffectActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        EffectPreferenceActivity settings = Robolectric.buildActivity(EffectPreferenceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Six preferences sit directly on the screen, not inside categories.
        assertEquals(6, screen.getPreferenceCount());
        assertTrue(((SwitchPreference) screen.findPreference("lockBackButtonSwitch")).isChecked());
        assertTrue(((SwitchPreference) screen.findPreference("vibrationSwitch")).isChecked());
        // The default transparency reads back as the text "22".
        assertEquals("22", ((EditTextPreference) screen.findPreference("effectTransparency")).getText());

        ((ListPreference) screen.findPreference("effectImage")).setValue("effect_2");
        ((EditTextPreference) screen.findPreference("effectTransparency")).setText("40");
        ((ListPreference) screen.findPreference("effectTrigger")).setValue("OnTouch");
        ((ListPreference) screen.findPreference("effectSound")).setValue("sound_effect_none");
        // The values set above are persisted, and a pause and resume makes the activity read them
        // again.
        controller.pause().resume();

        arm(activity);
        touch(activity);
        assertTrue(effectShows());
        // The effect_2 image chosen above is now used.
        assertEquals(R.drawable.effect_2, shadowOf(effectImage().getDrawable()).getCreatedFromResId());
        // Transparency 40 leaves 100 - 40 = 60 percent opacity, an alpha of 0.6.
        assertEquals(0.6f, effectImage().getAlpha(), 0.001f);
        // Choosing no sound left only the first player, already released and in END, with no new
        // one made.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // An unknown image name falls back to effect_6 on the next resume.
        setPreference("effectImage", "effect_99");
        controller.pause().resume();
        assertEquals(R.drawable.effect_6, shadowOf(effectImage().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutDialogShowsTextAndVersionWithLinksAndChangesDialogShowsItsText() throws Exception {
        EffectActivity activity = AppTestSupport.launch(true).get();
        // Dialog ids 1 and 2 must give the about and changes dialogs through the activity's
        // managed dialogs.
        activity.showDialog(1);
        android.app.AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // AppDialogs sets the TextView as the dialog's custom view, so getView returns it.
        TextView text = (TextView) shadowOf(about).getView();
        // The text must be about_text, a blank line and then the filled-in version line, as
        // AppDialogs joins them.
        assertEquals(activity.getString(R.string.about_text) + "\n\nVersion 1.0", text.getText().toString());
        // Linkify found at least one link in the text.
        assertTrue(text.getUrls().length > 0);
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK cancels the dialog, and idling lets the posted dismissal run before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());

        activity.showDialog(2);
        android.app.AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.changes_text),
                ((TextView) shadowOf(changes).getView()).getText().toString());
        assertTrue(changes.isShowing());
    }
}
