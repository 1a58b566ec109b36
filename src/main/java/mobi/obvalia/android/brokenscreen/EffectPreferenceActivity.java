/*
 * A plain settings screen: onCreate calls the superclass first, then builds the preference
 * hierarchy from the XML resource, whose values live in the default shared preferences.
 */
package mobi.obvalia.android.brokenscreen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings of R.xml.preferences. EffectActivity reads them on its next resume.
 */
public class EffectPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
