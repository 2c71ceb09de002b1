package nga.servlet.dsp.parser;

import nga.servlet.ErrorInfo;
import nga.servlet.config.PropertyInfo;
import nga.util.Resource;

/**
 * One request parameter on its way into the bean. The object starts as the bean's current
 * value of the property, and a parser replaces it with the converted text.
 */
public class PropertyValue {

    private final PropertyInfo propertyInfo;
    private final String value;
    private Object object;
    private final ErrorInfo errorInfo;

    public PropertyValue(PropertyInfo propertyInfo, String value, Object object, ErrorInfo errorInfo) {
        this.propertyInfo = propertyInfo;
        this.value = value;
        this.object = object;
        this.errorInfo = errorInfo;
    }

    public String getName() {
        return propertyInfo.get("name");
    }

    /**
     * The request text, maybe null.
     */
    public String getValue() {
        return value;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public PropertyInfo getPropertyInfo() {
        return propertyInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public String getResourceText(String key) {
        return Resource.getMessage(ErrorInfo.MESSAGE_BUNDLE, key);
    }
}
