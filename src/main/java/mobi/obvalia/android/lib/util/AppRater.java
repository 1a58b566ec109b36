/*
 * Decides when to ask the user to rate the app, and shows the dialog. checkLaunchConditions runs
 * on each launch: it counts launches and stores a start time in the "appraterPreferences" store,
 * and once both thresholds are met it shows a dialog whose choices go to the registered listeners.
 * Rate opens rateUrl and, like Never, stores dontShowAgain, so later checks return at once; Later
 * only closes the dialog. The dialogShown flag prevents a second dialog while one is open.
 */
package mobi.obvalia.android.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class AppRater {
    public enum UserChoice { Rate, Later, Never }

    public interface Listener {
        public void onUserChoice(UserChoice choice);
    }

    private int iconResId;
    private String rateUrl;
    private String title;
    private String message;
    private String positiveLabel;
    private String neutralLabel;
    private String negativeLabel;
    private Context context;

    /**
     * Cleared by any button choice or by cancelling, so checks resume once the dialog closes.
     */
    private boolean dialogShown = false;
    /**
     * Being a set, it notifies a listener added twice only once; the notification order is not
     * defined.
     */
    private Set<Listener> listeners;

    public AppRater(Context context, int iconResId, String rateUrl, String title, String message,
                    String positiveLabel, String neutralLabel, String negativeLabel) {
        this.listeners = new HashSet<Listener>();
        this.context = context;
        this.iconResId = iconResId;
        this.rateUrl = rateUrl;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.neutralLabel = neutralLabel;
        this.negativeLabel = negativeLabel;
    }

    /**
     * Receives the caller's editor, which still holds the new launch count, so the commit here
     * saves the count together with the new date.
     */
    private void showRateDialog(final Editor editor) {
        dialogShown = true;
        // restart the waiting period before the dialog can show again
        editor.putLong("dateLastLaunch", System.currentTimeMillis());
        editor.commit();

        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(10, 0, 10, 10);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(true)
                .setIcon(iconResId)
                .setView(text)
                .setPositiveButton(positiveLabel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opened through the stored context, which must be able to start
                        // activities; EffectActivity passes itself.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));

                        if (editor != null) {
                            editor.putBoolean("dontShowAgain", true);
                            editor.commit();
                        }

                        notifyChoice(UserChoice.Rate);

                        dialog.dismiss();
                    }
                })
                .setNeutralButton(neutralLabel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyChoice(UserChoice.Later);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeLabel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontShowAgain", true);
                            editor.commit();
                        }

                        notifyChoice(UserChoice.Never);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShown = false;
                    }
                })
                .show();
    }

    /**
     * dialogShown is cleared before the listeners run.
     */
    private void notifyChoice(UserChoice choice) {
        dialogShown = false;
        for (Listener listener : listeners) {
            listener.onUserChoice(choice);
        }
    }

    /**
     * Counts this launch and decides whether to show the dialog; minDays is measured from the
     * first recorded launch, or from the last time the dialog was shown.
     */
    public void checkLaunchConditions(int minLaunches, int minDays) {
        if (dialogShown) return;

        final SharedPreferences prefs = context.getSharedPreferences("appraterPreferences", 0);
        if (prefs.getBoolean("dontShowAgain", false)) return;

        Editor editor = prefs.edit();

        // init saved properties
        long launchCount = prefs.getLong("launchCount", 0);
        // The count is never reset, so after a Later choice only the day condition controls the
        // next dialog.
        launchCount++;
        editor.putLong("launchCount", launchCount);

        long dateLastLaunch = prefs.getLong("dateLastLaunch", 0);
        // A stored 0 marks the first launch, and the current time becomes the start of the waiting
        // period.
        if (dateLastLaunch == 0) {
            dateLastLaunch = System.currentTimeMillis();
            editor.putLong("dateLastLaunch", dateLastLaunch);
        }

        // launched at least the required number of times
        if (launchCount >= minLaunches &&
            // and the required number of days elapsed
            System.currentTimeMillis() >= dateLastLaunch + (minDays * 24L * 60 * 60 * 1000)) {
            // Example with minLaunches 2 and minDays 1: the first launch only stores count 1 and
            // the time, and a launch at count 2 that comes at least 86,400,000 ms later shows the
            // dialog. The 24L makes the product a long, so a minDays of 30 (2,592,000,000 ms) does
            // not overflow int.
            showRateDialog(editor);
        }

        // Commits even when no dialog is shown, so the launch count grows on every check; after a
        // dialog, the same editor is committed a second time.
        editor.commit();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
