/*
 * Carries what a result writer needs after one request: the servlet request and response, the
 * service's ResultInfo, the ErrorInfo filled while binding and calling, and the bean. DspServlet
 * builds one per request after binding and the controller call, and hands it to the service's
 * writer.
 */
package nga.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nga.servlet.config.ResultInfo;
import nga.servlet.config.TargetInfoList;

/**
 * What a result writer gets for one request.
 */
public class ServiceInfo {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final ResultInfo resultInfo;
    private final ErrorInfo errorInfo;
    /**
     * May be null: when the bean's constructor throws, DspServlet records the exception and passes
     * no bean.
     */
    private final Object resultObject;

    public ServiceInfo(HttpServletRequest request, HttpServletResponse response, ResultInfo resultInfo, ErrorInfo errorInfo, Object resultObject) {
        this.request = request;
        this.response = response;
        this.resultInfo = resultInfo;
        this.errorInfo = errorInfo;
        this.resultObject = resultObject;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * The bean after the controller ran.
     */
    public Object getResultObject() {
        return resultObject;
    }

    public TargetInfoList getTargetInfoList() {
        return resultInfo.getTargetInfoList();
    }
}
