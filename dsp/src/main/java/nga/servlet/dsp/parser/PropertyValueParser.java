package nga.servlet.dsp.parser;

import static nga.servlet.dsp.parser.PropertyValueParserCollection.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nga.model.UpdatableByText;
import nga.servlet.ErrorInfo;
import nga.servlet.config.PropertyInfo;
import nga.util.ConfigurationException;
import nga.util.Resource;

/**
 * Converts the request text of a property and runs the checks that its &lt;property&gt;
 * names. A failed check records its message in the ErrorInfo and returns false.
 */
public abstract class PropertyValueParser {

    /**
     * Stores the converted text on the PropertyValue and returns true, or returns false when a
     * check or conversion rejects the text.
     */
    public abstract boolean parse(PropertyValue pv);

    /**
     * The parser for a bean property of the type; any other type is a ConfigurationException.
     */
    public static PropertyValueParser forType(Class<?> type) {
        if (type == String.class) {
            return FOR_STRING;
        } else if (type == char.class || type == Character.class) {
            return FOR_CHARACTOR;
        } else if (type == boolean.class || type == Boolean.class) {
            return FOR_BOOLEAN;
        } else if (type == int.class || type == Integer.class) {
            return FOR_INTEGER;
        } else if (type == long.class || type == Long.class) {
            return FOR_LONG;
        } else if (type == short.class || type == Short.class) {
            return FOR_SHORT;
        } else if (type == byte.class || type == Byte.class) {
            return FOR_BYTE;
        } else if (type == float.class || type == Float.class) {
            return FOR_FLOAT;
        } else if (type == double.class || type == Double.class) {
            return FOR_DOUBLE;
        } else if (type == BigDecimal.class) {
            return FOR_BIGDECIMAL;
        } else if (type == BigInteger.class) {
            return FOR_BIGINTEGER;
        } else if (type == Date.class) {
            return FOR_DATE;
        } else if (type == java.sql.Date.class) {
            return FOR_SQLDATE;
        } else if (type == java.sql.Time.class) {
            return FOR_SQLTIME;
        } else if (type == java.sql.Timestamp.class) {
            return FOR_SQLTIMESTAMP;
        } else if (UpdatableByText.class.isAssignableFrom(type)) {
            return FOR_TEXTCONVERTIBLE;
        }
        throw new ConfigurationException(Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, "m_invalid_property_type", type.getName()));
    }

    /**
     * Records the error of the key: key 1 with the text as argument when the property has no
     * label, key 2 with the text and the label when it has one; the extra arguments follow.
     */
    private boolean reject(PropertyValue pv, String key, Object... extra) {
        String label = pv.getPropertyInfo().get("label");
        List<Object> args = new ArrayList<Object>();
        args.add(pv.getValue());
        if (label != null) {
            args.add(label);
        }
        args.addAll(Arrays.asList(extra));
        pv.getErrorInfo().add(pv.getName(), pv.getValue(), key + (label != null ? "2" : "1"), args.toArray());
        return false;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    protected boolean checkRequired(PropertyValue pv) {
        if ("true".equals(pv.getPropertyInfo().get("required")) && isEmpty(pv.getValue())) {
            return reject(pv, "m_required");
        }
        return true;
    }

    protected boolean checkLength(PropertyValue pv) {
        String max = pv.getPropertyInfo().get("max-length");
        String value = pv.getValue();
        if (max != null && value != null && value.codePointCount(0, value.length()) > Integer.parseInt(max)) {
            return reject(pv, "m_over_length", max);
        }
        return true;
    }

    protected boolean checkByteLength(PropertyValue pv) {
        String max = pv.getPropertyInfo().get("max-byte-length");
        String value = pv.getValue();
        if (max != null && value != null && value.getBytes(StandardCharsets.UTF_8).length > Integer.parseInt(max)) {
            return reject(pv, "m_over_byte_length", max);
        }
        return true;
    }

    /**
     * The "char-type" is a character class such as [0-9A-Za-z] that every character must be in.
     */
    protected boolean checkCharType(PropertyValue pv) {
        String charType = pv.getPropertyInfo().get("char-type");
        String value = pv.getValue();
        if (charType != null && value != null && !value.matches("(?:" + charType + ")*")) {
            return reject(pv, "m_invalid_char_type", charType);
        }
        return true;
    }

    /**
     * The required check, then the number against the optional "min" and "max". A text that is
     * no number throws NumberFormatException.
     */
    protected boolean checkNum(PropertyValue pv) {
        if (!checkRequired(pv)) {
            return false;
        }
        String text = deleteComma(pv.getValue());
        if (text == null) {
            return true;
        }
        BigDecimal number = new BigDecimal(text);
        PropertyInfo info = pv.getPropertyInfo();
        String min = info.get("min");
        String max = info.get("max");
        if (min != null && number.compareTo(new BigDecimal(min)) < 0) {
            return reject(pv, "m_under_min", min);
        }
        if (max != null && number.compareTo(new BigDecimal(max)) > 0) {
            return reject(pv, "m_over_max", max);
        }
        return true;
    }

    /**
     * The text without its thousands separators; null for a null or empty text.
     */
    protected String deleteComma(String text) {
        return isEmpty(text) ? null : text.replace(",", "");
    }

    protected boolean handleNumberFormatException(PropertyValue pv) {
        return reject(pv, "m_invalid_number");
    }

    /**
     * The required check, then the whole text parsed strictly with the pattern into a
     * java.util.Date; an empty text stores null.
     */
    protected boolean toDate(PropertyValue pv, String pattern) {
        if (!checkRequired(pv)) {
            return false;
        }
        String value = pv.getValue();
        if (isEmpty(value)) {
            pv.setObject(null);
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            return reject(pv, "m_invalid_date", pattern);
        }
        pv.setObject(date);
        return true;
    }
}
