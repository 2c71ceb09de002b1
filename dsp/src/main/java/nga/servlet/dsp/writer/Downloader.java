package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.ServiceInfo;
import nga.servlet.config.ResultInfo;

/**
 * Sends the result as a file download. The result info properties "content-type" (default
 * application/octet-stream) and "file-name" set the headers. When the request has errors, the
 * XML of DefaultResultWriter is written instead, so the caller sees the messages.
 */
public abstract class Downloader extends AbstractResultWriter {

    private final DefaultResultWriter errorWriter = new DefaultResultWriter();

    @Override
    protected void handleWrite(ServiceInfo serviceInfo) throws IOException, ServletException {
        if (serviceInfo.getErrorInfo().hasError()) {
            errorWriter.write(serviceInfo);
            return;
        }
        ResultInfo resultInfo = serviceInfo.getResultInfo();
        HttpServletResponse response = serviceInfo.getResponse();
        response.setContentType(resultInfo.get("content-type", "application/octet-stream"));
        String fileName = resultInfo.get("file-name");
        response.setHeader("Content-Disposition", fileName == null ? "attachment" : "attachment; filename=\"" + fileName + "\"");
        write(resultInfo, response.getOutputStream(), serviceInfo.getResultObject());
    }

    protected abstract void write(ResultInfo resultInfo, ServletOutputStream outputStream, Object resultObject) throws IOException, ServletException;
}
