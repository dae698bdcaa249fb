/*
 * Turns a thrown exception into a RestApiResponse whose status and error map depend on the
 * exception type. buildResponse first unwraps reflection wrappers and walks the cause chain to
 * choose one exception, and determineStatusCode and constructErrorBody then both inspect that same
 * exception. The body holds the class name, code, message and timestamp. A stack trace is added
 * only when a system property or a cached public parameter enables it. The trace is capped near
 * printMaxSize characters, both by ExceptionPrintWriter during writing and by truncation
 * afterwards.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.param.ParameterReader;

import org.jetbrains.annotations.NotNull;

final class ExceptionHandler {

    /**
     * Character cap for stack trace text: 1024 * 200 = 204800 characters.
     */
    private static final int printMaxSize = 1024 * 200;

    private ExceptionHandler() {
        /* do nothing */
    }

    /**
     * This method is used to build a responseEntity to represent an exception
     *
     * @param ex Exception object
     * @return RestApiResponse
     */
    public static RestApiResponse<Object> buildResponse(Throwable ex) {
        // 处理异常类的特殊情况
        while (ex instanceof InvocationTargetException) {
            // Loops so that nested InvocationTargetException wrappers are all removed.
            ex = ((InvocationTargetException) ex).getTargetException();
        }
        // A null message always moves down to the cause; otherwise the walk descends only while
        // the cause repeats the same message. Example: Runtime("x") caused by KD("x") caused by
        // IO("y") moves to KD("x"), then stops because "y" differs, so KD("x") is reported.
        while (ex.getCause() != null) {
            String msg = ex.getMessage();
            if (msg == null) {
                ex = ex.getCause();
                continue;
            }
            // 如果子异常message和父异常一致则取子异常
            String causeMsg = ex.getCause().getMessage();
            if (!msg.equals(causeMsg)) {
                break;
            }
            ex = ex.getCause();
        }

        HttpStatusCode httpStatusCode = determineStatusCode(ex);
        Map<String, Object> errorBody = constructErrorBody(ex);

        return new RestApiResponse<Object>(httpStatusCode,errorBody);
    }

    /**
     * 根据异常类型确定响应的HTTP状态码
     *
     * @param e 异常对象
     * @return HttpStatusCode code
     */
    private static HttpStatusCode determineStatusCode(Throwable e) {
        // Precedence: a RestApiException's own status comes first, then 429 for names containing
        // ArmorException, then 400 for other KDException, and 500 for everything else.
        if (e instanceof RestApiException) {
            return ((RestApiException) e).getHttpStatusCode();
        } else if (isArmorException(e)) {
            return HttpStatusCode.TOO_MANY_REQUESTS;
        } else {
            return (e instanceof KDException) ? HttpStatusCode.BAD_REQUEST : HttpStatusCode.INTERNAL_SERVER_ERROR;
        }
    }

    /**
     * 构建错误体
     *
     * @param e 异常对象
     * @return 错误Map
     */
    private static Map<String, Object> constructErrorBody(Throwable e) {
        Map<String, Object> errorMap = new LinkedHashMap<>();
        errorMap.put("error_class", e.getClass().getName());

        errorMap.put("error_code", getErrorCode(e));

        // Armor exceptions get a fixed text; every other exception gets its whole cause chain
        // joined into one message.
        errorMap.put("error_message",
                isArmorException(e) ? "Too many request, Flow Limit is exceed." : getCascadeMessage(e));
        errorMap.put("timestamp", new Date());

        if (isShowStackTrace()) {
            StringBuilder oSB = new StringBuilder();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new ExceptionPrintWriter(sw);
            e.printStackTrace(pw);
            oSB.append("Stack trace:").append("\r\n");
            StringBuffer buffer = sw.getBuffer();
            // The writer's size check runs before each write is counted, so the buffer can pass
            // the cap by one write; truncating here bounds the output to printMaxSize plus "...".
            oSB.append(getSafeErrorMessage(buffer)).append("\r\n");
            if (buffer != null) {
                // Empties the StringWriter's buffer and shrinks its capacity once the text has
                // been copied out.
                buffer.setLength(0);
                buffer.trimToSize();
            }
            errorMap.put("stack_trace", oSB.toString());
        }
        return errorMap;
    }

    /**
     * 获取异常的错误码
     *
     * @param e 异常对象
     * @return 错误码
     */
    private static String getErrorCode(Throwable e) {
        if (e instanceof RestApiException) {
            return ((RestApiException) e).getBusinessErrorCode();
        } else if (isArmorException(e)) {
            return String.valueOf(HttpStatusCode.TOO_MANY_REQUESTS.getValue());
        } else if (e instanceof KDException) {
            ErrorCode errorCode = ((KDException) e).getErrorCode();
            // A KDException with no ErrorCode reports the text "400".
            return errorCode == null ? "400" : errorCode.getCode();
        } else {
            return "UNKNOWN_ERROR";
        }
    }

    /**
     * 检查异常是否是ArmorException
     *
     * @param e 异常对象
     * @return boolean
     */
    private static boolean isArmorException(Throwable e) {
        // Matches by name text, so any class whose canonical name contains ArmorException counts.
        String canonicalName = e.getClass().getCanonicalName();
        return canonicalName != null && canonicalName.contains("ArmorException");
    }

    /**
     * 获取异常message字符串,字符串中包含致错原因链,该方法保留了原异常的堆栈log方式
     *
     * @param err Throwable object
     * @return Cascade Message
     */
    private static String getCascadeMessage(Throwable err) {
        StringBuilder s = new StringBuilder();
        Set<Throwable> visited = new HashSet<>();
        // The visited set stops the loop on a cyclic cause chain, so each throwable is read at
        // most once.
        for (Throwable e = err; e != null && !visited.contains(e) && visited.add(e); e = e.getCause()) {
            // 过滤掉无信息量的补包异常
            if (!(((e.getMessage() == null) && (e instanceof UndeclaredThrowableException))
                    || ((e.getMessage() == null) && (e instanceof InvocationTargetException)))) {
                String message = e.getMessage();
                // A message already present as a substring is skipped. For example, "timeout"
                // followed by cause "timeout" adds nothing, but a cause "connect timeout" is
                // appended.
                if (message != null && s.indexOf(message) < 0) {
                    if (s.length() > 0) {
                        // Causes are separated by an ideographic space and a "// Caused by:"
                        // marker.
                        s.append("\u3000// Caused by:");
                    }
                    s.append(message);
                }
            }
        }

        return s.toString();
    }

    private static boolean isShowStackTrace() {
        // 调试选项：系统属性或公共参数开关
        String showStackTrace = System.getProperty("exception_showstacktrace");
        // Only the exact system property value "true" turns tracing on here; any other value falls
        // through to the cached public parameter.
        if (showStackTrace != null && "true".equals(showStackTrace)) {
            return true;
        }
        Map<String, Object> cache = ParameterReader.loadPublicParameterFromCache();
        if (cache != null && cache.size() > 0) {
            Object isShowStackTrace = cache.get("showstacktrace");
            if (isShowStackTrace != null) {
                // The cached value is cast directly to Boolean.
                return (Boolean) isShowStackTrace;
            }
        }

        return false;
    }


    /**
     * Used by ExceptionPrintWriter.write to cut any single string to printMaxSize characters plus
     * "...".
     */
    private static String getSafeErrorMessage(String message) {
        String result = (message == null) ? "" : message;

        if (message != null && message.length() > printMaxSize) {
            result = message.substring(0, printMaxSize) + "...";
        }
        return result;
    }

    private static String getSafeErrorMessage(StringBuffer buffer) {
        String message = "";
        if (buffer != null) {
            if (buffer.length() > printMaxSize) {
                message = buffer.substring(0, printMaxSize) + "...";
            } else {
                message = buffer.toString();
            }
        }
        return message;
    }

    /**
     * 对原PrintWriter加固,控制堆栈总输出的字符大小
     */
    private static class ExceptionPrintWriter extends PrintWriter {
        /**
         * Running count of characters passed to the underlying writer, checked against
         * printMaxSize.
         */
        private long size = 0;
        /**
         * Maximum message length kept when a throwable's header line is printed.
         */
        private int lineLimit = 5000;
        //堆栈控制在200K以内

        public ExceptionPrintWriter(Writer out) {
            super(out);
        }

        @Override
        public void println(Object x) {
            // printStackTrace prints each throwable through println(Object). A message longer than
            // lineLimit is cut: an 8000-character message prints as class name, ": ", the first
            // 5000 characters, then "...".
            if (x instanceof Throwable) {
                String msg = ((Throwable) x).getLocalizedMessage();
                if (msg != null && msg.length() > this.lineLimit) {
                    String s = x.getClass().getName();
                    s = s + ": " + msg.substring(0, lineLimit) + "...";
                    // Holds the writer's lock so the shortened header and its line break are not
                    // split by other writes.
                    synchronized (lock) {
                        this.print(s);
                        this.println();
                    }
                } else {
                    super.println(x);
                }
            } else {
                super.println(x);
            }
        }

        @Override
        public void write(@NotNull String s) {
            // Once the count exceeds the cap, later writes are dropped silently, so the trace ends
            // mid-stream.
            if (size > printMaxSize) {
                return;
            }

            String str = getSafeErrorMessage(s);
            size += str.length();
            super.write(str);
        }
    }
}
