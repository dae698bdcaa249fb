/*
 * Builds the argument array for a mapped handler method from the path variables, query map, body
 * and headers of a request. resolveMethodArguments walks the method's parameters in declaration
 * order and chooses a resolver by annotation. Each resolver fetches a raw value and passes it to
 * convertValue, which uses isTypeNotEquals to skip conversion when the value already fits.
 * Otherwise the value goes through ConvertUtils, with special handling for blank values and dates.
 * A parameter without one of the four annotations makes the whole call fail with 400.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.kwc.v1.annotation.PathVariable;
import kd.bos.kwc.v1.annotation.RequestBody;
import kd.bos.kwc.v1.annotation.RequestHeader;
import kd.bos.kwc.v1.annotation.RequestParam;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Resolves handler method arguments from the request.
 */
final class HandlerAdapter {

    private final HandlerMapping.HandlerMethod handlerMethod;

    private final Map<String, Object> query;
    private final Object body;

    private final Map<String, Object> head;

    private final Map<String, String> pathVars;

    public HandlerAdapter(HandlerMapping.HandlerMethod handlerMethod, Map<String, String> pathVars, Map<String, Object> query,
                          Object body, Map<String, Object> head) {
        this.handlerMethod = handlerMethod;
        // A null map becomes empty, so a missing variable is reported as a 400 rather than failing
        // on lookup.
        this.pathVars = pathVars == null ? new HashMap<>(0) : pathVars;
        this.query = query;
        this.body = body;
        this.head = head;
    }

    /**
     * Resolve the actual arguments for the handler method.
     *
     * @return the array of arguments to pass to the handler method
     */
    public Object[] resolveMethodArguments() {
        Parameter[] parameters = handlerMethod.getMethod().getParameters();
        Object[] args = new Object[parameters.length];

        // args[i] always lines up with parameters[i], which is the order the reflective invocation
        // needs.
        for (int i = 0; i < parameters.length; i++) {
            Parameter param = parameters[i];

            // Check for PathVariable
            if (param.isAnnotationPresent(PathVariable.class)) {
                args[i] = resolvePathVariable(param);
            }
            // Check for RequestParam
            else if (param.isAnnotationPresent(RequestParam.class)) {
                args[i] = resolveRequestParam(param);
            }
            // Check for RequestBody
            else if (param.isAnnotationPresent(RequestBody.class)) {
                args[i] = resolveRequestBody(param);
            } else if (param.isAnnotationPresent(RequestHeader.class)) {
                args[i] = resolveRequestHeader(param);
            } else {
                throw new RestApiException(HttpStatusCode.BAD_REQUEST, "Unsupported parameter: " + param.getName());
            }
        }

        return args;
    }

    private Object resolvePathVariable(Parameter param) {
        PathVariable pathVarAnno = param.getAnnotation(PathVariable.class);
        // An empty annotation value falls back to the reflective parameter name.
        String paramName = pathVarAnno.value().isEmpty() ? param.getName() : pathVarAnno.value();

        String value = pathVars.get(paramName);
        if (value == null) {
            throw new RestApiException(HttpStatusCode.BAD_REQUEST, "Missing path variable: " + paramName);
        }

        return convertValue(value, param.getType());
    }

    private Object resolveRequestParam(Parameter param) {
        // Only a parameter declared exactly as Map receives the whole query map without
        // conversion; this is how the controllers' queryParams arguments are filled.
        if (Map.class.equals(param.getType())) {
            return query;
        }
        RequestParam paramAnno = param.getAnnotation(RequestParam.class);
        String paramName = paramAnno.value().isEmpty() ? param.getName() : paramAnno.value();

        Object paramValue = query.get(paramName);

        if (paramValue == null) {
            if (paramAnno.required()) {
                throw new RestApiException(HttpStatusCode.BAD_REQUEST,
                        "Required parameter '" + paramName + "' is missing");
            }
            // When an optional parameter is absent, the annotation's default text is used and then
            // converted like a real value.
            paramValue = paramAnno.defaultValue();
        }

        return convertValue(paramValue, param.getType());
    }

