/*
 * Defines one `PropertyValueParser` subclass per supported target type, plus one shared instance
 * of each kept in a public constant. Each `parse` reads the submitted text through `pv.getValue()`
 * and stores the converted object with `pv.setObject`. It returns false when an inherited check, a
 * conversion handler or a text update rejects the input. String, character and text-update parsers
 * run `checkRequired` first, and the number parsers use `checkNum`. The date-based parsers first
 * build a `java.util.Date` with `toDate` and then convert it to the matching SQL type.
 */
package nga.servlet.dsp.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import nga.model.UpdatableByText;
import nga.servlet.ErrorInfo;
import nga.servlet.config.PropertyInfo;
import nga.util.FormatUtil;

public class PropertyValueParserCollection {
    /**
     * One shared instance per type; the `parse` methods below read and write only the
     * `PropertyValue` passed in, so one instance can serve every property of its type.
     */
    public static final PropertyValueParser FOR_STRING = new StringPropertyParser();
    public static final PropertyValueParser FOR_CHARACTOR = new CharactorPropertyParser();
    public static final PropertyValueParser FOR_BOOLEAN = new BooleanPropertyParser();

    public static final PropertyValueParser FOR_INTEGER = new IntegerPropertyParser();
    public static final PropertyValueParser FOR_LONG = new LongPropertyParser();
    public static final PropertyValueParser FOR_SHORT = new ShortPropertyParser();
    public static final PropertyValueParser FOR_BYTE = new BytePropertyParser();
    public static final PropertyValueParser FOR_FLOAT = new FloatPropertyParser();
    public static final PropertyValueParser FOR_DOUBLE = new DoublePropertyParser();
    public static final PropertyValueParser FOR_BIGDECIMAL = new BigDecimalPropertyParser();
    public static final PropertyValueParser FOR_BIGINTEGER = new BigIntegerPropertyParser();
    public static final PropertyValueParser FOR_DATE = new DatePropertyParser();
    public static final PropertyValueParser FOR_SQLDATE = new SqlDatePropertyParser();
    public static final PropertyValueParser FOR_SQLTIME = new SqlTimePropertyParser();
    public static final PropertyValueParser FOR_SQLTIMESTAMP = new SqlTimestampPropertyParser();
    public static final PropertyValueParser FOR_TEXTCONVERTIBLE = new TextConvertibleParser();

