/*
 * Stores an edit-text preference as an int instead of a string by overriding the two hooks
 * EditTextPreference uses to read and write its text.
 */
package mobi.obvalia.android.brokenscreen;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Edits a percentage and stores it as an int from 0 to 100. Text that is no number is not stored.
 */
public class PercentPreference extends EditTextPreference {
    public PercentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The string default passed in is ignored, so an unset value shows as "0".
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Numbers are trimmed and clamped, so "150" stores 100 and " -5 " stores 0.
            return persistInt(Math.max(0, Math.min(100, Integer.parseInt(value.trim()))));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
