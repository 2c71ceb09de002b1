package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;

import nga.servlet.ServiceInfo;

/**
 * Writes the response of a service. One instance serves every request of its service.
 */
public abstract class AbstractResultWriter {

    public void write(ServiceInfo serviceInfo) throws IOException, ServletException {
        handleWrite(serviceInfo);
    }

    protected abstract void handleWrite(ServiceInfo serviceInfo) throws IOException, ServletException;
}