    /**
     * Keeps the text itself as the object after the required, length, byte-length and
     * character-type checks all pass.
     */
    public static class StringPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            // The required check runs before the empty test, so an empty required field fails here
            // instead of being stored as null.
            if (!checkRequired(pv)) {
                return false;
            }
            String value = pv.getValue();
            // Null or empty input is stored as null and skips the remaining checks.
            if (value == null || value.length() == 0) {
                pv.setObject(null);
                return true;
            }
            // The checks run in this order and the first failing one ends parsing with false.
            if (!checkLength(pv)) {
                return false;
            }
            if (!checkByteLength(pv)) {
                return false;
            }
            if (!checkCharType(pv)) {
                return false;
            }
            pv.setObject(value);
            return true;
        }

    }

    /**
     * Stores a `Character` built from the text after the required and character-type checks.
     */
    public static class CharactorPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            if (!checkRequired(pv)) {
                return false;
            }
            String value = pv.getValue();
            if (value == null || value.length() == 0) {
                pv.setObject(null);
                return true;
            }
            if (!checkCharType(pv)) {
                return false;
            }
            // Only the first character is kept and no length check runs, so "abc" stores 'a'.
            pv.setObject(value.charAt(0));
            return true;
        }

    }

    /**
     * Has no required check: any input, missing or not, yields a `Boolean` and returns true.
     */
    public static class BooleanPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String value = pv.getValue();
            // Missing input counts as false rather than null.
            if (value == null) {
                pv.setObject(Boolean.FALSE);
                return true;
            }
            // `Boolean.valueOf` is true only for "true" in any letter case, so "yes", "1" or ""
            // all store false.
            pv.setObject(Boolean.valueOf(value));
            return true;
        }

    }

    public static class IntegerPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            // The number is built from deleteComma's result, not the raw value, while checkNum sees
            // the PropertyValue itself. A null result from deleteComma stores null.
            String s = deleteComma(pv.getValue());
            // The try covers both `checkNum` and the constructor, so a `NumberFormatException`
            // from either goes to `handleNumberFormatException`, whose result is returned.
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // Text with a fraction such as "12.5" makes the `Integer` constructor throw and is
                // routed to the handler.
                pv.setObject(s != null ? new Integer(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class LongPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                pv.setObject(s != null ? new Long(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class ShortPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // `Short` accepts only -32768 to 32767, so "40000" throws and is handled as a
                // format error.
                pv.setObject(s != null ? new Short(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }
    }

    public static class BytePropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // `Byte` accepts only -128 to 127, so "200" ends in `handleNumberFormatException`.
                pv.setObject(s != null ? new Byte(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class FloatPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // `Float` also accepts exponent forms, so "1e3" stores 1000.0.
                pv.setObject(s != null ? new Float(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class DoublePropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                pv.setObject(s != null ? new Double(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class BigDecimalPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // `BigDecimal` keeps the written scale, so "1.50" stores a value with scale 2
                // rather than 1.5.
                pv.setObject(s != null ? new BigDecimal(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class BigIntegerPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            String s = deleteComma(pv.getValue());
            try {
                if (!checkNum(pv)) {
                    return false;
                }
                // `BigInteger` rejects any fraction, so "1.5" goes to the number-format handler.
                pv.setObject(s != null ? new BigInteger(s) : null);
                return true;
            } catch (NumberFormatException e) {
                return handleNumberFormatException(pv);
            }
        }

    }

    public static class DatePropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            // The date pattern comes from the resource text under "f_date" instead of being fixed
            // here.
            return toDate(pv, pv.getResourceText("f_date"));
        }
    }

    public static class SqlDatePropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            // `toDate` must succeed first, because its stored `java.util.Date` is read back and
            // replaced by the SQL date; on failure the object is left as `toDate` set it.
            if (toDate(pv, pv.getResourceText("f_date"))) {
                pv.setObject(FormatUtil.toDate((Date) pv.getObject()));
                return true;
            }
            return false;
        }
    }

    public static class SqlTimePropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            if (toDate(pv, pv.getResourceText("f_time"))) {
                // Same two-step conversion, with the "f_time" pattern and a SQL time result.
                pv.setObject(FormatUtil.toTime((Date) pv.getObject()));
                return true;
            }
            return false;
        }
    }

    public static class SqlTimestampPropertyParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            if (toDate(pv, pv.getResourceText("f_timestamp"))) {
                // Same two-step conversion, with the "f_timestamp" pattern and a SQL timestamp
                // result.
                pv.setObject(FormatUtil.toTimestamp((Date) pv.getObject()));
                return true;
            }
            return false;
        }
    }

    /**
     * Updates an object already held by the `PropertyValue` in place, instead of storing a new
     * object.
     */
    public static class TextConvertibleParser extends PropertyValueParser {
        @Override
        public boolean parse(PropertyValue pv) {
            if (!checkRequired(pv)) {
                return false;
            }
            String value = pv.getValue();
            // Empty input leaves the existing object untouched, unlike the other parsers, which
            // store null.
            if (value == null || value.length() == 0) {
                return true;
            }
            try {
                ((UpdatableByText)pv.getObject()).update(value);
                return true;
            } catch (ParseException e) {
                PropertyInfo constraints = pv.getPropertyInfo();
                ErrorInfo errorInfo = pv.getErrorInfo();
                String name = pv.getName();
                // A configured label selects the two-argument message, so the error names the
                // field; otherwise only the bad text is reported.
                String label = constraints.get("label");
                if (label != null) {
                    errorInfo.add(name, value, "m_cannot_text_convert2", value, label);
                } else {
                    errorInfo.add(name, value, "m_cannot_text_convert1", value);
                }
                return false;
            }
        }
    }
}
