/*
 * Reads app.properties from the assets, plus the package's version name and code, once in the
 * constructor, and returns them afterwards. If the asset is missing, the properties stay empty and
 * getProperty returns null; if the package lookup fails, the version stays "unknown" and 0.
 */
package mobi.obvalia.android.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

public class AppInfo {
    private String versionName = "unknown";
    private int versionCode = 0;
    private Properties properties;

    public AppInfo(Context context) {
        this.properties = new Properties();

        try {
            InputStream inputStream = context.getAssets().open("app.properties");
            if (inputStream != null) {
                this.properties.load(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {}

        PackageInfo packageInfo = fetchPackageInfo(context);
        if (packageInfo != null) {
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;
        }
    }

    /**
     * Looks up this app's own package and returns null when the package manager does not know it.
     */
    public static PackageInfo fetchPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        return versionName;
    }
    public String getProperty(String name) {
        return getProperties().getProperty(name);
    }


    public Properties getProperties() {
        return properties;
    }
}
