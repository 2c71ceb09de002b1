/*
 * Sends a service result as an uncached UTF-8 XML document: one root `c` element that carries any
 * error message, then one `e` element per configured target. For each target it reads the target's
 * value from the result through a getter. It wraps that value in a `TargetValue`, which it also
 * stores as a request attribute. It then either includes the target's configured resource or
 * passes the value to a `TargetValueWriter`. Writers named by class in a target's "writer" setting
 * are created on first use and cached in this instance. Targets without one share `DEFAULT`.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.WriterUtil;
import nga.servlet.config.TargetInfo;
import nga.servlet.config.TargetInfoList;
import nga.util.ConfigurationException;
import nga.util.MethodOperator;
import nga.util.Resource;

/**
 * Writes the service result as XML, one element per target.
 * Targets without a writer attribute are written with the default
 * target value writer.
 *
 * <pre>
 * Use to obtain the value of this writer
 *
 * TargetValue targetValue = DefaultResultWriter.getTargetValue(request);
 * </pre>
 * 
 * @see TargetValue
 */
public class DefaultResultWriter extends AbstractResultWriter{

    /**
     * Shared writer used by every target that names no "writer" class.
     */
    public static final TargetValueWriter DEFAULT = new DefaultTargetValueWriter();

    /**
     * Request attribute key under which the current target's `TargetValue` is published for
     * included resources and for `getTargetValue`.
     */
    private static final String TARGET_VALUE = "nga.dsp.target.value";

    /**
     * Caches one writer instance per class name, so each class is instantiated once and reused for
     * every later target and request.
     */
    private Map<String, TargetValueWriter> valueWriterMap = new HashMap<String, TargetValueWriter>();

    /**
     * Refreshed only for a non-null result; it is read only when the result is non-null, so a
     * stale map is never consulted for a null result.
     */
    private Map<String, Method> methodMap;

    @Override
    protected void handleWrite(ServiceInfo serviceInfo) throws IOException, ServletException {
        Object resultObject = serviceInfo.getResultObject();
        HttpServletResponse response = serviceInfo.getResponse();

        // The three headers stop caching; an `Expires` of 0 is a date in the past.
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0L);

        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter writer = response.getWriter();
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        writer.print("<c");
        ErrorInfo errorInfo = serviceInfo.getErrorInfo();
        // An exception's message takes priority over a plain error message; an exception without a
        // message is reported by its class name.
        if (errorInfo.getException() != null) {
            errorInfo.getException().printStackTrace();
            String s = errorInfo.getException().getMessage();
            if (s == null) {
                s = errorInfo.getException().getClass().getName();
            }
            printMessage(writer, s);

        } else if (errorInfo.getErrorMessage() != null) {
            System.err.println(errorInfo.getErrorMessage());
            printMessage(writer, errorInfo.getErrorMessage());
        }
        // The error flag is set whenever errors exist, even when no root message was printed.
        if (errorInfo.hasError()) {
            writer.print(" is-error=\"true\"");
        }
        writer.println(">");

        if (resultObject != null) {
            this.methodMap = MethodOperator.getGetterMethods(resultObject.getClass());
        }

        TargetInfoList targetInfoList = serviceInfo.getTargetInfoList();
        for (int i = 0; i < targetInfoList.size(); i++) {
            TargetInfo ti = targetInfoList.get(i);
            writer.print("<e");

            // Errors are looked up under the target's value name, so an error recorded for a
            // property marks the element bound to it.
            ErrorInfo.Item item = errorInfo.get(ti.getValue());
            if (item != null) {
                writer.print(" is-error=\"true\"");
                String message = item.getMessage();
                if (message != null) {
                    printMessage(writer, message);
                }
            }
            String cdata = ti.get("cdata");

            String include = ti.getInclude();
            TargetValueWriter valueWriter = null;
            // A writer is resolved only when there is no include, since an include replaces the
            // writer entirely.
            if (include == null) {
                valueWriter = getWriter(ti);
            }

            String type = ti.getType();
            // The short-circuit matters: when an include is set, `valueWriter` is null and is
            // never dereferenced. Otherwise `getWriter` has returned a writer or thrown.
            if (type == null && (include != null || valueWriter.isGenerateInnerHTML())) {
                type = "inner";
            }
            // Any type turns on CDATA unless the target sets "cdata" itself, so cdata="false"
            // keeps inner content unwrapped.
            if (cdata == null && type != null) {
                cdata = "true";
            }
            if (type != null) {
                writer.print(" type=\"");
                writer.print(type);
                writer.print("\"");
            }
            TargetValue targetValue = new TargetValue(serviceInfo, writer, resultObject);
            for (Map.Entry<String, String> property : ti.entrySet()) {
                String s = property.getKey();
                // Every other target setting is copied as an attribute, and its value is printed
                // exactly as configured.
                if (!"value".equals(s) && !"cdata".equals(s) && !"type".equals(s) && !"page".equals(s) && !"writer".equals(s)) {
                    writer.print(" ");
                    writer.print(s);
                    writer.print("=\"");
                    writer.print(property.getValue());
                    writer.print("\"");
                }
            }
            // The CDATA opener is followed by a line break, so the content starts on a new line.
            if ("true".equals(cdata)) {
                writer.println("><![CDATA[");
            } else {
                writer.print(">");
            }
            Object o = null;
            try {
                String valueName = ti.getValue();
                // The value stays null when the target names no value or there is no result.
                if (valueName != null && resultObject != null) {
                    o = MethodOperator.get(this.methodMap.get(valueName), resultObject);
                }

            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            } catch (InvocationTargetException e) {
                throw new ServletException(e.getCause());
            }
            // The value and target are set, and the attribute replaced, before the include or
            // write, so code reading the attribute sees the current target.
            targetValue.setup(o, ti);
            HttpServletRequest request = serviceInfo.getRequest();
            request.setAttribute(TARGET_VALUE, targetValue);

            if (include != null) {
                // The included resource writes into the same response, between this element's
                // tags.
                request.getRequestDispatcher(include).include(request, response);

            } else {
                valueWriter.write(targetValue);
            }
            if ("true".equals(cdata)) {
                writer.println("]]>");
            }
            writer.println("</e>");
        }
        writer.println("</c>");
    }
    
    private void printMessage(PrintWriter writer, String message) {
        writer.print(" message=\"");
        writer.print(WriterUtil.format(message));
        writer.print("\"");
    }

    private TargetValueWriter getWriter(TargetInfo ti) {
        String writerName = ti.get("writer");
        if (writerName != null) {
            return this.getWriter(writerName);
        }
        return DEFAULT;
    }

    private TargetValueWriter getWriter(String writerName) {
        TargetValueWriter writer = this.valueWriterMap.get(writerName);
        if (writer == null) {
            try {
                // The class needs a public no-argument constructor. Any failure, such as an
                // unknown name, becomes a `ConfigurationException` when that target is first
                // written.
                Class c = Class.forName(writerName);
                writer = (TargetValueWriter)c.newInstance();
                this.valueWriterMap.put(writerName, writer);
            } catch (Exception e) {
                throw new ConfigurationException(Resource.getMessage("nga.servlet.dsp.Message", "m_invalid_writer_class", writerName), e);
            }
        }
        return writer;
    }

    /**
     * Obtain the TargetValue for this writer
     *
     * @param request HttpServletRequest
     * @return TargetValue
     */
    public static TargetValue getTargetValue(HttpServletRequest request) {
        // Returns null when no target is being written in this request, because the attribute is
        // then unset.
        return (TargetValue)request.getAttribute(TARGET_VALUE);
    }
}
