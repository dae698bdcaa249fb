/*
 * Collects the outcome a script handler reports. The last ok or of call wins, and getResult stays
 * null if neither is called. throwException raises a RestApiException instead of recording
 * anything.
 */
package kd.bos.mvc.kwc.v1.handler;

import kd.bos.kwc.v1.controller.ScriptResponse;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;

public class ScriptResponseImpl implements ScriptResponse  {

    private RestApiResponse response;

    public RestApiResponse getResult(){
        return response;
    }

    @Override
    public void ok(Object data){
        this.response = RestApiResponse.ok(data);
    }

    @Override
    public void of(int status,Object data){
        // The int status is mapped through HttpStatusCode.get before the response is built.
        this.response = RestApiResponse.of(HttpStatusCode.get(status),data);
    }

    @Override
    public void throwException(String message, int httpStatusCode,String businessErrorCode){
        throw new RestApiException(message, HttpStatusCode.get(httpStatusCode), businessErrorCode);
    }
}
