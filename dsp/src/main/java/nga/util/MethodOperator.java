package nga.util;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds and calls the getters of a bean by property name.
 */
public class MethodOperator {

    /**
     * The public no-argument getX and isX methods of the class by property name, getClass left
     * out.
     */
    public static Map<String, Method> getGetterMethods(Class<?> c) {
        Map<String, Method> map = new HashMap<String, Method>();
        for (Method m : c.getMethods()) {
            String name = m.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix > 0 && name.length() > prefix && m.getParameterCount() == 0
                    && !Modifier.isStatic(m.getModifiers()) && !"getClass".equals(name)) {
                map.put(Introspector.decapitalize(name.substring(prefix)), m);
            }
        }
        return map;
    }

    /**
     * Invokes the getter on the object; a null method or object gives null.
     */
    public static Object get(Method method, Object o) throws IllegalAccessException, InvocationTargetException {
        if (method == null || o == null) {
            return null;
        }
        return method.invoke(o);
    }

    public static Object get(String property, Object o) throws IllegalAccessException, InvocationTargetException {
        return o == null ? null : get(getGetterMethods(o.getClass()).get(property), o);
    }
}