    private Object resolveRequestBody(Parameter param) {
        // A missing body yields null whatever the parameter type.
        if (body == null) {
            return null;
        }
        if (isTypeNotEquals(body.getClass(), param.getType())) {
            if (String.class.equals(param.getType())) {
                return body.toString();
            } else if (Map.class.equals(param.getType())) {
                // A String body is parsed as JSON into a Map; any other body type is returned
                // unchanged.
                if (String.class.equals(body.getClass())) {
                    String json = (String) body;
                    return SerializationUtils.fromJsonString(json, Map.class);
                } else {
                    return body;
                }
            } else {
                return convertValue(body, param.getType());
            }
        } else {
            return body;
        }
    }

    private Object resolveRequestHeader(Parameter param) {
        RequestHeader requestHeader = param.getAnnotation(RequestHeader.class);
        String name = requestHeader.value();
        if (name.isEmpty()) {
            name = param.getName();
        }
        Object value = head.get(name);
        // A null, empty or whitespace-only header counts as missing. When required, this throws
        // IllegalArgumentException, not the RestApiException used by the other resolvers.
        if (StringUtils.isBlank(value)) {
            if (requestHeader.required()) {
                throw new IllegalArgumentException("Missing request header: " + name);
            }
            value = requestHeader.defaultValue();
        }
        return convertValue(value, param.getType());
    }

    /**
     * Convert value to target type.
     */
    public static Object convertValue(Object value, Class<?> targetType) {
        if (value == null) {
            return null;
        }
        Object result = value;
        final Class<?> newValueType = value.getClass();
        // Values that already match the target, counting the listed wrapper and primitive pairs
        // and subtypes, are returned as they are.
        if (isTypeNotEquals(newValueType, targetType)) {
            // 空值特殊处理
            if (StringUtils.isBlank(value)) {
                // For blank input, Date becomes null, BigDecimal becomes zero, and every other
                // type is left to ConvertUtils.
                if (targetType.equals(Date.class)) {
                    result = null;
                } else if (targetType.equals(BigDecimal.class)) {
                    result = BigDecimal.ZERO;
                } else {
                    result = ConvertUtils.convert(value, targetType);
                }
            } else {
                // 时间特殊处理
                if (targetType.equals(Date.class) && newValueType.equals(Integer.class)) {
                    // An Integer is widened to long before conversion; for example, Integer
                    // 86400000 is passed as 86400000L.
                    long longTime = Long.parseLong(String.valueOf(value));
                    result = ConvertUtils.convert(longTime, targetType);
                } else if (targetType.equals(Date.class) && newValueType.equals(String.class)) {
                    // A digits-only string such as "12345" is converted as the long 12345, while
                    // any other text goes to DateParserUtil.parseDate.
                    if(StringUtils.isNumeric(value.toString())){
                        long longTime = Long.parseLong(value.toString());
                        result = ConvertUtils.convert(longTime, targetType);
                    }else{
                        result = DateParserUtil.parseDate(value.toString());
                    }
                } else {
                    result = ConvertUtils.convert(value, targetType);
                }
            }
        }

        return result;
    }

    /**
     * 判断类型是否不一致，基本类型和包装类型视为相同类型
     *
     * @param newValueType 新类型
     * @param targetType   目标类型
     * @return boolean
     */
    public static boolean isTypeNotEquals(Class<?> newValueType, Class<?> targetType) {
        // Only the Long, Boolean and Integer pairs are treated as equal to their primitives; a
        // value such as Double against double is still converted through ConvertUtils.
        if (newValueType.equals(Long.class) && targetType.equals(long.class)) {
            return false;
        }

        if (newValueType.equals(Boolean.class) && targetType.equals(boolean.class)) {
            return false;
        }

        if (newValueType.equals(Integer.class) && targetType.equals(int.class)) {
            return false;
        }
        // The equals calls above are safe with a null target because equals(null) returns false,
        // so a null target ends here as "not different".
        if (targetType == null) {
            return false;
        }
        // 类型不一致时，进一步判定两种类型是否属于继承关系
        return newValueType != targetType && !targetType.isAssignableFrom(newValueType);
    }
}
