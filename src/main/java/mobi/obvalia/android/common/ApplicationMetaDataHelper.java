package mobi.obvalia.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The Class <code>ApplicationMetaDataHelper</code> provides necessary information
 * that are used to display in certain {@link android.app.Activity}s
 */
public class ApplicationMetaDataHelper {

  private String versionName;
  private int versionCode;
  private Properties properties = new Properties();

  /**
   * Instantiates a new <code>ApplicationMetaDataHelper</code>.
   *
   * @param ctx the {@link Context}
   */
  public ApplicationMetaDataHelper(Context ctx) {
    // These defaults stay when the package lookup fails.
    versionName = "unknown";
    versionCode = 0;
    // A missing or unreadable app.properties leaves the properties empty. No exception leaves the
    // constructor.
    try {
      InputStream inputStream = ctx.getAssets().open("app.properties");
      if (inputStream != null) {
        properties.load(inputStream);
        inputStream.close();
      }
    } catch (Exception e) {
      // do nothing
    }
    PackageInfo packageInfo = getPackageInfo(ctx);
    if (packageInfo != null) {
      // versionName can be null if the manifest does not declare one.
      versionName = packageInfo.versionName;
      versionCode = packageInfo.versionCode;
    }
  }

  /**
   * Reads a property given by key 
   * 
   * @param key
   * @return property value
   */
  public String property(String key) {
    // Returns null when the key is absent.
    return getProperties().getProperty(key);
  }
  
  // Getter

  /**
   * Returns the version name of the application package as declared in the manifest file.
   * 
   * @return String
   */
  public String versionName() {
    return versionName;
  }

  /**
   * Returns the version number of this package, as specified by the <manifest>
   * tag's {@code android:versionCode} attribute. The default value is 0.
   * 
   * @return int
   */
  public int versionCode() {
    return versionCode;
  }

  /**
   * Returns the properties contained in the properties file 'app.properties';
   * 
   * @return Properties
   */
  public Properties getProperties() {
    return properties;
  }

  /**
   * Checks if given property key is set in the properties file 'app.properties';
   * 
   * @param propertyKey the key of the property that shall be looked for
   * @return true, if property exist else false
   */
  public boolean hasProperty(String propertyKey) {
    return properties.containsKey(propertyKey);
  }
  
  /**
   * Returns null when the package name cannot be found, so callers must check for null.
   */
  public static PackageInfo getPackageInfo(Context ctx) {
    PackageInfo packageInfo = null;
    try {
      packageInfo =
          ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
              PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      // do nothing
    }
    return packageInfo;
  }
}
