package nga.servlet.dsp.writer;

import java.io.IOException;

import nga.servlet.ErrorInfo;
import nga.servlet.WriterUtil;

/**
 * Writes the value of one target into the XML result. A class named in a target's "writer"
 * attribute extends this.
 */
public abstract class TargetValueWriter {

    public abstract void write(TargetValue targetValue) throws IOException;

    /**
     * Whether the writer produces markup, which makes the target's type "inner".
     */
    public boolean isGenerateInnerHTML() {
        return false;
    }

    /**
     * Prints the rejected request text when the target's value has an error item, and tells
     * whether it did.
     */
    protected boolean printErrorValue(TargetValue targetValue) {
        ErrorInfo.Item item = targetValue.getErrorInfo().get(targetValue.getTargetInfo().getValue());
        if (item == null) {
            return false;
        }
        targetValue.getWriter().print(WriterUtil.format(item.getValue()));
        return true;
    }
}
