package nga.servlet.config;

/**
 * A &lt;property&gt; of a service: the request parameter "name", its "label" and its checks.
 */
public class PropertyInfo extends InfoMap {
}
