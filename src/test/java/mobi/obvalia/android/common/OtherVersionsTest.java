/*
 * Runs under Robolectric against the test application's manifest. One test checks that
 * ApplicationMetaDataHelper reads the version name, version code and named app properties. The
 * other checks that FlurryEventParameters keeps null values, lets a later value for a key replace
 * an earlier one, and can be cleared and reused.
 */
package mobi.obvalia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mobi.obvalia.android.helper.flurry.FlurryEventParameters;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    @Test
    public void metaDataHelperReadsTheManifestsVersionAndAppProperties() {
        ApplicationMetaDataHelper helper = new ApplicationMetaDataHelper(RuntimeEnvironment.getApplication());
        assertEquals("1.0", helper.versionName());
        assertEquals(1, helper.versionCode());
        // The base URL comes back with its %s placeholder still in it, so property returns the raw
        // text and formats nothing.
        assertEquals("https://play.google.com/store/apps/details?id=%s", helper.property("app.detail.base_url"));
        assertTrue(helper.hasProperty("moreapps.url"));
        // An unknown key gives false from hasProperty and null from property, not an exception.
        assertFalse(helper.hasProperty("missing"));
        assertNull(helper.property("missing"));
    }

    @Test
    public void flurryParametersKeepNullsOverwriteAndClear() {
        // The key "where" is set to 1 and then 2, and "message" is given null, so the map should
        // hold the last value and keep the null entry.
        FlurryEventParameters params = new FlurryEventParameters().p("where", 1).p("where", 2).p("message", null);
        assertTrue(params.map().containsKey("message"));
        assertNull(params.map().get("message"));
        // The int 2 comes back as the string "2", so p stores its values as text.
        assertEquals("2", params.map().get("where"));
        params.clear();
        params.p("where", "x");
        assertEquals(Collections.singletonMap("where", "x"), params.map());
        // Each pair is written as "[key -> value] ", so even a single entry ends with a space.
        assertEquals("[where -> x] ", params.toString());
    }
}
