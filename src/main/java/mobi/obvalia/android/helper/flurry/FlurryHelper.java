/*
 * Reports analytics events to Flurry through FlurryAgent, collecting event parameters in one
 * static FlurryEventParameters that params() empties before returning it. All methods except
 * onEvent(String, FlurryEventParameters) refill that shared map and then send it. As a result, a
 * map obtained from params() must be sent before any other method here is called. onError and
 * onExceptionCatched attach device and OS details from android.os.Build and also log to Logcat.
 */
package mobi.obvalia.android.helper.flurry;

import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FlurryHelper {

    // Shared instance, cleared and reused by params()
    private static final FlurryEventParameters EVENT_PARAMETERS = new FlurryEventParameters();

    /**
     * Always hands back the same instance after clearing it, so parameters added earlier through
     * another params() call are discarded.
     */
    public static FlurryEventParameters params() {
        EVENT_PARAMETERS.clear();
        return EVENT_PARAMETERS;
    }

    public static void onEvent(String eventName, FlurryEventParameters params) {
        FlurryAgent.onEvent(eventName, params.map());
    }

    public static void onEvent(String eventName, String paramName, Object paramValue) {
        FlurryHelper.params().p(paramName, paramValue);
        FlurryAgent.onEvent(eventName, EVENT_PARAMETERS.map());
    }

    public static void onError(String where, String message) {
        FlurryHelper.params().
                p("where", where).
                p("message", message).
                p("android.os.Build.DEVICE", Build.DEVICE).
                p("android.os.Build.BRAND", Build.BRAND).
                p("android.os.Build.MANUFACTURER", Build.MANUFACTURER).
                p("android.os.Build.MODEL", Build.MODEL).
                p("android.os.Build.PRODUCT", Build.PRODUCT).
                p("android.os.Build.DISPLAY", Build.DISPLAY).
                p("android.os.Build.TAGS", Build.TAGS).
                p("android.os.Build.TYPE", Build.TYPE).
                p("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        Log.e("ERROR", message);
        // Errors are sent under the same event name as caught exceptions, so the two are told
        // apart by their parameters, such as the absent stacktrace.
        FlurryAgent.onEvent("exceptionCatched", EVENT_PARAMETERS.map());
    }

    public static void onExceptionCatched(String where, Exception e) {
        // A null exception skips logging and sends the event with no parameters.
        if (e != null) {
            // Renders the full stack trace into a string so it can be both sent as a parameter and
            // logged.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            FlurryHelper.params().
                    p("where", where).
                    p("message", e.getMessage()).
                    p("stacktrace", stacktrace).
                    p("android.os.Build.DEVICE", Build.DEVICE).
                    p("android.os.Build.BRAND", Build.BRAND).
                    p("android.os.Build.MANUFACTURER", Build.MANUFACTURER).
                    p("android.os.Build.MODEL", Build.MODEL).
                    p("android.os.Build.PRODUCT", Build.PRODUCT).
                    p("android.os.Build.DISPLAY", Build.DISPLAY).
                    p("android.os.Build.TAGS", Build.TAGS).
                    p("android.os.Build.TYPE", Build.TYPE).
                    p("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            Log.e("EXCEPTION", stacktrace);
        } else {
            // Still clears the shared map, so leftovers from an earlier call are not sent with
            // this event.
            FlurryHelper.params();
        }
        FlurryAgent.onEvent("exceptionCatched", EVENT_PARAMETERS.map());
    }
}
