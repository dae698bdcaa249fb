/*
 * Decides whether the current request may run a resolved handler, either a Java controller method
 * carrying the RequiresPermission annotation or a script method carrying Permission metadata. Both
 * verify overloads follow the same path. A missing binding fails with SERVICE_UNAVAILABLE.
 * permitAll admits any caller except user id -1 when anonymous access is off. Otherwise the entity
 * and permission item are required and passed to checkUserPermission, which reads the entity's
 * form config, control type and permission items from the metadata caches and asks the permission
 * service. Success is always an OK response with null data, so callers test only the status.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.metadata.kwcform.manual.Permission;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Stateless singleton with no mutable fields; the private constructor leaves get() as the only way
 * to reach the shared instance.
 */
final class PermissionVerify {

    private static final PermissionVerify permissionVerify = new PermissionVerify();
    private PermissionVerify() { }
    public static PermissionVerify get(){
        return permissionVerify;
    }

    /**
     * The annotation is confirmed present before its attributes are read. Blank entity or item
     * values are rejected before any metadata lookup, so checkUserPermission never receives them.
     * The trace span is closed by try-with-resources on every return path.
     */
    public RestApiResponse<String> verify(Method method, Map<String, Object> head) {

        try (EntityTraceSpan span = EntityTracer.create("kwc", PermissionVerify.class.getSimpleName() + ".verify")) {
            if (method.isAnnotationPresent(RequiresPermission.class)) {
                RequiresPermission requiresPermission = method.getAnnotation(RequiresPermission.class);
                if (requiresPermission.permitAll()) {
                    long userId = RequestContext.get().getCurrUserId();
                    // Under permitAll only the user id is examined. For example, with
                    // anonymousUser false, user id -1 gets 401 UNAUTHORIZED, while any other user
                    // id gets OK.
                    if(userId == -1 &&
                            !requiresPermission.anonymousUser()){
                        return RestApiResponse.of(HttpStatusCode.UNAUTHORIZED,
                                "Sorry, you don't have sufficient permissions to access this resource.");
                    }
                    span.addLocaleTag("return_true", "RequiresPermission.permitAll");
                    return RestApiResponse.ok(null);
                } else {
                    // appNumber may be blank here; checkUserPermission then falls back to the
                    // form's biz app number.
                    String appNumber = requiresPermission.appNumber();
                    String entityNumber = requiresPermission.entityNumber();
                    String permissionItemId = requiresPermission.permissionItemId();
                    EntityTracer.addLocaleTag("appNumber",appNumber);
                    EntityTracer.addLocaleTag("entityNumber",entityNumber);
                    EntityTracer.addLocaleTag("permItemId",permissionItemId);
                    if(StringUtils.isBlank(entityNumber) || StringUtils.isBlank(permissionItemId)){
                        return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                                "The permission configuration is incomplete; both the entity and permission item must be set.");
                    }
                    return checkUserPermission(appNumber, entityNumber, permissionItemId);
                }
            } else {
                // A method without the annotation is refused rather than allowed, so every Java
                // handler must declare RequiresPermission to be callable.
                span.addLocaleTag("return_false", "The method is not bound to a permission item.");
                return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                        "The method is not bound to a permission item.");
            }
        }
    }

    /**
     * Script counterpart of the method above, with the same outcomes. A null metadata method or a
     * null permission both take the refusal branch.
     */
    public RestApiResponse<String> verify(ScriptMethod scriptMethod, Map<String, Object> head) {
        try (EntityTraceSpan span = EntityTracer.create("kwc", PermissionVerify.class.getSimpleName() + ".verify")) {
            Permission permission = null;
            if(scriptMethod.getMethod() != null)
                permission = scriptMethod.getMethod().getPermission();
            if (permission != null) {
                if (permission.isPermitAll()) {
                    long userId = RequestContext.get().getCurrUserId();
                    if(userId == -1 &&
                            !permission.isAnonymousUser()){
                        return RestApiResponse.of(HttpStatusCode.UNAUTHORIZED,
                                "Sorry, you don't have sufficient permissions to access this resource.");
                    }
                    span.addLocaleTag("return_true", "RequiresPermission.permitAll");
                    return RestApiResponse.ok(null);
                } else {
                    // getCheckRightApp plays the role of appNumber and may likewise be blank.
                    String appNumber = permission.getCheckRightApp();
                    String entityNumber = permission.getEntityNumber();
                    String permissionItemId = permission.getPermItemId();
                    EntityTracer.addLocaleTag("appNumber", appNumber);
                    EntityTracer.addLocaleTag("entityNumber", entityNumber);
                    EntityTracer.addLocaleTag("permItemId", permissionItemId);
                    if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(permissionItemId)) {
                        return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                                "The permission configuration is incomplete; both the entity and permission item must be set.");
                    }
                    return checkUserPermission(appNumber, entityNumber, permissionItemId);
                }
            } else {
                span.addLocaleTag("return_false", "The method is not bound to a permission item.");
                return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                        "The method is not bound to a permission item.");
            }
        }
    }


    /**
     * Returns OK without consulting the user's rights when the entity has no function control or
     * defines no permission items. Any metadata failure for the entity becomes SERVICE_UNAVAILABLE
     * naming that entity.
     */
    private RestApiResponse<String> checkUserPermission(String appNumber, String entityNumber, String permissionItemId) {

        long userId = RequestContext.get().getCurrUserId();
        EntityTracer.addLocaleTag("userid",userId);

        PermissionControlType permControlType = null;
        FormConfig formConfig;
        Set<String> permissionItems;
        // All three lookups share one try block, so a failure in any of them is reported as an
        // unknown entity.
        try{
            formConfig = FormMetadataCache.getFormConfig(entityNumber);
            permControlType = EntityMetadataCache.getPermissionControlType(entityNumber);
            permissionItems = EntityMetadataCache.getPermissionItems(entityNumber);
        }catch (Exception e){
            return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                    "The entity is not found: " + entityNumber);
        }

        // Function checks apply only when a control type exists, it controls functions, and the
        // entity has at least one permission item; every other case is allowed.
        if (permControlType != null && permControlType.isControlFunction() &&
                !permissionItems.isEmpty()) {

            // Anonymous callers never reach the permission service; the entity's anonymous-user
            // control alone decides.
            if(userId == -1){ //匿名用户
                if (permControlType != null && permControlType.isAnonymousUserControl()) {
                    return RestApiResponse.ok(null);
                } else {
                    return RestApiResponse.of(HttpStatusCode.UNAUTHORIZED,
                            "Sorry, you don't have sufficient permissions to access this resource.");
                }
            } else {
                // An item id that is not registered on the entity is treated as a configuration
                // error and reported as SERVICE_UNAVAILABLE rather than 401.
                if (!permissionItems.contains(permissionItemId)) {
                    return RestApiResponse.of(HttpStatusCode.SERVICE_UNAVAILABLE,
                            "The permission item is not found: " + permissionItemId);
                }

                if(StringUtils.isBlank(appNumber)){
                    appNumber = formConfig.getBizAppNumber();
                }

                String appId = null;
                // The app id is looked up only for a non-blank number other than bos. For bos, a
                // blank number, or a lookup that throws, appId stays null when passed to
                // hasSpecificPerm.
                if(!StringUtils.isBlank(appNumber) && !StringUtils.equals(appNumber, "bos")){
                    try{
                        appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
                    }catch (Exception exp){
                    }
                }
                // Example: user 100 with entity and item both set; hasSpecificPerm returning false
                // gives UNAUTHORIZED, and returning true gives OK with null data.
                boolean hasPermission = PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permissionItemId);
                EntityTracer.addLocaleTag("hasPermission",hasPermission);
                if (hasPermission) {
                    return RestApiResponse.ok(null);
                } else {
                    return RestApiResponse.of(HttpStatusCode.UNAUTHORIZED,
                            "Sorry, you don't have sufficient permissions to access this resource.");
                }
            }
        } else {
            EntityTracer.addLocaleTag("PermControlType.isControlFunction", Boolean.valueOf(true));
            return RestApiResponse.ok(null);
        }

    }

}
