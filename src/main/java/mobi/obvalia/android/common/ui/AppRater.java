package mobi.obvalia.android.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts launches and keeps a reference time in SharedPreferences. It prompts for a rating once
 * both the launch threshold and the day threshold are met, until the user rates or declines for
 * good.
 */
public class AppRater {
  private final static String APPRATER_PREFERENCES = "appraterPreferences";
  private final static String APPRATER_PREFERENCE_LAUNCH_COUNT = "launchCount";
  private final static String APPRATER_PREFERENCE_DATE_LAST_LAUNCH = "dateLastLaunch";
  private final static String APPRATER_PREFERENCE_DONT_SHOW_AGAIN = "dontShowAgain";

  /** the state of the dialog; true if dialog is visible; false otherwise */
  private boolean isVisible = false;

  /** the context */
  private Context context;

  /** the identifier of the icon to display on the dialog */
  private int iconResource;

  /** the url leading to the application in the Android Market */
  private String appUrl;

  /** the title of the dialog view */
  private String titleText;

  /** the content of the dialog view */
  private String contentText;

  /** the label of the ok-/rate-button */
  private String okText;

  /** the label of the later-button */
  private String laterText;

  /** the label of the no-button */
  private String noText;

  /** the registered listener that wait for the dialog result */
  private Set<AppRater.Listener> listeners = new HashSet<AppRater.Listener>();

  /**
   * Instantiates a new app rater.
   * 
   * @param context
   *          the context
   * @param iconResource
   *          the identifier of the icon resource
   * @param appUrl
   *          the url to the app in the android market
   * @param titleText
   *          the title
   * @param contentText
   *          the content
   * @param okText
   *          the ok text
   * @param laterText
   *          the later text
   * @param noText
   *          the no text
   */
  public AppRater(Context context, int iconResource, String appUrl,
      String titleText, String contentText, String okText, String laterText,
      String noText) {
    this.context = context;
    this.iconResource = iconResource;
    this.appUrl = appUrl;
    this.titleText = titleText;
    this.contentText = contentText;
    this.okText = okText;
    this.laterText = laterText;
    this.noText = noText;
  }

  /**
   * Launches the dialog prompting the user in case the rules are applying.
   * Example: Minimum number of launches should be at least three and the user
   * has not yet given a response.
   * 
   * @param launchesUntilPrompt
   *          the minimum number of launches of the application before the
   *          prompt is issued
   * @param daysUntilPrompt
   *          the minimum number of days that must have passed since the
   *          stored launch date
   */
  public void launchIfApplicable(int launchesUntilPrompt, int daysUntilPrompt) {
    // Prevents this instance from opening a second dialog while one is showing.
    if (!isVisible) {
      SharedPreferences prefs =
          context.getSharedPreferences(APPRATER_PREFERENCES, 0);
      // don't prompt if the user does not wish to be prompted
      if (!prefs.getBoolean(APPRATER_PREFERENCE_DONT_SHOW_AGAIN, false)) {
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong(APPRATER_PREFERENCE_LAUNCH_COUNT, 0);
        // The counter rises on every call that gets past the guards, whether or not the dialog is
        // then shown.
        launchCount++;
        editor.putLong(APPRATER_PREFERENCE_LAUNCH_COUNT, launchCount);

        // get the stored launch date, set to now on the first launch
        long dateLastLaunch =
            prefs.getLong(APPRATER_PREFERENCE_DATE_LAST_LAUNCH, 0);
        // A value of 0 means no time has been stored yet. The day interval therefore runs from the
        // first launch, or from the last prompt.
        if (dateLastLaunch == 0) {
          dateLastLaunch = System.currentTimeMillis();
          editor.putLong(APPRATER_PREFERENCE_DATE_LAST_LAUNCH, dateLastLaunch);
        }

        // show the dialog only if minimum requirements for the amount of
        // launches and days have been matched
        if (launchCount >= launchesUntilPrompt) {
          // 24L forces long arithmetic, because int overflows from 25 days on (25 × 86,400,000 >
          // 2,147,483,647). For example, 3 days is 259,200,000 ms.
          if (System.currentTimeMillis() >= dateLastLaunch
              + (daysUntilPrompt * 24L * 60 * 60 * 1000)) {
            // showRateDialog commits through the same editor itself. The commit below then writes
            // again.
            showRateDialog(editor);
          }
        }

        editor.commit();
      }
    }
  }

