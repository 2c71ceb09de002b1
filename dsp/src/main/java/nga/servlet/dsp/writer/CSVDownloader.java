/*
 * Writes a list or array result as delimited rows, one row per element and one column per
 * configured target. `write` loads the delimiter, quote mode, output stream and target list into
 * fields that the print helpers then read. An optional "target" id narrows the output to one child
 * target and the value fetched for it. `print(Object)` writes a header row when any target has a
 * label, then one row per element, taking each column's value through the element's getters. Each
 * field passes through `convert`, which applies the quote rule.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;
import nga.servlet.config.TargetInfoList;
import nga.util.ConfigurationException;
import nga.util.FormatUtil;
import nga.util.MethodOperator;
import nga.util.Resource;

/**
 * Writes the result object as delimited text.<br>
 * The result info properties "delimiter", "quote-type" (AUTO, STRING or NO)
 * and "target" control the output.
 *
 * @see Downloader
 */
public class CSVDownloader extends Downloader  {

    /**
     * NO never quotes. AUTO quotes a field only when it contains the delimiter, a double quote or
     * a line break. STRING always quotes text fields (strings, dates, headers), and other fields
     * follow the AUTO rule. A double quote inside a quoted field is doubled.
     */
    public enum QuoteType {
       AUTO,
       STRING,
       NO;
    }

    /**
     * These defaults hold only until `write` overwrites them from the result info.
     */
    private QuoteType quoteType = QuoteType.NO;
    private String delimiter = ",";
    private ServletOutputStream outputStream;
    private TargetInfoList targetInfoList;

    /**
     * The match is case-sensitive: null, "auto" or any unknown text selects NO.
     */
    private void setQuoteType(String type) {
        if ("AUTO".equals(type)) {
            this.quoteType = QuoteType.AUTO;

        } else if ("STRING".equals(type)) {
            this.quoteType = QuoteType.STRING;

        } else {
            this.quoteType = QuoteType.NO;
        }
    }


    protected void println() throws IOException {
        this.outputStream.println();
    }

    /**
     * Each field, the row's last one included, is followed by the delimiter: values a and b with
     * "," print "a,b," before the line break. A null delimiter prints fields with no separator.
     */
    private void print(String text, boolean quote) throws IOException {
        this.outputStream.print(convert(text, quote));
        if (delimiter != null) {
            this.outputStream.print(delimiter);
        }
    }

