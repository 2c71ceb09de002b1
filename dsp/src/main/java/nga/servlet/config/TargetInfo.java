package nga.servlet.config;

/**
 * A &lt;target&gt; of a result: the bean property it shows and how it is written.
 */
public class TargetInfo extends InfoMap {

    private final TargetInfoList children = new TargetInfoList();

    public String getId() {
        return get("id");
    }

    public String getValue() {
        return get("value");
    }

    public String getType() {
        return get("type");
    }

    public String getInclude() {
        return get("include");
    }

    public TargetInfoList getChildren() {
        return children;
    }
}
