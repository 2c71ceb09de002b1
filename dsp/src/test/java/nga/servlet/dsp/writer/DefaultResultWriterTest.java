/*
 * Runs DefaultResultWriter against dynamic-proxy request and response objects whose getWriter
 * hands back a PrintWriter over a StringWriter, then searches the captured XML for the element of
 * a single target with id t. The tests vary that target's attributes to cover escaping, the html
 * type with and without CDATA, a null result bean and a custom value writer class.
 */
package nga.servlet.dsp.writer;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfo;
import nga.util.ConfigurationException;

/**
 * The XML result, written through request and response doubles.
 */
public class DefaultResultWriterTest {

    /** The result bean. */
    public static class Bean {
        public String getText() {
            return "a<b";
        }
    }

    /** Writes the value in upper case and counts its instances. */
    public static class UpperWriter extends TargetValueWriter {
        /**
         * Counts constructor calls across all tests, since the field is static; writerClass
         * compares against the value it reads before running.
         */
        static int instances;

        public UpperWriter() {
            instances++;
        }

        @Override
        public void write(TargetValue targetValue) throws IOException {
            // Prints the text raw, so the expected output keeps the angle bracket unescaped,
            // unlike the default element text.
            targetValue.getWriter().print(String.valueOf(targetValue.getValue()).toUpperCase());
        }
    }

    private final DefaultResultWriter writer = new DefaultResultWriter();
    private Object result = new Bean();

    /**
     * Every method other than getWriter answers null, so only calls that accept a null return can
     * be made on these doubles.
     */
    private static <T> T proxy(Class<T> type, Object printWriter) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> "getWriter".equals(method.getName()) ? printWriter : null));
    }

    private String xml(String... attributes) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter printWriter = new PrintWriter(out);
        TargetInfo target = new TargetInfo();
        target.put("id", "t");
        for (int i = 0; i < attributes.length; i += 2) {
            target.put(attributes[i], attributes[i + 1]);
        }
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.getTargetInfoList().add(target);
        writer.write(new ServiceInfo(proxy(HttpServletRequest.class, null), proxy(HttpServletResponse.class, printWriter),
                resultInfo, new ErrorInfo(), result));
        printWriter.flush();
        return out.toString();
    }

    @Test
    public void typeAndCdata() throws Exception {
        assertTrue(xml("value", "text").contains("<c>\n<e id=\"t\">a&lt;b</e>\n</c>"));
        // The html type adds a type attribute and wraps the text in CDATA, yet the text is still
        // escaped inside it.
        assertTrue(xml("value", "text", "type", "html").contains("<e type=\"html\" id=\"t\"><![CDATA[\na&lt;b]]>\n</e>"));
        // Setting cdata to false keeps the type attribute but drops the CDATA section.
        assertTrue(xml("value", "text", "type", "html", "cdata", "false").contains("<e type=\"html\" id=\"t\">a&lt;b</e>"));
    }

    @Test
    public void nullResult() throws Exception {
        result = null;
        // A null result bean leaves the element empty instead of failing.
        assertTrue(xml("value", "text").contains("<c>\n<e id=\"t\"></e>\n</c>"));
    }

    @Test
    public void writerClass() throws Exception {
        int before = UpperWriter.instances;
        assertTrue(xml("value", "text", "writer", UpperWriter.class.getName()).contains("<e id=\"t\">A<B</e>"));
        // Two calls with the same class name on this writer yield only one new instance, so the
        // writer object is kept and reused.
        xml("value", "text", "writer", UpperWriter.class.getName());
        assertEquals(before + 1, UpperWriter.instances);
        try {
            // An unknown class name fails with a ConfigurationException naming that class.
            xml("value", "text", "writer", "no.such.Writer");
            fail();
        } catch (ConfigurationException e) {
            assertEquals("The writer class no.such.Writer cannot be used.", e.getMessage());
        }
    }
}
