/*
 * Carries everything a `TargetValueWriter` needs for one target: the output writer, the service
 * info, the whole result and that target's own value and settings. The constructor fixes the
 * shared parts. `setup` must supply the per-target value and `TargetInfo` before the object is
 * handed to a writer.
 */
package nga.servlet.dsp.writer;

import java.io.PrintWriter;

import nga.servlet.ErrorInfo;
import nga.servlet.ServiceInfo;
import nga.servlet.config.TargetInfo;

/**
 * Wrapper information that outputs a target value in default Writer.
 *
 * @see TargetValueWriter
 * @see PrintWriter
 * @see ServiceInfo
 * @see ErrorInfo
 * @see TargetInfo
 */
public class TargetValue {
    private PrintWriter writer;
    private ServiceInfo serviceInfo;
    private Object resultObject;
    private Object value;
    private TargetInfo targetInfo;

    public TargetValue(ServiceInfo serviceInfo, PrintWriter writer, Object resultObject) {
        this.writer = writer;
        this.resultObject = resultObject;
        this.serviceInfo = serviceInfo;
    }

    public void setup(Object value, TargetInfo targetInfo) {
        this.value = value;
        this.targetInfo = targetInfo;
    }

    public PrintWriter getWriter() {
        return this.writer;
    }

    public ServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    /**
     * Reads through the service info on each call instead of keeping a separate copy.
     */
    public ErrorInfo getErrorInfo() {
        return this.serviceInfo.getErrorInfo();
    }

    public Object getResultObject() {
        return this.resultObject;
    }

    public Object getValue() {
        return this.value;
    }

    public TargetInfo getTargetInfo() {
        return this.targetInfo;
    }
}
