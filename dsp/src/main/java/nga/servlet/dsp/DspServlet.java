/*
 * Maps each request's servlet path to a ServiceConfig read from /WEB-INF/dsp.xml. It builds a
 * fresh bean of the controller method's parameter type and fills it property by property through
 * the matching PropertyValueParser. The controller is called only when no property was rejected.
 * Controllers and writers are created once in init and reused for every request. Rejections, and
 * exceptions thrown inside the invoked methods, go into the ErrorInfo, which the service's writer
 * receives with the bean.
 */
package nga.servlet.dsp;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.config.PropertyInfo;
import nga.servlet.config.ServiceConfig;
import nga.servlet.dsp.parser.PropertyValue;
import nga.servlet.dsp.parser.PropertyValueParser;
import nga.servlet.dsp.writer.AbstractResultWriter;
import nga.servlet.dsp.writer.DefaultResultWriter;
import nga.util.ConfigurationException;
import nga.util.Resource;

/**
 * Serves the services of /WEB-INF/dsp.xml: binds the request parameters into the bean of the
 * controller method, calls it, and hands the result to the service's writer.
 */
public class DspServlet extends HttpServlet {

    private Map<String, ServiceConfig> services;
    /**
     * One instance per controller class, shared by every service naming that class and by
     * concurrent requests.
     */
    private final Map<Class<?>, Object> controllers = new HashMap<Class<?>, Object>();
    /**
     * Keyed by service path, so each service gets its own writer instance even when two services
     * name the same class.
     */
    private final Map<String, AbstractResultWriter> writers = new HashMap<String, AbstractResultWriter>();

    @Override
    public void init() throws ServletException {
        services = ServiceConfig.read(getServletContext().getResourceAsStream("/WEB-INF/dsp.xml"));
        for (ServiceConfig service : services.values()) {
            Class<?> controllerClass = service.getControllerClass();
            String writerName = service.getResultInfo().get("writer", DefaultResultWriter.class.getName());
            try {
                if (!controllers.containsKey(controllerClass)) {
                    controllers.put(controllerClass, controllerClass.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new ServletException(e);
            }
            try {
                writers.put(service.getPath(), (AbstractResultWriter)Class.forName(writerName).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                // A failure to load, build or cast the writer class stops init, with the class
                // name in the message.
                throw new ConfigurationException(Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, "m_invalid_writer_class", writerName), e);
            }
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The servlet path is the key, so it must equal a <service> path exactly.
        ServiceConfig service = services.get(request.getServletPath());
        if (service == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Must come before the first getParameter call; otherwise the parameters are already
        // decoded.
        request.setCharacterEncoding("UTF-8");
        ErrorInfo errorInfo = new ErrorInfo();
        Object bean = null;
        try {
            // A new bean per request, built by the no-argument constructor of the method's single
            // parameter type.
            bean = service.getMethod().getParameterTypes()[0].getDeclaredConstructor().newInstance();
            for (PropertyInfo propertyInfo : service.getPropertyInfos()) {
                String name = propertyInfo.get("name");
                PropertyDescriptor descriptor = new PropertyDescriptor(name, bean.getClass());
                Class<?> type = descriptor.getPropertyType();
                // The getter's current value is the parser's starting object, so a parser for an
                // UpdatableByText can update that object in place.
                PropertyValue pv = new PropertyValue(propertyInfo, request.getParameter(name), descriptor.getReadMethod().invoke(bean), errorInfo);
                // A null for a primitive property leaves the bean's value as it is.
                if (PropertyValueParser.forType(type).parse(pv) && (pv.getObject() != null || !type.isPrimitive())) {
                    descriptor.getWriteMethod().invoke(bean, pv.getObject());
                }
            }
            // Every property is parsed even after a rejection, so all messages are gathered before
            // the controller is skipped.
            if (errorInfo.hasError()) {
                errorInfo.setErrorMessage(Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, "m_input_error"));
            } else {
                service.getMethod().invoke(controllers.get(service.getControllerClass()), bean);
            }
        } catch (InvocationTargetException e) {
            // The constructor, a getter, a setter or the controller threw; the cause is kept and
            // the writer still runs.
            errorInfo.setException(e.getCause());
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new ServletException(e);
        }
        writers.get(service.getPath()).write(new ServiceInfo(request, response, service.getResultInfo(), errorInfo, bean));
    }
}
