/*
 * Routes a kwc REST call to a handler and turns its outcome into a RestApiResponse. dispatch looks
 * the path up in three mappings in turn: the shared public mapping, the account's private
 * controllers, then the account's script controllers. Each mapping is built lazily by
 * ControllerScanner and rescanned when stale. The matched handler is checked by PermissionVerify
 * before it runs. Java handlers receive arguments from HandlerAdapter and are invoked
 * reflectively, while script handlers receive a ScriptRequestImpl and fill a ScriptResponseImpl.
 * Any exception is logged, traced and converted by ExceptionHandler, so dispatch returns a
 * response instead of throwing.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.kwc.v1.scanner.ControllerScanner;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.utils.LocalMemroyCacheUtil;

public class RequestDispatcher {

    private static final Log log = LogFactory.getLog(RequestDispatcher.class);

    /**
     * Separate locks per mapping, so building one kind never blocks building the others.
     */
    private static final Object locked = new Object();
    private static final Object lockedPrivate = new Object();
    private static final Object lockedTScript = new Object();

    /**
     * Keys under which the private and script mappings are kept in LocalMemroyCacheUtil between
     * requests.
     */
    private static final String CACHE_KEY_PRIVATE_MAPPING = "bos.kwc.private.handler.mapping";

    private static final String CACHE_KEY_PRIVATE_TS_MAPPING = "bos.kwc.private.tscript.handler.mapping";
    
    /**
     * Public mapping shared by all requests; volatile so that a mapping installed by
     * setHandlerMapping or a rescan is visible to other threads.
     */
    private static volatile HandlerMapping handlerMapping;

    /**
     * Replaces the public mapping outright; the next getHandlerMapping returns it without
     * scanning.
     */
    public static void setHandlerMapping(HandlerMapping mapping) {
        handlerMapping = mapping;
    }

    /**
     * Any env.type other than prod, including an unset property, counts as non-production.
     */
    private boolean isProdEnv() {
        String envType = System.getProperty("env.type");
        return StringUtils.equals("prod", envType);
    }

    /**
     * Builds the public mapping on first use. When tracing is realtime and the mapping reports
     * isOvertime, its load time is reset before rescanning. The fresh scan replaces the current
     * mapping only when compareTo ranks the current one lower.
     */
    private HandlerMapping getHandlerMapping() {
        try (EntityTraceSpan span = EntityTracer.create("kwc", "RequestDispatcher.getPublicHandler")) {
            if (handlerMapping == null) {
                synchronized (locked) {
                    ControllerScanner controllerScanner = new ControllerScanner();
                    handlerMapping = controllerScanner.scan();
                }
            }else if(EntityTracer.isRealtime() && handlerMapping.isOvertime()){
                handlerMapping.setLoadTime(System.currentTimeMillis());
                ControllerScanner controllerScanner = new ControllerScanner();
                HandlerMapping scannedMapping = controllerScanner.scan();
                if(handlerMapping.compareTo(scannedMapping) < 0){
                    handlerMapping = scannedMapping;
                    span.addLocaleTag("Update_Public_Handler", true);
                }
            }
            return handlerMapping;
        }
    }

    /**
     * Returns an empty mapping when the request has no account id, so nothing private can match.
     * Otherwise it reads the cached mapping; on a miss it builds one under lockedPrivate,
     * re-reading the cache first so only one thread scans. A stale cached mapping is rescanned in
     * place after its load time is reset.
     */
    private HandlerMapping getPrivateHandlerMapping() {

        try (EntityTraceSpan span = EntityTracer.create("kwc", "RequestDispatcher.getPrivateHandler")) {

            String accountId = RequestContext.get().getAccountId();
            if (StringUtils.isBlank(accountId)) {
                span.addLocaleTag("account", null);
                return new HandlerMapping();
            }

            HandlerMapping privateMapping = (HandlerMapping) LocalMemroyCacheUtil.get(CACHE_KEY_PRIVATE_MAPPING);
            if (privateMapping == null) {
                synchronized (lockedPrivate) {
                    privateMapping = (HandlerMapping) LocalMemroyCacheUtil.get(CACHE_KEY_PRIVATE_MAPPING);
                    if (privateMapping == null) {
                        privateMapping = new HandlerMapping(accountId);
                        ControllerScanner controllerScanner = new ControllerScanner();
                        controllerScanner.scanPrivateController(privateMapping);
                        LocalMemroyCacheUtil.put(CACHE_KEY_PRIVATE_MAPPING, privateMapping);
                    }
                }
            }else if(privateMapping.isOvertime()){
                privateMapping.setLoadTime(System.currentTimeMillis());
                ControllerScanner controllerScanner = new ControllerScanner();
                controllerScanner.scanPrivateController(privateMapping);
            }

            return privateMapping;
        }
    }

    /**
     * Same pattern as the private controller mapping, but for script controllers. Outside
     * production the cached mapping is rescanned on every request, so script changes take effect
     * without waiting for isOvertime.
     */
    private HandlerMapping getTScriptMapping() {

        try (EntityTraceSpan span = EntityTracer.create("kwc", "RequestDispatcher.getPrivateTScriptMapping")) {

            String accountId = RequestContext.get().getAccountId();
            if (StringUtils.isBlank(accountId)) {
                span.addLocaleTag("account", null);
                return new HandlerMapping();
            }

            boolean scanEveryTime = !isProdEnv();

            HandlerMapping privateMapping = (HandlerMapping) LocalMemroyCacheUtil.get(CACHE_KEY_PRIVATE_TS_MAPPING);
            if (privateMapping == null) {
                synchronized (lockedTScript) {
                    privateMapping = (HandlerMapping) LocalMemroyCacheUtil.get(CACHE_KEY_PRIVATE_TS_MAPPING);
                    if (privateMapping == null) {
                        privateMapping = new HandlerMapping(accountId);
                        ControllerScanner controllerScanner = new ControllerScanner();
                        controllerScanner.scanPrivateTScript(privateMapping);
                        LocalMemroyCacheUtil.put(CACHE_KEY_PRIVATE_TS_MAPPING, privateMapping);
                    }
                }
            }else if(scanEveryTime || privateMapping.isOvertime()){
                privateMapping.setLoadTime(System.currentTimeMillis());
                ControllerScanner controllerScanner = new ControllerScanner();
                controllerScanner.scanPrivateTScript(privateMapping);
            }

            return privateMapping;
        }
    }

    /**
     * The span is closed in finally rather than by try-with-resources, so it is still open while
     * the catch block logs and traces an exception.
     */
    @SuppressWarnings("unchecked")
    public Object dispatch(String httpMethod, String pathInfo,
                                            Map<String, Object> query, Object body , Map<String, Object> head) {
        EntityTraceSpan span = null;
        try {
            span = EntityTracer.create("kwc", "RequestDispatcher.dispatch");
            span.addLocaleTag("httpMethod", httpMethod);
            span.addLocaleTag("pathInfo", pathInfo);
            span.addLocaleTag("query", query);
            Map<String, Object> matchResult = findHandlerMethod(httpMethod, pathInfo);
            // Match results are read under the keys mothed and pathVars. A null handler means no
            // mapping matched, which gives NOT_FOUND.
            HandlerMapping.HandlerMethod handlerMethod = (HandlerMapping.HandlerMethod) matchResult.get("mothed");

            if(handlerMethod == null){
                span.addLocaleTag("controller", null);
                return RestApiResponse.of(HttpStatusCode.NOT_FOUND,
                        "No handler found for " + pathInfo);
            }

            RestApiResponse<String> checkRight = null;

            // Script handlers are checked through their Permission metadata and Java handlers
            // through the annotation. Any status other than OK or NO_CONTENT is returned as is,
            // before arguments are resolved or the handler runs.
            if(!handlerMethod.isTsScript()){
                checkRight = PermissionVerify.get().verify(handlerMethod.getMethod(), head);
            }else{
                checkRight = PermissionVerify.get().verify(handlerMethod.getScriptMethod(), head);
            }
            //无权限直接上抛
            if(checkRight != null &&
                    checkRight.getStatus() != HttpStatusCode.OK &&
                    checkRight.getStatus() != HttpStatusCode.NO_CONTENT)
                return checkRight;

            // Path variables captured by the match feed both handler kinds.
            Map<String, String> pathVars = (Map<String, String>) matchResult.get("pathVars");

            Object result;

            if(!handlerMethod.isTsScript()) {

                // HandlerAdapter maps path variables, query, body and headers onto the method's
                // parameters; a failure there is caught below like any handler error.
                HandlerAdapter handlerAdapter = new HandlerAdapter(handlerMethod, pathVars, query, body, head);

                Object[] args = handlerAdapter.resolveMethodArguments();

                result = invokeMethod(handlerMethod, args);
            }else{
                // Script handlers report their outcome through the response object. A script that
                // sets nothing leaves the result null, which handleResult turns into NO_CONTENT.
                ScriptRequestImpl scriptRequest = new ScriptRequestImpl(httpMethod,pathVars,query, body, head);
                ScriptResponseImpl scriptResponse = new ScriptResponseImpl();
                handlerMethod.getScriptMethod().invokeMethod(scriptRequest, scriptResponse);
                result = scriptResponse.getResult();
            }

            // The access log line is written only after the handler has succeeded. It names the
            // script file or controller class, then the HTTP method, path and query string.
            RequestContext ctx = RequestContext.get();
            String queryStr = ctx != null && !StringUtils.isBlank(ctx.getQueryString()) ?
                    "?" + ctx.getQueryString() : "";

            log.info((handlerMethod.isTsScript() ? handlerMethod.getScriptMethod().getController().getScriptFile() :
                    handlerMethod.getController().getClass().getName()) + ": " + httpMethod + ": " + pathInfo + queryStr);

            return handleResult(result) ;

        } catch (Exception ex) {
            log.error(ex);
            EntityTracer.error(ex);
            return ExceptionHandler.buildResponse(ex);
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }


    /**
     * Moves to the next mapping only while no handler has matched: public, then account private,
     * then account script. The returned map is the last match attempted, so a total miss still
     * carries a null mothed entry.
     */
    private Map<String, Object> findHandlerMethod(String httpMethod, String pathInfo) {

        try (EntityTraceSpan span = EntityTracer.create("kwc", "RequestDispatcher.findHandlerMethod")) {

            HandlerMapping mapping = getHandlerMapping();
            Map<String, Object> matchResult = mapping.matchUrl(pathInfo, httpMethod);
            HandlerMapping.HandlerMethod handlerMethod = (HandlerMapping.HandlerMethod) matchResult.get("mothed");

            if (handlerMethod == null) {
                HandlerMapping privateMapping = getPrivateHandlerMapping();
                matchResult = privateMapping.matchUrl(pathInfo, httpMethod);
                handlerMethod = (HandlerMapping.HandlerMethod) matchResult.get("mothed");

                span.addLocaleTag("controllersFrom", "Account private controllers");
            }

            if (handlerMethod == null) {
                HandlerMapping tScriptMapping = getTScriptMapping();
                matchResult = tScriptMapping.matchUrl(pathInfo, httpMethod);

                span.addLocaleTag("controllersFrom", "Account TScript controllers");
            }
            return matchResult;

        }
    }

    /**
     * Reflective call on the controller instance held by the mapping. Exceptions from
     * Method.invoke, including an InvocationTargetException wrapping the handler's own exception,
     * propagate to dispatch.
     */
    private Object invokeMethod(HandlerMapping.HandlerMethod handlerMethod, Object[] args) throws Exception {

        try (EntityTraceSpan span = EntityTracer.create("kwc", "RequestDispatcher.invokeMethod")) {
            span.addLocaleTag("controller", handlerMethod.getController().getClass().getName());
            span.addLocaleTag("method", handlerMethod.getMethod().getName());
            span.addLocaleTag("args", args);

            return handlerMethod.getMethod().invoke(handlerMethod.getController(), args);
        }


    }

    /**
     * null becomes 204 NO_CONTENT, and a RestApiResponse returned by the handler passes through
     * with its own status. Any other value is wrapped as OK; for example, a returned list becomes
     * an OK response with that list as data.
     */
    @SuppressWarnings("unchecked")
    private RestApiResponse<Object> handleResult(Object result) {

        if (result == null) {
            return RestApiResponse.of(HttpStatusCode.NO_CONTENT, null);
        }
        if (result instanceof RestApiResponse<?>) {
            return (RestApiResponse<Object>) result;
        }

        return RestApiResponse.ok(result);
    }
}
