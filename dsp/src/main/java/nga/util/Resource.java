package nga.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads texts from resource bundles.
 */
public class Resource {

    /**
     * The bundle's text for the key, with MessageFormat filling in the arguments.
     */
    public static String getMessage(String bundle, String key, Object... args) {
        return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args);
    }
}
