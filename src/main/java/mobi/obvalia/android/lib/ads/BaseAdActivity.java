/*
 * Base activity that looks up an ad container view and loads a properties file from the app
 * assets, and exposes both to subclasses. Both getters return null until setupLayout runs, and
 * setupLayout needs the content view to be set first.
 */
package mobi.obvalia.android.lib.ads;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.Properties;

public abstract class BaseAdActivity extends AppCompatActivity {
    private Properties properties;
    private ViewGroup adContainer;

    public void setupLayout(int adContainerId, String propertiesName) {
        adContainer = findViewById(adContainerId);

        properties = new Properties();
        // A missing or unreadable asset leaves the properties empty instead of failing.
        try {
            InputStream inputStream = getAssets().open(propertiesName);
            if (inputStream != null) {
                properties.load(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {}
    }

    public Properties getProperties() {
        return properties;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

}
