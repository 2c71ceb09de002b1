package nga.servlet;

import java.text.DecimalFormat;
import java.util.Date;

import nga.util.FormatUtil;

/**
 * Formats values for the XML result.
 */
public class WriterUtil {

    /**
     * The text escaped for XML; null as empty.
     */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A date with the format (yyyy/MM/dd without one), a number with a DecimalFormat when a
     * format is given, anything else as String.valueOf; then escaped for XML.
     */
    public static String format(Object value, String format) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return format(FormatUtil.format((Date)value, format != null ? format : "yyyy/MM/dd"));
        }
        if (value instanceof Number && format != null) {
            return format(new DecimalFormat(format).format(value));
        }
        return format(String.valueOf(value));
    }
}