    private String convert(String text, boolean quote) {
        if (text == null) {
            text = "";
        }
        boolean qt = false;
        // Under STRING, a field printed with quote=false falls through to the AUTO test, just as
        // under AUTO.
        if (this.quoteType == QuoteType.STRING && quote) {
            qt = true;

        } else if (this.quoteType == QuoteType.NO) {
            qt = false;

        } else {
            // For example, under AUTO with delimiter "," the text `1,5` is quoted and `15` is not;
            // a multi-character delimiter is matched as a whole string.
            qt = text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
            if (this.delimiter != null) {
                qt |= text.indexOf(this.delimiter) >= 0;
            }
        }
        if (qt) {
            // Embedded quotes are doubled, so `say "hi"` becomes `"say ""hi"""`.
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    /**
     * Text is printed with `quote=true`, so under STRING every string field is wrapped in quotes.
     */
    public void print(String value) throws IOException {
        this.print(value, true);
    }

    /**
     * Numbers use `quote=false`, so even under STRING they are quoted only by the AUTO test.
     */
    public void print(long value) throws IOException {
        this.print(String.valueOf(value), false);
    }

    public void print(double value) throws IOException {
        this.print(String.valueOf(value), false);
    }

    public void print(BigDecimal value) throws IOException {
        if (value == null) {
            this.print("", false);
        } else {
            this.print(value.toString(), false);
        }
    }

    /**
     * A null value prints as zero at the given scale, and `ROUND_DOWN` truncates toward zero:
     * 1.239 at scale 2 gives "1.23", and -1.239 gives "-1.23".
     */
    public void print(BigDecimal value, int scale) throws IOException {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        print(value.setScale(scale, BigDecimal.ROUND_DOWN).toString(), false);
    }

    /**
     * A null date prints an empty field, which under STRING still appears as two quote characters.
     */
    public void print(Date value, String fmt) throws IOException {
        if (value == null) {
            this.print("", true);
        } else {
            this.print(FormatUtil.format(value, fmt), true);
        }
    }

    public QuoteType getQuoteType() {
        return quoteType;
    }

    /**
     * True as soon as one target has a label; unlabeled targets then get empty header cells so the
     * columns stay aligned.
     */
    protected boolean hasHeader() {
        Iterator<TargetInfo> iterator = this.targetInfoList.iterator();
        while (iterator.hasNext()) {
            TargetInfo targetInfo = iterator.next();
            if (targetInfo.get("label", null) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected synchronized void write(ResultInfo resultInfo, ServletOutputStream outputStream, Object resultObject) throws IOException, ServletException {
        // These fields carry state from write to the print helpers and are overwritten on every
        // call, so one download of this instance runs at a time.
        this.delimiter = resultInfo.get("delimiter", ",");
        this.setQuoteType(resultInfo.get("quote-type", "NO"));
        this.outputStream = outputStream;
        this.targetInfoList = resultInfo.getTargetInfoList();
        // Without a "target" setting the whole result is printed against the top-level target
        // list.
        String target = resultInfo.get("target", null);
        if (target != null) {
            Iterator<TargetInfo> iterator = this.targetInfoList.iterator();
            TargetInfo info;
            // Walks the list until the first target whose id equals the setting.
            do {
                if (!iterator.hasNext()) {
                    // no target with that id: print the whole result
                    this.print(resultObject);
                    return;
                }
                info = iterator.next();
            } while (!target.equals(info.getId()));
            // The matched target's children become the columns, and its value names the getter
            // whose result replaces the object to print.
            this.targetInfoList = info.getChildren();
            try {
                resultObject = MethodOperator.get(info.getValue(), resultObject);
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            } catch (InvocationTargetException e) {
                // The getter's own exception is passed on as the cause instead of the reflection
                // wrapper.
                throw new ServletException(e.getCause());
            }
        }
        this.print(resultObject);
    }

    protected void print(Object resultObject) throws IOException, ServletException {
        // The header is written before the detail check, so a null result still produces a header
        // row when labels exist.
        if (this.hasHeader()) {
            this.printHeader();
        }
        this.printDetail(resultObject);
    }

    protected void printHeader() throws IOException, ServletException {
        Iterator<TargetInfo> iterator = this.targetInfoList.iterator();
        while (iterator.hasNext()) {
            TargetInfo targetInfo = iterator.next();
            this.print(targetInfo.get("label", ""));
        }
        println();
    }

    protected void printDetail(Object resultObject) throws IOException, ServletException {
        // A null result prints no rows.
        if (resultObject == null) {
            return;
        }
        if (resultObject.getClass().isArray()) {
            this.printArray(resultObject);
        } else if (resultObject instanceof List) {
            this.printList((List)resultObject);
        } else {
            // Only arrays and `List`s can be printed; any other result type is reported as a
            // configuration error.
            throw new ConfigurationException(Resource.getMessage("nga.servlet.dsp.Message", "m_invalid_list_type", "Object", resultObject.getClass().getName()));
        }
    }

    private void printArray(Object resultObject) throws IOException, ServletException {
        // The getter map is built once from the array's component type and reused for every
        // element.
        Map<String, Method> methodMap = MethodOperator.getGetterMethods(resultObject.getClass().getComponentType());
        int len = Array.getLength(resultObject);
        for (int i = 0; i < len; i++) {
            this.printLine(methodMap, Array.get(resultObject, i));
            println();
        }
    }

    private void printList(List resultObject) throws IOException, ServletException {
        // Here the getter map is built from each element's own class, so a list may mix element
        // types.
        for (int i = 0; i < resultObject.size(); i++) {
            Object line = resultObject.get(i);
            if (line != null) {
                this.printLine(MethodOperator.getGetterMethods(line.getClass()), line);
            }
            // A null element still ends a line, giving an empty row that keeps row positions
            // intact.
            println();
        }
    }

    private void printLine(Map<String, Method> methodMap, Object line) throws IOException, ServletException {
        // Columns follow the order of `targetInfoList`, not the order of the element's getters.
        for (int i = 0; i < targetInfoList.size(); i++) {
            TargetInfo ti = targetInfoList.get(i);
            Object o = null;
            try {
                String valueName = ti.getValue();
                if (valueName != null) {
                    o = MethodOperator.get(methodMap.get(valueName), line);
                }
                if (o == null) {
                    // Empty values go through the string path, so under STRING they print as an
                    // empty quoted field.
                    print("");

                } else if (o instanceof String) {
                    print((String)o);

                } else if (o instanceof Date) {
                    // Dates use the target's "format" setting, or "yyyy/MM/dd" when it has none.
                    print((Date)o, ti.get("format", "yyyy/MM/dd"));

                } else if (o instanceof BigDecimal) {
                    // A scale of -1, the value used when none is configured, prints the decimal as
                    // it is, without rescaling.
                    int scale = ti.get("scale", -1);
                    if (scale == -1) {
                        print((BigDecimal)o);
                    } else {
                        print((BigDecimal)o, scale);
                    }
                } else {
                    // Any other type prints its `String.valueOf` text under the AUTO quote rule,
                    // even when STRING is selected.
                    print(String.valueOf(o), false);
                }
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            } catch (InvocationTargetException e) {
                throw new ServletException(e.getCause());
            }
        }
    }
}
