/*
 * Wraps a full-screen, translucent Dialog around a single ImageView; callers set the image and
 * opacity and switch visibility through setShowing. The window type, flags and size are set once
 * in the constructor, so every later show() reuses the same overlay window.
 */
package mobi.obvalia.android.brokenscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import mobi.obvalia.android.lib.util.DeviceInfo;

/**
 * Lays the broken-glass image over the whole screen, above other apps (the overlay permission lets
 * it draw there). It takes no touches and no keys, so they still reach the activity below.
 */
public class EffectDialog extends Dialog {
    private final ImageView imageView;

    public EffectDialog(Context context) {
        // The translucent fullscreen theme leaves everything outside the image see-through and
        // drops the title bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio, so it
        // covers the whole screen.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(imageView);

        Window window = getWindow();
        // From API 26 apps may not use TYPE_SYSTEM_ALERT, so newer devices get
        // TYPE_APPLICATION_OVERLAY.
        window.setType(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // MATCH_PARENT in both directions makes the window span the screen rather than wrap the
        // image.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setShowing(boolean showing) {
        if (showing) {
            show();
        } else {
            dismiss();
        }
    }

    public void setBitmapResourceId(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * The opacity is a percentage, 0 (invisible) to 100 (opaque).
     */
    public void setOpacity(float opacity) {
        // For example 78 becomes an alpha of 0.78.
        imageView.setAlpha(opacity / 100f);
    }
}
