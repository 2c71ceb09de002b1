package nga.servlet.config;

import java.util.LinkedHashMap;

/**
 * The attributes of one element of dsp.xml, as strings in document order.
 */
public class InfoMap extends LinkedHashMap<String, String> {

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    public int get(String key, int defaultValue) {
        String value = get(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }
}
