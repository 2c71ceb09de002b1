package nga.servlet.dsp.writer;

import java.io.IOException;

import nga.servlet.WriterUtil;

/**
 * Writer used when a target has no writer attribute; unless an error value
 * was printed, writes the target value formatted with WriterUtil.format().
 */
public class DefaultTargetValueWriter extends TargetValueWriter {

    @Override
    public void write(TargetValue resultValue) throws IOException {
        // When printErrorValue reports that it printed something, nothing else is written.
        // Otherwise the value is formatted with the target's optional "format".
        if (this.printErrorValue(resultValue)) {
            return;
        }
        resultValue.getWriter().print(WriterUtil.format(resultValue.getValue(), resultValue.getTargetInfo().get("format")));
    }
}
