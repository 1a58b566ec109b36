/*
 * Adds a smart banner ad to the container that BaseAdActivity looks up, using the unit id from the
 * loaded properties and the device country as a network extra. setupLayout must run before the
 * first onResume, because onResume builds and loads the request from the builder it creates; later
 * resumes only resume the existing view. Pause and destroy are forwarded to the ad view.
 */
package mobi.obvalia.android.lib.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Locale;

public class BannerAdActivity extends BaseAdActivity {
    private AdRequest.Builder requestBuilder;
    private AdRequest adRequest;
    private AdView adView;

    @Override
    public void setupLayout(int adContainerId, String propertiesName) {
        super.setupLayout(adContainerId, propertiesName);
        // create the ad view
        adView = new AdView(this);
        // A missing key gives an empty unit id.
        adView.setAdUnitId(getProperties().getProperty("publisher.admob.id", ""));
        adView.setAdSize(AdSize.SMART_BANNER);

        getAdContainer().addView(adView);

        requestBuilder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        extras.putString("gl", Locale.getDefault().getCountry());
        requestBuilder.addNetworkExtras(new AdMobExtras(extras));
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            try { adView.pause(); } catch (Exception e)  { }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // load the ad on the first resume, afterwards only resume the ad view
        if (adRequest == null) {
            // adRequest also serves as the marker that the ad has been loaded once.
            adRequest = requestBuilder.build();
            adView.loadAd(adRequest);
        } else {
            adView.resume();
        }
    }
}
