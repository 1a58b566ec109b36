/*
 * Shows a cracked-glass image over the screen, with optional sound and vibration, when the
 * configured trigger fires: on resume, on a touch, or on a shake reported by ShakeDetector. The
 * start button arms the effect, playEffect does nothing until then, and resetEffect disarms it
 * again, so each run needs a fresh press. On every resume, loadPreferences reads the stored
 * settings into fields, and applyEffectSettings pushes them to the EffectDialog; onPause removes
 * the listeners and hides the effect. Ads, the rating prompt and the overlay permission request
 * run inside the same lifecycle and menu callbacks.
 */
package mobi.obvalia.android.brokenscreen;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.appbrain.AppBrain;
import com.google.android.gms.plus.PlusOneButton;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import mobi.obvalia.android.lib.ads.BannerAdActivity;
import mobi.obvalia.android.lib.analytics.tracking.EventTracker;
import mobi.obvalia.android.lib.analytics.tracking.impl.google.GoogleAnalyticsTracker;
import mobi.obvalia.android.lib.util.AppInfo;
import mobi.obvalia.android.lib.util.AppRater;
import mobi.obvalia.android.lib.util.DeviceInfo;
import mobi.obvalia.android.brokenscreen.view.EffectDialog;
import mobi.obvalia.android.brokenscreen.view.dialog.AppDialogs;

public class EffectActivity extends BannerAdActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PopupMenu.OnMenuItemClickListener {
    private AppInfo appInfo;
    private SharedPreferences preferences;
    private MenuItem playMenuItem;
    private MenuItem resetMenuItem;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;

    private final int stateOff = 1;
    private final int stateOn = 2;
    /**
     * True while the broken image is showing; it decides which of the play and reset menu items is
     * visible and whether back is blocked.
     */
    private boolean effectActive = false;

    /**
     * Makes onResume send the user to the overlay settings at most once per activity instance; on
     * later resumes the rating check runs even without permission.
     */
    private boolean overlayPromptShown = false;
    /**
     * Set only by the start button and cleared by resetEffect; playEffect and onShakeDetected
     * return early while it is false.
     */
    private boolean effectArmed = false;

    // preferences
    private boolean lockBackButton = true;
    private boolean vibrateEnabled;
    /**
     * Name of the sound last loaded; loadPreferences compares the stored value against it to
     * decide whether to rebuild the player. Its initial value matches soundResId, so the default
     * sound needs no rebuild.
     */
    private String effectSoundName = "sound_effect_1";
    private int soundResId = R.raw.glass;
    private int effectImageRes;
    /**
     * Percentage read from preferences; the view gets 100 minus this as its opacity.
     */
    private int transparency;

    private EffectTrigger effectTrigger = EffectTrigger.OnStart;
    private enum EffectTrigger { OnStart, OnTouch, OnShake }
    private AppRater appRater;
    /**
     * Once maybeShowInterstitial returns true, this stays true and the interstitial is not
     * requested again by this instance.
     */
    private boolean interstitialShown;


    private MediaPlayer soundPlayer;
    private EffectDialog effectView;

    private final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Shared by the shake handler and the settings button, so the video ad plays at most once per
     * instance.
     */
    private boolean videoPlayed;
    private PlusOneButton plusOneButton;
    private EventTracker tracker;
    /**
     * Matched in onActivityResult to recognise the return from the overlay settings screen.
     */
    private final int overlayRequestCode = 20001;

    /**
     * The menu items exist only after onCreateOptionsMenu, so before that this does nothing;
     * afterwards exactly one of play and reset is visible.
     */
    private void updateMenuItems() {
        if (resetMenuItem != null && playMenuItem != null) {
            resetMenuItem.setVisible(effectActive);
            playMenuItem.setVisible(!effectActive);
        }
    }

