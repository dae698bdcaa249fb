// Stand-in for the host platform's request handed to a kwc script controller.
package kd.bos.kwc.v1.controller;

import java.util.Date;
import java.util.Map;

public interface ScriptRequest {
	String getHttpMethod();

	Map<String, String> getPathVariables();

	String getPathVariable(String name);

	Long getLongPathVariable(String name);

	Map<String, Object> getQueryParams();

	Object getQueryParam(String name);

	String getStringQueryParam(String name);

	Integer getIntQueryParam(String name);

	Long getLongQueryParam(String name);

	Boolean getBooleanQueryParam(String name);

	Date getDateQueryParam(String name);

	Map<String, Object> getHeaders();

	Object getHeader(String name);

	Object getBody();

	String getStringBody();

	Map<String, Object> getMapBody();
}
