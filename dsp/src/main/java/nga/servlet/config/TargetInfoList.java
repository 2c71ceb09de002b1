package nga.servlet.config;

import java.util.ArrayList;

/**
 * The &lt;target&gt; elements of a result or of another target, in document order.
 */
public class TargetInfoList extends ArrayList<TargetInfo> {
}
