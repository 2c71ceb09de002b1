/*
 * Parses dsp.xml with SAX into ServiceConfig objects keyed by path, in document order. Each
 * <service> resolves its controller class and method at once. The <property>, <result> and
 * <target> elements after it attach to that latest service. A stack of TargetInfoLists tracks
 * where each <target> belongs, so targets nest as deep as the XML does.
 */
package nga.servlet.config;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import nga.servlet.ErrorInfo;
import nga.util.ConfigurationException;
import nga.util.Resource;

/**
 * A &lt;service&gt; of dsp.xml: the path it answers, the controller method it calls, the
 * properties bound into the method's bean and the result.
 */
public class ServiceConfig {

    private final String path;
    private final Class<?> controllerClass;
    private final Method method;
    private final List<PropertyInfo> propertyInfos = new ArrayList<PropertyInfo>();
    /**
     * Not final because a <result> element replaces it; the empty default stands for a service
     * without one.
     */
    private ResultInfo resultInfo = new ResultInfo();

    private ServiceConfig(String path, String className, String methodName) throws ClassNotFoundException, NoSuchMethodException {
        this.path = path;
        this.controllerClass = Class.forName(className);
        // getMethods covers public methods, inherited ones included; the first with the name and
        // exactly one parameter wins, and that parameter is the bean type DspServlet builds.
        for (Method m : controllerClass.getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == 1) {
                this.method = m;
                return;
            }
        }
        // Reached only when no public one-parameter method of that name exists; read wraps it in a
        // ConfigurationException.
        throw new NoSuchMethodException(className + "." + methodName);
    }

    public String getPath() {
        return path;
    }

    public Class<?> getControllerClass() {
        return controllerClass;
    }

    public Method getMethod() {
        return method;
    }

    public List<PropertyInfo> getPropertyInfos() {
        return propertyInfos;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    /**
     * Reads the services of a dsp.xml by their paths. A missing or unreadable file, or an
     * unknown class or method, is a ConfigurationException.
     */
    public static Map<String, ServiceConfig> read(InputStream in) {
        final Map<String, ServiceConfig> services = new LinkedHashMap<String, ServiceConfig>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                private ServiceConfig service;
                // The top is the list a new <target> joins. For <result><target a><target
                // b/></target><target c/></result>: result pushes its list, a joins it and pushes
                // a's children, b joins those, the ends of b and a pop, so c joins the result's
                // list.
                private final Deque<TargetInfoList> lists = new ArrayDeque<TargetInfoList>();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    try {
                        if ("service".equals(qName)) {
                            service = new ServiceConfig(attributes.getValue("path"), attributes.getValue("class"), attributes.getValue("method"));
                            // A later service with the same path replaces the earlier one in the
                            // map.
                            services.put(service.path, service);
                        } else if ("property".equals(qName)) {
                            service.propertyInfos.add(fill(new PropertyInfo(), attributes));
                        } else if ("result".equals(qName)) {
                            service.resultInfo = fill(new ResultInfo(), attributes);
                            lists.push(service.resultInfo.getTargetInfoList());
                        } else if ("target".equals(qName)) {
                            TargetInfo targetInfo = fill(new TargetInfo(), attributes);
                            lists.peek().add(targetInfo);
                            lists.push(targetInfo.getChildren());
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new ConfigurationException(Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, "m_invalid_config", e), e);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if ("result".equals(qName) || "target".equals(qName)) {
                        // Pops exactly what startElement pushed for these two element names, which
                        // keeps the stack balanced.
                        lists.pop();
                    }
                }
            });
        } catch (ConfigurationException e) {
            // Passes the handler's own ConfigurationException through instead of wrapping it a
            // second time.
            throw e;
        } catch (Exception e) {
            // Covers parser setup, I/O and malformed XML; a null stream also fails in parse and
            // lands here.
            throw new ConfigurationException(Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, "m_invalid_config", e), e);
        }
        return services;
    }

    private static <T extends InfoMap> T fill(T info, Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            info.put(attributes.getQName(i), attributes.getValue(i));
        }
        return info;
    }
}