  /**
   * Shows the rate dialog.
   * 
   * @param editor
   *          the opened shared preferences editor
   */
  private void showRateDialog(final SharedPreferences.Editor editor) {
    isVisible = true;
    // reset the stored launch date
    editor.putLong(APPRATER_PREFERENCE_DATE_LAST_LAUNCH,
        System.currentTimeMillis());
    // This persists the new launch count and the reset time before the user answers, so a crash or
    // kill still counts as a prompt.
    editor.commit();
    // Display AlertDialog
    TextView tv = new TextView(context);
    tv.setText(contentText);
    tv.setPadding(10, 0, 10, 10);

    new AlertDialog.Builder(context).setTitle(titleText).setCancelable(true)
        .setIcon(this.iconResource).setView(tv)
        .setPositiveButton(okText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(appUrl)));
            // The editor passed in is still used after launchIfApplicable has committed it.
            // Setting dontShowAgain stops all future prompts.
            if (editor != null) {
              editor.putBoolean(APPRATER_PREFERENCE_DONT_SHOW_AGAIN, true);
              editor.commit();
            }
            notifyListenersWithResult(DialogResult.Rate);
            dialog.dismiss();
          }
        }).setNeutralButton(laterText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Nothing is stored here. The launch count is kept and the time was reset, so the next
            // prompt depends only on another daysUntilPrompt passing.
            notifyListenersWithResult(DialogResult.Later);
            dialog.dismiss();
          }
        }).setNegativeButton(noText, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (editor != null) {
              editor.putBoolean(APPRATER_PREFERENCE_DONT_SHOW_AGAIN, true);
              editor.commit();
            }
            notifyListenersWithResult(DialogResult.Never);
            dialog.dismiss();
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            // A cancel (back press or outside touch) only clears visibility. Listeners are not
            // notified.
            isVisible = false;
          }
        })

        .show();

  }

  /**
   * Adds a new listener.
   * 
   * @param listener
   *          the listener
   */
  public void addListener(AppRater.Listener listener) {
    // A HashSet holds the listeners, so adding one twice registers it once and the notification
    // order is unspecified.
    listeners.add(listener);
  }

  /**
   * Removes the listener.
   * 
   * @param listener
   *          the listener
   */
  public void removeListener(AppRater.Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Notifies all registered listeners passing the <code>DialogResult</code>
   * 
   * @param dialogResult
   *          the result of the dialog
   */
  private void notifyListenersWithResult(DialogResult dialogResult) {
    // Visibility is cleared before the callbacks run, so a listener may call launchIfApplicable
    // again.
    isVisible = false;
    for (Listener listener : listeners) {
      // Listeners must not add or remove listeners inside onResult, because that changes the set
      // while it is being iterated.
      listener.onResult(dialogResult);
    }
  }

  /**
   * The listener interface for receiving appRaterResult events.
   */
  public static interface Listener {

    /**
     * Listen for the result of the dialog passing it back as the
     * parameter.
     * 
     * @param dialogResult the result of the dialog
     */
    public void onResult(AppRater.DialogResult dialogResult);
  }

  /** Indicates the result of the due dialog operation */
  public static enum DialogResult {

    /** The user accepts rating dialog appearance */
    Rate,

    /** The user declines but will be asked again later */
    Later,

    /** The user declines and does not wish to be asked again */
    Never
  }

}