    /**
     * Requires the effect to be armed and not already showing, so repeated touches or shakes do
     * not replay the sound or vibration.
     */
    private void playEffect() {
        if (!effectArmed) return;

        if (!effectActive) {
            // play the breaking effect
            effectView.setShowing(true);

            if (soundPlayer != null) soundPlayer.start();

            if (vibrateEnabled) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // The pattern starts with a 100 ms pause and then vibrates for 150 ms; -1 means it
                // is not repeated.
                if (vibrator != null) vibrator.vibrate(new long[] { 100, 150 }, -1);
            }
            effectActive = true;

            updateMenuItems();
        }
    }

    /**
     * Besides hiding the image, this disarms the effect and shows the how-to view again, so the
     * user must press start before any trigger can play it.
     */
    private void resetEffect() {
        if (effectActive) {
            effectArmed = false;
            // stop the broken effect
            effectView.setShowing(false);
            effectActive = false;

            updateMenuItems();
            findViewById(R.id.howto_view).setVisibility(View.VISIBLE);
        }
    }

    private void loadPreferences() {
        // setup preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        lockBackButton = preferences.getBoolean("lockBackButtonSwitch", true);
        vibrateEnabled = preferences.getBoolean("vibrationSwitch", true);
        // A stored string that is not one of the three enum names makes valueOf throw.
        effectTrigger = EffectTrigger.valueOf(preferences.getString("effectTrigger", "OnStart"));
        // The default of 22 becomes an opacity of 78 in applyEffectSettings.
        transparency = preferences.getInt("effectTransparency", 22);

        String sound = preferences.getString("effectSound", "sound_effect_1");
        // The player is rebuilt only when the chosen sound changes; an unrecognised name leaves
        // soundResId at its previous value.
        if (!sound.equals(effectSoundName)) {
            effectSoundName = sound;

            // The old player is released here so that the block below can create one for the new
            // resource.
            if (soundPlayer != null) {
                try {
                    soundPlayer.stop();
                    soundPlayer.release();
                } catch (Exception e) {
                } finally {
                    soundPlayer = null;
                }
            }

            if ("sound_effect_none".equals(effectSoundName)) {
                soundResId = 0;
            } else if ("sound_effect_1".equals(effectSoundName)) {
                soundResId = R.raw.glass;
            } else if ("sound_effect_2".equals(effectSoundName)) {
                soundResId = R.raw.glass2;
            } else if ("sound_effect_3".equals(effectSoundName)) {
                soundResId = R.raw.glass3;
            }
        }

        // An id of 0 means no sound, so no player may remain. Otherwise a player is created
        // lazily, which also covers the first call, where the default name matches and the block
        // above is skipped.
        if (soundResId == 0) {
            if (soundPlayer != null) {
                try {
                    soundPlayer.stop();
                    soundPlayer.release();
                } catch (Exception e) {
                } finally {
                    soundPlayer = null;
                }
            }
        } else if (soundPlayer == null) {
            soundPlayer = MediaPlayer.create(this, soundResId);
            soundPlayer.setVolume(1.2f, 1.2f);
        }

        // Any unknown image name falls back to effect_6, the same as the default.
        String image = preferences.getString("effectImage", "effect_6");
        if ("effect_2".equals(image)) {
            effectImageRes = R.drawable.effect_2;
        } else if ("effect_1".equals(image)) {
            effectImageRes = R.drawable.effect_1;
        } else if ("effect_3".equals(image)) {
            effectImageRes = R.drawable.effect_3;
        } else if ("effect_4".equals(image)) {
            effectImageRes = R.drawable.effect_4;
        } else if ("effect_5".equals(image)) {
            effectImageRes = R.drawable.effect_5;
        } else if ("effect_6".equals(image)) {
            effectImageRes = R.drawable.effect_6;
        } else if ("effect_7".equals(image)) {
            effectImageRes = R.drawable.effect_7;
        } else if ("effect_8".equals(image)) {
            effectImageRes = R.drawable.effect_8;
        } else {
            effectImageRes = R.drawable.effect_6;
        }

        // Runs on every resume and is paired with the unregister in onPause.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void applyEffectSettings() {
        // broken screen effect
        effectView.setBitmapResourceId(effectImageRes);
        // Example: a transparency of 22 gives an opacity of 78.
        effectView.setOpacity(100 - transparency);
    }

    /**
     * A shake while the effect shows dismisses it, then plays the video ad the first time and
     * afterwards tries an interstitial until one succeeds. While the effect is hidden, a shake
     * plays it only with the OnShake trigger.
     */
    private void onShakeDetected() {
        if (!effectArmed) return;
        if (effectActive) {
            resetEffect();
            if (!videoPlayed) {
                vunglePub.playAd();
                videoPlayed = true;
            } else {
                if (!interstitialShown)
                    interstitialShown = AppBrain.getAds().maybeShowInterstitial(this);
            }
        } else if (EffectTrigger.OnShake.equals(effectTrigger)) {
            playEffect();
        }
    }

    /**
     * Overlay permission exists only from API 23 (M), so older devices count as granted.
     */
    private boolean hasOverlayPermission() {
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M) {
            return canDrawOverlays();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        // Opens the system settings screen for this package; the result returns to
        // onActivityResult with overlayRequestCode.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()))
                , overlayRequestCode);
    }

    /**
     * Positive reopens the settings screen and negative closes the activity; together with
     * onActivityResult, this repeats until permission is granted or the user declines.
     */
    private void showOverlayPermissionDialog() {
        DialogInterface.OnClickListener onDialogButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                        requestOverlayPermission();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(R.string.overlay_permission_disclaimer_message)
                .setPositiveButton(R.string.overlay_permission_disclaimer_positive, onDialogButtonClick)
                .setNegativeButton(R.string.overlay_permission_disclaimer_negative, onDialogButtonClick)
                .show();
    }

    /**
     * Serves both the popup from the settings button and the options menu, which delegates here.
     * About goes through the legacy showDialog, built by case 1 of onCreateDialog; hide_ad hides
     * the container only until the next onResume shows it again.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play_effect:
                playEffect();
                break;
            case R.id.reset_effect:
                resetEffect();
                break;
            case R.id.about:
                showDialog(1);
                break;
            case R.id.hide_ad:
                getAdContainer().setVisibility(View.INVISIBLE);
                break;
            case R.id.more_apps:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(appInfo.getProperty("moreapps.url")));
                startActivity(browserIntent);
                break;
            case R.id.settings:
                Intent intent = new Intent(this, EffectPreferenceActivity.class);
                // start the preference activity
                startActivityForResult(intent, 0);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the return from the overlay settings screen, the permission is checked again.
        if (requestCode == overlayRequestCode) {
            if (!hasOverlayPermission()) {
                showOverlayPermissionDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the effect shows and the lock preference is on, back is ignored, so back cannot
        // dismiss the effect.
        if (effectActive && lockBackButton) {
            return;
        } else {
            // Before finishing, an interstitial is attempted unless one was already shown.
            if (!interstitialShown)
                interstitialShown = AppBrain.getAds().maybeShowInterstitial(this);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new GoogleAnalyticsTracker(this, R.xml.global_tracker);

        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        vunglePub.setEventListeners(new EventListener() {
            @Override
            public void onAdEnd(boolean wasCalledManually, boolean wasSuccessfulView) {

            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {

            }

            @Override
            public void onAdStart() {

            }

            @Override
            public void onAdUnavailable(String reason) {

            }

            @Override
            public void onVideoView(boolean isCompletedView, int watchedMilliseconds, int videoDurationMilliseconds) {

            }

        });

        // The volume keys adjust the media stream, which is where the effect sound plays.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_effect);

        // Created once here; playEffect, resetEffect and applyEffectSettings all rely on it being
        // non-null.
        effectView = new EffectDialog(this);

        // setupLayout looks up the ad container by id, so it needs the content view set above; if
        // it fails, the activity finishes.
        try {
          setupLayout(R.id.adLayout, "app.properties");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeDetector = new ShakeDetector();
        // The detector is registered with the sensor manager only in onResume, so shakes are
        // reported only while the activity is resumed.
        shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                onShakeDetected();
            }
        });

        Button button = findViewById(R.id.btn_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.howto_view).setVisibility(View.GONE);
                // This only arms the effect; playing waits for the configured trigger.
                effectArmed = true;
            }
        });

        button = findViewById(R.id.btn_settings);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the settings popup also plays the video ad if none has played yet.
                if (!videoPlayed) {
                    vunglePub.playAd();
                    videoPlayed = true;
                }
                PopupMenu popup = new PopupMenu(EffectActivity.this, view);
                popup.setOnMenuItemClickListener(EffectActivity.this);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_effect, popup.getMenu());

                popup.show();
            }
        });

        interstitialShown = false;
        AppBrain.init(this);

        // The +1 button is initialised in onResume, after onStart has created appInfo.
        plusOneButton = findViewById(R.id.plus_one_button);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return AppDialogs.createAboutDialog(this, appInfo.getVersionName());
            case 2:
                return AppDialogs.createChangesDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_effect, menu);

        playMenuItem = menu.findItem(R.id.play_effect);
        resetMenuItem = menu.findItem(R.id.reset_effect);

        updateMenuItems();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options menu items are handled like the popup menu's.
        return onMenuItemClick(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API 5 the framework does not route the back key to onBackPressed, so it is
        // forwarded here to keep the lock rule.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // preferences stays null until the first loadPreferences.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        // Every pause stops shake detection, hides the effect and disarms it, so the user must
        // press start again after returning.
        sensorManager.unregisterListener(shakeDetector);
        resetEffect();
        super.onPause();

        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // appInfo is created in onStart, which runs before every onResume; the store URL property
        // is a format pattern filled in with the package name.
        plusOneButton.initialize(String.format(appInfo.getProperty("app.detail.base_url"), getPackageName()), 1003);
        vunglePub.onResume();

        loadPreferences();
        applyEffectSettings();

        // Undoes the hide_ad menu choice on each resume.
        if (getAdContainer() != null && getAdContainer().getVisibility() != View.VISIBLE)
            getAdContainer().setVisibility(View.VISIBLE);

        // With the OnStart trigger the effect plays here, but only if it is already armed.
        if (EffectTrigger.OnStart.equals(effectTrigger)) {
            playEffect();
        }
        sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        // check for overlay permission and prompt if needed
        if (hasOverlayPermission() || overlayPromptShown) {
            // check for apprater
            appRater.checkLaunchConditions(2, 1);
        } else {
            // Without permission, the settings screen opens once per instance; the rating check
            // (at least 2 launches and 1 day) is skipped on that resume.
            overlayPromptShown = true;
            requestOverlayPermission();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reapplies to the view the image and opacity fields last set by loadPreferences.
        applyEffectSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreated on every start, together with the rater, so each start reads app.properties
        // again.
        appInfo = new AppInfo(this);

        appRater = new AppRater(this, R.mipmap.ic_launcher, String.format(appInfo.getProperty("app.detail.base_url"), getPackageName()),
                getString(R.string.apprater_title), getString(R.string.apprater_content),
                getString(R.string.apprater_button_rate), getString(R.string.apprater_button_later), getString(R.string.apprater_button_no));
        // Each rating choice is sent as a dialog/rate event, with the choice name as the label.
        appRater.addListener(new AppRater.Listener() {
            @Override
            public void onUserChoice(AppRater.UserChoice choice) {
                tracker.track("dialog", "rate", choice.name());
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The sound player is kept across pauses and released only here.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the OnTouch trigger, any touch not consumed by a child view plays the effect, which
        // must still be armed.
        if (EffectTrigger.OnTouch.equals(effectTrigger)) {
            playEffect();
        }
        return super.onTouchEvent(event);
    }
}
