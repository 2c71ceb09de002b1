/*
 * Runs the shared parsers on PropertyValues built directly, without a servlet. Each case checks
 * the return value, the stored object and the message in the ErrorInfo. Expected messages come
 * from the framework's bundle, in both the unlabeled and labeled forms.
 */
package nga.servlet.dsp.parser;

import static nga.servlet.dsp.parser.PropertyValueParserCollection.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

import nga.model.UpdatableByText;
import nga.servlet.ErrorInfo;
import nga.servlet.config.PropertyInfo;
import nga.util.ConfigurationException;

/**
 * The checks and conversions of the collection's parsers.
 */
public class PropertyValueParserTest {

    /** Takes any text but "bad". */
    public static class Code implements UpdatableByText {
        /**
         * Set only by a successful update, so a rejected text leaves the previous one in place.
         */
        String text;

        @Override
        public void update(String text) throws ParseException {
            if ("bad".equals(text)) {
                throw new ParseException(text, 0);
            }
            this.text = text;
        }
    }

    /**
     * Replaced by every pv call, so the assertions always read the errors of the latest value.
     */
    private ErrorInfo errorInfo;

    /** A value of the property "p" with the given attribute pairs. */
    private PropertyValue pv(String value, Object object, String... attributes) {
        PropertyInfo info = new PropertyInfo();
        info.put("name", "p");
        // Attributes come as name and value pairs; an odd count reads past the end of the array.
        for (int i = 0; i < attributes.length; i += 2) {
            info.put(attributes[i], attributes[i + 1]);
        }
        errorInfo = new ErrorInfo();
        return new PropertyValue(info, value, object, errorInfo);
    }

    /**
     * The pv argument is built before this runs, so errorInfo already belongs to it; the item
     * keeps the raw text, null included.
     */
    private void assertRejected(PropertyValueParser parser, PropertyValue pv, String message) {
        assertFalse(parser.parse(pv));
        assertEquals(pv.getValue(), errorInfo.get("p").getValue());
        assertEquals(message, errorInfo.get("p").getMessage());
    }

    @Test
    public void stringChecks() {
        assertRejected(FOR_STRING, pv("", null, "required", "true"), "A value is required.");
        // A null text counts as empty for required; with a label, the second message form is used.
        assertRejected(FOR_STRING, pv(null, null, "required", "true", "label", "Code"), "Code is required.");
        assertRejected(FOR_STRING, pv("abcd", null, "max-length", "3"), "abcd is longer than 3 characters.");
        // Two characters pass any character count of 5 but take 3 UTF-8 bytes each, 6 in all,
        // which is over 5.
        assertRejected(FOR_STRING, pv("\u3042\u3042", null, "max-byte-length", "5", "label", "Code"), "Code: \u3042\u3042 is longer than 5 bytes.");
        assertRejected(FOR_STRING, pv("12a", null, "char-type", "[0-9]"), "12a has characters outside [0-9].");
        // A text meeting all four checks exactly at their limits is accepted and stored as is.
        PropertyValue pv = pv("123", null, "required", "true", "max-length", "3", "max-byte-length", "3", "char-type", "[0-9]");
        assertTrue(FOR_STRING.parse(pv));
        assertEquals("123", pv.getObject());
        // An empty text that is not required replaces the starting object with null and records no
        // error.
        pv = pv("", "old");
        assertTrue(FOR_STRING.parse(pv));
        assertNull(pv.getObject());
        assertFalse(errorInfo.hasError());
    }

    @Test
    public void numbers() {
        // Commas are removed before conversion, so 1,234 becomes 1234.
        PropertyValue pv = pv("1,234", 0);
        assertTrue(FOR_INTEGER.parse(pv));
        assertEquals(1234, pv.getObject());
        assertRejected(FOR_INTEGER, pv("abc", 0, "label", "Number"), "Number: abc is not a number.");
        // One past the largest int fails conversion and gets the same message as a non-number.
        assertRejected(FOR_INTEGER, pv("2147483648", 0), "2147483648 is not a number.");
        assertRejected(FOR_BIGDECIMAL, pv("-0.5", null, "min", "0"), "-0.5 is less than 0.");
        // 10.5 passes min 0 but exceeds max 10; the bounds themselves are inclusive, as the
        // accepted 10 below shows.
        assertRejected(FOR_BIGDECIMAL, pv("10.5", null, "min", "0", "max", "10", "label", "Rate"), "Rate: 10.5 is greater than 10.");
        assertRejected(FOR_LONG, pv("", null, "required", "true"), "A value is required.");
        pv = pv("10", null, "min", "0", "max", "10");
        assertTrue(FOR_BIGDECIMAL.parse(pv));
        assertEquals(new BigDecimal("10"), pv.getObject());
    }

    @Test
    public void dates() {
        // Strict parsing rejects a day past the month's end instead of rolling it into the next
        // month.
        assertRejected(FOR_DATE, pv("2026/02/30", null), "2026/02/30 is not a date of the form yyyy/MM/dd.");
        // Trailing characters fail, because the parse must consume the whole text.
        assertRejected(FOR_DATE, pv("2026/12/17x", null, "label", "Day"), "Day: 2026/12/17x is not a date of the form yyyy/MM/dd.");
        PropertyValue pv = pv("2026/12/17", null);
        assertTrue(FOR_DATE.parse(pv));
        assertEquals(Date.class, pv.getObject().getClass());
        pv = pv("2026/12/17 10:20:30", null);
        assertTrue(FOR_SQLTIMESTAMP.parse(pv));
        assertEquals(Timestamp.valueOf("2026-12-17 10:20:30"), pv.getObject());
        // An empty text clears an existing date to null.
        pv = pv("", new Date());
        assertTrue(FOR_SQLDATE.parse(pv));
        assertNull(pv.getObject());
    }

    @Test
    public void textConvertible() {
        Code code = new Code();
        // The Code passed as starting object is updated in place; the failed update below leaves
        // its earlier text.
        assertTrue(FOR_TEXTCONVERTIBLE.parse(pv("X1", code)));
        assertEquals("X1", code.text);
        assertRejected(FOR_TEXTCONVERTIBLE, pv("bad", code, "label", "Code"), "Code: bad cannot be converted.");
        assertEquals("X1", code.text);
    }

    @Test
    public void forType() {
        assertSame(FOR_INTEGER, PropertyValueParser.forType(int.class));
        assertSame(FOR_CHARACTOR, PropertyValueParser.forType(Character.class));
        assertSame(FOR_SQLTIME, PropertyValueParser.forType(java.sql.Time.class));
        // Any UpdatableByText implementation maps to the one text-convertible parser.
        assertSame(FOR_TEXTCONVERTIBLE, PropertyValueParser.forType(Code.class));
        try {
            // A type with no parser fails with a ConfigurationException naming the type.
            PropertyValueParser.forType(Object.class);
            fail();
        } catch (ConfigurationException e) {
            assertEquals("No parser is known for the type java.lang.Object.", e.getMessage());
        }
    }
}
