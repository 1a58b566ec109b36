/*
 * Creates two stateless AlertDialogs from string resources; each call builds a fresh view and
 * dialog that the caller must show. Both put their text in a padded TextView, let Linkify turn web
 * and e-mail addresses, phone numbers and map addresses into links, and offer one OK button that
 * ends the dialog just as back does.
 */
package mobi.obvalia.android.brokenscreen.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import mobi.obvalia.android.brokenscreen.R;

/**
 * Builds the about and changes dialogs, each with one linkified TextView and a single OK button.
 */
public class AppDialogs {

  public static Dialog createAboutDialog(Context ctx, String version) {
    // A null version shows the localized "unknown" text instead.
    if (version == null) {
      version = ctx.getString(R.string.version_unknown);
    }
    String aboutText = ctx.getString(R.string.about_text);

    // The SpannableString carries no spans here; StringBuilder.append copies only its characters,
    // and the links are added to the TextView's own text afterwards.
    SpannableString aboutTextContent = new SpannableString(aboutText);
    TextView aboutTextView = new TextView(ctx);
    // setPadding takes pixels, so this is 4 px on each side at any screen density.
    aboutTextView.setPadding(4, 4, 4, 4);
    StringBuilder builder = new StringBuilder();
    // The about text is followed by a blank line and then the about_version format string, filled
    // in with the version.
    builder.append(aboutTextContent).append("\n\n")
        .append(ctx.getString(R.string.about_version, version));
    aboutTextView.setText(builder);
    // Linkify scans the text already set on the view, so it must run after setText.
    Linkify.addLinks(aboutTextView, Linkify.ALL);

    // setCancelable(true) lets the back key cancel the dialog as well as OK.
    return new AlertDialog.Builder(ctx)
        .setTitle(ctx.getString(R.string.about_title)).setCancelable(true)
        .setIcon(R.drawable.icon).setView(aboutTextView)
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // cancel() rather than dismiss(), so an OK tap ends the dialog the same way as a back
            // press.
            dialog.cancel();
          }
        }).create();

  }
  
  /**
   * Same shape as the about dialog without the version line: the text resource goes straight into
   * the view.
   */
  public static Dialog createChangesDialog(Context ctx) {
    String changesText = ctx.getString(R.string.changes_text);

    SpannableString changesTextContent = new SpannableString(changesText);
    TextView changesTextView = new TextView(ctx);
    changesTextView.setPadding(4, 4, 4, 4);
    changesTextView.setText(changesTextContent);
    Linkify.addLinks(changesTextView, Linkify.ALL);

    return new AlertDialog.Builder(ctx)
        .setTitle(ctx.getString(R.string.changes_title)).setCancelable(true)
        .setIcon(R.drawable.icon).setView(changesTextView)
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        }).create();

  }
}
