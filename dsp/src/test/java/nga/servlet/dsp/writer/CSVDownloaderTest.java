/*
 * Drives CSVDownloader through a ServletOutputStream that collects bytes, and checks the exact CSV
 * text for quoting modes, header labels, date formats, decimal scale and the choice of which
 * object supplies the lines. Each test builds ResultInfo and TargetInfo by hand with target and
 * result, then reads the output back as text with csv. In every expected string each line ends in
 * a trailing comma and CRLF.
 */
package nga.servlet.dsp.writer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.junit.Test;

import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;
import nga.util.ConfigurationException;

/**
 * The lines, quotes and formats of the CSV download.
 */
public class CSVDownloaderTest {

    /** One line of the download. */
    public static class Row {
        private final String text;
        private final Date date;
        private final BigDecimal amount;

        public Row(String text, Date date, BigDecimal amount) {
            this.text = text;
            this.date = date;
            this.amount = amount;
        }

        public String getText() {
            return text;
        }

        public Date getDate() {
            return date;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        /**
         * Yields this row followed by a null, so a target whose value is rows gets a two-element
         * list; the expected output shows the null element as an empty line with no comma.
         */
        public List<Row> getRows() {
            return Arrays.asList(this, null);
        }
    }

    /**
     * Month 11 is December because Calendar months count from zero; the default date text shows no
     * time, while the yyyy-MM-dd HH:mm format shows the minutes set here.
     */
    private static final Date DAY = new GregorianCalendar(2026, 11, 17, 9, 30).getTime();

    /**
     * Takes attribute names and values in alternating pairs; an odd count would read past the end
     * of the array.
     */
    private static TargetInfo target(String... attributes) {
        TargetInfo info = new TargetInfo();
        for (int i = 0; i < attributes.length; i += 2) {
            info.put(attributes[i], attributes[i + 1]);
        }
        return info;
    }

    private static ResultInfo result(String quoteType, TargetInfo... targets) {
        ResultInfo info = new ResultInfo();
        info.put("quote-type", quoteType);
        info.getTargetInfoList().addAll(Arrays.asList(targets));
        return info;
    }

    /**
     * The stream reports itself ready and ignores listeners, so the downloader can write straight
     * through; the bytes are decoded as UTF-8 once write returns.
     */
    private static String csv(ResultInfo resultInfo, Object resultObject) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new CSVDownloader().write(resultInfo, new ServletOutputStream() {
            @Override
            public void write(int b) {
                bytes.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener listener) {
            }
        }, resultObject);
        return bytes.toString("UTF-8");
    }

    @Test
    public void quoteTypes() throws Exception {
        List<Row> rows = Arrays.asList(new Row("a,b", null, new BigDecimal("1.5")), new Row("c", null, null));
        TargetInfo text = target("value", "text");
        TargetInfo amount = target("value", "amount");
        // NO leaves a,b unquoted despite its comma, and a null amount becomes an empty field.
        assertEquals("a,b,1.5,\r\nc,,\r\n", csv(result("NO", text, amount), rows));
        // AUTO quotes a,b for its comma but leaves c and the number bare.
        assertEquals("\"a,b\",1.5,\r\nc,,\r\n", csv(result("AUTO", text, amount), rows));
        // STRING quotes text values and turns a null amount into an empty quoted string, yet 1.5
        // stays bare.
        assertEquals("\"a,b\",1.5,\r\n\"c\",\"\",\r\n", csv(result("STRING", text, amount), rows));
        List<Row> marks = Arrays.asList(new Row("q\"", null, null), new Row("x\ny", null, null));
        // Under AUTO an embedded quote is doubled and a newline stays inside the quotes.
        assertEquals("\"q\"\"\",\r\n\"x\ny\",\r\n", csv(result("AUTO", text), marks));
    }

    @Test
    public void headerDateAndScale() throws Exception {
        Row[] rows = {new Row("x", DAY, new BigDecimal("-1.239")), new Row("y", null, new BigDecimal("1.2"))};
        // Without a format the date prints as year, month and day with slashes, the null date as
        // an empty field, and with no label no header line appears.
        assertEquals("2026/12/17,-1.239,\r\n,1.2,\r\n", csv(result("NO", target("value", "date"), target("value", "amount")), rows));
        ResultInfo labelled = result("NO", target("value", "date", "format", "yyyy-MM-dd HH:mm"),
                target("value", "amount", "scale", "2", "label", "Amount"), target());
        // A label adds a header line with empty cells for unlabelled targets; scale 2 cuts -1.239
        // to -1.23 rather than rounding to -1.24 and pads 1.2 to 1.20, and the attribute-less
        // target gives an empty column.
        assertEquals(",Amount,,\r\n2026-12-17 09:30,-1.23,,\r\n,1.20,,\r\n", csv(labelled, rows));
    }

    @Test
    public void targetAndListType() throws Exception {
        Row row = new Row("x", null, null);
        TargetInfo rows = target("id", "rows", "value", "rows");
        rows.getChildren().add(target("value", "text"));
        ResultInfo resultInfo = result("NO", rows);
        // The target attribute names the TargetInfo id whose value supplies the lines, and that
        // target's children describe the columns.
        resultInfo.put("target", "rows");
        assertEquals("x,\r\n\r\n", csv(resultInfo, row));
        // No target has id none, and the expected message shows the Row itself then being taken as
        // the line source and rejected.
        resultInfo.put("target", "none");
        try {
            csv(resultInfo, row);
            fail();
        } catch (ConfigurationException e) {
            assertEquals("The Object of class " + Row.class.getName() + " is neither an array nor a list.", e.getMessage());
        }
    }
}
