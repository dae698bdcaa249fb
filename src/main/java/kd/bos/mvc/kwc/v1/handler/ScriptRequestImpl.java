/*
 * Read-only view of one HTTP call handed to script handlers, built by RequestDispatcher from the
 * matched path variables, query map, body and headers. Every getter returns null when its backing
 * map or the body is null. Typed getters convert through HandlerAdapter.convertValue only after
 * that null check.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kwc.v1.controller.ScriptRequest;

public class ScriptRequestImpl implements ScriptRequest {

    private final String httpMethod;
    private final Map<String, String> pathVariables;
    private final Map<String, Object> query;
    private final Object body;
    private final Map<String, Object> head;

    public ScriptRequestImpl(String httpMethod, Map<String, String> pathVariables, Map<String, Object> query, Object body,  Map<String, Object> head) {
        this.httpMethod = httpMethod;
        this.pathVariables = pathVariables;
        this.query = query;
        this.body = body;
        this.head = head;
    }

    @Override
    public String getHttpMethod(){
        return this.httpMethod;
    }

    @Override
    public Map<String, String> getPathVariables(){
        return this.pathVariables;
    }

    @Override
    public String getPathVariable(String name){
        if(pathVariables == null)
            return null;
        return pathVariables.get(name);
    }

    /**
     * A missing variable gives null without any conversion attempt; a present value is converted
     * by HandlerAdapter to Long.
     */
    @Override
    public Long getLongPathVariable(String name){
    	Object value = getPathVariable(name);
    	if(value == null)
    		return null;

    	return (Long) HandlerAdapter.convertValue(value, Long.class);
    }

    @Override
    public Map<String,Object> getQueryParams(){
        return this.query;
    }

    @Override
    public Object getQueryParam(String name){
    	if(query == null)
    		return null;
    	return this.query.get(name);
    }

    @Override
    public String getStringQueryParam(String name){
    	Object param = getQueryParam(name);
    	if(param == null)
    		return null;
    	return (String) HandlerAdapter.convertValue(param, String.class);
    }

    /**
     * Same null rule as the other typed getters; HandlerAdapter.convertValue alone decides what
     * converts to Integer.
     */
    @Override
    public Integer getIntQueryParam(String name){
    	Object param = getQueryParam(name);
    	if(param == null)
    		return null;

    	return (Integer) HandlerAdapter.convertValue(param, Integer.class);
    }

    @Override
    public Long getLongQueryParam(String name){
    	Object param = getQueryParam(name);
    	if(param == null)
    		return null;

    	return (Long) HandlerAdapter.convertValue(param, Long.class);
    }

    @Override
    public Boolean getBooleanQueryParam(String name){
    	Object param = getQueryParam(name);
    	if(param == null)
    		return null;

    	return (Boolean) HandlerAdapter.convertValue(param, Boolean.class);
    }

    @Override
    public Date getDateQueryParam(String name){
    	Object param = getQueryParam(name);
    	if(param == null)
    		return null;

    	return (Date) HandlerAdapter.convertValue(param, Date.class);
    }

    @Override
    public Map<String,Object> getHeaders(){
        return this.head;
    }

    @Override
    public Object getHeader(String name){
        if(head == null)
            return null;
        return head.get(name);
    }

    @Override
    public Object getBody(){
        return body;
    }

    /**
     * Uses toString, so a Map body yields the map's string form rather than JSON.
     */
    @Override
    public String getStringBody(){
        if(body == null)
            return null;
        return body.toString();
    }
    
    /**
     * A body whose type HandlerAdapter treats as a Map is returned as is, and a String body is
     * parsed as JSON into a Map. Any other type gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String,Object> getMapBody(){
        if(body == null)
            return null;
        if(HandlerAdapter.isTypeNotEquals(body.getClass(), Map.class)){
        	// An exact class match is enough here because String is final.
        	if(String.class.equals(body.getClass())) {
        		String json = (String) body;
        		return (Map<String, Object>) SerializationUtils.fromJsonString(json, Map.class);
        	}
        	return null;
        }
        return (Map<String, Object>) body;
    }

}
