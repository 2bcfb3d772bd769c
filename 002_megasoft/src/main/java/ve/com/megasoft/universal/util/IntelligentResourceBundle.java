/*
 * Caches ResourceBundle instances by base name in a static map, so repeated lookups skip
 * ResourceBundle.getBundle and return the same object.
 */
package ve.com.megasoft.universal.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;


public class IntelligentResourceBundle extends ResourceBundle {

    /**
     * Keyed by base name only, so the locale of the first lookup wins for later calls that pass
     * another locale.
     */
    private static Map bundles;

    public Enumeration getKeys() {
        return null;
    }

    protected Object handleGetObject(final String key) {
        return null;
    }

    public static ResourceBundle getIntelligentBundle(final String resourceFile,
                                                      final Locale locale) {
        try {
            if (bundles == null) {
                bundles = new HashMap();
            }

            if (bundles.containsKey(resourceFile)) {
                return (ResourceBundle) bundles.get(resourceFile);
            } else {
                ResourceBundle bundle = ResourceBundle.getBundle(resourceFile,
                                                              locale);
                
                bundles.put(resourceFile, bundle);
                return bundle;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
