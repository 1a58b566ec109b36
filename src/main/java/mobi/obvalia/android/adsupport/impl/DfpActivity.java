/*
 * Shows a DFP banner ad inside the container the superclass provides, and ties it to the activity
 * lifecycle. initAdControl creates the view, using the ad unit id from the properties (an empty
 * string if unset), and builds a single request. onResume loads the ad with that request, onPause
 * stops a refresh in progress, and onDestroy releases the view.
 */
package mobi.obvalia.android.adsupport.impl;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;

import java.io.IOException;
import java.util.Locale;

import mobi.obvalia.android.adsupport.AdSupportedActivity;

/**
 * The Class <code>DfpActivity</code> is a simple activity that shows a
 * Google&trade; DFP / AdMob&trade; advertisement depending on the configuration.
 */
public class DfpActivity extends AdSupportedActivity {
  public static final String DFP_ADUNIT_ID_KEY = "publisher.dfp.adUnitId";

  private DfpAdView dfpAdView;
  private AdRequest adRequest;
  private AdRequest.Gender gender;

  /**
   * {@inheritDoc}
   * 
   * @see mobi.obvalia.android.adsupport.AdSupportedActivity#initAdControl(int)
   */
  @Override
  protected void initAdControl(int defaultProviderId) throws IOException {
    super.initAdControl(defaultProviderId);
    dfpAdView =
        new DfpAdView(this, AdSize.BANNER, getProperties().getProperty(
            DFP_ADUNIT_ID_KEY, ""));
    getAdContainer().addView(dfpAdView);
    // The request reads gender now, so a later param("gender", ...) call does not change this
    // request.
    adRequest = buildAdRequest();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addTestDevice(String deviceId) {
    // Test devices can only be added once initAdControl has built the request; earlier calls are
    // dropped.
    if (adRequest != null) {
      adRequest.addTestDevice(deviceId);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void param(String key, String value) {
    if ("gender".equals(key)) {
      // Any value other than "Male" or "Female" clears the gender to null.
      gender = null;
      if ("Male".equals(value)) {
        gender = AdRequest.Gender.MALE;
      } else if ("Female".equals(value)) {
        gender = AdRequest.Gender.FEMALE;
      }
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    if (dfpAdView != null && dfpAdView.isRefreshing()) {
      try {
        // Exceptions are swallowed so that super.onPause still runs.
        dfpAdView.stopLoading();
      } catch (Exception e) {
        // do nothing
      }
    }
    super.onPause();
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    if (dfpAdView != null) {
      dfpAdView.destroy();
    }
    super.onDestroy();
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Needs initAdControl to have run first, or dfpAdView is null here.
    dfpAdView.loadAd(adRequest);
  }

  private AdRequest buildAdRequest() {
    AdRequest adRequest = new AdRequest();
    // The "gl" extra carries the country code of the default locale.
    adRequest.addExtra("gl", Locale.getDefault().getCountry());
    adRequest.setGender(gender);
    return adRequest;
  }
}
