package mobi.obvalia.android.helper.flurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for FlurryAgent.onEvent. Putting a name again overwrites its earlier value.
 */
public class FlurryEventParameters {
    private final Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Clear the params map
     */
    public void clear() {
        this.parameters.clear();
    }

    /**
     * @return the map using for create and hold parameters.
     */
    public Map<String, String> map() {
        // Returns the live map, not a copy, so later p() or clear() calls change what a holder of
        // it sees.
        return this.parameters;
    }

    /**
     * Helper method for add parameters. This method is helper because allow to add parameters using this style:
     * <p/>
     * FlurryHelper.params().p(PARAM_NAME, param) ...
     * <p/>
     * A null value is stored as null; any other value is stored as its toString().
     *
     * @return the actual FlurryEventParameters object
     */
    public FlurryEventParameters p(String paramName, Object paramValue) {
        if (paramValue != null) {
            parameters.put(paramName, paramValue.toString());
        } else {
            // Keeps the key with a null value instead of skipping it, so the name is still present
            // in the map.
            parameters.put(paramName, null);
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        // HashMap iteration, so entries print in no fixed order.
        for (Map.Entry<String, String> e : this.parameters.entrySet())
            b.append("[").append(e.getKey()).append(" -> ").append(e.getValue()).append("] ");
        return b.toString();
    }
}
