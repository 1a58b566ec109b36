/*
 * Reports the running platform's API level so that callers can branch on it.
 */
package mobi.obvalia.android.lib.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
