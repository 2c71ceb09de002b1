package nga.servlet.config;

/**
 * The &lt;result&gt; of a service: its writer's attributes and its targets.
 */
public class ResultInfo extends InfoMap {

    private final TargetInfoList targetInfoList = new TargetInfoList();

    public TargetInfoList getTargetInfoList() {
        return targetInfoList;
    }
}
